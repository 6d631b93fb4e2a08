/*
 * Reads the column definitions of one data source in a catalog and fails with a business exception
 * when the catalog holds no data source of that number.
 */
package kd.fi.bcm.business.datasource;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Data sources (bcm_datasource) with their column entries.
 */
public class DatasourceHelper {

    /** The columns (number, name, datatype) of the catalog's data source of that number, in entry order. */
    public static Object getColumns(String catalogNumber, String dsNumber) {
        QFilter filter = new QFilter("catalog", "=", catalogNumber).and("number", "=", dsNumber);
        // The existence check runs first so that an unknown number is an error and not an empty
        // result.
        if (!QueryServiceHelper.exists("bcm_datasource", filter.toArray())) {
            throw new KDBizException(String.format(ResManager.loadKDString("找不到编码为“%s”的数据源。", "DatasourceHelper_0",
                    "fi-bcm-business"), dsNumber));
        }
        // Querying the entry fields gives one row per column entry, so each row is mapped to one
        // column map.
        List<Map<String, Object>> columns = QueryServiceHelper.query("bcm_datasource",
                "columns.number,columns.name,columns.datatype", filter.toArray()).stream().map(row -> {
                    // A LinkedHashMap keeps the keys in the order number, name, datatype for
                    // whoever serializes the list.
                    Map<String, Object> column = new LinkedHashMap<>(4);
                    column.put("number", row.getString("columns.number"));
                    column.put("name", row.getString("columns.name"));
                    column.put("datatype", row.getString("columns.datatype"));
                    return column;
                }).collect(Collectors.toList());
        return columns;
    }
}
