/*
 * Answers function permissions from perm_grant rows only. getRoleModel reads the user's grants of
 * the item or of "admin", then lists every id of the given entity and keeps the granted ones;
 * hasPermItem is a single existence check. A model of 0 on a grant stands for every model.
 */
package kd.fi.bcm.business.permission;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.common.enums.ApplicationTypeEnum;

/**
 * Function permissions, from the grants (entity perm_grant {user, model, item}).
 */
public class BcmFunPermissionHelper {

    /**
     * The models of the application where the user holds the permission item: a grant of the item,
     * or an "admin" grant, on the model; an "admin" grant with no model covers every model.
     */
    public static Set<Long> getRoleModel(Long userId, String entity, ApplicationTypeEnum app, String formNumber,
            String permItemId) {
        DynamicObjectCollection grants = QueryServiceHelper.query("perm_grant", "model,item",
                new QFilter("user", "=", userId).and("item", "in", new String[] {permItemId, "admin"}).toArray());
        // In this method only an "admin" grant with model 0 opens every model; other grants count
        // for their own model.
        boolean all = grants.stream().anyMatch(g -> "admin".equals(g.getString("item")) && g.getLong("model") == 0);
        Set<Long> granted = grants.stream().map(g -> g.getLong("model")).collect(Collectors.toSet());
        // When app is null, no report-type condition is built.
        QFilter appFilter = app == null ? null : new QFilter("reporttype", "=", app.getOIndex());
        // The LinkedHashSet keeps the ids in the order the query returns them.
        return QueryServiceHelper.query(entity, "id", new QFilter[] {appFilter}).stream().map(m -> m.getLong("id"))
                .filter(id -> all || granted.contains(id)).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * Whether the user holds the permission item in the model: a grant of the item, or an "admin"
     * grant, on the model or with no model (every model).
     */
    public static boolean hasPermItem(long userId, long modelId, String permItemId) {
        // Unlike in getRoleModel, a grant of the item itself with model 0 also counts here.
        return QueryServiceHelper.exists("perm_grant", new QFilter("user", "=", userId).and("model", "in", new Long[] {modelId, 0L})
                .and("item", "in", new String[] {permItemId, "admin"}).toArray());
    }
}
