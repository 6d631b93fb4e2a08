/*
 * A two-value flag: member permission versus every other use.
 */
package kd.fi.bcm.common.enums;

/**
 * The use a member range is expanded for.
 */
public enum DetailTypeEnum {
    MEMBERPERM,
    OTHERS
}
