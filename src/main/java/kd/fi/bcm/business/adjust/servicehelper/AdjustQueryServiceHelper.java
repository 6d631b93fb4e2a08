/*
 * Reads adjustment heads and entries as lightweight rows. loadAdjustDataBeans queries entries
 * first and groups them by head id. It then queries the model's heads and pairs each head with its
 * group in an AdjustDataBean. queryAdjustEntryDataSet wraps an entry query so that callers can
 * name head dimensions as if they were entry fields.
 */
package kd.fi.bcm.business.adjust.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.dataset.AbstractRow;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.common.adjust.AdjustDataBean;
import kd.fi.bcm.common.adjust.AdjustModelParser;
import kd.fi.bcm.common.adjust.AdjustQueryParam;
import kd.fi.bcm.common.dynamicObjectModel.IDynamicObjectModel;
import kd.fi.bcm.common.util.QFBuilder;

/**
 * Reads adjustment bills (heads of bcm_rptadjust, entries of bcm_rptadjustentry) as query rows.
 */
public class AdjustQueryServiceHelper {

    public static final String HEAD_FIELDS = "id,number,model,scenario,year,period,entity,businesstype,status,syncstatus,sourcetype";
    public static final String ENTRY_FIELDS = "id,adjust,groupnum,account,amount";
    /**
     * Fields whose first path segment is one of these live on the head, so queryAdjustEntryDataSet
     * queries them through "adjust.". For example, "period.number" is queried as
     * "adjust.period.number".
     */
    private static final Set<String> HEAD_DIMS = new HashSet<>(Arrays.asList("scenario", "year", "period"));

    /**
     * The model's bills of the given head ids with their entries that meet the entry filter, by
     * head id. With loadEntries false no entry is read; with keepEmpty false a bill none of whose
     * entries meets the filter is left out.
     */
    public static Map<Long, AdjustDataBean<IDynamicObjectModel>> loadAdjustDataBeans(AdjustQueryParam param, Set<Long> headIds,
            QFBuilder entryFilter, boolean loadEntries, boolean keepEmpty) {
        Map<Long, List<IDynamicObjectModel>> entries = new HashMap<>();
        if (loadEntries) {
            entryFilter.add("adjust", "in", headIds);
            for (IDynamicObjectModel entry : rows(AdjustModelParser.ENTRY, ENTRY_FIELDS, entryFilter.toArray())) {
                // Groups entries by their head id. Each group is in entry id order, because the
                // query sorts by id.
                entries.computeIfAbsent(entry.getLong("adjust"), k -> new ArrayList<>()).add(entry);
            }
        }
        // The LinkedHashMap keeps the heads in the id order of the query.
        Map<Long, AdjustDataBean<IDynamicObjectModel>> beans = new LinkedHashMap<>();
        QFilter headFilter = new QFilter("model", "=", param.getModelId()).and("id", "in", headIds);
        for (IDynamicObjectModel head : rows(AdjustModelParser.HEAD, HEAD_FIELDS, headFilter.toArray())) {
            // rows is null for a head with no matching entry, and for every head when loadEntries
            // is false. keepEmpty then decides whether such a head is kept with null entries or
            // dropped.
            List<IDynamicObjectModel> rows = entries.get(head.getLong("id"));
            if (keepEmpty || rows != null) {
                beans.put(head.getLong("id"), new AdjustDataBean<>(head, rows));
            }
        }
        return beans;
    }

    private static Collection<IDynamicObjectModel> rows(String entity, String fields, QFilter[] filters) {
        List<IDynamicObjectModel> rows = new ArrayList<>();
        // The try block closes the data set once every row has been copied out, sorted by id.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("", entity, fields, filters, "id", -1)) {
            dataSet.forEachRemaining(row -> rows.add(row::get));
        }
        return rows;
    }

    /**
     * The entry rows that meet the filter, at most limit of them (0: all), with the given fields;
     * "adjust.*" reads the head, and the head's scenario, year and period read as the entry's own.
     */
    public static DataSet queryAdjustEntryDataSet(Set<String> fields, QFBuilder filter, String orderBy, int limit) {
        Map<String, String> paths = new LinkedHashMap<>();
        // Maps each requested name to its query path. For example, {"year.number", "amount"} is
        // queried as "adjust.year.number,amount".
        fields.forEach(field -> paths.put(field, HEAD_DIMS.contains(field.split("\\.")[0]) ? "adjust." + field : field));
        DataSet dataSet = QueryServiceHelper.queryDataSet("", AdjustModelParser.ENTRY, String.join(",", paths.values()),
                filter.toArray(), orderBy, limit);
        // The wrapper gives each row back under the caller's names, so the caller reads
        // "year.number" and never sees the "adjust." path. close passes on to the underlying data
        // set.
        return new DataSet() {
            @Override
            public boolean hasNext() {
                return dataSet.hasNext();
            }

            @Override
            public Row next() {
                Row row = dataSet.next();
                Map<String, Object> values = new LinkedHashMap<>();
                paths.forEach((field, path) -> values.put(field, row.get(path)));
                return new AbstractRow(values) {
                };
            }

            @Override
            public void close() {
                dataSet.close();
            }
        };
    }
}
