// Stand-in for the other application's module (epbs): a view of a dimension.
package kd.epm.epbs.business.model.dimension;

import kd.bos.dataentity.entity.ILocaleString;

public class EpmView extends EpmObject {

    private final long dimensionId;
    private long parentId;
    private boolean group;

    public EpmView(long id, String number, ILocaleString name, long dimensionId) {
        super(id, number, name);
        this.dimensionId = dimensionId;
    }

    public long getDimensionId() {
        return dimensionId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }
}
