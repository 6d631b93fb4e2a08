/*
 * Serves a tree-shaped F7 lookup one level at a time: each page lists nodes with id, number, name
 * and a hasChildren flag, plus total, title and a fixed list of scope options. execute always
 * filters by model, then narrows by keyword, parentId or custom entries. When none of these is
 * given, it lists the nodes whose parent is one of the model's parent-0 nodes. Subclasses add
 * filters through buildCustomFilter, which may also write into the result map, and post-process
 * through enrichTreeResult and buildScopeList. The count and the paged query share one filter
 * array, so total ignores paging.
 */
package kd.fi.bcm.service.f7.strategy.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.bcm.common.util.LongUtil;
import kd.fi.bcm.common.util.MapInitHelper;
import kd.fi.bcm.common.util.ObjectSerialUtil;
import kd.fi.bcm.common.util.QFBuilder;
import kd.fi.bcm.service.f7.F7ProductEnum;
import kd.fi.bcm.service.f7.strategy.IF7QueryStrategy;

import org.apache.commons.lang3.StringUtils;

public class DefaultF7TreeQueryStrategy implements IF7QueryStrategy {

    /**
     * Shared with subclasses; execute logs the filters, and the result before and after
     * enrichTreeResult, at error level.
     */
    protected static final Log logger = LogFactory.getLog(DefaultF7TreeQueryStrategy.class);

