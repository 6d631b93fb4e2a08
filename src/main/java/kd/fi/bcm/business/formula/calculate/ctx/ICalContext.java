package kd.fi.bcm.business.formula.calculate.ctx;

public interface ICalContext {

    void setProperty(String key, Object value);
}
