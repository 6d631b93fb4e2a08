// Stand-in for the host platform: the objects a user has a permission on.
package kd.bos.permission.api;

import java.util.List;

public class HasPermDimObjResult {

    private final boolean all;
    private final List<Long> objects;

    public HasPermDimObjResult(boolean all, List<Long> objects) {
        this.all = all;
        this.objects = objects;
    }

    public boolean hasAllDimObjPerm() {
        return all;
    }

    public List<Long> getHasPermDimObjs() {
        return objects;
    }
}
