/*
 * Runs a paged, searchable base-data F7 lookup and returns a column list, id/number/name rows, a
 * total and a title, all wrapped under "data". execute builds a list of filters from the request
 * and lets subclasses append their own through applySpecialFilters. It then uses the same filter
 * array for both the paged query and the count. Subclasses change only which records match, never
 * the shape of the result.
 */
package kd.fi.bcm.service.f7.strategy.basedata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.common.util.ObjectSerialUtil;
import kd.fi.bcm.service.f7.F7ProductEnum;
import kd.fi.bcm.service.f7.strategy.IF7QueryStrategy;

import org.apache.commons.lang3.StringUtils;

/**
 * 默认F7查询策略实现
 *
 */
public class DefaultF7BaseDataQueryStrategy implements IF7QueryStrategy {

    /**
     * 执行通用F7查询
     *
     * @param param 查询参数
     * @param product F7产品枚举
     * @return 查询结果
     */
    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Map<String, Object> execute(Map<String, Object> param, F7ProductEnum product) {
        // start and length default to 0 and 20; non-numeric values make Integer.parseInt throw, so
        // callers must send numbers.
        int start = (param.get("start") != null) ? Integer.parseInt(param.get("start").toString()) : 0;
        int length = (param.get("length") != null) ? Integer.parseInt(param.get("length").toString()) : 20;
        String filter = (param.get("filter") != null) ? param.get("filter").toString().trim() : null;
        String customFilter = (param.get("customFilter") != null) ? param.get("customFilter").toString() : null;
        // customFilter is a serialized map of field to value, and each entry later becomes an
        // exact-match filter.
        Map<String, Object> customFilterMap = (customFilter == null) ? new HashMap<>(16) : (Map<String,Object>) ObjectSerialUtil.parseObject(customFilter, Map.class);
        long modelId = (param.get("modelId") != null) ? Long.parseLong(param.get("modelId").toString()) : 0L;

        //查询条件
        List<QFilter> filterList = new ArrayList<>();
        if (StringUtils.isNotBlank(filter)) {
            // 模糊搜索
            QFilter nameFilter = new QFilter("name", "like", "%" + filter + "%");
            QFilter numberFilter = new QFilter("number", "like", "%" + filter + "%");
            filterList.add(nameFilter.or(numberFilter));
        }
        // The model filter is applied only when the product asks for it and modelId is positive,
        // so a missing or zero modelId leaves records of every model in the query.
        if (product.isNeedModelFilter() && modelId > 0) {
            filterList.add(new QFilter("model", "=", modelId));
        }
        // 增加自定义其他查询条件
        applySpecialFilters(param, product, filterList);

        // 自定义条件（精确匹配）
        customFilterMap.forEach((k, v) -> filterList.add(new QFilter(k, "=", v)));
        // Filters are added in this order: fuzzy search, model, subclass filters, then custom
        // entries. When none was added, a "1 = 1" filter stands in so both queries still receive a
        // filter array.
        QFilter[] filters = filterList.isEmpty() ? new QFilter("1", "=", 1).toArray() : filterList.toArray(new QFilter[0]);

        // 构建列及行数据（只返回列值：id,number,name）
        List<Map<String,Object>> rows = new ArrayList<>();

        ORM orm = ORM.create();
        // 查询分页总数据
        try (DataSet dataSet = orm.queryDataSet("getF7QueryResultByF7QueryParam", product.getEntityName(), "id,name,number", filters, product.getOrderBy(), start, length)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                Map<String, Object> rowMap = new LinkedHashMap<>();
                rowMap.put("id", row.get("id"));
                rowMap.put("number", row.getString("number"));
                rowMap.put("name", row.getString("name"));
                rows.add(rowMap);
            }
        }

        Map<String,Object> result = new HashMap<>();
        result.put("columns", buildColumns());
        result.put("rows", rows);
        // total re-runs the query with the same filters but without start and length, so it counts
        // every match; for example, 45 matches with start 40 and length 20 give 5 rows and a total
        // of 45.
        result.put("total", QueryServiceHelper.query(product.getEntityName(), "id", filters).size());
        result.put("title", product.getTitle());

        Map<String,Object> res = new HashMap<>();
        res.put("data", result);
        return res;
    }

    /**
     * 增加自定义其他查询条件(需要具体F7实现时重写该方法)
     * @param param 查询参数
     * @param product F7产品枚举
     * @param filterList 查询条件列表
     */
    protected void applySpecialFilters(Map<String, Object> param, F7ProductEnum product, List<QFilter> filterList) {}

    /**
     * Only number and name are listed as columns; id travels in each row but has no column.
     */
    private List<Map<String,String>> buildColumns(){
        List<Map<String,String>> columns = new ArrayList<>();

        Map<String,String> numberColumn = new LinkedHashMap<>();
        numberColumn.put("title", ResManager.loadKDString("编码", "DefaultF7ListQueryStrategy_1", "fi-bcm-mservice"));
        numberColumn.put("field","number");
        columns.add(numberColumn);

        Map<String,String> nameColumn = new LinkedHashMap<>();
        nameColumn.put("title",ResManager.loadKDString("名称", "DefaultF7ListQueryStrategy_2", "fi-bcm-mservice"));
        nameColumn.put("field","name");
        columns.add(nameColumn);

        return columns;
    }
}
