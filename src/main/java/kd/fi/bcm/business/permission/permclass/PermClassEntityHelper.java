/*
 * Classifies every row of an entity in a model into permission levels from the user's perm_grant
 * rows. The entity name itself is used as the grant item. The result is a multimap from a
 * DataTypeEnum index to row ids.
 */
package kd.fi.bcm.business.permission.permclass;

import java.util.Map;
import java.util.stream.Collectors;

import com.google.common.collect.ArrayListMultimap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.common.enums.Permission.DataTypeEnum;

/**
 * Permission classes of an entity's rows: a grant (perm_grant) whose item is the entity name and
 * whose target is the row gives read, or write when "write" is set; a row with no grant has none.
 */
public class PermClassEntityHelper {

    /** Permission index → the model's rows of the entity the user holds at that level. */
    public static ArrayListMultimap<String, Long> getPermissionMap(String entityName, String modelId, String userId) {
        // Several grants for the same target are merged with OR, so write wins. For example, two
        // grants on target 5 with write false and true give 5 write.
        Map<Long, Boolean> grants = QueryServiceHelper.query("perm_grant", "target,write", new QFilter("user", "=", Long.valueOf(userId))
                .and("model", "=", Long.valueOf(modelId)).and("item", "=", entityName).toArray()).stream()
                .collect(Collectors.toMap(g -> g.getLong("target"), g -> g.getBoolean("write"), (a, b) -> a || b));
        ArrayListMultimap<String, Long> map = ArrayListMultimap.create();
        // Every row of the entity in the model is listed, including rows with no grant, so each
        // row id lands under exactly one level index.
        for (DynamicObject row : QueryServiceHelper.query(entityName, "id", new QFilter("model", "=", Long.valueOf(modelId)).toArray())) {
            Boolean write = grants.get(row.getLong("id"));
            // A missing grant gives NO, a grant with write gives WRITE, and a grant without write
            // gives READ.
            DataTypeEnum level = write == null ? DataTypeEnum.NO : write ? DataTypeEnum.WRITE : DataTypeEnum.READ;
            map.put(level.getIndex(), row.getLong("id"));
        }
        return map;
    }
}
