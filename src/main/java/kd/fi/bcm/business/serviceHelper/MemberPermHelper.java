/*
 * Answers the current user's admin status and member grants from perm_grant. A shared private
 * filter pins the user from the request context and the grant item.
 */
package kd.fi.bcm.business.serviceHelper;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Member permissions of the current user, from the grants in perm_grant.
 */
public class MemberPermHelper {

    /** True for an administrator of the model, or of every model (an "admin" grant with no model). */
    public static boolean isModelAdmin(long modelId) {
        // An "admin" grant whose model is 0 counts for every model; otherwise the grant's model
        // must equal modelId.
        return QueryServiceHelper.query("perm_grant", "model", grants("admin").toArray()).stream()
                .anyMatch(grant -> grant.getLong("model") == 0 || grant.getLong("model") == modelId);
    }

    /** The ids of the members granted to the user in the model. */
    public static Set<Long> getPermMemberIds(long modelId) {
        // Returns targets of "member" grants in the model without splitting by dimension, as an
        // unordered set.
        return QueryServiceHelper.query("perm_grant", "target", grants("member").and("model", "=", modelId).toArray()).stream()
                .map(grant -> grant.getLong("target")).collect(Collectors.toSet());
    }

    private static QFilter grants(String item) {
        return new QFilter("user", "=", RequestContext.get().getCurrUserId()).and("item", "=", item);
    }
}
