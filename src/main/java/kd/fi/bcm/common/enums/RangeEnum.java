package kd.fi.bcm.common.enums;

/**
 * Member range codes: 10 the member, 20 its children, 30 the member and its children, 40 its
 * descendants, 50 the member and its descendants.
 */
public enum RangeEnum {

    VALUE_10(10),
    VALUE_20(20),
    VALUE_30(30),
    VALUE_40(40),
    VALUE_50(50);

    private final int value;

    RangeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The range of that code; null when there is none. */
    public static RangeEnum getRangeByVal(int value) {
        for (RangeEnum range : values()) {
            if (range.value == value) {
                return range;
            }
        }
        return null;
    }
}
