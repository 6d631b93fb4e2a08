/*
 * Wraps one bcm_extmodeldim row of a business model and exposes its referenced dimension as an
 * ExtDim read-only view. ExtendsModel builds these in sequence order.
 */
package kd.fi.bcm.business.extdata.model;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A dimension entry of a business model: its dimension (bcm_dimension).
 */
public class DimFieldEntry extends ExtendsModelEntry {

    DimFieldEntry(DynamicObject row) {
        super(row);
    }

    public ExtDim getDimension() {
        // Null when the entry has no dimension set.
        DynamicObject dimension = row.getDynamicObject("dimension");
        return dimension == null ? null : new ExtDim(dimension);
    }

    /**
     * Each getter reads straight from the referenced dimension object, so nothing is cached.
     */
    public static class ExtDim {

        private final DynamicObject dimension;

        ExtDim(DynamicObject dimension) {
            this.dimension = dimension;
        }

        public String getNumber() {
            return dimension.getString("number");
        }

        public String getShortNumber() {
            return dimension.getString("shortnumber");
        }

        public String getName() {
            return dimension.getString("name");
        }
    }
}
