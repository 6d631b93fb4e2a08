/*
 * Builds the company (entity) selection tree for a chosen consolidation scheme. buildCustomFilter
 * works out the scheme from the request, fills result "schemes" with the scheme choices for the
 * dropdown, limits the tree query to that scheme and stores its id under result "cslscheme".
 * enrichTreeResult reads that stored id back from the same result map. When model, scenario, year
 * and period are all given, it drops the tree rows for organisations that are not effective in the
 * merge structure for that scenario, year and period.
 */
package kd.fi.bcm.service.f7.strategy.tree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.epbs.common.util.IDUtils;
import kd.epm.epbs.common.util.ObjectUtils;
import kd.fi.bcm.business.dimension.util.EntityVersioningUtil;
import kd.fi.bcm.business.model.FilterOrgStructParam;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.dimension.SysDimensionEnum;

/**
 * 公司多方案查询策略
 */
public class EntityF7TreeQueryStrategy extends DefaultF7TreeQueryStrategy {

	@Override
	protected void enrichTreeResult(Map<String, Object> param, Map<String, Object> result) {
		// Each id is read only when its key is present, so a missing key stays null and skips the
		// filtering below.
		Long modelId = param.get("modelId") == null ? null : IDUtils.toLong2(param.get("modelId"));
		Long scenarioId = param.get("scenarioId") == null ? null : IDUtils.toLong2(param.get("scenarioId"));
		Long yearId = param.get("yearId") == null ? null : IDUtils.toLong2(param.get("yearId"));
		Long periodId = param.get("periodId") == null ? null : IDUtils.toLong2(param.get("periodId"));
		// The scheme id comes from result, not param, because buildCustomFilter writes it there;
		// without that entry no rows are removed.
		Long cslschemeId = result.get("cslscheme") == null ? null : IDUtils.toLong2(result.get("cslscheme"));
		if (IDUtils.isNotNull(modelId) && IDUtils.isNotNull(cslschemeId) && IDUtils.isNotNull(scenarioId)
				&& IDUtils.isNotNull(yearId) && IDUtils.isNotNull(periodId)) {
			List<Map<String, Object>> rows = (List<Map<String, Object>>) result.get("rows");
			if (rows != null && !rows.isEmpty()) {
				// 根据合并表过滤有效组织
				IDNumberTreeNode root = MemberReader.findEntityMemberByNum(MemberReader.findModelNumberById(modelId), SysDimensionEnum.Entity.getNumber());
				// Under the model's entity dimension root, it takes the first direct child whose
				// "cslscheme.id" property equals the scheme id; this child is the root of that
				// scheme's organisation tree.
				root = root.getChildren().stream().filter(child -> ObjectUtils.equals(child.getProperty("cslscheme.id"), cslschemeId)).findFirst().orElse(IDNumberTreeNode.NotFoundTreeNode);
				// When no child matches, rows are left untouched rather than emptied.
				if (root != IDNumberTreeNode.NotFoundTreeNode) {
					FilterOrgStructParam orgParam = new FilterOrgStructParam(modelId, scenarioId, yearId, periodId);
					Set<Long> ids = new HashSet<>(16);
					// The candidate set holds the scheme root plus all of its descendants; only
					// these ids are passed on to the effectiveness check.
					ids.add(root.getId());
					ids.addAll(root.getAllChildrenIds());
					Set<Long> effOrgIds = EntityVersioningUtil.filterEffectiveOrgByMergeStruct(orgParam, ids).keySet();
					// Rows are removed in place from the list already held in result, so the
					// caller sees the reduced tree. A row whose id is outside the scheme's subtree
					// is also removed.
					rows.removeIf(row -> !effOrgIds.contains(IDUtils.toLong2(row.get("id"))));
				}
			}
		}
	}

	@Override
	protected List<QFilter> buildCustomFilter(Map<String, Object> param, Map<String, Object> result) {
		long modelId = IDUtils.toLong2(param.get("modelId"));
		String action = param.get("action") == null ? null : String.valueOf(param.get("action"));
		List<QFilter> qFilterList = new ArrayList<>(16);
		
		// 获取方案列表用于下拉框展示和默认值设置
		List<Map<String, Object>> schemeList = new ArrayList<>();
		// An explicit "cslschemeId" takes priority; "scheme" is only a fallback and, unlike
		// cslschemeId, does not narrow the dropdown to one entry.
		Long cslschemeId = param.get("cslschemeId") == null ? null : IDUtils.toLong2(param.get("cslschemeId"));
		if (IDUtils.isNull(cslschemeId)) {
			cslschemeId = param.get("scheme") == null ? null : IDUtils.toLong2(param.get("scheme"));
		} else {
			// When cslschemeId loads, the dropdown lists only that scheme. If the load returns
			// null, schemeList stays empty and the full query below runs instead.
			DynamicObject schemeDyn = BusinessDataServiceHelper.loadSingle(cslschemeId, "bcm_cslscheme");
			if (schemeDyn != null) {
				Map<String, Object> scheme = new LinkedHashMap<>();
				scheme.put("id", schemeDyn.getLong("id"));
				scheme.put("number", schemeDyn.getString("number"));
				scheme.put("name", schemeDyn.getString("name"));
				schemeList.add(scheme);
			}
		}
		if (schemeList.isEmpty()) {
			QFilter schemeFilter = new QFilter("model", "=", modelId);
			schemeFilter.and("isenable", "=", true);
			schemeFilter.and("dimension.number", "=", SysDimensionEnum.Entity.getNumber());
			schemeFilter.and("nodetype", "=", "1");
			// The query lists enabled schemes of this model on the entity dimension with nodetype
			// "1", leaving out the one numbered DefaultRateScheme.
			schemeFilter.and("number", "!=", "DefaultRateScheme");
			List<Map<String, Object>> otherSchemeList = new ArrayList<>();
			Long finalCslschemeId = cslschemeId;
			QueryServiceHelper.query("bcm_cslscheme", "id,number,name", schemeFilter.toArray()).forEach(dyn -> {
				Map<String, Object> scheme = new LinkedHashMap<>();
				scheme.put("id", dyn.get("id"));
				scheme.put("number", dyn.getString("number"));
				scheme.put("name", dyn.getString("name"));
				// The already selected scheme is placed first and the rest keep query order. For
				// example, with schemes 1, 2 and 3 and scheme 2 selected, the list becomes [2, 1,
				// 3].
				if (ObjectUtils.equals(dyn.getLong("id"), finalCslschemeId)) {
					schemeList.add(scheme);
				} else {
					otherSchemeList.add(scheme);
				}
			});
			schemeList.addAll(otherSchemeList);
		}

		if (!schemeList.isEmpty()) {
			result.put("schemes", schemeList);
			// A default is picked only on the "openF7" action (case-insensitive) and only when no
			// scheme was given. It is the first entry, which is the selected scheme whenever one
			// was matched.
			if (IDUtils.isNull(cslschemeId) && "openF7".equalsIgnoreCase(action)) {
				cslschemeId = IDUtils.toLong2(schemeList.get(0).get("id"));
			}
		}

		// With no scheme id, no filter is added and "cslscheme" is not written, so
		// enrichTreeResult later does nothing.
		if (IDUtils.isNotNull(cslschemeId)) {
			qFilterList.add(new QFilter("cslscheme", "=", cslschemeId));
			result.put("cslscheme", cslschemeId);
		}
		return qFilterList;
	}
}
