package kd.fi.bcm.business.permission.perm;

/**
 * Member permission of the current user in one model.
 */
public interface PermissionService {

    boolean isAdmin();

    boolean hasWriteOrReadPerm(Long dimId, Long memberId);

    PermPackageList getDimPermSet(Long dimId);
}
