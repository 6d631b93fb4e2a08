package kd.fi.bcm.common.enums;

/**
 * Member range codes: a member and the members around it that a setting covers.
 */
public enum RangeEnum {

    VALUE_10(10),
    VALUE_20(20),
    VALUE_30(30),
    VALUE_40(40),
    VALUE_50(50),
    VALUE_60(60),
    VALUE_70(70),
    VALUE_90(90),
    VALUE_110(110);

    private final int value;

    RangeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The range of that code; null for an unknown code. */
    public static RangeEnum getRangeByVal(int value) {
        for (RangeEnum range : values()) {
            if (range.value == value) {
                return range;
            }
        }
        return null;
    }
}
