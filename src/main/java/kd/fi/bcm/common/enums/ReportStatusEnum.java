package kd.fi.bcm.common.enums;

/**
 * The status codes of a report (bcm_reportentity.reportstatus).
 */
public enum ReportStatusEnum {

    UNWEAVE("A"),
    COMPLETE("B"),
    COMMIT("C"),
    BACK("D");

    private final String status;

    ReportStatusEnum(String status) {
        this.status = status;
    }

    public String status() {
        return status;
    }
}
