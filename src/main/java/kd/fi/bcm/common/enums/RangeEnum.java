package kd.fi.bcm.common.enums;

/**
 * Member ranges: which members around a member a selection covers.
 */
public enum RangeEnum {

    VALUE_10(10, "Self", "本身"),
    VALUE_20(20, "Children", "下级"),
    VALUE_30(30, "IChildren", "本身及下级"),
    VALUE_40(40, "Descendants", "所有下级"),
    VALUE_50(50, "IDescendants", "本身及所有下级"),
    VALUE_60(60, "Base", "所有明细"),
    VALUE_70(70, "Parent", "上级"),
    VALUE_90(90, "Siblings", "同级"),
    VALUE_110(110, "Ancestors", "所有上级");

    private final int value;
    private final String number;
    private final String name;

    RangeEnum(int value, String number, String name) {
        this.value = value;
        this.number = number;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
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

    /** The range of that number or name (or code); null when there is none. */
    public static RangeEnum getRangeByNumberOrName(String numberOrName) {
        for (RangeEnum range : values()) {
            if (range.number.equalsIgnoreCase(numberOrName) || range.name.equals(numberOrName)
                    || String.valueOf(range.value).equals(numberOrName)) {
                return range;
            }
        }
        return null;
    }

    /** Appends the text, with the range's name after it unless the range is VALUE_10, and one ",". */
    public static void buildScopeShowName(StringBuilder sb, String text, int scope) {
        RangeEnum range = getRangeByVal(scope);
        sb.append(text);
        if (range != null && range != VALUE_10) {
            sb.append("(").append(range.getName()).append(")");
        }
        sb.append(",");
    }
}
