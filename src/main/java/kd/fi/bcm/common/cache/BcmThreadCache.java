package kd.fi.bcm.common.cache;

/**
 * Member lookups for the current request.
 */
public class BcmThreadCache {

    public static IDNumberTreeNode findMemberByNum(String modelNumber, String dimNumber, String number) {
        return MemberReader.findMemberByNumber(modelNumber, dimNumber, number);
    }
}
