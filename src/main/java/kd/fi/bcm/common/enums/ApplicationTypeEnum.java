package kd.fi.bcm.common.enums;

/**
 * The applications of this product; appnum is the value their records store.
 */
public enum ApplicationTypeEnum {

    CM("bcm");

    public final String appnum;

    ApplicationTypeEnum(String appnum) {
        this.appnum = appnum;
    }
}
