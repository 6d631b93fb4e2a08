/*
 * No, read and write access, stored as the index texts "0", "1" and "2".
 */
package kd.fi.bcm.common.enums.Permission;

/**
 * Permission levels of a permission class map, by index.
 */
public enum DataTypeEnum {

    NO("0"),
    READ("1"),
    WRITE("2");

    private final String index;

    DataTypeEnum(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }
}
