/*
 * Tags the kind of report a check covers; getSign returns the stored sign, "1" for normal reports.
 */
package kd.fi.bcm.common.enums.chkcheck;

/**
 * The kind of report a check runs over.
 */
public enum CHKReportType {

    NORMALREPORT("1");

    private final String sign;

    CHKReportType(String sign) {
        this.sign = sign;
    }

    public String getSign() {
        return sign;
    }
}
