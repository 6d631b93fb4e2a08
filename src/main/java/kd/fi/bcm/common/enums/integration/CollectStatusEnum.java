/*
 * Gives each collect status the integer written to the execution log. The values skip 2, so READY
 * is 1 and SUCCESS is 3.
 */
package kd.fi.bcm.common.enums.integration;

/**
 * The collect status of an org and scheme, as written in the integration execution log.
 */
public enum CollectStatusEnum {

    READY(1),
    SUCCESS(3),
    FAIL(4),
    COMPLETE(5);

    private final int value;

    CollectStatusEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
