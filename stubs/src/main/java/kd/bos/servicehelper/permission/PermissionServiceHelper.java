// Stand-in for the host platform: the models a user may use, from the grants (entity perm_grant
// {user, model, item, target, write}): a grant with item "model" or "admin" gives its model; an
// "admin" grant with no model gives every model.
package kd.bos.servicehelper.permission;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermDimObjResult;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceHelper {

    public static HasPermDimObjResult getUserHasPermDimObjs(long userId, String entity) {
        DynamicObjectCollection grants = QueryServiceHelper.query("perm_grant", "model,item",
                new QFilter("user", "=", userId).and("item", "in", new String[] {"model", "admin"}).toArray());
        boolean all = grants.stream().anyMatch(g -> "admin".equals(g.getString("item")) && g.getLong("model") == 0);
        List<Long> models = grants.stream().map(g -> g.getLong("model")).filter(id -> id != 0).distinct()
                .collect(Collectors.toList());
        return new HasPermDimObjResult(all, models);
    }
}
