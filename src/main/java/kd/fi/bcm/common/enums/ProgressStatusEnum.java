/*
 * Each status carries the lowercase code that is stored. TERMING is not one of the finishing
 * statuses, so a record in it still counts as a running merge.
 */
package kd.fi.bcm.common.enums;

/**
 * Statuses of a merge progress record (its fstatus): a record in none of SUCCESS, FAIL and TERMINATION
 * is a merge still running.
 */
public enum ProgressStatusEnum {

    SUCCESS("success"),
    FAIL("fail"),
    TERMING("terming"),
    TERMINATION("termination");

    private final String code;

    ProgressStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
