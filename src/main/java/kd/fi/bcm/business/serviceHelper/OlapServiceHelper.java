/*
 * Answers an SQLBuilder query over the cube by grouping stored cells in memory. Cells from
 * CubeStore.query in the filters' scope are grouped by the values of the select fields, and each
 * measure is summed as a BigDecimal per group. Groups become rows in first-seen order, after
 * dropping all-empty groups when asked and stopping at the top limit. The result columns are the
 * select fields followed by the measures.
 */
package kd.fi.bcm.business.serviceHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import host.CubeStore;
import kd.fi.bcm.business.sql.MDResultSet;
import kd.fi.bcm.business.sql.MDResultSetMetaData;
import kd.fi.bcm.business.sql.Row;
import kd.fi.bcm.business.sql.SQLBuilder;

/**
 * Cube queries over the OLAP server (host.CubeStore). The cells in the filters' scope are grouped
 * by the members of the selected dimensions and their measures summed; a measure a cell does not
 * name is read from the cell's value. The cube holds stored cells only, so there is no dynamic
 * (calculated) data to leave out.
 */
public class OlapServiceHelper {

    public static MDResultSet queryData(SQLBuilder sql) {
        String[] measures = sql.getMeasures();
        Map<List<String>, Map<String, Object>> groups = new LinkedHashMap<>();
        for (Map<String, Object> cell : CubeStore.query(sql.getCubeNumber(), sql.getFilters())) {
            // The group key is the list of the cell's members for the select fields, with null for
            // a dimension the cell lacks. For example, Entity=A on two cells makes them share key
            // [A].
            List<String> key = sql.getSelectFields().stream().map(f -> Objects.toString(cell.get(f), null)).collect(Collectors.toList());
            // The first cell of a group seeds its row with the select-field values, so rows keep
            // first-seen order.
            Map<String, Object> row = groups.computeIfAbsent(key, k -> {
                Map<String, Object> values = new LinkedHashMap<>();
                for (int i = 0; i < k.size(); i++) {
                    values.put(sql.getSelectFields().get(i), k.get(i));
                }
                return values;
            });
            for (String measure : measures) {
                // A measure the cell names is read directly; otherwise the cell's value stands for
                // it. For example, cells with value 5 and 3 under key [A] sum to 8 for each
                // measure.
                Object value = cell.containsKey(measure) ? cell.get(measure) : cell.get(CubeStore.VALUE);
                if (value != null) {
                    Object sum = row.get(measure);
                    // Values are parsed from their text into BigDecimal, so a non-numeric value
                    // throws NumberFormatException.
                    row.put(measure, sum == null ? new BigDecimal(value.toString()) : ((BigDecimal) sum).add(new BigDecimal(value.toString())));
                }
            }
        }
        List<Row> rows = new ArrayList<>();
        for (Map<String, Object> values : groups.values()) {
            boolean empty = true;
            for (String measure : measures) {
                // A group counts as empty only when no measure received any non-null value.
                empty &= values.get(measure) == null;
            }
            // Empty groups are dropped only with excludeNullData. A top of zero or less means no
            // limit, and otherwise at most top rows are kept, counted after the empty filter.
            if (!(sql.isExcludeNullData() && empty) && (sql.getTop() <= 0 || rows.size() < sql.getTop())) {
                rows.add(new Row(values));
            }
        }
        List<MDResultSetMetaData.MDColumn> columns = new ArrayList<>();
        sql.getSelectFields().forEach(f -> columns.add(new MDResultSetMetaData.MDColumn(f)));
        for (String measure : measures) {
            columns.add(new MDResultSetMetaData.MDColumn(measure));
        }
        return new MDResultSet(rows.toArray(new Row[0]), new MDResultSetMetaData(columns));
    }
}
