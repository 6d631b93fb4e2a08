/*
 * Serves two read-only lookups for a model identified by its show number: a paged list of values
 * of one defined property, and a nested summary of the whole model. Both methods turn the show
 * number into a model number with MemberReader, then into a model id. They throw KDBizException at
 * the first empty or missing result, so every later query filters on a resolved id. Results are
 * plain nested HashMap and ArrayList structures, and nothing is kept between calls except the
 * static logger and the two defaults.
 */
package kd.fi.bcm.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.log.BcmLogFactory;
import kd.fi.bcm.common.log.WatchLogger;

import org.apache.commons.lang3.StringUtils;

/**
 * 查询参照类自定义属性维度成员
 * 按体系 ShowNumber + 参照属性编码，返回参照类UDA维度成员列表（分页）。
 */
public class BcmRefPropertyMemberService extends AbstractMsService {

    /**
     * Shared by both methods, which log a start line with the resolved numbers and an end line
     * with result sizes.
     */
    private static final WatchLogger log = BcmLogFactory.getWatchLogInstance(BcmRefPropertyMemberService.class);

    /**
     * Used as the page size when the caller passes no limit, and as the fixed cap on sample rows
     * per dimension and per property in querySystemsAbstract.
     */
    private static final int DEFAULT_LIMIT = 10;
    private static final int DEFAULT_PAGE_INDEX = 1;

    /**
     * 按体系ShowNumber和参照属性Number分页查询参照属性维度成员
     *
     * @param param 参数Map，需包含key：modelSNumber, refPropertyNumber, limit, pageIndex
     * @return 分页结果Map（{'total','pageIndex','limit','rows'}）
     */
    public Map<String, Object> queryRefPropertyMembers(Map<String, Object> param) {
        String modelSNumber = (String) param.get("modelSNumber");
        String refPropertyNumber = (String) param.get("refPropertyNumber");
        // limit and pageIndex may arrive as any type; toString plus parseInt accepts both Integer
        // 20 and String "20", while a non-numeric value throws NumberFormatException before the
        // required-field checks below run.
        int limit = param.get("limit") != null ? Integer.parseInt(param.get("limit").toString()) : DEFAULT_LIMIT;
        int pageIndex = param.get("pageIndex") != null ? Integer.parseInt(param.get("pageIndex").toString()) : DEFAULT_PAGE_INDEX;

        if (StringUtils.isEmpty(modelSNumber)) {
            throw new KDBizException("modelSNumber is required.");
        }
        if (StringUtils.isEmpty(refPropertyNumber)) {
            throw new KDBizException("refPropertyNumber is required.");
        }

        // The show number is first mapped to the model number, because the id lookup below takes
        // that number rather than the show number.
        String systemNumber = MemberReader.findModelNumberByShowNum(modelSNumber);
        if (StringUtils.isEmpty(systemNumber)) {
            throw new KDBizException("model not found by showNumber: " + modelSNumber);
        }
        log.info(String.format("queryRefPropertyMembers start. modelSNumber=%s, systemNumber=%s, refPropertyNumber=%s, limit=%d, pageIndex=%d", modelSNumber, systemNumber, refPropertyNumber, limit, pageIndex));

        Long modelId = MemberReader.findModelIdByNum(systemNumber);
        // An id of zero is handled the same as a missing model.
        if (modelId == null || modelId == 0) {
            throw new KDBizException("system not found: " + systemNumber);
        }

        // 按编码精确匹配获取参照属性
        QFilter propertyFilter = new QFilter("number", QCP.equals, refPropertyNumber)
                .and(new QFilter("model", QCP.equals, modelId));
        // The property is matched by exact number within this model only, so a property with the
        // same number in another model is never picked; a null result means there is no match.
        DynamicObject refProperty = BusinessDataServiceHelper.loadSingle(
                "bcm_definedproperty",
                "id,number,name",
                propertyFilter.toArray());
        if (refProperty == null) {
            throw new KDBizException("refProperty not found: " + refPropertyNumber);
        }

        Long propertyId = refProperty.getLong("id");

        // 查询该属性维度成员总数
        QFilter valueFilter = new QFilter("propertyid", QCP.equals, propertyId);
        // The total covers every value of the property, not just this page, so the caller can
        // derive the page count: 23 values with limit 10 gives 3 pages.
        int total = ORM.create().count("queryRefPropertyMembers", "bcm_definedpropertyvalue", valueFilter.toArray());

        // Converts the 1-based page index into a row offset: pageIndex 3 with limit 10 skips 20
        // rows and loads rows 21 to 30.
        int offset = (pageIndex - 1) * limit;

        // Uses the same filter as the count so that total and rows describe the same set; sorting
        // by level, then number, gives successive pages a consistent order.
        DynamicObject[] members = BusinessDataServiceHelper.load(
                "bcm_definedpropertyvalue",
                "id,number,name,parentid,description,level,longnumber",
                valueFilter.toArray(),
                "level,number",
                offset,
                limit);

        // Each row exposes only number, name and parent number; description, level and longnumber
        // are loaded but not copied into the row.
        List<Map<String, Object>> rows = new ArrayList<>(members.length);
        for (DynamicObject member : members) {
            Map<String, Object> row = new HashMap<>(4);
            row.put("number", member.getString("number"));
            row.put("name", member.getString("name"));
            // 获取父节点编码
            row.put("parent", member.getDynamicObject("parentid") != null
                    ? member.getDynamicObject("parentid").getString("number") : "");
            rows.add(row);
        }

        // Echoes the effective limit and pageIndex, defaults included, so the caller can see which
        // page was returned.
        Map<String, Object> result = new HashMap<>(4);
        result.put("total", total);
        result.put("pageIndex", pageIndex);
        result.put("limit", limit);
        result.put("rows", rows);

        log.info("queryRefPropertyMembers end. total=" + total + ", result size=" + rows.size());
        return result;
    }

