/*
 * Pairs each merge-control flow operation with its stored code and a display text. The text is
 * loaded through ResManager in the user's language, falling back to the Chinese text given here.
 */
package kd.fi.bcm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * Flow operations of the merge control: submit ("C") and back ("H").
 */
public enum StageOpTypeEnum {

    COMMIT("C", "提交", "StageOpTypeEnum_0"),
    BACK("H", "打回", "StageOpTypeEnum_1");

    private final String code;
    private final String text;
    private final String key;

    StageOpTypeEnum(String code, String text, String key) {
        this.code = code;
        this.text = text;
        this.key = key;
    }

    public String getCode() {
        return code;
    }

    public String getText() {
        // The Chinese text is the default, and the key names the resource entry in the
        // fi-bcm-common project.
        return ResManager.loadKDString(text, key, "fi-bcm-common");
    }

    /** The operation of that code; null for an unknown code. */
    public static StageOpTypeEnum getEnumByCode(String code) {
        for (StageOpTypeEnum type : values()) {
            // Compares from the constant's side, so a null code matches nothing and the method
            // returns null rather than throwing.
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
