package kd.fi.bcm.business.extdata.model;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A dimension entry of a business model: the dimension (bcm_dimension) and whether it must be
 * filled and be unique.
 */
public class DimFieldEntry {

    private final DynamicObject row;

    DimFieldEntry(DynamicObject row) {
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

    public ExtDim getDimension() {
        DynamicObject dimension = row.getDynamicObject("dimension");
        return dimension == null ? null : new ExtDim(dimension);
    }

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
