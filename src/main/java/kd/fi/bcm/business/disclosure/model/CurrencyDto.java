/*
 * Immutable row that DmCurrencyUtil.convertTo builds, one for each (entity, process, currency) key
 * of the map from handleECDC.
 */
package kd.fi.bcm.business.disclosure.model;

/**
 * One org / process / currency combination and the currency member it stands for.
 */
public class CurrencyDto {

    private final String entity;
    private final String process;
    /**
     * The requested currency member, which may be "EC" or "DC".
     */
    private final String currency;
    /**
     * The currency that the requested one resolves to; null when convertTo met a null value, for
     * example an org with no currency set.
     */
    private final String realCurrency;

    public CurrencyDto(String entity, String process, String currency, String realCurrency) {
        this.entity = entity;
        this.process = process;
        this.currency = currency;
        this.realCurrency = realCurrency;
    }

    public String getEntity() {
        return entity;
    }

    public String getProcess() {
        return process;
    }

    public String getCurrency() {
        return currency;
    }

    public String getRealCurrency() {
        return realCurrency;
    }
}
