/*
 * Pairs each fact-table column name with a display name that is resolved in the current language
 * on every getName call.
 */
package kd.fi.bcm.common.enums;

/**
 * The measure fields of the fact table of a cube.
 */
public enum FacTabFieldDefEnum {

    FIELD_MONEY("fmoney", new MultiLangEnumBridge("金额", "FacTabFieldDefEnum_0", "fi-bcm-common"));

    private final String field;
    private final MultiLangEnumBridge name;

    FacTabFieldDefEnum(String field, MultiLangEnumBridge name) {
        this.field = field;
        this.name = name;
    }

    public String getField() {
        return field;
    }

    public String getName() {
        return name.loadKDString();
    }
}
