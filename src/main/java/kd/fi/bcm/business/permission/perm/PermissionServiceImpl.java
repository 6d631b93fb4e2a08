package kd.fi.bcm.business.permission.perm;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Member permissions read from the grants (perm_grant, item "member", target = member id).
 */
public class PermissionServiceImpl implements PermissionService {

    private final Long modelId;

    private PermissionServiceImpl(Long modelId) {
        this.modelId = modelId;
    }

    public static PermissionServiceImpl getInstance(Long modelId) {
        return new PermissionServiceImpl(modelId);
    }

    @Override
    public boolean hasWritePerm(Long dimId, Long memberId) {
        return QueryServiceHelper.queryOne("perm_grant", "id", new QFilter[] {
                new QFilter("user", "=", RequestContext.get().getCurrUserId()), new QFilter("model", "=", modelId),
                new QFilter("item", "=", "member"), new QFilter("target", "=", memberId),
                new QFilter("write", "=", true)}) != null;
    }
}
