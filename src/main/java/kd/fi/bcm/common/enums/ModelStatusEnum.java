/*
 * A single status, AUDIT, whose stored value is the one-letter code C.
 */
package kd.fi.bcm.common.enums;

/**
 * The status of a model (bcm_model.status).
 */
public enum ModelStatusEnum {

    AUDIT("C");

    private final String value;

    ModelStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
