/*
 * Holds the code stored in a sheet's from field: "1" for STORAGE and "2" for HAND.
 */
package kd.fi.bcm.common.enums.invest;

/**
 * Where an investment elimination sheet comes from, as stored in its from field.
 */
public enum SheetStatusEnum {

    STORAGE("1"),
    HAND("2");

    private final String status;

    SheetStatusEnum(String status) {
        this.status = status;
    }

    public String status() {
        return status;
    }
}
