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

    public static boolean isModelAdmin(long modelId) {
        return QueryServiceHelper.queryOne("perm_grant", "id", grants(modelId, "admin").toArray()) != null;
    }

    /** The ids of the members granted to the user in the model. */
    public static Set<Long> getPermMemberIds(long modelId) {
        return QueryServiceHelper.query("perm_grant", "target", grants(modelId, "member").toArray()).stream()
                .map(grant -> grant.getLong("target")).collect(Collectors.toSet());
    }

    private static QFilter grants(long modelId, String item) {
        return new QFilter("user", "=", RequestContext.get().getCurrUserId())
                .and("model", "=", modelId)
                .and("item", "=", item);
    }
}
