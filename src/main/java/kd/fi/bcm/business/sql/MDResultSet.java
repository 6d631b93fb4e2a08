/*
 * Holds the rows and column list of a cube query result and can fold them into a map keyed by the
 * dimension members of each row.
 */
package kd.fi.bcm.business.sql;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class MDResultSet {

    private final Row[] rows;
    private final MDResultSetMetaData metaData;

    public MDResultSet(Row[] rows, MDResultSetMetaData metaData) {
        this.rows = rows;
        this.metaData = metaData;
    }

    public Row[] getRows() {
        return rows;
    }

    public MDResultSetMetaData getMetaData() {
        return metaData;
    }

    /** Each row by the member numbers of its dimensions joined with "|": the value of its last column, the measure. */
    public Map<String, Object> asMap() {
        List<String> columns = metaData.getMetaDatas().stream().map(MDResultSetMetaData.MDColumn::getMdName).collect(Collectors.toList());
        // The last column is read as the measure and every earlier column as a key part; with no
        // columns at all, subList throws.
        List<String> dims = columns.subList(0, columns.size() - 1);
        Map<String, Object> map = new LinkedHashMap<>();
        for (Row row : rows) {
            // Example: columns Entity, Account, Amount and a row E1, A1, 100 give "E1|A1" mapped
            // to 100; a later row with the same key overwrites it.
            map.put(dims.stream().map(row::getString).collect(Collectors.joining("|")), row.getOriginalValue(columns.get(columns.size() - 1)));
        }
        return map;
    }
}
