/*
 * A single constant, EQUITY, carrying the index text stored for that group type.
 */
package kd.fi.bcm.common.enums;

/**
 * The type of an extension group (bcm_extendsgroup.grouptype).
 */
public enum ExtendDimGroupType {

    EQUITY("2");

    private final String index;

    ExtendDimGroupType(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }
}
