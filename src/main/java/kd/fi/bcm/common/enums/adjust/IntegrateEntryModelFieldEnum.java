/*
 * Describes each field an integration caller can supply for an adjustment bill: its key, whether
 * it belongs to the bill head or to an entry line, a localised label, and whether it holds text or
 * a number. Labels are MultiLangEnumBridge objects built from a Chinese default, a resource key
 * and the fi-bcm-common project, so callers can show them in the user's language. The head
 * constants are declared before the entry ones, so iterating values() lists every head field
 * before any entry field.
 */
package kd.fi.bcm.common.enums.adjust;

import kd.fi.bcm.common.enums.MultiLangEnumBridge;

/**
 * The fields an integration caller may fill for an adjustment bill: the head fields, then the
 * entry fields. The field keys are the keys AdjustDynParserForAPI reads.
 */
public enum IntegrateEntryModelFieldEnum {

    NUMBER("number", Category.HEAD, new MultiLangEnumBridge("分录编号", "IntegrateEntryModelFieldEnum_0", "fi-bcm-common"), DataType.TEXT),
    ENTITY("entity", Category.HEAD, new MultiLangEnumBridge("组织编码", "IntegrateEntryModelFieldEnum_1", "fi-bcm-common"), DataType.TEXT),
    BUSINESSTYPE("businesstype", Category.HEAD, new MultiLangEnumBridge("业务类型", "IntegrateEntryModelFieldEnum_2", "fi-bcm-common"), DataType.TEXT),
    DESCRIPTION("description", Category.HEAD, new MultiLangEnumBridge("说明", "IntegrateEntryModelFieldEnum_3", "fi-bcm-common"), DataType.TEXT),
    GROUPNUM("groupnum", Category.ENTRY, new MultiLangEnumBridge("组号", "IntegrateEntryModelFieldEnum_4", "fi-bcm-common"), DataType.TEXT),
    ACCOUNT("account", Category.ENTRY, new MultiLangEnumBridge("科目编码", "IntegrateEntryModelFieldEnum_5", "fi-bcm-common"), DataType.TEXT),
    AMOUNT("amount", Category.ENTRY, new MultiLangEnumBridge("金额", "IntegrateEntryModelFieldEnum_6", "fi-bcm-common"), DataType.NUMBER),
    /**
     * An entry-line field typed NUMBER like AMOUNT; its value is an id rather than an amount.
     */
    CHECK_LINK("check_link", Category.ENTRY, new MultiLangEnumBridge("对账关联ID", "IntegrateEntryModelFieldEnum_7", "fi-bcm-common"), DataType.NUMBER);

    private final String field;
    /**
     * One of the two shared bridges in Category, so all head fields hold the same object and all
     * entry fields hold the other.
     */
    private final MultiLangEnumBridge fieldCategory;
    private final MultiLangEnumBridge content;
    private final DataType datatype;

    IntegrateEntryModelFieldEnum(String field, MultiLangEnumBridge fieldCategory, MultiLangEnumBridge content, DataType datatype) {
        this.field = field;
        this.fieldCategory = fieldCategory;
        this.content = content;
        this.datatype = datatype;
    }

    public String getField() {
        return field;
    }

    public MultiLangEnumBridge getFieldCategory() {
        return fieldCategory;
    }

    public MultiLangEnumBridge getContent() {
        return content;
    }

    public DataType getDatatype() {
        return datatype;
    }

    /**
     * Holds the two category labels as static constants. Enum constant arguments cannot refer to
     * the enum's own static fields, because the constants are initialised first, so the labels
     * live in a nested class.
     */
    private static class Category {
        static final MultiLangEnumBridge HEAD = new MultiLangEnumBridge("单据头", "IntegrateEntryModelFieldEnum_8", "fi-bcm-common");
        static final MultiLangEnumBridge ENTRY = new MultiLangEnumBridge("分录明细", "IntegrateEntryModelFieldEnum_9", "fi-bcm-common");
    }

    /**
     * The value kind of a field; getNumber gives its lowercase name, "text" or "number".
     */
    public enum DataType {
        TEXT("text"), NUMBER("number");

        private final String number;

        DataType(String number) {
            this.number = number;
        }

        public String getNumber() {
            return number;
        }
    }
}
