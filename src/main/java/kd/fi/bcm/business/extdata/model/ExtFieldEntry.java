/*
 * Wraps one bcm_extmodelfield row of a business model and exposes its referenced field as an
 * ExtField view. ExtendsModel builds these in sequence order, and the field's mapped column is the
 * name ExtDataServiceHelper.queryDataset writes values under.
 */
package kd.fi.bcm.business.extdata.model;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A field entry of a business model: its field (bcm_structofextend).
 */
public class ExtFieldEntry extends ExtendsModelEntry {

    ExtFieldEntry(DynamicObject row) {
        super(row);
    }

    public ExtField getExtField() {
        // Null when the entry has no field set.
        DynamicObject field = row.getDynamicObject("extfield");
        return field == null ? null : new ExtField(field);
    }

    /** A field: its data type (a DataTypeEnum oIndex), enum item, number, name and mapped column. */
    public static class ExtField {

        private final DynamicObject field;

        /**
         * Only this package creates the view, and only from a non-null field object.
         */
        ExtField(DynamicObject field) {
            this.field = field;
        }

        public String getDataType() {
            return field.getString("datatype");
        }

        public long getEnumItemId() {
            // Reads the stored enumitem_id column directly, without loading the enum item.
            return field.getLong("enumitem_id");
        }

        public String getNumber() {
            return field.getString("number");
        }

        public String getName() {
            return field.getString("name");
        }

        public String getMapped() {
            // The mapped column is what queryDataset uses as the row key for this field's values.
            return field.getString("mapped");
        }
    }
}
