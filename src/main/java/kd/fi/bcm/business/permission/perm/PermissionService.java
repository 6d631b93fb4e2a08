/*
 * Declares the member-permission checks for the current user in one model. PermissionServiceImpl
 * answers them from perm_grant rows. Every method takes the dimension id of the members it asks
 * about.
 */
package kd.fi.bcm.business.permission.perm;

import java.util.Set;

import kd.bos.orm.query.QFilter;

/**
 * The member permissions of the current user in one model.
 */
public interface PermissionService {

    boolean isAdmin();

    boolean hasWritePerm(Long dimId, Long memberId);

    QFilter getWritePermFilter(Long dimId, String entity, String idProperty);

    boolean hasWriteOrReadPerm(Long dimId, Long memberId);

    PermPackageList getDimPermSet(Long dimId);

    Set<Long> matchReadOrWritePermMembers(Long dimId, String memberEntity, Set<Long> memberIds);
}
