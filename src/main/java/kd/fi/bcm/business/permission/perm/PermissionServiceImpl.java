package kd.fi.bcm.business.permission.perm;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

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

    public static PermissionServiceImpl getInstance(Long modelId) {
        return new PermissionServiceImpl(modelId, RequestContext.get().getCurrUserId());
    }

    @Override
    public boolean isAdmin() {
        return QueryServiceHelper.query(GRANT, "model", new QFilter("user", "=", userId).and("item", "=", "admin").toArray())
                .stream().anyMatch(g -> g.getLong("model") == 0 || g.getLong("model") == modelId);
    }

    @Override
    public boolean hasWritePerm(Long dimId, Long memberId) {
        return isAdmin() || writableMembers().contains(memberId);
    }

    @Override
    public QFilter getWritePermFilter(Long dimId, String entity, String idProperty) {
        return isAdmin() ? new QFilter("1", "=", 1) : new QFilter(idProperty, "in", writableMembers());
    }

    private List<Long> writableMembers() {
        return QueryServiceHelper.query(GRANT, "target", new QFilter("user", "=", userId).and("model", "=", modelId)
                .and("item", "=", "member").and("write", "=", true).toArray())
                .stream().map(g -> g.getLong("target")).collect(Collectors.toList());
    }
}
