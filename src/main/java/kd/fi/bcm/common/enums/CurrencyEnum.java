/*
 * Two currency placeholders whose public final number equals the constant name.
 */
package kd.fi.bcm.common.enums;

/**
 * Currency placeholders: the org's own currency (EC) and its default currency (DC).
 */
public enum CurrencyEnum {

    EC("EC"),
    DC("DC");

    public final String number;

    CurrencyEnum(String number) {
        this.number = number;
    }
}
