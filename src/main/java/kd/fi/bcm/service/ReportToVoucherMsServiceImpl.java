/*
 * Decides whether an organisation's ledger period may be reverse-closed, or a cross-check
 * cancelled, by looking for consolidation reports and workflow states that still lock that
 * organisation, year and period. The public entry points read the per-model switches CM018
 * (reverse closing) or CM070 (cross-check) from preset parameters. They translate the incoming
 * org, year and period numbers into each enabled model's members, then run a per-model check.
 * Map-returning entry points report a block as status true plus a message, which the per-model
 * checks raise as KDBizException; the boolean entry points return true on the first block. Ranges
 * are built as (fiscal year id, period ids) pairs from today's date, the requested year and a
 * period number or date, and reports are queried with them and then re-filtered to the exact
 * pairs.
 */
package kd.fi.bcm.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.epbs.business.paramsetting.enums.PsDataTypeEnum;
import kd.epm.epbs.business.paramsetting.util.ParamSettingUtils;
import kd.fi.bcm.business.allinone.model.McStatus;
import kd.fi.bcm.business.serviceHelper.QueryMemberDetailsHelper;
import kd.fi.bcm.business.serviceHelper.ReportServiceHelper;
import kd.fi.bcm.business.serviceHelper.ReportToVoucherServiceHelper;
import kd.fi.bcm.business.serviceHelper.ScenePeriodServiceHelper;
import kd.fi.bcm.business.serviceHelper.TreeStructureServiceHelper;
import kd.fi.bcm.business.util.DimMemberSortUtil;
import kd.fi.bcm.common.Pair;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.DetailTypeEnum;
import kd.fi.bcm.common.enums.DimEntityNumEnum;
import kd.fi.bcm.common.enums.DimTypesEnum;
import kd.fi.bcm.common.enums.ReportStatusEnum;
import kd.fi.bcm.common.enums.StorageTypeEnum;
import kd.fi.bcm.common.enums.config.ProcessSelectionEnum;
import kd.fi.bcm.common.json.JSONObjectUtil;
import kd.fi.bcm.common.log.BcmLogFactory;
import kd.fi.bcm.common.log.WatchLogger;
import kd.fi.bcm.common.util.CollectionUtil;
import kd.fi.bcm.common.util.LongUtil;
import kd.fi.bcm.common.util.QFBuilder;
import kd.fi.bcm.fel.common.StringUtils;
import kd.fi.bcm.spread.common.util.StringUtil;
import kd.fi.bcm.spread.util.DataCollectUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * Holds no state besides the shared logger and one constant, so every check re-reads switches,
 * members and reports from the database on each call.
 */
public class ReportToVoucherMsServiceImpl implements ReportToVoucherMsService {
	protected static WatchLogger logger = BcmLogFactory.getWatchLogInstance(true, ReportToVoucherMsServiceImpl.class);


	/**
	 * A template whose checkscope equals this value is accepted by getTemplateWithCheckStatus4ict
	 * whatever type is requested, next to templates whose scope equals the requested type itself.
	 */
	private static final String CHECKSCOPE_ALL_TYPE = "2";

	/**
	 * Passes the JSON request straight to ReportToVoucherServiceHelper.query and returns its
	 * answer unchanged; none of the checks in this class take part.
	 */
	@Override
	public String execute(String json) {
		return ReportToVoucherServiceHelper.query(json);
	}

	/**
	 * Dispatches on the runtime type of period: a Date goes to the date-based check, a String to
	 * the month-number check, and any other type, including null, yields false. Any exception from
	 * either check is logged at debug level and also yields false, so an error here does not block
	 * the caller.
	 */
	@Override
	public boolean isAuditted(String org, String book, String year, Object period) {
		logger.debug("反结账 -- 入参org:" + org + " book：" + book + " year：" + year + " period：" + period);
		try {
			if (period instanceof Date) {
				return isAuditted(org, book, year, (Date) period);
			}
			else if (period instanceof String) {
				return isAuditted(org, book, year, String.valueOf(period));
			}
		}
		catch (Exception e) {
			String msg = ResManager.loadKDString("系统异常，不校验：%s。", "ReportToVoucherMsServiceImpl_6", "fi-bcm-mservice", new Object[0]);
			logger.debug(String.format(msg, e));
		}
		return false;
	}

	/**
	 * Returns a map whose status false means reverse closing may go ahead, while status true
	 * together with msg means it is refused. Parameters are read by cast from the keys org, year,
	 * period and date; a value of the wrong type fails the cast and is itself reported as a
	 * refusal.
	 */
	@Override
	public Map<String, Object> isAuditted(Map<String, Object> param) {
		Map<String, Object> result = new HashMap<>(8);
		result.put("status", false);
		String org = null;
		String year = null;
		String period = null;
		Date date = null;
		try {
			org = (String) param.get("org");
			year = (String) param.get("year");
			period = (String) param.get("period");
			// A null date passes the cast but later reaches Calendar.setTime while the year/period
			// range is built, where it fails and is reported as a system refusal.
			date = (Date) param.get("date");
		}
		catch (Exception e) {
			String msg = ResManager.loadKDString("参数类型异常，不能反结账 %s。", "ReportToVoucherMsServiceImpl_4", "fi-bcm-mservice", new Object[0]);
			result.put("status", true);
			result.put("msg", String.format(msg, e));
			return result;
		}

		// Loaded once before the model loop: the exclusion rows feed both the year/period
		// restriction index built below and each model's containOrg check.
		Map<Long, List<DynamicObject>> excludeOrgsByModel = getCM018Entitys();

		Map<Long, Pair<Boolean, String>> cm018s = getCM018s();
		if (MapUtils.isEmpty(cm018s)) {
			// 未开启只有，认为有权限反结账
			return result;
		}
		// 受体系关联年度期间影响结果组织实例范围
		Map<Long, Pair<List<Long>, List<Long>>> entity2YearPeriods = ReportServiceHelper
				.collectEntity2YearPeriods(excludeOrgsByModel);

		// Models are checked one after another, and the first model whose check throws ends the
		// loop; a model counts as passed only when its check returns. A null year or period makes
		// the member translation throw, which is reported with the generic system message.
		for (Map.Entry<Long, Pair<Boolean, String>> entry : cm018s.entrySet()) {
			try {
				// 体系ID
				Long modelId = entry.getKey();
				// 判断体系是否还存在，如不存在跳过返回认为草稿状态
				if (!QueryServiceHelper.exists("bcm_model", modelId)) {
					continue;
				}
				// Maps the ledger organisation number to this model's entity member number; when
				// no mapping exists the incoming number is used unchanged.
				Map<String, String> dimMemMapByNum = DataCollectUtils.getGlMemMapByNum(modelId, Collections.singletonList(org), "Entity");
				String orgRef = dimMemMapByNum.get(org);
				if (StringUtils.isEmpty(orgRef)) {
					orgRef = org;
				}

				String periodUse = period;
				Map<String, String> dimMemMapByNum4Period = DataCollectUtils.getGlMemMapByNum(modelId, Collections.singletonList(period), "Period");
				// A mapped period member that differs from the input is used as is; otherwise the
				// input is treated as a month number and prefixed, so 3 becomes M_M03 and 11
				// becomes M_M11.
				if (!period.equals(dimMemMapByNum4Period.get(period)) && StringUtils.isNotEmpty(dimMemMapByNum4Period.get(period))) {
					periodUse = dimMemMapByNum4Period.get(period);
				} else {
					if (period.length() == 1) {
						periodUse = "M_M0" + period;
					} else {
						periodUse = "M_M" + period;
					}
				}

				Map<String, String> dimMemMapByNum4Year = DataCollectUtils.getGlMemMapByNum(modelId, Collections.singletonList(year), "Year");
				String yearRef = dimMemMapByNum4Year.get(year);
				String yearUse = year;
				// A mapped year member that differs from the input is passed on without its FY
				// prefix, because audittedByModelWithPeriod prepends FY itself when it looks the
				// year member up; an unmapped year is passed through.
				if (!year.equals(yearRef) && StringUtils.isNotEmpty(yearRef)) {
					if (yearRef.startsWith("FY")) {
						yearUse = yearRef.substring(2);
					} else {
						yearUse = yearRef;
					}
				}

				// 根据体系配置获取是否存在上报和提交流程
				audittedByModelWithPeriod(modelId, orgRef, yearUse, date, periodUse, entry.getValue().p2, excludeOrgsByModel.get(entry.getKey()), entity2YearPeriods);
			}
			catch (Exception e) {
				// A KDBizException carries the ready-made refusal text from the per-model check;
				// any other exception is wrapped into the generic system message. Either way
				// status becomes true and the remaining models are not checked.
				result.put("status", true);
				if (e instanceof KDBizException) {
					result.put("msg", e.getMessage());
				} else {
					String msg = ResManager.loadKDString("系统异常，不能反结账 %s。", "ReportToVoucherMsServiceImpl_5", "fi-bcm-mservice", new Object[0]);
					result.put("msg", String.format(msg, e));
				}
				logger.error(e);
				return result;
			}
		}
		return result;
	}

	/**
	 * Batch form of the boolean check: it dispatches on the type of period like isAuditted, but
	 * returns null instead of a map when period is neither a Date nor a String. Exceptions thrown
	 * by the per-organisation checks are not caught here.
	 */
	@Override
	public Map<String, Boolean> isAudittedBatch(List<String> org, String book, String year, Object period) {
		if (period instanceof Date) {
			return isAudittedBatch(org, book, year, (Date) period);
		}
		else if (period instanceof String) {
			return isAudittedBatch(org, book, year, String.valueOf(period));
		}

		return null;
	}

