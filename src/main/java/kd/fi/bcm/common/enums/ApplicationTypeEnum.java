package kd.fi.bcm.common.enums;

/**
 * The applications, by application number.
 */
public enum ApplicationTypeEnum {

    CM("bcm");

    public final String appnum;

    ApplicationTypeEnum(String appnum) {
        this.appnum = appnum;
    }
}
