/*
 * An enum with no constants that serves as a holder for a static lookup of a dimension's
 * member-tree entity.
 */
package kd.fi.bcm.common.enums;

import kd.fi.bcm.common.enums.dimension.SysDimensionEnum;

/**
 * Dimension numbers and the member-tree entities that hold their members.
 */
public enum DimEntityNumEnum {
    ;

    public static String getEntieyNumByNumber(String number) {
        SysDimensionEnum dimension = SysDimensionEnum.getEnumByNumber(number);
        // An unknown dimension number gives null instead of failing.
        return dimension == null ? null : dimension.getMemberTreemodel();
    }
}