    /**
     * 查询体系摘要
     * 按体系 ShowNumber 查询体系摘要，返回 system 对象。
     * - 维度列表（uda：按维度查自定义属性）
     *
     * @param modelSNumber 体系ShowNumber（体系简码）
     * @return 包含 system 的 Map
     */
    public Map<String, Object> querySystemsAbstract(String modelSNumber) {
        // Resolves the model the same way queryRefPropertyMembers does and fails at the first
        // missing step.
        if (StringUtils.isEmpty(modelSNumber)) {
            throw new KDBizException("modelSNumber is required.");
        }
		String systemNumber = MemberReader.findModelNumberByShowNum(modelSNumber);
		if (StringUtils.isEmpty(systemNumber)) {
			throw new KDBizException("model not found by showNumber: " + modelSNumber);
		}
        log.info(String.format("querySystemsAbstract start. modelSNumber=%s, systemNumber=%s", modelSNumber, systemNumber));

        Long modelId = MemberReader.findModelIdByNum(systemNumber);
        if (modelId == null || modelId == 0) {
            throw new KDBizException("system not found: " + systemNumber);
        }

        // 查询体系基本信息。
        DynamicObject modelObj = BusinessDataServiceHelper.loadSingle(
                "bcm_model",
                "id,number,name,description",
                new QFilter("id", QCP.equals, modelId).toArray());
        // The resolved id is looked up again in bcm_model for its descriptive fields; if no row is
        // found, the same system-not-found error is raised.
        if (modelObj == null) {
            throw new KDBizException("system not found: " + systemNumber);
        }

        Map<String, Object> systemMap = new HashMap<>(8);
        systemMap.put("number", modelObj.getString("number"));
        systemMap.put("name", modelObj.getString("name"));
        systemMap.put("description", modelObj.getString("description"));

        // 查询所有维度，按 dseq 排序返回。
        DynamicObject[] dimensions = BusinessDataServiceHelper.load(
                "bcm_dimension",
                "id,number,shortnumber,name,description,membermodel,dseq",
                new QFilter("model", QCP.equals, modelId).toArray(),
                "dseq");
        // Dimensions are handled in dseq order, and each one issues its own queries for views, the
        // first-level count and rows, and its properties, so the cost grows with the number of
        // dimensions.
        List<Map<String, Object>> dimensionList = new ArrayList<>(dimensions.length);
        for (DynamicObject dim : dimensions) {
            Long dimId = dim.getLong("id");
            String dimNumber = dim.getString("number");
            String memberTreeModel = dim.getString("membermodel");

            Map<String, Object> dimMap = new HashMap<>(8);
            dimMap.put("number", dimNumber);
            dimMap.put("name", dim.getString("name"));
            dimMap.put("description", dim.getString("description"));

            //  structural
            Map<String, Object> structural = new HashMap<>(4);

            // structural.views
            // 查询当前维度下的所有视图信息。
            QFilter schemeFilter = new QFilter("dimension_id", QCP.equals, dimId)
                    .and(new QFilter("model", QCP.equals, modelId))
                    .and(new QFilter("isenable", QCP.equals, true))
                    .and(new QFilter("nodetype", QCP.equals, "1"))
                    .and(new QFilter("number", QCP.not_equals, "DefaultRateScheme"));
            // Views are the enabled schemes of node type "1" for this dimension and model, leaving
            // out the one numbered DefaultRateScheme.
            DynamicObject[] schemes = BusinessDataServiceHelper.load(
                    "bcm_cslscheme", "id,number,name", schemeFilter.toArray());
            List<Map<String, Object>> viewList = new ArrayList<>(schemes.length);
            for (DynamicObject scheme : schemes) {
                Map<String, Object> viewMap = new HashMap<>(2);
                viewMap.put("number", scheme.getString("number"));
                viewMap.put("name", scheme.getString("name"));
                viewList.add(viewMap);
            }
            structural.put("views", viewList);

            // structural.first_level_members
            // 查询当前维度下的第一级节点数量和编码+名称（最多 DEFAULT_LIMIT 条）。
            Map<String, Object> firstLevelMembers = new HashMap<>(2);
            int memberTotal = 0;
            List<Map<String, Object>> memberRows = new ArrayList<>();
            // A dimension with no member entity name skips the member lookup and reports total 0
            // with an empty row list.
            if (StringUtils.isNotEmpty(memberTreeModel)) {
                // The member entity name comes from data, so a failing count or load is logged and
                // swallowed rather than aborting the summary; if only the load fails, the total is
                // kept and the rows stay empty.
                try {
                    QFilter memberFilter = new QFilter("dimension", QCP.equals, dimId)
                            .and(new QFilter("level", QCP.equals, 1));
                    // total counts every level-1 member, while the rows hold at most DEFAULT_LIMIT
                    // of them in dseq order; 25 members gives total 25 with 10 rows.
                    memberTotal = ORM.create().count("querySystemsAbstract", memberTreeModel, memberFilter.toArray());

                    DynamicObject[] firstLevelArr = BusinessDataServiceHelper.load(
                            memberTreeModel,
                            "id,number,name",
                            memberFilter.toArray(),
                            "dseq",
                            0,
                            DEFAULT_LIMIT);
                    for (DynamicObject member : firstLevelArr) {
                        Map<String, Object> memberMap = new HashMap<>(2);
                        memberMap.put("number", member.getString("number"));
                        memberMap.put("name", member.getString("name"));
                        memberRows.add(memberMap);
                    }
                } catch (Exception e) {
                    log.info(String.format("querySystemsAbstract load members failed. dim=%s, memberModel=%s, err=%s", dimNumber, memberTreeModel, e.getMessage()));
                }
            }
            firstLevelMembers.put("total", memberTotal);
            firstLevelMembers.put("rows", memberRows);
            structural.put("first_level_members", firstLevelMembers);

            dimMap.put("structural", structural);

            // associations：uda — 该维度下所有自定义属性
            QFilter dimUdaFilter = new QFilter("dimension", QCP.equals, dimId)
                    .and(new QFilter("model", QCP.equals, modelId));
            DynamicObject[] dimUdas = BusinessDataServiceHelper.load(
                    "bcm_definedproperty",
                    "id,number,name,description",
                    dimUdaFilter.toArray());
            List<Map<String, Object>> dimUdaList = new ArrayList<>(dimUdas.length);
            for (DynamicObject uda : dimUdas) {
                Map<String, Object> udaMap = new HashMap<>(2);
                udaMap.put("number", uda.getString("number"));
                udaMap.put("name", uda.getString("name"));
                dimUdaList.add(udaMap);
            }
            Map<String, Object> associations = new HashMap<>(2);
            associations.put("uda", dimUdaList);

            dimMap.put("associations", associations);
            dimensionList.add(dimMap);
        }
        systemMap.put("dimensions", dimensionList);

        // uda：体系下所有自定义属性（含 structural 子结构）
        DynamicObject[] allUdas = BusinessDataServiceHelper.load(
                "bcm_definedproperty",
                "id,number,name,description,dimension",
                new QFilter("model", QCP.equals, modelId).toArray());
        List<Map<String, Object>> udaList = new ArrayList<>(allUdas.length);
        for (DynamicObject uda : allUdas) {
            Map<String, Object> udaMap = new HashMap<>(8);
            Long propertyId = uda.getLong("id");
            udaMap.put("number", uda.getString("number"));
            udaMap.put("name", uda.getString("name"));
            DynamicObject dimRef = uda.getDynamicObject("dimension");
            // A property without a dimension reference reports an empty dimension number.
            udaMap.put("dimension", dimRef != null ? dimRef.getString("number") : "");

            // structural：total 取值总数；members 取前 DEFAULT_LIMIT 条 number/name
            QFilter valueFilter = new QFilter("propertyid", QCP.equals, propertyId);
            // Values are counted and sampled with the same filter and level,number order as
            // queryRefPropertyMembers, so the sample matches that method's first page at the
            // default limit.
            int udaTotal = ORM.create().count("querySystemsAbstract", "bcm_definedpropertyvalue", valueFilter.toArray());
            DynamicObject[] udaMembers = BusinessDataServiceHelper.load(
                    "bcm_definedpropertyvalue",
                    "id,number,name",
                    valueFilter.toArray(),
                    "level,number",
                    0,
                    DEFAULT_LIMIT);
            List<Map<String, Object>> memberList = new ArrayList<>(udaMembers.length);
            for (DynamicObject member : udaMembers) {
                Map<String, Object> memberMap = new HashMap<>(2);
                memberMap.put("number", member.getString("number"));
                memberMap.put("name", member.getString("name"));
                memberList.add(memberMap);
            }
            Map<String, Object> udaStructural = new HashMap<>(2);
            udaStructural.put("total", udaTotal);
            udaStructural.put("members", memberList);
            udaMap.put("structural", udaStructural);

            udaList.add(udaMap);
        }
        systemMap.put("uda", udaList);

        Map<String, Object> result = new HashMap<>(2);
        result.put("system", systemMap);
        log.info(String.format("querySystemsAbstract end. systemNumber=%s, dimensions=%d, uda=%d", systemNumber, dimensionList.size(), udaList.size()));
        return result;
    }
}
