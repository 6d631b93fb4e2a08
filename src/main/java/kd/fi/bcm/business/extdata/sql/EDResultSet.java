/*
 * Holds the rows that queryData produced. Every EDRow points at one shared EDMeta, whose column
 * list gives the column order. Rows are built once in the constructor, and iteratorRows or getRows
 * reads them in input order.
 */
package kd.fi.bcm.business.extdata.sql;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Rows of an extension-data query; every row shares the result's columns.
 */
public class EDResultSet {

    private final EDMeta meta;
    private final EDRow[] rows;

    public EDResultSet(List<EDColumn> columns, List<Map<String, Object>> values) {
        this.meta = new EDMeta(columns);
        // Row order follows the values list, and each map is stored as given rather than copied.
        this.rows = values.stream().map(v -> new EDRow(meta, v)).toArray(EDRow[]::new);
    }

    /**
     * Returns the internal array itself.
     */
    public EDRow[] getRows() {
        return rows;
    }

    /**
     * The consumer runs synchronously on each row in array order.
     */
    public void iteratorRows(Consumer<EDRow> consumer) {
        for (EDRow row : rows) {
            consumer.accept(row);
        }
    }

    public static class EDMeta {

        private final List<EDColumn> colMetaDatas;

        EDMeta(List<EDColumn> colMetaDatas) {
            this.colMetaDatas = colMetaDatas;
        }

        public List<EDColumn> getColMetaDatas() {
            return colMetaDatas;
        }
    }

    public static class EDRow {

        private final EDMeta meta;
        private final Map<String, Object> values;

        EDRow(EDMeta meta, Map<String, Object> values) {
            this.meta = meta;
            this.values = values;
        }

        public EDMeta getMetaData() {
            return meta;
        }

        /**
         * Null both for an absent column and for a stored null.
         */
        public String getString(String column) {
            Object value = values.get(column);
            return value == null ? null : value.toString();
        }

        public Object get(String column) {
            return values.get(column);
        }
    }
}