	/**
	 * Same shape as isAuditted(Map) but for cancelling a cross-check: it is driven by the CM070
	 * switch, passes the extra type parameter to auditted4ict, and looks only at reports, not at
	 * workflow submission.
	 */
	@Override
	public Map<String, Object> isAuditted4ict(Map<String, Object> param) {
		Map<String, Object> result = new HashMap<>(16);
		result.put("status", false);
		String org = null;
		String year = null;
		String period = null;
		String type = null;
		Date date = null;
		try {
			org = (String) param.get("org");
			year = (String) param.get("year");
			period = (String) param.get("period");
			date = (Date) param.get("date");
			type = (String) param.get("type");
		}
		catch (Exception e) {
			String msg = ResManager.loadKDString("参数类型异常，不能取消勾稽：%s。", "ReportToVoucherMsServiceImpl_7", "fi-bcm-mservice", new Object[0]);
			result.put("status", true);
			result.put("msg", String.format(msg, e));
			return result;
		}

		// Here each entry's second value is the processselection text itself, not the whole
		// parameter JSON as with CM018, and auditted4ict uses it directly as the process
		// selection.
		Map<Long, Pair<Boolean, String>> cm070s = getCM070s();
		if (MapUtils.isEmpty(cm070s)) {
			return result;
		}

		for (Map.Entry<Long, Pair<Boolean, String>> entry : cm070s.entrySet()) {
			try {
				// 体系ID
				Long modelId = entry.getKey();
				// 判断体系是否还存在，如不存在跳过返回认为草稿状态
				if (!QueryServiceHelper.exists("bcm_model", modelId)) {
					continue;
				}
				// Organisation, period and year are translated exactly as in isAuditted(Map), so a
				// one-character month such as 7 becomes M_M07 and a mapped FY year loses its
				// prefix.
				Map<String, String> dimMemMapByNum = DataCollectUtils.getGlMemMapByNum(modelId, Collections.singletonList(org), "Entity");
				String orgRef = dimMemMapByNum.get(org);
				if (StringUtils.isEmpty(orgRef)) {
					orgRef = org;
				}

				String periodUse = period;
				Map<String, String> dimMemMapByNum4Period = DataCollectUtils.getGlMemMapByNum(modelId, Collections.singletonList(period), "Period");
				if (!period.equals(dimMemMapByNum4Period.get(period)) && StringUtils.isNotEmpty(dimMemMapByNum4Period.get(period))) {
					periodUse = dimMemMapByNum4Period.get(period);
				} else {
					if (period.length() == 1) {
						periodUse = "M_M0" + period;
					} else {
						periodUse = "M_M" + period;
					}
				}

				Map<String, String> dimMemMapByNum4Year = DataCollectUtils.getGlMemMapByNum(modelId, Collections.singletonList(year), "Year");
				String yearRef = dimMemMapByNum4Year.get(year);
				String yearUse = year;
				if (!year.equals(yearRef) && StringUtils.isNotEmpty(yearRef)) {
					if (yearRef.startsWith("FY")) {
						yearUse = yearRef.substring(2);
					} else {
						yearUse = yearRef;
					}
				}

				// 根据体系配置获取是否存在上报流程
				auditted4ict(modelId, orgRef, yearUse, date, periodUse, type, entry.getValue().p2);
			}
			catch (Exception e) {
				// The first model that refuses stops the loop with status true; a KDBizException
				// keeps its own message, any other error gets the generic cross-check text.
				result.put("status", true);
				if (e instanceof KDBizException) {
					result.put("msg", e.getMessage());
				} else {
					String msg = ResManager.loadKDString("系统异常，不能取消勾稽：%s。", "ReportToVoucherMsServiceImpl_8", "fi-bcm-mservice", new Object[0]);
					result.put("msg", String.format(msg, e));
				}
				logger.error(e);
				return result;
			}
		}
		return result;
	}

	/**
	 * 获取校验配置开启的体系
	 *
	 * @return 体系-流程选择
	 */
	public static Map<Long, Pair<Boolean, String>> getCM070s() {
		// Only preset parameter entries bound to a model, that is with a model id other than 0,
		// are read.
		QFilter qf = new QFilter("number", "=", "CM070").and("entryentity.model", "!=", 0L);

		DynamicObjectCollection dys = QueryServiceHelper.query("epbs_preset_param", "entryentity.params,entryentity.model", qf.toArray());

		Map<Long, Pair<Boolean, String>> cm070GroupByModel = Maps.newHashMap();

		// Rows with empty params are skipped, and a model is kept only when checkreport is true; a
		// later row for the same model replaces an earlier one, since put overwrites.
		dys.forEach(dy -> {
			String params = dy.getString("entryentity.params");
			if (StringUtils.isNotEmpty(params)) {
				JSONObject json = (JSONObject) ParamSettingUtils
						.convertParams2Object(PsDataTypeEnum.JSON, params);
				if (json.getBoolean("checkreport")) {
					cm070GroupByModel.put(dy.getLong("entryentity.model"), Pair.onePair(json.getBoolean("checkreport"), json.getString("processselection")));
				}
			}
		});
		return cm070GroupByModel;
	}

