package kd.fi.bcm.common.enums;

/**
 * 成员范围
 */
public enum RangeEnum {

    VALUE_10(10, new MultiLangEnumBridge("仅自己", "RangeEnum_1", "fi-bcm-common")),
    VALUE_20(20, new MultiLangEnumBridge("直接下级_不含自己", "RangeEnum_2", "fi-bcm-common")),
    VALUE_30(30, new MultiLangEnumBridge("直接下级_含自己", "RangeEnum_3", "fi-bcm-common")),
    VALUE_40(40, new MultiLangEnumBridge("所有下级_不含自己", "RangeEnum_4", "fi-bcm-common")),
    VALUE_50(50, new MultiLangEnumBridge("所有下级_含自己", "RangeEnum_5", "fi-bcm-common")),
    VALUE_60(60, new MultiLangEnumBridge("所有平级_不含自己", "RangeEnum_6", "fi-bcm-common")),
    VALUE_70(70, new MultiLangEnumBridge("所有平级_含自己", "RangeEnum_7", "fi-bcm-common")),
    VALUE_90(90, new MultiLangEnumBridge("所有_仅明细成员", "RangeEnum_8", "fi-bcm-common")),
    VALUE_110(110, new MultiLangEnumBridge("所有_仅非明细成员", "RangeEnum_9", "fi-bcm-common"));

    private final int value;
    private final MultiLangEnumBridge name;

    RangeEnum(int value, MultiLangEnumBridge name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public static RangeEnum getRangeByVal(int value) {
        for (RangeEnum range : values()) {
            if (range.value == value) {
                return range;
            }
        }
        return null;
    }

    /** 显示文本：仅自己时为原文本，其他范围在后面加上范围名称；以逗号结尾 */
    public static void buildScopeShowName(StringBuilder sb, String text, int scope) {
        RangeEnum range = getRangeByVal(scope);
        sb.append(text);
        if (range != null && range != VALUE_10) {
            sb.append("(").append(range.name.loadKDString()).append(")");
        }
        sb.append(",");
    }
}
