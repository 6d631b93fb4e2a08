package kd.fi.bcm.business.dimension.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.common.cache.MemberReader;

public class QueryDimensionServiceHelper {

    /** The member (id, number) of that number in the model's member entity; null when there is none. */
    public static DynamicObject getMemberMsgByNumber(Long modelId, String number, String memberEntity) {
        return QueryServiceHelper.queryOne(memberEntity, "id,number",
                new QFilter[] {new QFilter("model", "=", modelId), new QFilter("number", "=", number)});
    }

    public static String getModelNumber(long modelId) {
        return MemberReader.findModelNumberById(modelId);
    }
}
