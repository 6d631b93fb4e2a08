/*
 * Base for the DimFieldEntry and ExtFieldEntry wrappers. It holds the loaded entry row and reads
 * the flags and id both kinds share.
 */
package kd.fi.bcm.business.extdata.model;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * An entry row of a business model, with whether its dimension or field must be filled and be
 * unique.
 */
public abstract class ExtendsModelEntry {

    /**
     * Subclasses read their own reference columns from this row.
     */
    protected final DynamicObject row;

    /**
     * Package-private, so only this package's entry types can wrap rows.
     */
    ExtendsModelEntry(DynamicObject row) {
        this.row = row;
    }

    public Boolean getIsNecessary() {
        return row.getBoolean("isnecessary");
    }

    public Boolean getUniqueCheck() {
        return row.getBoolean("uniquecheck");
    }

    public Long getId() {
        return row.getLong("id");
    }
}
