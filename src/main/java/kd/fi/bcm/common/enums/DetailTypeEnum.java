package kd.fi.bcm.common.enums;

/**
 * Whether a member range is limited to what the user may see (MEMBERPERM) or not (OTHERS).
 */
public enum DetailTypeEnum {

    OTHERS
}
