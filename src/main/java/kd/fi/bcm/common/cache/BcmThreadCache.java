/*
 * A thin static front for member lookups: both methods call MemberReader on every call and keep
 * nothing between calls.
 */
package kd.fi.bcm.common.cache;

import kd.fi.bcm.common.enums.dimension.SysDimensionEnum;

/**
 * Member lookups for the current request.
 */
public class BcmThreadCache {

    public static IDNumberTreeNode findMemberByNum(String modelNumber, String dimNumber, String number) {
        return MemberReader.findMemberByNumber(modelNumber, dimNumber, number);
    }

    public static IDNumberTreeNode findNodeById(String modelNumber, String dimNumber, long id) {
        // The dimension number must name a system dimension; that dimension's member-tree entity
        // is then searched by id.
        return MemberReader.findMemberById(MemberReader.findModelIdByNum(modelNumber),
                SysDimensionEnum.getEnumByNumber(dimNumber).getMemberTreemodel(), id);
    }
}
