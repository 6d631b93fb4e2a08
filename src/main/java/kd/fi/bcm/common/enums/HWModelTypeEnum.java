/*
 * A single constant whose number, the stored type value, equals its name.
 */
package kd.fi.bcm.common.enums;

/**
 * Model types of the batch-entry integration parameters (bcm_hwparam.type): LG integrates one org.
 */
public enum HWModelTypeEnum {

    LG("LG");

    private final String number;

    HWModelTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
