package kd.fi.bcm.business.serviceHelper;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Permissions of the current user, read from the grants (entity perm_grant).
 */
public class MemberPermHelper {

    /** An "admin" grant for the model, or one with no model (every model). */
    public static boolean isModelAdmin(long modelId) {
        return QueryServiceHelper.exists("perm_grant", new QFilter("user", "=", RequestContext.get().getCurrUserId())
                .and("item", "=", "admin").and("model", "in", new Long[] {modelId, 0L}).toArray());
    }
}
