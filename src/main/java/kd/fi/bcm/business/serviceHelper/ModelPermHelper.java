package kd.fi.bcm.business.serviceHelper;

import java.util.Arrays;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Model permissions of the current user, from the grants in perm_grant.
 */
public class ModelPermHelper {

    /** True when the user may use the model: a "model" grant, or administrator of it. */
    public static boolean hasModelPerm(Long modelId) {
        QFilter filter = new QFilter("user", "=", RequestContext.get().getCurrUserId())
                .and("model", "=", modelId)
                .and("item", "in", Arrays.asList("model", "admin"));
        return QueryServiceHelper.queryOne("perm_grant", "id", filter.toArray()) != null;
    }
}
