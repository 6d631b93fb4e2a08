/*
 * Wraps one result row as a map from column name to value. getString gives any value as text and
 * getOriginalValue gives it with its own type; both give null for an absent column.
 */
package kd.fi.bcm.business.sql;

import java.util.Map;

/**
 * One row of a cube query: member numbers of the selected dimensions and measure values.
 */
public class Row {

    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public String getString(String col) {
        Object value = values.get(col);
        return value == null ? null : value.toString();
    }

    public Object getOriginalValue(String col) {
        return values.get(col);
    }
}
