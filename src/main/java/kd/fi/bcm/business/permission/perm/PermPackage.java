/*
 * Pairs one permission level with the set of member ids held at that level. The set is stored and
 * returned as given, not copied.
 */
package kd.fi.bcm.business.permission.perm;

import java.util.Set;

/**
 * The members of a dimension that the user holds at one permission level.
 */
public class PermPackage {

    private final PermType perm;
    private final Set<Long> permSet;

    public PermPackage(PermType perm, Set<Long> permSet) {
        this.perm = perm;
        this.permSet = permSet;
    }

    public PermType getPerm() {
        return perm;
    }

    public Set<Long> getPermSet() {
        return permSet;
    }
}