    /**
     * 树形结构F7查询
     * 返回结构示例（data）：
     * {
     *   "total": 1,
     *   "title":"组织模型",
     *   "rows":[
     *      {
     *        "id": 1,
     *        "number":"PRO202501070001",
     *        "name":"集团",
     *        "hasChildren":true
     *      }
     *   ],
     *   "scopes": "节点范围"
     * }
     * @param param 查询参数
     * @param product F7产品枚举
     * @return 结果结构
     */
    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Map<String, Object> execute(Map<String,Object> param, F7ProductEnum product) {
        int start = (param.get("start") != null) ? Integer.parseInt(param.get("start").toString()) : 0;
        int length = (param.get("length") != null) ? Integer.parseInt(param.get("length").toString()) : 20;
        // parentId is trimmed, and an empty string means no parent restriction; a non-numeric
        // value makes Long.parseLong throw further down.
        String parentId = (param.get("parentId") != null) ? param.get("parentId").toString().trim() : "";
        // modelId defaults to 0. Unlike the base-data strategy, the model filter is always
        // applied, so without modelId only records whose model equals 0 match.
        long modelId = (param.get("modelId") != null) ? Long.parseLong(param.get("modelId").toString()) : 0L;
        String customFilterJson = (param.get("customFilter") != null) ? param.get("customFilter").toString() : null;
        Map<String, Object> customFilterMap = (customFilterJson == null) ? new HashMap<>(16) : (Map<String,Object>) ObjectSerialUtil.parseObject(customFilterJson, Map.class);

        String entityName = product.getEntityName();
        QFBuilder qfBuilder = new QFBuilder("model","=", modelId);

        // 判断是否有其他条件
        String keyword = (param.get("filter") != null) ? param.get("filter").toString().trim() : null;
        // hasCustomFilter records whether the caller supplied any narrowing condition; only then
        // is the default restriction to the roots' children skipped.
        boolean hasCustomFilter = false;
        if (StringUtils.isNotEmpty(keyword)) {
            qfBuilder.add(buildFuzzyFilter(keyword));
            hasCustomFilter = true;
        }
        //父级信息
        if(StringUtils.isNotEmpty(parentId)){
            // Filtering by parent returns just the direct children of the given node, so each call
            // yields one level below it.
            qfBuilder.add("parent", "=", Long.parseLong(parentId));
            hasCustomFilter = true;
        }
        // 增加自定义其他查询条件
        if(customFilterMap != null && !customFilterMap.isEmpty()){
            customFilterMap.forEach((k, v) -> qfBuilder.add(new QFilter(k, "=", v)));
            hasCustomFilter = true;
        }
        // 默认查询：查询树的根节点
        if(!hasCustomFilter){
            // With no keyword, parentId or custom entry, the query uses the ids of the model's
            // nodes with parent 0; if there are none, it returns early with an empty result.
            List<Long> rootIds = loadRootNodeIds(entityName, modelId);
            if (rootIds.isEmpty()) {
                return buildEmptyResult(product.getTitle());
            }
            // This filter matches nodes whose parent is a root, so the default page lists the
            // roots' direct children rather than the roots themselves; for example, a single root
            // with id 100 yields only its children.
            qfBuilder.add("parent", "in", rootIds.toArray(new Long[0]));
        }
        Map<String,Object> result = new LinkedHashMap<>(16);
        // Subclass filters are added last and regardless of hasCustomFilter. The LinkedHashMap
        // result is passed in, so keys an override puts here come before total, title, rows and
        // scopes.
        qfBuilder.add(buildCustomFilter(param,result));

        // 查询分页总数
        result.put("total", ORM.create().count("", entityName, qfBuilder.toArray()));
        logger.error("查询 {} 的树形分页数据，参数：{}",entityName,qfBuilder.toString());

        // 分页查询（树形结构）
        try (DataSet dataSet = ORM.create().queryDataSet("getF7TreeQueryResultByF7QueryParam", entityName, "id,number,name", qfBuilder.toArray(), product.getOrderBy(), start, length)) {
            List<Map<String,Object>> rows = new ArrayList<>(16);
            // nodeIds collects the page's ids so that children can be checked in one extra query
            // instead of one query per node.
            List<Long> nodeIds = new ArrayList<>(16);
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                long id = row.getLong("id");
                Map<String,Object> node = new LinkedHashMap<>();
                node.put("id", id);
                node.put("number", row.getString("number"));
                node.put("name", row.getString("name"));
                rows.add(node);
                nodeIds.add(id);
            }
            // 设置 hasChildren 字段
            Set<Long> hasChildrenSet = resolveHasChildren(entityName, nodeIds, modelId);
            for(Map<String,Object> node : rows){
                // A node gets hasChildren true only when some record of the same model names it as
                // parent.
                node.put("hasChildren", hasChildrenSet.contains(LongUtil.toLong2(node.get("id"))));
            }

            result.put("title", product.getTitle());
            result.put("rows", rows);
            // buildScopeList runs on every request, and subclasses can override it to offer
            // different scope options.
            result.put("scopes", buildScopeList());

            logger.error("查询 {} 的树形分页数据，结果集（前）：{}",entityName,result);
            // 增强result数据
            enrichTreeResult(param,result);
            logger.error("查询 {} 的树形分页数据，结果集（后）：{}",entityName,result);
        }
        return MapInitHelper.ofMap("data", result);
    }

    /**
     * 增加自定义其他查询条件（需要具体F7实现时重写该方法）
     */
    protected List<QFilter> buildCustomFilter(Map<String, Object> param, Map<String,Object> result){
        // The default returns no extra filters, so only the model, keyword, parent and custom
        // conditions apply.
        return Collections.emptyList();
    }

    /**
     * 模糊搜索条件（支持 name 和 number 模糊搜索）
     * 注：与父级节点关系检查无关，父级节点关系由 parentId 参数控制
     *
     * @param keyword 搜索关键字
     * @return 搜索条件
     */
    private QFilter buildFuzzyFilter(String keyword) {
        // A keyword of "01" matches nodes whose name or number contains 01 anywhere.
        if (StringUtils.isNotBlank(keyword)) {
            // 查找名称或编码包含关键字的节点
            QFilter nameFilter = new QFilter("name", "like", "%" + keyword + "%");
            QFilter numberFilter = new QFilter("number", "like", "%" + keyword + "%");
            return nameFilter.or(numberFilter);
        }
        return new QFilter("1", "=", 1);
    }

    /**
     * 加载根节点 ID 列表
     * 默认根节点：parentId = 0
     *
     * @param entityName 实体名称
     * @param modelId    模型ID
     * @return 根节点 ID 列表
     */
    private List<Long> loadRootNodeIds(String entityName, long modelId) {
        QFilter rootFilter = new QFilter("model", "=", modelId);
        // 默认根节点：parentId = 0
        rootFilter.and("parent", "=", 0L);
        DynamicObject[] rootNodes = BusinessDataServiceHelper.load(
                entityName,
                "id",
                rootFilter.toArray()
        );
        List<Long> rootIds = new ArrayList<>();
        if (rootNodes != null) {
            for (DynamicObject root : rootNodes) {
                rootIds.add(root.getLong("id"));
            }
        }
        return rootIds;
    }

    /**
     * 构建空结果集
     *
     * @param title 树标题
     * @return 空结果集 Map
     */
    private Map<String, Object> buildEmptyResult(String title) {
        // Unlike the normal result, this map carries no scopes key and is a HashMap, so its key
        // order is not kept.
        Map<String, Object> result = new HashMap<>();
        result.put("title", title);
        result.put("total", 0);
        result.put("rows", new ArrayList<Map<String, Object>>());

        Map<String, Object> res = new HashMap<>();
        res.put("data", result);
        return res;
    }

    /**
     * 解析 hasChildren 字段
     *
     * @param entityName 实体名称
     * @param nodeIds    节点 ID 列表
     * @param modelId    模型ID
     * @return 有子节点的节点 ID 集合
     */
    private Set<Long> resolveHasChildren(String entityName, List<Long> nodeIds, long modelId) {
        Set<Long> hasChildrenSet = new HashSet<>();
        // An empty page returns an empty set at once, without running a query that has an empty
        // "in" list.
        if (nodeIds.isEmpty()) {
            return hasChildrenSet;
        }
        // 查询是否有子节点
        QFilter childFilter = new QFilter("parent", "in", nodeIds.toArray(new Long[0]));
        childFilter.and("model", "=", modelId);

        // The query has no ordering and may return several rows per parent; the set collapses the
        // duplicates.
        try (DataSet childDs = ORM.create().queryDataSet("checkHasChildren", entityName, "parent", new QFilter[]{childFilter}, null)) {
            while (childDs.hasNext()) {
                Long parentId = childDs.next().getLong("parent");
                hasChildrenSet.add(parentId);
                // 优化：如果所有节点都已确定有子节点，提前退出
                if (hasChildrenSet.size() == nodeIds.size()) {
                    break;
                }
            }
        }
        return hasChildrenSet;
    }

    /**
     * 增强result数据
     * @param param 查询参数
     * @param result 结果集
     */
    protected void enrichTreeResult(Map<String,Object> param, Map<String,Object> result) {

    }

    /**
     * 构建层级范围列表（scopes）
     * 用于前端显示可选的层级范围选项
     *
     * @return 层级范围列表
     */
    protected List<Map<String, Object>> buildScopeList() {
        // The nine options are returned in this fixed order, each with its id repeated as its
        // number.
        List<Map<String, Object>> scopeList = new ArrayList<>();

        scopeList.add(buildScope("10", ResManager.loadKDString("仅自己", "DefaultF7TreeQueryStrategy_1", "fi-bcm-mservice")));
        scopeList.add(buildScope("20", ResManager.loadKDString("直接下级_不含自己", "DefaultF7TreeQueryStrategy_2", "fi-bcm-mservice")));
        scopeList.add(buildScope("30", ResManager.loadKDString("直接下级_含自己", "DefaultF7TreeQueryStrategy_3", "fi-bcm-mservice")));
        scopeList.add(buildScope("40", ResManager.loadKDString("所有下级_不含自己", "DefaultF7TreeQueryStrategy_4", "fi-bcm-mservice")));
        scopeList.add(buildScope("50", ResManager.loadKDString("所有下级_含自己", "DefaultF7TreeQueryStrategy_5", "fi-bcm-mservice")));
        scopeList.add(buildScope("60", ResManager.loadKDString("所有平级_不含自己", "DefaultF7TreeQueryStrategy_6", "fi-bcm-mservice")));
        scopeList.add(buildScope("70", ResManager.loadKDString("所有平级_含自己", "DefaultF7TreeQueryStrategy_7", "fi-bcm-mservice")));
        scopeList.add(buildScope("90", ResManager.loadKDString("所有_仅明细成员", "DefaultF7TreeQueryStrategy_8", "fi-bcm-mservice")));
        scopeList.add(buildScope("110", ResManager.loadKDString("所有_仅非明细成员", "DefaultF7TreeQueryStrategy_9", "fi-bcm-mservice")));

        return scopeList;
    }

    /**
     * 构建单个范围选项
     *
     * @param value 范围值
     * @param name  显示名称
     * @return 范围选项 Map
     */
    private Map<String, Object> buildScope(String value, String name) {
        Map<String, Object> scope = new LinkedHashMap<>();
        scope.put("id", value);
        scope.put("name", name);
        scope.put("number", value);
        return scope;
    }

}
