package kd.fi.bcm.business.serviceHelper;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class MemberPermHelper {

    /** True when the current user is an administrator of the model (perm_grant item "admin"). */
    public static boolean isModelAdmin(long modelId) {
        return QueryServiceHelper.queryOne("perm_grant", "id", new QFilter[] {
                new QFilter("user", "=", RequestContext.get().getCurrUserId()), new QFilter("model", "=", modelId),
                new QFilter("item", "=", "admin")}) != null;
    }
}
