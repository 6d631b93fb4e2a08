package kd.fi.bcm.business.integration.di.util;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.permission.perm.PermissionServiceImpl;

public class DIIntegrationUtil {

    /** The model's schemes not granted to the user (perm_grant item "bcm_isscheme", target the scheme); none for an administrator. */
    public static List<Long> getCurrentUserNoPermDIScheme(Long modelId, long userId) {
        Set<Long> granted = QueryServiceHelper.query("perm_grant", "target", new QFilter("user", "=", userId)
                .and("model", "=", modelId).and("item", "=", "bcm_isscheme").toArray())
                .stream().map(g -> g.getLong("target")).collect(Collectors.toSet());
        boolean admin = PermissionServiceImpl.getInstance(modelId).isAdmin();
        return QueryServiceHelper.query("bcm_isscheme", "id", new QFilter("model", "=", modelId).toArray()).stream()
                .map(s -> s.getLong("id")).filter(id -> !admin && !granted.contains(id)).collect(Collectors.toList());
    }
}
