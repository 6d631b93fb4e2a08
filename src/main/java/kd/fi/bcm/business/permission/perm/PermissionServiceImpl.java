package kd.fi.bcm.business.permission.perm;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.common.cache.MemberReader;

/**
 * Member permission over the grants (perm_grant): an "admin" grant of the model (or of no model)
 * gives every member for writing; a "member" grant gives its target member, for writing when
 * "write" is set. Without a grant the user has no permission.
 */
public class PermissionServiceImpl implements PermissionService {

    private static final String GRANT = "perm_grant";

    private final Long modelId;

    private PermissionServiceImpl(Long modelId) {
        this.modelId = modelId;
    }

    public static PermissionServiceImpl getInstance(Long modelId) {
        return new PermissionServiceImpl(modelId);
    }

    private static long userId() {
        return RequestContext.get().getCurrUserId();
    }

    @Override
    public boolean isAdmin() {
        return QueryServiceHelper.query(GRANT, "model", new QFilter("user", "=", userId()).and("item", "=", "admin").toArray())
                .stream().anyMatch(g -> g.getLong("model") == 0 || modelId.equals(g.getLong("model")));
    }

    private DynamicObject memberGrant(Long memberId) {
        return QueryServiceHelper.queryOne(GRANT, "target,write", new QFilter("user", "=", userId()).and("model", "=", modelId)
                .and("item", "=", "member").and("target", "=", memberId).toArray());
    }

    @Override
    public boolean hasWriteOrReadPerm(Long dimId, Long memberId) {
        return isAdmin() || memberGrant(memberId) != null;
    }

    @Override
    public PermPackageList getDimPermSet(Long dimId) {
        if (isAdmin()) {
            return new PermPackageList(PermType.WRITE, new ArrayList<>());
        }
        String memberEntity = MemberReader.getDimensionDynById(dimId).getString("membermodel");
        Set<Long> members = MemberReader.getAllNodeFromCache(memberEntity, modelId).keySet();
        Set<Long> read = new LinkedHashSet<>();
        Set<Long> write = new LinkedHashSet<>();
        QueryServiceHelper.query(GRANT, "target,write", new QFilter("user", "=", userId()).and("model", "=", modelId)
                .and("item", "=", "member").toArray()).forEach(grant -> {
                    if (members.contains(grant.getLong("target"))) {
                        (grant.getBoolean("write") ? write : read).add(grant.getLong("target"));
                    }
                });
        List<PermPackage> packages = new ArrayList<>(2);
        packages.add(new PermPackage(PermType.READ, read));
        packages.add(new PermPackage(PermType.WRITE, write));
        return new PermPackageList(PermType.NO, packages);
    }
}
