// Stand-in for the host platform: data permissions, read from the grants (entity perm_grant
// {user, model, item, target, write}). A user may use the models of its "model" grants, and all
// models when its bos_user row is an administrator.
package kd.bos.servicehelper.permission;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermDimObjResult;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceHelper {

    public static HasPermDimObjResult getUserHasPermDimObjs(long userId, String entity) {
        DynamicObject user = QueryServiceHelper.queryOne("bos_user", "isadmin", new QFilter[] {new QFilter("id", "=", userId)});
        List<Long> models = QueryServiceHelper.query("perm_grant", "model", new QFilter[] {
                new QFilter("user", "=", userId), new QFilter("item", "=", "model")}).stream()
                .map(grant -> grant.getLong("model")).collect(Collectors.toList());
        return new HasPermDimObjResult(user != null && user.getBoolean("isadmin"), models);
    }
}
