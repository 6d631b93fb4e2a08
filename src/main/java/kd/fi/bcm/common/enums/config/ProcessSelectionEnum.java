/*
 * Holds the stored value of the option that picks which report states block a ledger operation;
 * REPORTCOMMIT is "1".
 */
package kd.fi.bcm.common.enums.config;

/**
 * Which reports block a ledger operation: REPORTCOMMIT counts submitted reports only; any other
 * value also counts reports compiled complete.
 */
public enum ProcessSelectionEnum {

    REPORTCOMMIT("1");

    private final String value;

    ProcessSelectionEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
