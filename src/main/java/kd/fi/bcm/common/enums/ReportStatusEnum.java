/*
 * Maps each report status to the one-letter code stored for it; status() gives that code for
 * queries and writes.
 */
package kd.fi.bcm.common.enums;

/**
 * Report statuses, as stored in bcm_reportentity.reportstatus.
 */
public enum ReportStatusEnum {

    COMPLETE("B"),
    COMMIT("C"),
    UNWEAVE("A"),
    BACK("D");

    private final String status;

    ReportStatusEnum(String status) {
        this.status = status;
    }

    public String status() {
        return status;
    }
}
