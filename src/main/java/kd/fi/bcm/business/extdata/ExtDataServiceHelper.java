/*
 * Loads the bcm_extdata rows of one extension model that match an EdQueryComInfo and keeps only
 * the selected dimension and extension columns. It can fold mapped source orgs into their target
 * org and merge rows that share dimension members, summing their numbers, before returning an
 * EDResultSet. queryDataset builds on queryData: it renames each row to the stored column names
 * from bcm_structofextend, optionally types the values, and exposes the rows as a one-pass
 * DataSet.
 */
package kd.fi.bcm.business.extdata;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import host.EntityStore;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.dataset.AbstractRow;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.extdata.sql.EDColumn;
import kd.fi.bcm.business.extdata.sql.EDResultSet;
import kd.fi.bcm.business.extdata.sql.EdQueryComInfo;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.DataTypeEnum;
import kd.fi.bcm.common.enums.DimTypesEnum;

/**
 * Queries of extension-model data. A row of bcm_extdata belongs to a model, an extension group
 * (extgroup) and an extension model (extmodel), and holds its dimension members under the
 * dimension numbers and its extension values under the field numbers.
 */
public class ExtDataServiceHelper {

    private static final String EXT_DATA = "bcm_extdata";

    public static EDResultSet queryData(EdQueryComInfo info) {
        // The model is matched by the id found from its show number, and the extension model by
        // its number.
        QFilter filter = new QFilter("model", "=", MemberReader.findModelIdByShowNum(info.getModelShowNumber()))
                .and("extmodel", "=", info.getExtModelNumber());
        // A null or empty group number leaves the extension group unfiltered.
        if (info.getExtGroupNumber() != null && !info.getExtGroupNumber().isEmpty()) {
            filter.and("extgroup", "=", info.getExtGroupNumber());
        }
        // With multiOrg, the rows of the orgs mapped to an org are reported as that org.
        Map<String, String> orgAlias = new LinkedHashMap<>();
        // Each value of mulOrgNumMap must be a Collection of source org numbers. A source listed
        // under two orgs keeps the last one it meets.
        if (info.isMultiOrg() && info.getMulOrgNumMap() != null) {
            info.getMulOrgNumMap().forEach((org, sources) -> ((Collection<?>) sources).forEach(s -> orgAlias.put(s.toString(), org)));
        }
        String entity = DimTypesEnum.ENTITY.getNumber();
        info.getDimFilters().forEach((dim, members) -> {
            // An empty member array adds no condition for that dimension.
            if (members.length > 0) {
                List<String> values = new ArrayList<>(Arrays.asList(members));
                // Example: the alias A1 maps to A and the entity filter is [A]. The filter becomes
                // [A, A1], and rows of A1 are later reported as A.
                if (entity.equals(dim)) {
                    orgAlias.forEach((source, org) -> {
                        if (values.contains(org)) {
                            values.add(source);
                        }
                    });
                }
                filter.and(dim, "in", values);
            }
        });
        if (info.getCustomFilter() != null) {
            filter.and(info.getCustomFilter());
        }
        // Dimension columns come first, then extension columns; this is the column order of the
        // result.
        List<String> columns = Stream.concat(Arrays.stream(info.getDimselects()), Arrays.stream(info.getExtselects()))
                .collect(Collectors.toList());
        Map<List<Object>, Map<String, Object>> rows = new LinkedHashMap<>();
        // Rows are loaded ordered by id, so the first row of a key is its lowest id.
        for (DynamicObject data : BusinessDataServiceHelper.load(EXT_DATA, null, filter.toArray(), "id")) {
            Map<String, Object> row = new LinkedHashMap<>();
            columns.forEach(c -> row.put(c, data.get(c)));
            // The org is compared as text, so numeric and string member values both match the
            // alias keys.
            if (row.containsKey(entity) && orgAlias.containsKey(String.valueOf(row.get(entity)))) {
                row.put(entity, orgAlias.get(String.valueOf(row.get(entity))));
            }
            // Without summing, the running row count serves as the key. It is unique for each row,
            // so no rows are merged.
            List<Object> key = info.isNeedSum() ? Arrays.stream(info.getDimselects()).map(row::get).collect(Collectors.toList())
                    : Arrays.asList(rows.size());
            // The first row of a key becomes the accumulator. Later rows add only their numeric
            // extension values, and the other columns keep the first row's values. Example: 10 and
            // then 5.5 give the BigDecimal 15.5.
            Map<String, Object> sum = rows.putIfAbsent(key, row);
            if (sum != null) {
                for (String field : info.getExtselects()) {
                    if (row.get(field) instanceof Number) {
                        // A missing value in the accumulator counts as 0.
                        Object before = sum.get(field) == null ? 0 : sum.get(field);
                        sum.put(field, new BigDecimal(before.toString()).add(new BigDecimal(row.get(field).toString())));
                    }
                }
            }
        }
        return new EDResultSet(columns.stream().map(EDColumn::new).collect(Collectors.toList()), new ArrayList<>(rows.values()));
    }

    /**
     * The rows of queryData as the extension-data table holds them: a dimension under its lowercased
     * number, a field under its mapped column; for use in a query (dataUseInQuery) a value is typed
     * by its field's data type, else kept as stored.
     */
    public static DataSet queryDataset(EdQueryComInfo info) {
        Map<String, DynamicObject> fields = new HashMap<>();
        // Field definitions are keyed by number; selected extension fields absent from this
        // model's structure are dropped from every row.
        QueryServiceHelper.query("bcm_structofextend", "number,mapped,datatype", new QFilter("model", "=",
                MemberReader.findModelIdByShowNum(info.getModelShowNumber())).toArray()).forEach(f -> fields.put(f.getString("number"), f));
        List<Row> rows = new ArrayList<>();
        queryData(info).iteratorRows(data -> {
            Map<String, Object> row = new LinkedHashMap<>();
            // Dimension keys are lowercased, so consumers read them in lower case.
            Arrays.stream(info.getDimselects()).forEach(dim -> row.put(dim.toLowerCase(), data.get(dim)));
            Arrays.stream(info.getExtselects()).filter(fields::containsKey).forEach(ext -> row.put(fields.get(ext).getString("mapped"),
                    info.isDataUseInQuery() ? typed(fields.get(ext).getString("datatype"), data.get(ext)) : data.get(ext)));
            rows.add(new AbstractRow(row) {
            });
        });
        // The DataSet reads a single iterator over rows built in advance, so it can be walked only
        // once, and close releases nothing.
        Iterator<Row> cursor = rows.iterator();
        return new DataSet() {
            @Override
            public boolean hasNext() {
                return cursor.hasNext();
            }

            @Override
            public Row next() {
                return cursor.next();
            }

            @Override
            public void close() {
            }
        };
    }

    private static Object typed(String dataType, Object value) {
        // Null values and text or enum fields pass through unchanged.
        if (value == null || DataTypeEnum.TXT.getOIndex().equals(dataType) || DataTypeEnum.ENUMTP.getOIndex().equals(dataType)) {
            return value;
        }
        // Date fields go through EntityStore.toDate; every other data type goes through
        // EntityStore.toNumber.
        return DataTypeEnum.DATETP.getOIndex().equals(dataType) ? EntityStore.toDate(value) : EntityStore.toNumber(value);
    }
}
