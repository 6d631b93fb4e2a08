/*
 * Holds the model, scenario, year, period and parent member of one member look-up as immutable
 * longs. Only the model and the parent id can be read back through getters.
 */
package kd.fi.bcm.business.permission.cache;

/**
 * The version context of a member look-up: model, scenario, year, period and the parent member
 * (0: any parent).
 */
public class VersionParam {

    private final long model;
    private final long scene;
    private final long year;
    private final long period;
    /**
     * A parent id of 0 means the look-up accepts any parent.
     */
    private final long parentId;

    public VersionParam(long model, long scene, long year, long period, long parentId) {
        this.model = model;
        this.scene = scene;
        this.year = year;
        this.period = period;
        this.parentId = parentId;
    }

    public long getModel() {
        return model;
    }

    public long getParentId() {
        return parentId;
    }
}
