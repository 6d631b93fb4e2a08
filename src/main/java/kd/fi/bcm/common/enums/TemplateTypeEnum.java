/*
 * Maps each template type to its stored code and marks which types count as common reports.
 */
package kd.fi.bcm.common.enums;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

/**
 * Report template types, by the value stored in bcm_templateentity.templatetype.
 */
public enum TemplateTypeEnum {

    COMMON("0", true),
    DYNAMIC("1", true),
    INVELIM("2", false);

    private final String type;
    private final boolean common;

    TemplateTypeEnum(String type, boolean common) {
        this.type = type;
        this.common = common;
    }

    public String getType() {
        return type;
    }

    /** The stored types of the templates that count as common reports. */
    public static Collection<String> getCommonTemplateType() {
        // Filters on the common flag in declaration order, so with these constants the result is
        // ["0", "1"] and INVELIM ("2") is left out. A new list is built on every call.
        return Arrays.stream(values()).filter(t -> t.common).map(TemplateTypeEnum::getType).collect(Collectors.toList());
    }
}
