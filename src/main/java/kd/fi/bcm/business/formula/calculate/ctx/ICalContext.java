/*
 * The single write hook that every formula calculation context provides.
 */
package kd.fi.bcm.business.formula.calculate.ctx;

/**
 * The context of a formula calculation.
 */
public interface ICalContext {

    void setProperty(String key, Object value);
}
