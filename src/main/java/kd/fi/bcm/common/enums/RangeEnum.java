package kd.fi.bcm.common.enums;

/**
 * Member range codes.
 */
public enum RangeEnum {

    VALUE_10(10);

    private final int value;

    RangeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
