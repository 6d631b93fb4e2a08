/*
 * Codes for whether an org stores its own data or shares it; getOIndex returns the same code as
 * the public index field.
 */
package kd.fi.bcm.common.enums;

/**
 * How an org holds its data, as stored in the storagetype field of the entity members.
 */
public enum StorageTypeEnum {

    STORAGE("1"),
    SHARE("2");

    public final String index;

    StorageTypeEnum(String index) {
        this.index = index;
    }

    public String getOIndex() {
        return index;
    }
}
