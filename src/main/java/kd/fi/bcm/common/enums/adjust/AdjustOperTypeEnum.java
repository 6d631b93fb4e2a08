/*
 * Gives each adjustment operation kind the text value written to the operation record; getValue
 * returns that text, for example "audit" for AUDITOPERATION.
 */
package kd.fi.bcm.common.enums.adjust;

/**
 * The kinds of adjustment operations written to the operation record (bcm_adjustoperrecord).
 */
public enum AdjustOperTypeEnum {

    CREATEAUTOOPERATION("createauto"),
    COPYOPERATION("copy"),
    AUDITOPERATION("audit"),
    PERIODCONTINUEOPERATION("periodcontinue"),
    YEARCONTINUEOPERATION("yearcontinue");

    private final String value;

    AdjustOperTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
