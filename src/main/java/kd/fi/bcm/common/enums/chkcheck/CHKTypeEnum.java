/*
 * Parses the operator text of a cross-check formula into a constant and tests a comparison result
 * against it.
 */
package kd.fi.bcm.common.enums.chkcheck;

/**
 * Compare operator of a cross-check formula, by the text written between its left and right sides.
 */
public enum CHKTypeEnum {
    EQUAL("="),
    NOTEQUAL("<>"),
    GREATER(">"),
    GREATEREQUAL(">="),
    LESS("<"),
    LESSEQUAL("<=");

    private final String name;

    CHKTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Matches the exact operator text, so ">=" finds GREATEREQUAL, while "=>" or a null name
     * yields null.
     */
    public static CHKTypeEnum getEnumByName(String name) {
        for (CHKTypeEnum type : values()) {
            if (type.name.equals(name)) {
                return type;
            }
        }
        return null;
    }

    /** Whether a comparison of the left side with the right side (as by compareTo) meets the operator. */
    public boolean accept(int compare) {
        // For example, compare = -1 fails GREATER and GREATEREQUAL but passes LESS, LESSEQUAL and
        // NOTEQUAL. The default branch serves only LESSEQUAL, since every other constant has its
        // own case.
        switch (this) {
            case EQUAL:
                return compare == 0;
            case NOTEQUAL:
                return compare != 0;
            case GREATER:
                return compare > 0;
            case GREATEREQUAL:
                return compare >= 0;
            case LESS:
                return compare < 0;
            default:
                return compare <= 0;
        }
    }
}
