/*
 * Groups a dimension's PermPackages with the level that applies to every member none of them
 * lists. Both values are kept exactly as passed in.
 */
package kd.fi.bcm.business.permission.perm;

import java.util.List;

/**
 * A dimension's permission packages, with the level of the members no package names.
 */
public class PermPackageList {

    /**
     * The level of any member absent from every package's set. For example, PermissionServiceImpl
     * uses WRITE for an administrator and NO otherwise.
     */
    private final PermType defaultPerm;
    private final List<PermPackage> list;

    public PermPackageList(PermType defaultPerm, List<PermPackage> list) {
        this.defaultPerm = defaultPerm;
        this.list = list;
    }

    public PermType getDefaultPerm() {
        return defaultPerm;
    }

    public List<PermPackage> getList() {
        return list;
    }
}
