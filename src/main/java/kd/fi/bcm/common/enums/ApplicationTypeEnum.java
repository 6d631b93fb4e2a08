/*
 * Maps each application to its stored number and its report-type index. Lookup by number scans the
 * constants and gives null when nothing matches.
 */
package kd.fi.bcm.common.enums;

/**
 * The applications of this product; appnum is the value their records store, oIndex the report
 * type a model stores (bcm_model.reporttype).
 */
public enum ApplicationTypeEnum {

    CM("bcm", "1"),
    RPT("rpt", "2");

    public final String appnum;
    private final String oIndex;

    ApplicationTypeEnum(String appnum, String oIndex) {
        this.appnum = appnum;
        this.oIndex = oIndex;
    }

    public String getOIndex() {
        return oIndex;
    }

    /** The application of that number; null when there is none. */
    public static ApplicationTypeEnum getEnumByNumber(String appNumber) {
        for (ApplicationTypeEnum app : values()) {
            // An exact, case-sensitive match on appnum: "bcm" finds CM, while "BCM" or a null
            // argument gives null.
            if (app.appnum.equals(appNumber)) {
                return app;
            }
        }
        return null;
    }

    public static boolean exists(String appNumber) {
        return getEnumByNumber(appNumber) != null;
    }
}
