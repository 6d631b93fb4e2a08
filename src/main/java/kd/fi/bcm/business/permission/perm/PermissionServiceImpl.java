/*
 * Answers member permissions for one user and model, taking the user from the request context when
 * the instance is made. Every check first asks MemberPermHelper.isModelAdmin; an administrator is
 * granted everything without further queries. Otherwise each check queries perm_grant for the
 * user's "member" grants in the model, with write grants giving write and any grant giving read.
 * Nothing is cached between calls, so every method call hits the database at least once.
 */
package kd.fi.bcm.business.permission.perm;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.serviceHelper.MemberPermHelper;
import kd.fi.bcm.common.cache.MemberReader;

/**
 * Member permissions from the grants (perm_grant {user, model, item, target, write}): a model
 * administrator (item "admin" on the model, or with no model) may write every member; anyone else
 * the members granted with item "member" and write.
 */
public class PermissionServiceImpl implements PermissionService {

    private static final String GRANT = "perm_grant";

    private final Long modelId;
    private final long userId;

    private PermissionServiceImpl(Long modelId, long userId) {
        this.modelId = modelId;
        this.userId = userId;
    }

    /**
     * The user id is captured here, so an instance must not be shared across requests of different
     * users.
     */
    public static PermissionServiceImpl getInstance(Long modelId) {
        return new PermissionServiceImpl(modelId, RequestContext.get().getCurrUserId());
    }

    @Override
    public boolean isAdmin() {
        // modelId is unboxed for isModelAdmin, so it must not be null.
        return MemberPermHelper.isModelAdmin(modelId);
    }

    @Override
    public boolean hasWritePerm(Long dimId, Long memberId) {
        // Runs the admin check and then a fresh query of all writable members on every call.
        return isAdmin() || writableMembers().contains(memberId);
    }

    @Override
    public QFilter getWritePermFilter(Long dimId, String entity, String idProperty) {
        // An administrator gets an always-true 1 = 1 filter matching every row. Anyone else gets
        // an "in" filter on idProperty over the writable member ids, which is empty when the user
        // holds no write grants.
        return isAdmin() ? new QFilter("1", "=", 1) : new QFilter(idProperty, "in", writableMembers());
    }

    private List<Long> writableMembers() {
        // Reads the targets of every "member" grant with write set for this user and model. It
        // does not narrow them to one dimension.
        return QueryServiceHelper.query(GRANT, "target", new QFilter("user", "=", userId).and("model", "=", modelId)
                .and("item", "=", "member").and("write", "=", true).toArray())
                .stream().map(g -> g.getLong("target")).collect(Collectors.toList());
    }

    /** Whether the user may read the member: an administrator, or a "member" grant with or without write. */
    @Override
    public boolean hasWriteOrReadPerm(Long dimId, Long memberId) {
        return isAdmin() || QueryServiceHelper.exists(GRANT, new QFilter("user", "=", userId).and("model", "=", modelId)
                .and("item", "=", "member").and("target", "=", memberId).toArray());
    }

    /** The dimension's members granted for reading and for writing; the rest have none (an administrator: write). */
    @Override
    public PermPackageList getDimPermSet(Long dimId) {
        // For an administrator the package list is empty and the default level is WRITE, so every
        // member reads as writable.
        if (isAdmin()) {
            return new PermPackageList(PermType.WRITE, new ArrayList<>());
        }
        String memberEntity = MemberReader.getDimensionDynById(dimId).getString("membermodel");
        // Limits the grants to ids present in the dimension's member tree, since grants for all
        // dimensions share the "member" item.
        Set<Long> members = MemberReader.getAllNodeFromCache(memberEntity, modelId).keySet();
        Set<Long> read = new LinkedHashSet<>();
        Set<Long> write = new LinkedHashSet<>();
        QueryServiceHelper.query(GRANT, "target,write", new QFilter("user", "=", userId).and("model", "=", modelId)
                .and("item", "=", "member").toArray()).forEach(grant -> {
                    // A member with both a write grant and a non-write grant lands in both sets.
                    // For example, target 7 granted twice as {write true} and {write false}
                    // appears under READ and WRITE.
                    if (members.contains(grant.getLong("target"))) {
                        (grant.getBoolean("write") ? write : read).add(grant.getLong("target"));
                    }
                });
        List<PermPackage> packages = new ArrayList<>(2);
        packages.add(new PermPackage(PermType.READ, read));
        packages.add(new PermPackage(PermType.WRITE, write));
        // Members with no grant fall to NO through the default level.
        return new PermPackageList(PermType.NO, packages);
    }

    /** The given members the user may read or write: all of them for an administrator. */
    @Override
    public Set<Long> matchReadOrWritePermMembers(Long dimId, String memberEntity, Set<Long> memberIds) {
        if (isAdmin()) {
            // An administrator gets back the caller's own set object, not a copy.
            return memberIds;
        }
        // Only ids that both appear in memberIds and have a grant are returned, as a set without
        // the input's order.
        return QueryServiceHelper.query(GRANT, "target", new QFilter("user", "=", userId).and("model", "=", modelId)
                .and("item", "=", "member").and("target", "in", memberIds).toArray())
                .stream().map(g -> g.getLong("target")).collect(Collectors.toSet());
    }
}
