package kd.fi.bcm.business.permission.perm;

/**
 * Member permissions of the current user in one model.
 */
public interface PermissionService {

    boolean hasWritePerm(Long dimId, Long memberId);
}
