package kd.fi.bcm.common.cache;

import kd.fi.bcm.common.enums.dimension.SysDimensionEnum;

/**
 * Member lookups by dimension number.
 */
public class BcmThreadCache {

    public static IDNumberTreeNode findNodeById(String modelNumber, String dimNumber, long id) {
        return MemberReader.findMemberById(MemberReader.findModelIdByNum(modelNumber),
                SysDimensionEnum.getEnumByNumber(dimNumber).getMemberTreemodel(), id);
    }
}