	/**
	 * 判断报表模板是否开启过校验状态
	 *
	 * @param reports 当前已上报报表集合
	 * @param reportList 报表集合
	 * @param type 校验范围
	 * @return true or false
	 */
	private static Boolean getTemplateWithCheckStatus4ict(DynamicObjectCollection reports, List<DynamicObject> reportList, String type) {
		// 根据模板分组已上报报表
		Map<String, List<DynamicObject>> reportsByTemplateNumber = reports.stream().collect(Collectors.groupingBy(e -> e.getString("template.number")));
		// One template id is collected per report, duplicates included, for the IN condition
		// below.
		List<Long> templateIdList = new ArrayList<>(16);
		for (DynamicObject report : reports) {
			templateIdList.add(report.getLong("template"));
		}

		// A template counts only when its crosscheckstatus is 1 and its checkscope equals the
		// requested type or CHECKSCOPE_ALL_TYPE; for example type 1 matches scopes 1 and 2.
		QFilter templateFilter = new QFilter("id", "in", templateIdList).and("crosscheckstatus", "=", "1");
		templateFilter.and("checkscope", "in", Arrays.asList(type, CHECKSCOPE_ALL_TYPE));
		DynamicObjectCollection templates = QueryServiceHelper.query("bcm_templateentity", "number", new QFilter[] { templateFilter });
		if (CollectionUtils.isNotEmpty(templates)) {
			// Only the first matching template's reports are copied into reportList, so the
			// refusal message lists that template's reports alone.
			reportList.addAll(reportsByTemplateNumber.get(templates.get(0).getString("number")));
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	/**
	 * Boolean form for a period given as a month number: returns true as soon as an enabled model
	 * has a blocking report or a submitted flow for the exact year and month, false otherwise.
	 * Unlike the map forms it translates only the organisation, checks the exact period rather
	 * than a range, and reports a block by its return value instead of an exception.
	 */
	private boolean isAuditted(String org, String bookType, String year, String period) {
		Map<Long, List<DynamicObject>> cm018Entitys = getCM018Entitys();
		logger.debug("反结账 -- CM018配置过无需交验组织的体系集合:" + cm018Entitys);

		Map<Long, Pair<Boolean, String>> cm018s = getCM018s();
		logger.debug("反结账 -- CMO18是否开启校验的体系集合:" + cm018s);

		if (cm018s == null || cm018s.size() <= 0) {
			// 未开启只有，认为有权限反结账
			return Boolean.FALSE;
		}
		// 受体系关联年度期间影响结果组织实例范围
		Map<Long, Pair<List<Long>, List<Long>>> entity2YearPeriods = ReportServiceHelper
				.collectEntity2YearPeriods(cm018Entitys);
		for (Map.Entry<Long, Pair<Boolean, String>> entry : cm018s.entrySet()) {
			Long modelId = entry.getKey();
			logger.debug("反结账 -- 体系:" + modelId);
			Map<String, String> dimMemMapByNum = DataCollectUtils.getGlMemMapByNum(modelId, Collections.singletonList(org), "Entity");
			String orgRef = dimMemMapByNum.get(org);
			if (StringUtils.isEmpty(orgRef)) {
				orgRef = org;
			}

			JSONObject json = JSONObjectUtil.parseObjectOrder(entry.getValue().p2);
			String processSelection = json == null ? ProcessSelectionEnum.REPORTCOMMIT.getValue() : (String) json.get("processselection");

			List<DynamicObject> dyc_CM018 = cm018Entitys.get(modelId);
			// The padding reassigns the parameter, so it happens for the first model only and
			// later models see the already padded value; 7 becomes 07 and thus M_M07.
			if (!StringUtils.isEmpty(period) && period.length() == 1) {
				period = "0" + period;
			}
			long yearId = getIdByNameAndModel(modelId, "FY" + year, "bcm_fymembertree");
			logger.debug("反结账 -- 财年:" + yearId);
			long periodId = getIdByNameAndModel(modelId, "M_M" + period, "bcm_periodmembertree");
			logger.debug("反结账 -- 期间:" + periodId);
			// Models whose exclusion ranges cover this organisation for this year and period are
			// skipped before the organisation id is even looked up.
			if (dyc_CM018 != null && containOrg(orgRef, entity2YearPeriods, modelId, dyc_CM018, yearId, periodId)) {
				continue;
			}
			long orgId = getIdByNameAndModel(modelId, orgRef, "bcm_entitymembertree");
			logger.debug("反结账 -- 组织:" + orgId);
			// A missing organisation, year or period member in one model ends the whole check with
			// false, so models later in the map are not examined.
			if (orgId == 0 || yearId == 0 || periodId == 0) {
				return Boolean.FALSE;
			}
			// A model with neither a configured scenario list nor an MRpt member has no scenario
			// to check and is skipped.
			Set<Long> scenarioIds = getScenarioIds(modelId, json);
			if (scenarioIds.isEmpty()) {
				continue;
			}
			for (Long scenarioId : scenarioIds) {
				logger.debug("反结账 -- 情景ID:" + scenarioIds);
				DynamicObjectCollection reports = getReportWithCheckreportstatus(orgId, yearId, periodId, scenarioId, processSelection);
				logger.debug("反结账 -- 查询已上报报表:" + reports);
				// Reports of a template with the check status on block; otherwise the flow check,
				// the other scenarios and the other models follow.
				if (reports != null && reports.size() > 0) {
					List<DynamicObject> reportList = new ArrayList<>(10);
					// 根据当前已上报报表的模板获取已开启校验状态的模板
					if (getTemplateWithCheckStatus(reports, modelId, orgRef, reportList)) {
						return Boolean.TRUE;
					}
				}

				// A scenario id of 0 gets no workflow check; the flow is read for the id returned
				// by getEntityBaseMemberId rather than for the shared member id looked up above.
				if (scenarioId != 0) {
					long entityBaseMemberId = TreeStructureServiceHelper.getEntityBaseMemberId(orgId);
					McStatus mcStatus = McStatus.getMcStatus(modelId, entityBaseMemberId, scenarioId, yearId, periodId);
					logger.debug("反结账 -- 查询流程:" + mcStatus);
					if (mcStatus.getFlow().isSubmit()) {
						logger.debug("反结账 -- 流程已提交不允许反结账:" + mcStatus);
						return Boolean.TRUE;
					}
				}
			}
		}
		return Boolean.FALSE;
	}

	/**
	 * Returns true when the organisation falls inside one of the model's CM018 exclusion ranges
	 * and that range's year and period restrictions, if any, accept yearId and periodId; the
	 * caller then skips the model. A row with an empty oid, number or range value ends the search
	 * with false at once, even if a later row would match.
	 */
	private static boolean containOrg(String org,
			Map<Long, Pair<List<Long>, List<Long>>> entity2YearPeriods,
			Long modelId,
			List<DynamicObject> dyc_CM018,
			long yearId,
			long periodId) {
		boolean containOrg = false;
		for (DynamicObject p : dyc_CM018) {
			// Each row's range is expanded to member numbers through the MEMBERPERM detail type
			// and compared with org by number, not by id.
			Set<String> allEntityIdSet = new HashSet<>(16);

			if (StringUtil.isEmptyString(p.getString("dentity.oid")) || StringUtil.isEmptyString(p.getString("dentity.num")) || StringUtil.isEmptyString(p.getString("dentity.rangevalue"))) {
				return false;
			}

			Set<String> entitySet = QueryMemberDetailsHelper.queryMemberNumbersByRange("bcm_entitymembertree",
					LongUtil.toLong(p.getString("dentity.oid")), p.getString("dentity.num"),
					Integer.parseInt(p.getString("dentity.rangevalue")), String.valueOf(modelId), DetailTypeEnum.MEMBERPERM);
			allEntityIdSet.addAll(entitySet);
			if (!allEntityIdSet.contains(org)) {
				continue;
			}
			// Restrictions are keyed by the exclusion row id: p1 holds allowed year ids, p2
			// allowed period ids. With both lists present year and period must both match, with
			// one list only that one, and with neither list or no entry any year and period match.
			// Example: years [10], periods [20, 21], yearId 10 and periodId 22 give false, so the
			// next row is tried.
			if (entity2YearPeriods.get(p.getLong("dentity.id")) != null) {
				Pair<List<Long>, List<Long>> yearPeriods = entity2YearPeriods.get(p.getLong("dentity.id"));
				if (CollectionUtils.isNotEmpty(yearPeriods.p1) && !containOrg) {
					containOrg = yearPeriods.p1.contains(yearId);
				}
				if (CollectionUtils.isNotEmpty(yearPeriods.p2)
						&& (CollectionUtils.isEmpty(yearPeriods.p1) || containOrg)) {
					// When years are listed but yearId is not among them this branch is skipped,
					// and the false year result stands for this row.
					containOrg = yearPeriods.p2.contains(periodId);
				}
				if (CollectionUtils.isEmpty(yearPeriods.p1) && CollectionUtils.isEmpty(yearPeriods.p2)) {
					containOrg = true;
				}
			} else {
				containOrg = true;
			}

			if (containOrg) {
				logger.debug("反结账 -- 传过来的组织在无需校验组织集合里:" + org);
				return containOrg;
			}
		}
		return containOrg;
	}

	/**
	 * Throws KDBizException when the organisation has MRpt-scenario reports whose template has
	 * cross-check on for the given type, within the range built by the six-argument
	 * getFYAndPeriodFilter; otherwise it returns quietly. A missing organisation, fiscal year list
	 * or MRpt period list is logged as an error and the check passes.
	 */
	private void auditted4ict(Long modelId, String org, String year, Date periodDate, String period, String type, String auditType) {
		DynamicObjectCollection fyColl = getFYIdCollection(modelId);
		DynamicObjectCollection periodColl = getPeriodIdCollection(modelId, "MRpt");
		long orgId = getIdByNameAndModel(modelId, org, "bcm_entitymembertree");
		if (orgId == 0 || fyColl == null || CollectionUtils.isEmpty(fyColl) || periodColl == null || CollectionUtils.isEmpty(periodColl)) {
			logger.error(ResManager.loadKDString("组织/财年集合/期间集合为空。", "ReportToVoucherMsServiceImpl_11", "fi-bcm-mservice", new Object[0]));
			return;
		}

		long scenarioId = getIdByNameAndModel(modelId, "MRpt", "bcm_scenemembertree");
		logger.debug("勾稽 -- 情景:" + scenarioId);
		// periodDate must not be null: the range builder sets it on a Calendar, which fails on
		// null, and isAuditted4ict then reports a system refusal.
		DynamicObjectCollection reports = getReportWithCheckreportstatus(orgId, fyColl, periodColl, year, periodDate, scenarioId, auditType, period, modelId);
		String msg = "";
		if (reports != null && !reports.isEmpty()) {
			List<DynamicObject> reportList = new ArrayList<>(16);
			boolean hasAudditedReport = getTemplateWithCheckStatus4ict(reports, reportList, type);
			if (hasAudditedReport) {
				String modelNum = MemberReader.findModelNumberById(modelId);
				// The message text is the model number and an underscore, then per report
				// scene_year_period_currency_org_template followed by a semicolon, for example
				// M1_MRpt_FY1_M_M03_C1_O1_T1; for a single report.
				StringBuilder sb = new StringBuilder();
				sb.append(modelNum).append("_");
				for (DynamicObject report : reportList) {
					String scene = report.getString("scene.number");
					String yearnum = report.getString("fyear.number");
					String periodNum = report.getString("period.number");
					String currency = report.getString("currency.number");
					String join = String.join("_", scene, yearnum, periodNum, currency, org, report.getString("template.number"));
					sb.append(join).append(";");
				}
				// auditType is the processselection kept by getCM070s, so it chooses between the
				// submitted-report and compiled-complete wording of the refusal.
				if (auditType.equalsIgnoreCase(ProcessSelectionEnum.REPORTCOMMIT.getValue())) {
					msg = ResManager.loadKDString("存在已上报报表“%s”，不能取消勾稽。", "ReportToVoucherMsServiceImpl_9", "fi-bcm-mservice", new Object[0]);
				} else {
					msg = ResManager.loadKDString("存在编制完成报表“%s”，不能取消勾稽。", "ReportToVoucherMsServiceImpl_10", "fi-bcm-mservice", new Object[0]);
				}
				msg = String.format(msg, sb);
				throw new KDBizException(msg);
			}
		}
	}

	/**
	 * 是否校验
	 *
	 * @param modelId 体系ID
	 * @param org 组织编码
	 * @param year 年
	 * @param periodDate 日期
	 * @return true false
	 */
	private boolean audittedByModelWithPeriod(Long modelId, String org, String year, Date periodDate, String period, String jsonStr,
			List<DynamicObject> excludOrgs, Map<Long, Pair<List<Long>, List<Long>>> entity2YearPeriods) {
		// Returns false in every path: a block is signalled only by throwing KDBizException, which
		// isAuditted(Map) turns into status true with the thrown message.
		JSONObject json = JSONObjectUtil.parseObjectOrder(jsonStr);
		// Without parameter JSON only submitted reports count; otherwise processselection decides,
		// and any value other than the submit choice also counts compiled-complete reports.
		String processSelection = json == null ? ProcessSelectionEnum.REPORTCOMMIT.getValue() : (String) json.get("processselection");
		logger.debug("反结账 -- 体系:" + modelId);
		long yearId = getIdByNameAndModel(modelId, "FY" + year, "bcm_fymembertree");
		// period already arrives as a member number such as M_M03, built by the caller from the
		// month or the mapping.
		long periodId = getIdByNameAndModel(modelId, period, "bcm_periodmembertree");
		// An organisation covered by an exclusion range for this year and period passes before any
		// report is read.
		if (excludOrgs != null && containOrg(org, entity2YearPeriods, modelId, excludOrgs, yearId, periodId)) {
			return Boolean.FALSE;
		}

		DynamicObjectCollection fyColl = getFYIdCollection(modelId);
		long orgId = getIdByNameAndModel(modelId, org, "bcm_entitymembertree");
		// A missing organisation member or a model without fiscal years lets the check pass for
		// this model.
		if (orgId == 0 || fyColl == null || CollectionUtils.isEmpty(fyColl)) {
			logger.debug("反结账 -- 组织/财年集合集合为空");
			return false;
		}
		Set<Long> scenarioIds = getScenarioIds(modelId, json);
		if (scenarioIds.isEmpty()) {
			return false;
		}
		for (Long scenarioId : scenarioIds) {
			logger.debug("反结账 -- 情景:" + scenarioId);
			// Each scenario has its own valid period list, so the period collection is fetched per
			// scenario and a scenario without periods is skipped.
			String sceneNumber = MemberReader.findScenaMemberById(modelId, scenarioId).getNumber();
			DynamicObjectCollection periodColl = getPeriodIdCollection(modelId, sceneNumber);
			if (periodColl == null || CollectionUtils.isEmpty(periodColl)) {
				logger.debug("反结账 -- 期间集合为空");
				continue;
			}
			// Reports are searched over the whole range from the requested period up to today, and
			// in later fiscal years, not only in the requested period.
			DynamicObjectCollection reports = getReportWithCheckreportstatus(orgId, fyColl, periodColl, year, periodDate, scenarioId, processSelection,
					period, modelId);
			logger.debug("反结账 -- 查询已上报报表:" + reports);
			String msg = "";
			if (reports != null && reports.size() > 0) {
				List<DynamicObject> reportList = new ArrayList<>(10);
				// 根据当前已上报报表的模板获取已开启校验状态的模板
				boolean hasAudditedReport = getTemplateWithCheckStatus(reports, modelId, org, reportList);
				if (hasAudditedReport) {
					String modelNum = MemberReader.findModelSNumberById(modelId);
					StringBuilder sb = new StringBuilder();
					sb.append(modelNum).append("_");
					for (DynamicObject report : reportList) {
						String scene = report.getString("scene.number");
						String yearnum = report.getString("fyear.number");
						String periodNum = report.getString("period.number");
						String currency = report.getString("currency.number");
						String join = String.join("_", scene, yearnum, periodNum, currency, org, report.getString("template.number"));
						sb.append(join).append(";");
					}
					if (processSelection.equalsIgnoreCase(ProcessSelectionEnum.REPORTCOMMIT.getValue())) {
						msg = ResManager.loadKDString("存在已上报报表“%s”，不能反结账。", "ReportToVoucherMsServiceImpl_1", "fi-bcm-mservice", new Object[0]);
					} else {
						msg = ResManager.loadKDString("存在编制完成报表“%s”，不能反结账。", "ReportToVoucherMsServiceImpl_2", "fi-bcm-mservice", new Object[0]);
					}
					msg = String.format(msg, sb);
					throw new KDBizException(msg);
				}
			}

			if (scenarioId.longValue() != 0) {
				long entityBaseMemberId = TreeStructureServiceHelper.getEntityBaseMemberId(orgId);
				// The range is rebuilt with the same inputs as the report query; null, returned
				// for a future year or a current year with nothing left, ends the check as passed,
				// including any remaining scenarios.
				List<Pair<Long, List<Long>>> fyAndPeriodIds = getFYAndPeriodFilter(fyColl, periodColl, year, periodDate, period, modelId);
				if (fyAndPeriodIds == null) {
					return Boolean.FALSE;
				}
				for (Pair<Long, List<Long>> fyAndPeriods : fyAndPeriodIds) {
					// Flow states are fetched one fiscal year at a time with the period ids of
					// that pair only, so years and periods from different pairs are never
					// combined.
					List<Long> fyIds = Collections.singletonList(fyAndPeriods.p1);
					Map<String, McStatus> mcStatusMap = McStatus.batchGetMcStatus4Periods(modelId,
							Sets.newHashSet(entityBaseMemberId),
							Sets.newHashSet(scenarioId),
							fyIds,
							fyAndPeriods.p2
					);
					logger.debug("反结账 -- 查询流程:" + mcStatusMap);
					for (Map.Entry<String, McStatus> mcStatus : mcStatusMap.entrySet()) {
						if (mcStatus.getValue().getFlow().isSubmit()) {
							String key = mcStatus.getKey();
							// A status key that splits into four parts fills the message from its
							// first three parts as scenario, year and period ids; any other key
							// shape throws the message template with its placeholders unfilled.
							String[] split = key.split("_");
							msg = ResManager.loadKDString("%1s %2s %3s %4s %5s流程已提交不允许反结账。",
									"ReportToVoucherMsServiceImpl_3", "fi-bcm-mservice", new Object[0]);
							if (split.length == 4) {
								String modelNum = MemberReader.findModelSNumberById(modelId);
								String scenaNum = MemberReader.findScenaMemberById(modelId, LongUtil.toLong(split[0])).getNumber();
								String yearNum = MemberReader.findFyMemberById(modelId, LongUtil.toLong(split[1])).getNumber();
								String periodNum = MemberReader.findPeriodMemberById(modelId, LongUtil.toLong(split[2])).getNumber();
								msg = String.format(msg, modelNum, scenaNum, yearNum, periodNum, org);
							}
							throw new KDBizException(msg);
						}
					}
				}
			}
		}

		logger.debug("反结账 -- 不存在上报报表与提交流程允许反结账");
		return Boolean.FALSE;
	}

	/**
	 * Unions the member numbers of every exclusion range of a model, expanded the way containOrg
	 * does but without its empty-field guard and without any year or period restriction.
	 */
	private static Set<String> getExcludOrgNums(Long modelId, List<DynamicObject> excludOrgs) {
		Set<String> allEntityIdSet = new HashSet<>(excludOrgs.size());
		excludOrgs.forEach(p -> {
			Set<String> entitySet = QueryMemberDetailsHelper.queryMemberNumbersByRange("bcm_entitymembertree",
					LongUtil.toLong(p.getString("dentity.oid")), p.getString("dentity.num"),
					Integer.parseInt(p.getString("dentity.rangevalue")), String.valueOf(modelId), DetailTypeEnum.MEMBERPERM);
			allEntityIdSet.addAll(entitySet);
		});
		return allEntityIdSet;
	}

	/**
	 * Boolean form for a period given as a date: the same flow as the month-number form, but
	 * report and flow searches use the range built by the four-argument getFYAndPeriodFilter from
	 * the date up to today. Returns true on the first block and false otherwise.
	 */
	private boolean isAuditted(String org, String bookType, String year, Date period) {
		Map<Long, List<DynamicObject>> cm018Entitys = getCM018Entitys();
		logger.debug("反结账 -- CM018配置过无需交验组织的体系集合:" + cm018Entitys);

		Map<Long, Pair<Boolean, String>> cm018s = getCM018s();
		logger.debug("反结账 -- CMO18是否开启校验的体系集合:" + cm018s);

		if (MapUtils.isEmpty(cm018s)) {
			// 未开启只有，认为有权限反结账
			return Boolean.FALSE;
		}
		// 受体系关联年度期间影响结果组织实例范围
		Map<Long, Pair<List<Long>, List<Long>>> entity2YearPeriods = ReportServiceHelper
				.collectEntity2YearPeriods(cm018Entitys);

		Calendar instance = Calendar.getInstance();
		instance.setTime(period);
		// Calendar months are zero-based, hence the +1; a date in month 3 yields monthStr 03 and
		// so the period member M_M03.
		int month = instance.get(Calendar.MONTH) + 1;
		String monthStr = String.valueOf(month);

		if (!StringUtils.isEmpty(monthStr) && monthStr.length() == 1) {
			monthStr = "0" + monthStr;
		}

		for (Map.Entry<Long, Pair<Boolean, String>> entry : cm018s.entrySet()) {
			Long modelId = entry.getKey();
			JSONObject json = JSONObjectUtil.parseObjectOrder(entry.getValue().p2);
			String processSelection = json == null ? ProcessSelectionEnum.REPORTCOMMIT.getValue() : (String) json.get("processselection");
			logger.debug("反结账 -- 体系:" + modelId);
			List<DynamicObject> dyc_CM018 = cm018Entitys.get(modelId);
			Map<String, String> dimMemMapByNum = DataCollectUtils.getGlMemMapByNum(modelId, Collections.singletonList(org), "Entity");
			String orgRef = dimMemMapByNum.get(org);
			if (StringUtils.isEmpty(orgRef)) {
				orgRef = org;
			}
			String cube = MemberReader.findModelNumberById(modelId);
			// Year and month ids for the exclusion check come from the MemberReader cache by
			// number, not from the database lookup used by the other checks.
			IDNumberTreeNode fy = MemberReader.findFyMemberByNum(cube, "FY" + year);
			IDNumberTreeNode monthNode = MemberReader.findPeriodMemberByNum(cube, "M_M" + monthStr);
			Long periodId = monthNode.getId();
			Long yearId = fy.getId();
			if (dyc_CM018 != null && containOrg(orgRef, entity2YearPeriods, modelId, dyc_CM018, yearId, periodId)) {
				continue;
			}
			DynamicObjectCollection fyColl = getFYIdCollection(modelId);
			logger.debug("反结账 -- 财年集合:" + fyColl);
			long orgId = getIdByNameAndModel(modelId, orgRef, "bcm_entitymembertree");
			logger.debug("反结账 -- 组织:" + orgId);
			// Unlike the month-number form, a missing organisation or fiscal year list only skips
			// this model instead of ending the whole check.
			if (orgId != 0 && fyColl != null && !CollectionUtils.isEmpty(fyColl)) {
				Set<Long> scenarioIds = getScenarioIds(modelId, json);

				if (scenarioIds.isEmpty()) {
					continue;
				}
				for (Long scenarioId : scenarioIds) {
					logger.debug("反结账 -- 情景:" + scenarioId);
					String sceneNumber = MemberReader.findScenaMemberById(modelId, scenarioId).getNumber();
					DynamicObjectCollection periodColl = getPeriodIdCollection(modelId, sceneNumber);
					logger.debug("反结账 -- 期间集合:" + periodColl);
					if (periodColl == null || CollectionUtils.isEmpty(periodColl)) {
						continue;
					}

					// Uses the seven-argument overload, which works only from the date and does
					// not read the model's period order.
					DynamicObjectCollection reports = getReportWithCheckreportstatus(orgId, fyColl, periodColl, year, period, scenarioId, processSelection);

					logger.debug("反结账 -- 查询已上报报表:" + reports);
					if (reports != null && reports.size() > 0) {
						List<DynamicObject> reportList = new ArrayList<>(10);
						// 根据当前已上报报表的模板获取已开启校验状态的模板
						boolean hasAudditedReport = getTemplateWithCheckStatus(reports, modelId, orgRef, reportList);
						if (hasAudditedReport) {
							return Boolean.TRUE;
						}
					}

					if (scenarioId.longValue() != 0) {
						long entityBaseMemberId = TreeStructureServiceHelper.getEntityBaseMemberId(orgId);
						List<Pair<Long, List<Long>>> fyAndPeriodIds = getFYAndPeriodFilter(fyColl, periodColl, year, period);
						// A null range ends the whole check with false, leaving later scenarios
						// and models unchecked.
						if (fyAndPeriodIds == null) {
							return Boolean.FALSE;
						}
						for (Pair<Long, List<Long>> fyAndPeriods : fyAndPeriodIds) {
							List<Long> fyIds = Collections.singletonList(fyAndPeriods.p1);
							Map<String, McStatus> mcStatusMap = McStatus.batchGetMcStatus4Periods(modelId, Sets.newHashSet(entityBaseMemberId),
									Sets.newHashSet(scenarioId), fyIds, fyAndPeriods.p2);
							logger.debug("反结账 -- 查询流程:" + mcStatusMap);
							for (Map.Entry<String, McStatus> mcStatus : mcStatusMap.entrySet()) {
								if (mcStatus.getValue().getFlow().isSubmit()) {
									logger.debug("反结账 -- 流程已提交不允许反结账:" + mcStatus);
									return Boolean.TRUE;
								}
							}
						}
					}
				}
			}
		}
		logger.debug("反结账 -- 不存在上报报表与提交流程允许反结账");
		return Boolean.FALSE;
	}

	/**
	 * 获取 有效期间id集合
	 *
	 * @param modelId 体系ID
	 * @param sceneNumber 情景
	 * @return 有效期间
	 */
	private static DynamicObjectCollection getPeriodIdCollection(long modelId, String sceneNumber) {
		// Period ids valid for the scene are gathered from every list in the returned map, then
		// read back sorted by end month and end day.
		Map<String, List<Long>> scenePeriodByModel = ScenePeriodServiceHelper.getScenePeriodByModel(modelId, Collections.singletonList(sceneNumber));
		List<Long> periodIds = scenePeriodByModel.values().stream().flatMap(Collection::stream).collect(Collectors.toList());
		QFilter qf = new QFilter("id", "in", periodIds);
		DynamicObjectCollection query =
				QueryServiceHelper.query("bcm_periodmembertree", "id,number, expmonth, expday", qf.toArray(), "expmonth,expday");
		// Returns null rather than an empty collection; callers test for null and emptiness
		// together.
		if (query != null && query.size() > 0) {
			return query;
		}
		return null;
	}

	/**
	 * 获取 有效财年id集合
	 *
	 * @param modelId 体系ID
	 * @return 有效财年
	 */
	private static DynamicObjectCollection getFYIdCollection(long modelId) {
		// Reads every fiscal-year member of the model, unsorted and unfiltered; null when the
		// model has none.
		QFilter qf = new QFilter("model", "=", modelId);

		DynamicObjectCollection query = QueryServiceHelper.query("bcm_fymembertree", "id, number", qf.toArray());
		if (query != null && query.size() > 0) {
			return query;
		}
		return null;
	}

	/**
	 * 获取 有效期间id集合
	 *
	 * @param modelId 体系ID
	 * @param period 期间
	 * @return 有效期间
	 */
	private static List<Long> getPeriodIds(long modelId, Date period) {
		// Keeps only periods that end on or after the date.
		List<Long> effectPeriodIds = Lists.newArrayList();
		// Example: for month 3, day 15, a period ending 3/31 or in month 4 is kept, while one
		// ending 3/10 or in month 2 is dropped.
		Calendar instance = Calendar.getInstance();
		instance.setTime(period);
		int month = instance.get(Calendar.MONTH) + 1;
		int day = instance.get(Calendar.DAY_OF_MONTH);
		// The MRpt scenario's periods are used here whatever scenario the caller is checking.
		Map<String, List<Long>> scenePeriodByModel = ScenePeriodServiceHelper.getScenePeriodByModel(modelId, Collections.singletonList("MRpt"));
		List<Long> periodIds = scenePeriodByModel.values().stream().flatMap(Collection::stream).collect(Collectors.toList());
		QFilter qf = new QFilter("id", "in", periodIds);
		DynamicObjectCollection query =
				QueryServiceHelper.query("bcm_periodmembertree", "id, expmonth, expday", qf.toArray(), "expmonth,expday");
		if (query != null && query.size() > 0) {
			effectPeriodIds = query.stream()
					.filter(dynamicObject -> Integer.parseInt(dynamicObject.getString("expmonth")) >= month)
					.filter(dynamicObject -> Integer.parseInt(dynamicObject.getString("expmonth")) == month
							? Integer.parseInt(dynamicObject.getString("expday")) >= day : true)
					.map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
		}
		return effectPeriodIds;
	}

	/**
	 * 获取 有效财年id集合
	 *
	 * @param modelId 体系ID
	 * @param year 财年
	 * @return 有效财年
	 */
	private static List<Long> getFYIds(long modelId, String year) {
		// Keeps FY-numbered members whose numeric part lies between year and the current calendar
		// year inclusive, sorted ascending; with the current year Y and year Y-2 the ids of
		// FY(Y-2), FY(Y-1) and FY(Y) result. A future year gives an empty list, and a non-numeric
		// year makes Integer.valueOf throw.
		List<Long> effectFYIds = Lists.newArrayList();
		int currentYear = LocalDate.now().getYear();
		Integer yearInt = Integer.valueOf(year);

		QFilter qf = new QFilter("model", "=", modelId);

		DynamicObjectCollection query = QueryServiceHelper.query("bcm_fymembertree", "id, number", qf.toArray());
		if (query != null && query.size() > 0) {
			effectFYIds = query.stream().filter(dynamicObject -> dynamicObject.getString("number").startsWith("FY"))
					.filter(dynamicObject -> Integer.parseInt(dynamicObject.getString("number").substring(2)) >= yearInt
							&& Integer.parseInt(dynamicObject.getString("number").substring(2)) <= currentYear)
					.sorted(Comparator.comparing(dynamicObject -> Integer.parseInt(dynamicObject.getString("number").substring(2))))
					.map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
		}
		return effectFYIds;
	}

	/**
	 * Looks a member up by exact number within the model and returns its id, or 0 when no row
	 * matches; callers test for 0 to detect a missing member.
	 */
	private static long getIdByNameAndModel(long modelId, String number, String entityName) {
		QFilter qf = new QFilter("number", "=", number);
		qf.and("model", "=", modelId);
		// Entity lookups add the shared storage type condition, so only shared entity members are
		// returned for an organisation number.
		if (entityName.equals("bcm_entitymembertree")) {
			qf.and("storagetype", "=", StorageTypeEnum.SHARE.index);
		}

		DynamicObject dynamicObject = QueryServiceHelper.queryOne(entityName, "id", qf.toArray());
		if (dynamicObject == null) {
			return 0;
		} else {
			return dynamicObject.getLong("id");
		}
	}

	/**
	 * Matches the reports of exactly one org, year, period and scenario whose status the process
	 * selection counts.
	 */
	private DynamicObjectCollection getReportWithCheckreportstatus(long org, long year, long period, long scenarioId, String processSelection) {
		// Selects the template, its number and the scene, year, period and currency numbers, which
		// the template check and the refusal message read.
		QFilter filter = new QFilter("entity", "=", org);
		filter.and("fyear", "=", year);
		filter.and("period", "=", period);
		// The submit selection counts only submitted reports; any other selection also counts
		// compiled-complete ones.
		if (processSelection.equalsIgnoreCase(ProcessSelectionEnum.REPORTCOMMIT.getValue())) {
			filter.and("reportstatus", "=", ReportStatusEnum.COMMIT.status());
		} else {
			filter.and("reportstatus", "in", new String[] { ReportStatusEnum.COMPLETE.status(), ReportStatusEnum.COMMIT.status() });
		}
		filter.and("scene", "=", scenarioId);
		return QueryServiceHelper.query("ReportToVoucherMsServiceImpl", "bcm_reportentity",
				"template,template.number, period.number, fyear.number,scene.number,currency.number", new QFilter[] { filter }, null);
	}

	/**
	 * Period-number variant: the range starts at the requested period's position in the model's
	 * period order, and falls back to the date only when that period is not among the scene's
	 * periods.
	 */
	private static DynamicObjectCollection getReportWithCheckreportstatus(long org,
			DynamicObjectCollection yearIds,
			DynamicObjectCollection periodIds,
			String year,
			Date periodDate,
			long scenarioId,
			String processSelection,
			String period,
			Long modelId) {

		// 根据开关组织和期间获取的 有效财年集合 和 期间集合
		List<Pair<Long, List<Long>>> ids = getFYAndPeriodFilter(yearIds, periodIds, year, periodDate, period, modelId);
		return getReportsByYearPeriods(org, scenarioId, processSelection, ids);
	}

	/**
	 * Date-only variant: in the requested year the range starts at the first period ending on or
	 * after the date, without reading the model's period order.
	 */
	private static DynamicObjectCollection getReportWithCheckreportstatus(long org,
			DynamicObjectCollection yearIds,
			DynamicObjectCollection periodIds,
			String year,
			Date period,
			long scenarioId,
			String processSelection) {

		// 根据开关组织和期间获取的 有效财年集合 和 期间集合
		List<Pair<Long, List<Long>>> ids = getFYAndPeriodFilter(yearIds, periodIds, year, period);
		return getReportsByYearPeriods(org, scenarioId, processSelection, ids);
	}

	private static DynamicObjectCollection getReportsByYearPeriods(
			long org,
			long scenarioId,
			String processSelection,
			List<Pair<Long, List<Long>>> ids) {
		QFBuilder filter = new QFBuilder("entity", "=", org);
		logger.debug("反结账 -- 财年期间对应过滤组合:" + ids);
		// A null range means there is nothing to check, so null is returned instead of a
		// collection and callers treat it as no reports.
		if (ids == null) {
			return null;
		}
		// All years and all period ids of the pairs are merged into two IN conditions here; the
		// exact pairing is restored afterwards when there is more than one pair.
		List<Long> fyIds = ids.stream().map(pair -> pair.p1).collect(Collectors.toList());
		List<Long> prIds = new ArrayList<>(16);
		ids.forEach(id -> prIds.addAll(id.p2));

		filter.and("fyear", "in", fyIds);
		filter.and("period", "in", prIds);
		if (processSelection.equalsIgnoreCase(ProcessSelectionEnum.REPORTCOMMIT.getValue())) {
			filter.and("reportstatus", "=", ReportStatusEnum.COMMIT.status());
		} else {
			filter.and("reportstatus", "in", new String[] { ReportStatusEnum.COMPLETE.status(), ReportStatusEnum.COMMIT.status() });
		}
		filter.and("scene", "=", scenarioId);
		DynamicObjectCollection reports = QueryServiceHelper.query("ReportToVoucherMsServiceImpl", "bcm_reportentity",
				"id,template,period,fyear,template.number, period.number, fyear.number,scene.number,currency.number",
				filter.toArray(), null);
		DynamicObjectCollection dynamicCollection;
		// A single year/period pair needs no post-filter, because the IN query then matches that
		// pair exactly. With several pairs, the fyear IN and period IN filters also return cross
		// combinations. For example, pairs (FY2022, M_M10..M_M12) and (FY2024, M_M01..M_M05) would
		// let FY2024/M_M11 through, so filterByYearPeriodPairs keeps only rows whose year and period
		// belong to the same pair.
		if (ids.size() == 1) {
			dynamicCollection = reports;
		}
		else {
			dynamicCollection = filterByYearPeriodPairs(ids, reports, false);
		}
		return dynamicCollection;
	}

	private static DynamicObjectCollection filterByYearPeriodPairs(List<Pair<Long, List<Long>>> ids,
			DynamicObjectCollection reports, boolean isMerge) {
		// Rows are collected pair by pair, so the output follows the order of ids rather than the
		// query order. isMerge switches to the year.id and period.id column names; this class
		// passes false.
		DynamicObjectCollection dynamicCollection = new DynamicObjectCollection();
		String yearColumn = "fyear";
		String periodColumn = "period";
		if (isMerge) {
			yearColumn = "year.id";
			periodColumn = "period.id";
		}
		String finalYearColumn = yearColumn;
		String finalPeriodColumn = periodColumn;
		ids.forEach(id -> {
			List<DynamicObject> dynamicObjects = reports.stream()
					.filter(dynamicObject -> dynamicObject.getLong(finalYearColumn) == id.p1 && id.p2.contains(dynamicObject.getLong(finalPeriodColumn)))
					.collect(Collectors.toList());
			dynamicCollection.addAll(dynamicObjects);
		});
		return dynamicCollection;
	}

	/**
	 * 获取 财年和期间的过滤集合
	 *
	 * @param yearDys 有效财年集合
	 * @param periodDys 有效期间集合
	 * @param period 期间
	 * @param year 财年
	 * @return 过滤集合
	 */
	private static List<Pair<Long, List<Long>>> getFYAndPeriodFilter(DynamicObjectCollection yearDys,
			DynamicObjectCollection periodDys,
			String year,
			Date period,
			String periodNum,
			Long modelId) {
		// Builds (fiscal year id, period ids) pairs covering the requested period up to today.
		// Returns null when the requested year lies after the current calendar year, or when it is
		// the current year but has no fiscal-year member or no period left; for an earlier year it
		// can return an empty list.
		int currentYear = LocalDate.now().getYear();
		int currentMonth = LocalDate.now().getMonth().getValue();
		int currentDay = LocalDate.now().getDayOfMonth();
		String yearNum = "FY" + year;
		int audittedYearInt = Integer.parseInt(year);
		Calendar instance = Calendar.getInstance();
		instance.setTime(period);
		int month = instance.get(Calendar.MONTH) + 1;
		int day = instance.get(Calendar.DAY_OF_MONTH);

		List<Pair<Long, List<Long>>> fyAndPeriodIds = new ArrayList<>(16);

		// Period order comes from the model's member order table; periods without an order entry
		// are sorted last.
		Map<String, Integer> periodSort = getPeriodSort(modelId, DimTypesEnum.PERIOD.getNumber());

		List<DynamicObject> periodList = periodDys.stream().sorted(
				Comparator.comparing(e -> periodSort.get(e.getString("number")), Comparator.nullsLast(Integer::compareTo)))
				.collect(Collectors.toList());

		int index = -1;
		// The loop does not stop at the first match, so if a number occurred twice the last
		// position would win; matching ignores case.
		for (int i = 0; i < periodList.size(); i++) {
			if (periodNum.equalsIgnoreCase(periodList.get(i).getString("number"))) {
				index = i;
			}
		}
		List<DynamicObject> subPerioddys = null;
		if (index != -1) {
			// subList keeps the requested period and every later one in member order; for 12
			// periods with M_M10 at index 9, M_M10 to M_M12 remain.
			subPerioddys = periodList.subList(index, periodList.size());
		}
		if (currentYear == audittedYearInt) {
			// 若开关审核财年 == 当前财年
			Long audittedYearId = getAudittedYear(yearDys, yearNum);
			List<Long> effectPeriodIds;
			if (subPerioddys != null) {
				// In the current year the tail is further limited by today's date through
				// getEffectPeriodIdsBeforeNow.
				effectPeriodIds = getEffectPeriodIdsBeforeNow(currentMonth, currentDay, subPerioddys);
			} else {
				// Periods ending on or after the date, then bounded by today as in
				// checkPeriodByCurrent.
				effectPeriodIds = periodList.stream()
						.filter(dynamicObject -> Integer.parseInt(dynamicObject.getString("expmonth")) >= month)
						.filter(dynamicObject -> Integer.parseInt(dynamicObject.getString("expmonth")) == month
								? Integer.parseInt(dynamicObject.getString("expday")) >= day : true)
						.filter(dynamicObject -> Integer.parseInt(dynamicObject.getString("expmonth")) <= currentMonth)
						.filter(dynamicObject -> checkPeriodByCurrent(currentMonth, currentDay, dynamicObject))
						.map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
			}

			if (audittedYearId == 0 || effectPeriodIds.isEmpty()) {
				return null;
			}
			fyAndPeriodIds.add(Pair.onePair(audittedYearId, effectPeriodIds));
		} else if (currentYear > audittedYearInt) {
			// 若开关审核财年 < 当前财年
			// 开关审核财年
			Long audittedEffectFYId = getAudittedYear(yearDys, yearNum);
			List<Long> audittedEffectPeriodIds;
			if (subPerioddys != null) {
				// For a past year every period from the requested one to the end of the order
				// belongs to the range, without a bound by today.
				audittedEffectPeriodIds = subPerioddys.stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
			} else {
				audittedEffectPeriodIds = periodDys.stream()
						.filter(dynamicObject -> Integer.parseInt(dynamicObject.getString("expmonth")) >= month)
						.filter(dynamicObject -> Integer.parseInt(dynamicObject.getString("expmonth")) == month
								? Integer.parseInt(dynamicObject.getString("expday")) >= day : true)
						.map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
			}

			if (audittedEffectFYId == 0 || audittedEffectPeriodIds.isEmpty()) {
				// 开关审核财年无有效期间不可反结账
			} else {
				fyAndPeriodIds.add(Pair.onePair(audittedEffectFYId, audittedEffectPeriodIds));
			}

			// 当前财年
			Long effectCurrentFYId = getAudittedYear(yearDys, "FY" + currentYear);
			// Current-year periods are taken from the whole period list, not from the tail, and
			// bounded by today.
			List<Long> effectCurrentPeriodIds = getEffectPeriodIdsBeforeNow(currentMonth, currentDay, periodDys);
			if (effectCurrentFYId == 0 || effectCurrentPeriodIds.isEmpty()) {
				// 当前财年无有效期间不可反结账
			} else {
				// Pairs are added in the order requested year, current year, then the years in
				// between; a part without a year member or without periods is left out.
				fyAndPeriodIds.add(Pair.onePair(effectCurrentFYId, effectCurrentPeriodIds));
			}

			// 中间的财年，期间全取
			if (currentYear - audittedYearInt > 1) {
				List<Long> effectFYIds = getBetweenYear(yearDys, currentYear, audittedYearInt);
				List<Long> effectPeriodIds = periodDys.stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
				if (effectFYIds.isEmpty() || effectPeriodIds.isEmpty()) {
				} else {
					effectFYIds.forEach(id -> fyAndPeriodIds.add(Pair.onePair(id, effectPeriodIds)));
				}
			}
		} else {
			return null;
		}
		return fyAndPeriodIds;
	}

	/**
	 * 当前财年到 开关审核财年之间的财年全取
	 *
	 * @param yearDys 有效财年集合
	 * @param currentYear 当前年
	 * @param audittedYearInt 开关审核年
	 * @return 有效财年id集合
	 */
	private static List<Long> getBetweenYear(DynamicObjectCollection yearDys, int currentYear, int audittedYearInt) {
		// Only members numbered FY followed by digits are considered; the bounds are exclusive, so
		// adjacent years yield an empty list.
		List<Long> effectFYIds = yearDys.stream().filter(dynamicObject -> dynamicObject.getString("number").startsWith("FY"))
				.filter(dynamicObject -> {
					int fy = Integer.parseInt(dynamicObject.getString("number").substring(2));
					return fy > audittedYearInt && fy < currentYear;
				})
				.sorted(Comparator.comparing(dynamicObject -> Integer.parseInt(dynamicObject.getString("number").substring(2))))
				.map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
		return effectFYIds;
	}

	/**
	 * 获取 审核财年Id
	 *
	 * @param yearDys 有效财年集合
	 * @param yearNum 审核财年Num
	 * @return 财年ID 或 0
	 */
	private static Long getAudittedYear(DynamicObjectCollection yearDys, String yearNum) {
		// Matches the number ignoring case and returns the first id found, or 0 when absent;
		// callers treat 0 as no fiscal year.
		Optional<Long> year = yearDys.stream()
				.filter(dynamicObject -> dynamicObject.getString("number").equalsIgnoreCase(yearNum))
				.map(e -> e.getLong("id"))
				.findFirst();
		return year.orElseGet(() -> 0L);
	}

	/**
	 * 日期在当前日期之前的有效期间
	 *
	 * @param currentMonth 当前月
	 * @param currentDay 当前日
	 * @param perioddys 有效期间
	 * @return 有效期间id集合
	 */
	private static List<Long> getEffectPeriodIdsBeforeNow(int currentMonth, int currentDay, List<DynamicObject> perioddys) {
		// Keeps periods ending in an earlier month than today, plus those ending in the current
		// month on or after today's day. Example: today month 5 day 20 keeps periods ending 4/30
		// and 5/31 and drops 5/10 and 6/30.
		List<Long> effectPeriodIds = perioddys.stream()
				.filter(dynamicObject -> Integer.parseInt(dynamicObject.getString("expmonth")) <= currentMonth)
				.filter(dynamicObject -> checkPeriodByCurrent(currentMonth, currentDay, dynamicObject))
				.map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
		return effectPeriodIds;
	}

	/**
	 * 期间小于当前期间
	 *
	 * @param currentMonth 当前月
	 * @param currentDay 当前日
	 * @param dynamicObject 期间
	 * @return true false
	 */
	private static boolean checkPeriodByCurrent(int currentMonth, int currentDay, DynamicObject dynamicObject) {
		// Only periods ending in the current month are tested, against their end day; a period
		// ending in any other month passes.
		return Integer.parseInt(dynamicObject.getString("expmonth")) == currentMonth
				? Integer.parseInt(dynamicObject.getString("expday")) >= currentDay : true;
	}

	public static Map<String, Integer> getPeriodSort(long modelId, String dimnum) {
		Map<String, Integer> number2seq = new HashMap<>(10);
		// Only the period dimension is handled; any other dimension number gets an empty map,
		// under which every period sorts last.
		if (DimTypesEnum.PERIOD.getNumber().equals(dimnum)) {
			Long periodDimId = MemberReader.getDimensionIdByNum(modelId, dimnum);
			// The sort refresh is requested before the order table is read, so the read below sees
			// whatever order it leaves.
			DimMemberSortUtil.compareTimeOfChangeAndRefresh(modelId, null, periodDimId);
			String entityNumber = DimEntityNumEnum.getEntieyNumByNumber(dimnum);
			QFilter qFilter = new QFilter("model", "=", modelId);
			qFilter.and("membertype", "=", entityNumber);
			DynamicObjectCollection dys =
					QueryServiceHelper.query("bcm_memberorder", "number, dseq", qFilter.toArray());
			// Collectors.toMap throws IllegalStateException if two order rows share a number.
			number2seq = dys.stream().collect(Collectors.toMap(d -> d.getString("number"), d -> d.getInt("dseq")));
		}

		return number2seq;
	}

	/**
	 * Date-only counterpart of the six-argument version: in the requested year the range starts at
	 * the first period ending on or after the date, and period order comes from expmonth and
	 * expday alone. Returns null for a future year or an empty current year.
	 */
	private static List<Pair<Long, List<Long>>> getFYAndPeriodFilter(DynamicObjectCollection yearIds, DynamicObjectCollection periodIds, String year, Date period) {
		int currentYear = LocalDate.now().getYear();
		int currentMonth = LocalDate.now().getMonth().getValue();
		int currentDay = LocalDate.now().getDayOfMonth();
		int yearInt = Integer.parseInt(year);

		Calendar instance = Calendar.getInstance();
		instance.setTime(period);
		int month = instance.get(Calendar.MONTH) + 1;
		int day = instance.get(Calendar.DAY_OF_MONTH);

		List<Pair<Long, List<Long>>> fYAndPeriodIds = new ArrayList<>(16);

		if (currentYear == yearInt) {
			// Because the number must be at least yearInt and at most currentYear, which are equal
			// here, only FY members of the requested year pass.
			List<Long> effectFYIds = yearIds.stream().filter(dynamicObject -> dynamicObject.getString("number").startsWith("FY"))
					.filter(dynamicObject -> Integer.parseInt(dynamicObject.getString("number").substring(2)) >= yearInt
							&& Integer.parseInt(dynamicObject.getString("number").substring(2)) <= currentYear)
					.sorted(Comparator.comparing(dynamicObject -> Integer.parseInt(dynamicObject.getString("number").substring(2))))
					.map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());

			// Periods ending on or after the date, bounded by today as in checkPeriodByCurrent.
			// Example: for 15 March, a period ending 10 April is kept.
			List<Long> effectPeriodIds = periodIds.stream()
					.filter(dynamicObject -> Integer.parseInt(dynamicObject.getString("expmonth")) >= month).filter(dynamicObject -> {
						int expday = Integer.parseInt(dynamicObject.getString("expday"));
						return Integer.parseInt(dynamicObject.getString("expmonth")) != month || expday >= day;
					}).filter(dynamicObject -> Integer.parseInt(dynamicObject.getString("expmonth")) <= currentMonth)
					.filter(dynamicObject -> checkPeriodByCurrent(currentMonth, currentDay, dynamicObject))
					.map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());

			// No fiscal year or no period left in the current year yields null, which callers
			// treat as nothing to check.
			if (effectFYIds.isEmpty() || effectPeriodIds.isEmpty()) {
				return null;
			}
			fYAndPeriodIds.add(Pair.onePair(effectFYIds.get(0), effectPeriodIds));
		} else if (currentYear > yearInt) {
			// For a past year the requested year gets periods ending on or after the date with no
			// bound by today, the current year gets periods up to today, and years in between get
			// every period; a part with no year member or no period is left out.
			List<Long> effectFYIds = yearIds.stream().filter(dynamicObject -> dynamicObject.getString("number").startsWith("FY"))
					.filter(dynamicObject -> Integer.parseInt(dynamicObject.getString("number").substring(2)) == yearInt)
					.sorted(Comparator.comparing(dynamicObject -> Integer.parseInt(dynamicObject.getString("number").substring(2))))
					.map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());

			List<Long> effectPeriodIds = periodIds.stream()
					.filter(dynamicObject -> Integer.parseInt(dynamicObject.getString("expmonth")) >= month).filter(dynamicObject -> {
						int expday = Integer.parseInt(dynamicObject.getString("expday"));
						return Integer.parseInt(dynamicObject.getString("expmonth")) != month || expday >= day;
					}).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());

