/*
 * Each data type carries the text code stored for it, from "1" for DEFAULT up to "7" for ENUMTP,
 * in declaration order.
 */
package kd.fi.bcm.common.enums;

/**
 * The data type of a measure or field; oIndex is the value stored in datatype fields.
 */
public enum DataTypeEnum {

    DEFAULT("1"),
    CURRENCY("2"),
    UNCURRENCY("3"),
    PROPORTION("4"),
    TXT("5"),
    DATETP("6"),
    ENUMTP("7");

    private final String oIndex;

    DataTypeEnum(String oIndex) {
        this.oIndex = oIndex;
    }

    public String getOIndex() {
        return oIndex;
    }
}