			if (effectFYIds.isEmpty() || effectPeriodIds.isEmpty()) {
			}
			else {
				fYAndPeriodIds.add(Pair.onePair(effectFYIds.get(0), effectPeriodIds));
			}

			List<Long> currentFYIds = yearIds.stream().filter(dynamicObject -> dynamicObject.getString("number").startsWith("FY"))
					.filter(dynamicObject -> Integer.parseInt(dynamicObject.getString("number").substring(2)) == currentYear)
					.sorted(Comparator.comparing(dynamicObject -> Integer.parseInt(dynamicObject.getString("number").substring(2))))
					.map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());

			// For the current year, expmonth must be up to the current month, bounded by today as in
			// checkPeriodByCurrent.
			List<Long> currentPeriodIds = periodIds.stream()
					.filter(dynamicObject -> Integer.parseInt(dynamicObject.getString("expmonth")) <= currentMonth)
					.filter(dynamicObject -> checkPeriodByCurrent(currentMonth, currentDay, dynamicObject))
					.map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());

			if (currentFYIds.isEmpty() || currentPeriodIds.isEmpty()) {
			}
			else {
				fYAndPeriodIds.add(Pair.onePair(currentFYIds.get(0), currentPeriodIds));
			}

			if (currentYear - yearInt > 1) {
				// 中间的财年
				List<Long> betweenFYIds = yearIds.stream().filter(dynamicObject -> dynamicObject.getString("number").startsWith("FY"))
						.filter(dynamicObject -> {
							int fy = Integer.parseInt(dynamicObject.getString("number").substring(2));
							return fy > yearInt && fy < currentYear;
						}).sorted(Comparator.comparing(dynamicObject -> Integer.parseInt(dynamicObject.getString("number").substring(2))))
						.map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());

				List<Long> allPeriodIds = periodIds.stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
				if (betweenFYIds.isEmpty() || allPeriodIds.isEmpty()) {
				}
				else {
					betweenFYIds.forEach(id -> fYAndPeriodIds.add(Pair.onePair(id, allPeriodIds)));
				}
			}
		}
		else {
			return null;
		}
		return fYAndPeriodIds;
	}

	/**
	 * 根据当前已上报报表的模板获取检查状态为是的模板
	 *
	 * @param reports 已上报报表集合
	 * @param reportList 报表集合
	 * @return true false
	 */
	private static Boolean getTemplateWithCheckStatus(DynamicObjectCollection reports, Long modelId, String org, List<DynamicObject> reportList) {
		// 根据模板分组已上报报表
		Map<String, List<DynamicObject>> reportsByTemplateNumber = reports.stream().collect(Collectors.groupingBy(e -> e.getString("template.number")));
		List<Long> templateIdList = new ArrayList<>();
		for (DynamicObject report : reports) {
			templateIdList.add(report.getLong("template"));
		}
		logger.debug("反结账 -- 已上报报表模板ID:" + templateIdList);

		// Only templates with ischeckstatus 1 among those used by the reports are examined.
		QFilter templateFilter = new QFilter("ischeckstatus", "=", "1");
		templateFilter.and("ID", "in", templateIdList);
		DynamicObjectCollection templates = QueryServiceHelper.query("bcm_templateentity", "number, ischeckstatus, uncheckentity",
				new QFilter[] { templateFilter });
		for (DynamicObject template : templates) {
			Set<String> allEntityIdSet = new HashSet<>(16);
			String unCheckEntityStr = template.getString("uncheckentity");
			// uncheckentity holds a JSON array of ranges with oid, number and rangevalue; each
			// range is expanded to member numbers and added to the set of organisations this
			// template does not check.
			if (!StringUtil.isEmptyString(unCheckEntityStr)) {
				List<Map<String, String>> ranges = JSON.parseObject(unCheckEntityStr, List.class);

				for (Map<String, String> range : ranges) {
					Set<String> entitySet = QueryMemberDetailsHelper.queryMemberNumbersByRange("bcm_entitymembertree",
							Long.parseLong(range.get("oid")), range.get("number"),
							Integer.parseInt(range.get("rangevalue")), modelId.toString(), DetailTypeEnum.MEMBERPERM);
					allEntityIdSet.addAll(entitySet);
				}
			}

			// The first checked template whose exclusions do not contain the organisation decides:
			// its reports go to reportList for the message and true is returned; a template that
			// excludes the organisation is passed over.
			if (!allEntityIdSet.contains(org)) {
				reportList.addAll(reportsByTemplateNumber.get(template.getString("number")));
				return Boolean.TRUE; // 反结账失败
			}

		}
		return Boolean.FALSE;
	}

	private Map<String, Boolean> isAudittedBatch(List<String> orgs, String bookType, String year, String period) {
		// One boolean check per organisation; a repeated organisation is checked again and its
		// entry overwritten, and exceptions from a check are not caught.
		Map<String, Boolean> resultMap = new HashMap<>(orgs.size());
		for (String org : orgs) {
			resultMap.put(org, isAuditted(org, bookType, year, period));
		}
		return resultMap;
	}

	private Map<String, Boolean> isAudittedBatch(List<String> orgs, String bookType, String year, Date period) {
		// Same per-organisation loop for a date period, using the date-based boolean check.
		Map<String, Boolean> resultMap = new HashMap<>(orgs.size());
		for (String org : orgs) {
			resultMap.put(org, isAuditted(org, bookType, year, period));
		}
		return resultMap;
	}

	private long getModelId() {
		// Reads the searchmodel id from the CM03 model configuration row; 0 when that row does not
		// exist.
		QFilter qFilter = new QFilter("number", "=", "CM03");
		DynamicObject dy = QueryServiceHelper.queryOne("bcm_modelconfigsetting", "searchmodel", qFilter.toArray());
		if (dy == null) {
			return 0L;
		}
		return dy.getLong("searchmodel");
	}

	public static Map<Long, List<DynamicObject>> getCM018Entitys() {
		// Only CM018 exclusion rows with dentity.isshow 1 are read; they are grouped by model, and
		// an empty map is returned when there are none.
		QFBuilder cm018Builder = new QFBuilder("number", "=", "CM018").add("dentity.isshow", "=", "1");
		DynamicObjectCollection dyc_CM018s = QueryServiceHelper.query("bcm_checkledgersetting",
				"id, model, number, dentity.num, dentity.rangevalue, dentity.oid, dentity.year, dentity.period, dentity.id", cm018Builder.toArray());
		Map<Long, List<DynamicObject>> cm018GroupByModel = Maps.newHashMap();
		if (dyc_CM018s != null && !dyc_CM018s.isEmpty()) {
			cm018GroupByModel = dyc_CM018s.stream().collect(Collectors.groupingBy(dynamicObject -> dynamicObject.getLong("model")));
		}
		return cm018GroupByModel;
	}

	/**
	 * 获取校验配置开启的体系
	 *
	 * @return 体系-jsonStr
	 */
	public static Map<Long, Pair<Boolean, String>> getCM018s() {
		// Same read as getCM070s, but the pair keeps the whole params text, which the per-model
		// checks parse again for processselection and the scenario settings.
		QFilter qf = new QFilter("number", "=", "CM018").and("entryentity.model", "!=", 0L);

		DynamicObjectCollection dys = QueryServiceHelper.query("epbs_preset_param", "entryentity.params,entryentity.model", qf.toArray());

		Map<Long, Pair<Boolean, String>> cm018GroupByModel = Maps.newHashMap();

		dys.forEach(dy -> {
			String params = dy.getString("entryentity.params");
			if (StringUtils.isNotEmpty(params)) {
				JSONObject json = (JSONObject) ParamSettingUtils.convertParams2Object(PsDataTypeEnum.JSON, params);
				if (json.getBoolean("checkreport")) {
					cm018GroupByModel.put(dy.getLong("entryentity.model"), Pair.onePair(json.getBoolean("checkreport"), params));
				}
			}
		});
		return cm018GroupByModel;
	}

	@Override
	public Map<String, Object> isAudittedSingle(Map<String, Object> param) {
		logger.debug("反结账 -- 入参" + param);
		Map<String, Object> result = new HashMap<>(16);
		result.put("status", false);
		String org = null;
		String year = null;
		String period = null;
		try {
			org = (String) param.get("org");
			year = (String) param.get("year");
			period = (String) param.get("period");
		} catch (Exception e) {
			String msg = ResManager.loadKDString("参数类型异常，不能反结账 %s。", "ReportToVoucherMsServiceImpl_4", "fi-bcm-mservice", new Object[0]);
			result.put("status", true);
			result.put("msg", String.format(msg, e));
			return result;
		}

		Map<Long, List<DynamicObject>> excludeOrgsByModel = getCM018Entitys();

		Map<Long, Pair<Boolean, String>> cm018s = getCM018s();
		if (MapUtils.isEmpty(cm018s)) {
			// 未开启只有，认为有权限反结账
			return result;
		}
		// 受体系关联年度期间影响结果组织实例范围
		Map<Long, Pair<List<Long>, List<Long>>> entity2YearPeriods = ReportServiceHelper
				.collectEntity2YearPeriods(excludeOrgsByModel);

		for (Map.Entry<Long, Pair<Boolean, String>> entry : cm018s.entrySet()) {
			try {
				// 体系ID
				Long modelId = entry.getKey();
				// 判断体系是否还存在，如不存在跳过返回认为草稿状态
				if (!QueryServiceHelper.exists("bcm_model", modelId)) {
					continue;
				}
				Map<String, String> dimMemMapByNum = DataCollectUtils.getGlMemMapByNum(modelId, Collections.singletonList(org), "Entity");
				String orgRef = dimMemMapByNum.get(org);
				if (StringUtils.isEmpty(orgRef)) {
					orgRef = org;
				}
				// The period is translated as in isAuditted(Map): an unmapped or identical value
				// becomes M_M plus the month, padded to two digits.
				String periodUse = period;
				Map<String, String> dimMemMapByNum4Period = DataCollectUtils.getGlMemMapByNum(modelId, Collections.singletonList(period), "Period");
				if (!period.equals(dimMemMapByNum4Period.get(period)) && StringUtils.isNotEmpty(dimMemMapByNum4Period.get(period))) {
					periodUse = dimMemMapByNum4Period.get(period);
				} else {
					if (period.length() == 1) {
						periodUse = "M_M0" + period;
					} else {
						periodUse = "M_M" + period;
					}
				}

				Map<String, String> dimMemMapByNum4Year = DataCollectUtils.getGlMemMapByNum(modelId, Collections.singletonList(year), "Year");
				String yearRef = dimMemMapByNum4Year.get(year);
				String yearUse = year;
				if (!year.equals(yearRef) && StringUtils.isNotEmpty(yearRef)) {
					if (yearRef.startsWith("FY")) {
						yearUse = yearRef.substring(2);
					} else {
						yearUse = yearRef;
					}
				}

				// 根据体系配置获取是否存在上报流程
				audittedByModelWithSinglePeriod(modelId, orgRef, yearUse, periodUse, entry.getValue().p2, excludeOrgsByModel.get(entry.getKey()),
						entity2YearPeriods);
			} catch (Exception e) {
				// The first refusing model ends the loop; a KDBizException keeps its message, any
				// other error is wrapped into the generic system text.
				result.put("status", true);
				if (e instanceof KDBizException) {
					result.put("msg", e.getMessage());
				} else {
					String msg = ResManager.loadKDString("系统异常，不能反结账 %s。", "ReportToVoucherMsServiceImpl_5", "fi-bcm-mservice", new Object[0]);
					result.put("msg", String.format(msg, e));
				}
				logger.error(e);
				return result;
			}
		}
		return result;
	}

	/**
	 * 是否校验（精确期间）
	 *
	 * @param modelId 体系ID
	 * @param org 组织编码
	 * @param year 年
	 * @param period 期间
	 * @return true false
	 */
	private boolean audittedByModelWithSinglePeriod(Long modelId, String org, String year, String period, String jsonStr,
			List<DynamicObject> excludOrgs, Map<Long, Pair<List<Long>, List<Long>>> entity2YearPeriods) {
		logger.debug("反结账 -- 体系:" + modelId);
		// Returns false in every path; refusals come only as KDBizException from checkReportStatus
		// or from the flow check below.
		JSONObject json = JSONObjectUtil.parseObjectOrder(jsonStr);
		long yearId = getIdByNameAndModel(modelId, "FY" + year, "bcm_fymembertree");
		long periodId = getIdByNameAndModel(modelId, period, "bcm_periodmembertree");

		String cube = MemberReader.findModelNumberById(modelId);
		// The organisation id comes from the MemberReader cache by number, and an id of 0 is
		// treated as missing together with a missing year or period.
		IDNumberTreeNode entity = MemberReader.findEntityMemberByNum(cube, org);
		Long orgId = entity.getId();
		if (orgId == 0 || yearId == 0 || periodId == 0) {
			logger.debug("反结账 -- 组织/财年/期间为空");
			return false;
		}

		// The exclusion check runs only after all three members were found, whereas
		// audittedByModelWithPeriod runs it first.
		if (excludOrgs != null && containOrg(org, entity2YearPeriods, modelId, excludOrgs, yearId, periodId)) {
			return Boolean.FALSE;
		}

		Set<Long> scenarioIds = getScenarioIds(modelId, json);
		if (scenarioIds.isEmpty()) {
			return false;
		}
		for (Long scenarioId : scenarioIds) {
			logger.debug("反结账 -- 情景:" + scenarioId);
			// A scenario id of 0 ends the whole check as passed, skipping any scenarios after it.
			if (scenarioId.longValue() == 0) {
				return false;
			}
			// 查询已上报 或 编制完成 报表
			checkReportStatus(modelId, org, jsonStr, yearId, periodId, orgId, scenarioId);

			// 仅仅判断组织
			Map<String, McStatus> mcStatusMap = McStatus.batchGetMcStatus4Periods(modelId, Sets.newHashSet(orgId), Sets.newHashSet(scenarioId),
					Collections.singleton(yearId), Collections.singleton(periodId));
			logger.debug("反结账 -- 查询流程:" + mcStatusMap);
			for (Map.Entry<String, McStatus> mcStatus : mcStatusMap.entrySet()) {
				if (mcStatus.getValue().getFlow().isSubmit()) {
					String key = mcStatus.getKey();
					String[] split = key.split("_");
					String msg = ResManager.loadKDString("%1s %2s %3s %4s %5s流程已提交不允许反结账。",
							"ReportToVoucherMsServiceImpl_3", "fi-bcm-mservice", new Object[0]);
					if (split.length == 4) {
						String modelNum = MemberReader.findModelSNumberById(modelId);
						String scenaNum = MemberReader.findScenaMemberById(modelId, LongUtil.toLong(split[0])).getNumber();
						String yearNum = MemberReader.findFyMemberById(modelId, LongUtil.toLong(split[1])).getNumber();
						String periodNum = MemberReader.findPeriodMemberById(modelId, LongUtil.toLong(split[2])).getNumber();
						msg = String.format(msg, modelNum, scenaNum, yearNum, periodNum, org);
					}
					throw new KDBizException(msg);
				}
			}
		}
		logger.debug("反结账 -- 不存在上报报表与提交流程允许反结账");
		return Boolean.FALSE;
	}

	/**
	 * 检查报表状态
	 *
	 * @param modelId 体系ID
	 * @param org 组织编码
	 * @param jsonStr 校验配置参数
	 * @param yearId 财年
	 * @param periodId 期间
	 * @param orgId 组织ID
	 * @param scenarioId 情景
	 */
	private static void checkReportStatus(Long modelId, String org, String jsonStr, long yearId, long periodId, Long orgId, long scenarioId) {
		// Queries reports of exactly this organisation, year, period and scenario; the process
		// selection is read from the full parameter JSON and defaults to submitted-only when that
		// JSON is null.
		QFBuilder filter = new QFBuilder("entity", "=", orgId);
		filter.and("fyear", "=", yearId);
		filter.and("period", "=", periodId);
		JSONObject json = JSONObjectUtil.parseObjectOrder(jsonStr);
		String processSelection = json == null ? ProcessSelectionEnum.REPORTCOMMIT.getValue()
				: (String) json.get("processselection");
		if (processSelection.equalsIgnoreCase(ProcessSelectionEnum.REPORTCOMMIT.getValue())) {
			filter.and("reportstatus", "=", ReportStatusEnum.COMMIT.status());
		} else {
			filter.and("reportstatus", "in", new String[] { ReportStatusEnum.COMPLETE.status(), ReportStatusEnum.COMMIT.status() });
		}
		filter.and("scene", "=", scenarioId);
		DynamicObjectCollection reports = QueryServiceHelper.query("bcm_reportentity",
				"id,template,period,fyear,template.number, period.number, fyear.number,scene.number,currency.number",
				filter.toArray());
		logger.debug("反结账 -- 查询已上报报表:" + reports.size());
		String msg = "";
		if (!CollectionUtil.isEmpty(reports)) {
			List<DynamicObject> reportList = new ArrayList<>(10);
			// A checked template that does not exclude the organisation makes the method throw
			// with a list of its reports; otherwise it returns normally.
			boolean hasAudditedReport = getTemplateWithCheckStatus(reports, modelId, org, reportList);
			if (hasAudditedReport) {
				String modelNum = MemberReader.findModelSNumberById(modelId);
				StringBuilder errorMsg = new StringBuilder();
				errorMsg.append(modelNum).append("_");
				for (DynamicObject report : reportList) {
					String scene = report.getString("scene.number");
					String yearnum = report.getString("fyear.number");
					String periodNum = report.getString("period.number");
					String currency = report.getString("currency.number");
					String join = String.join("_", scene, yearnum, periodNum, currency, org, report.getString("template.number"));
					errorMsg.append(join).append(";");
				}
				if (processSelection.equalsIgnoreCase(ProcessSelectionEnum.REPORTCOMMIT.getValue())) {
					msg = ResManager.loadKDString("存在已上报报表“%s”，不能反结账。", "ReportToVoucherMsServiceImpl_1", "fi-bcm-mservice", new Object[0]);
				} else {
					msg = ResManager.loadKDString("存在编制完成报表“%s”，不能反结账。", "ReportToVoucherMsServiceImpl_2", "fi-bcm-mservice", new Object[0]);
				}
				msg = String.format(msg, errorMsg);
				throw new KDBizException(msg);
			}
		}
	}

	private Set<Long> getScenarioIds(long modelId, JSONObject json) {
		// The configured scenario list is used only when isdefaultscenario is greater than 0 and a
		// scenario array is present; each element is converted with LongUtil.toLong and duplicates
		// collapse in the set.
		if (json != null && json.containsKey("isdefaultscenario") && json.getInteger("isdefaultscenario") > 0 && json.containsKey("scenario")) {
			return json.getJSONArray("scenario").stream().map(LongUtil::toLong).collect(Collectors.toSet());
		}
		// Otherwise the model's MRpt scenario is the only one; when the model has no MRpt member
		// the set stays empty and callers skip the model or let the check pass.
		Set<Long> ids = new HashSet<>(1);
		String modelNumber = MemberReader.findModelNumberById(modelId);
		IDNumberTreeNode node = MemberReader.findScenaMemberByNum(modelNumber, "MRpt");
		if (IDNumberTreeNode.NotFoundTreeNode != node) {
			ids.add(node.getId());
		}
		return ids;
	}
}
