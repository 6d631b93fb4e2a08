/*
 * Serves as one microservice entry point that takes a map holding an action code and a JSON input
 * string, and routes it to one of many handlers. The handlers cover OLAP and extension-table
 * queries, template and area metadata, member lookup and range expansion, member permissions,
 * report-section area checks and exports, and currency lookups. Each handler parses its own input,
 * calls platform and business helpers, and wraps its output with success (a true flag plus data)
 * or fail (a false flag plus a message). Most handlers log and rethrow unexpected errors so that
 * execute turns them into a failure envelope, while business exceptions keep their own message.
 * The template-data handlers flatten query rows into records through resultHandler and the two
 * columnsHandler overloads.
 */
package kd.fi.bcm.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.bcm.business.datasource.DatasourceHelper;
import kd.fi.bcm.business.disclosure.BCMMemberHelper;
import kd.fi.bcm.business.disclosure.model.BCMMemberTreeNode;
import kd.fi.bcm.business.disclosure.model.CurrencyDto;
import kd.fi.bcm.business.disclosure.util.DmCurrencyUtil;
import kd.fi.bcm.business.extdata.ExtDataServiceHelper;
import kd.fi.bcm.business.extdata.sql.EDColumn;
import kd.fi.bcm.business.extdata.sql.EDResultSet;
import kd.fi.bcm.business.extdata.sql.EdQueryComInfo;
import kd.fi.bcm.business.permission.cache.MembRangeItem;
import kd.fi.bcm.business.permission.perm.PermPackage;
import kd.fi.bcm.business.permission.perm.PermPackageList;
import kd.fi.bcm.business.permission.perm.PermissionService;
import kd.fi.bcm.business.permission.perm.PermissionServiceImpl;
import kd.fi.bcm.business.permission.permclass.PermClassEntityHelper;
import kd.fi.bcm.business.serviceHelper.OlapServiceHelper;
import kd.fi.bcm.business.sql.MDResultSet;
import kd.fi.bcm.business.sql.MDResultSetMetaData;
import kd.fi.bcm.business.sql.Row;
import kd.fi.bcm.business.sql.SQLBuilder;
import kd.fi.bcm.business.template.model.AreaRangeEntry;
import kd.fi.bcm.business.template.model.ColDimensionEntry;
import kd.fi.bcm.business.template.model.Dimension;
import kd.fi.bcm.business.template.model.Member;
import kd.fi.bcm.business.template.model.PageDimensionEntry;
import kd.fi.bcm.business.template.model.RowDimensionEntry;
import kd.fi.bcm.business.template.model.TemplateModel;
import kd.fi.bcm.business.template.model.ViewPointDimensionEntry;
import kd.fi.bcm.business.util.TemplateUtil;
import kd.fi.bcm.common.Pair;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.DimTypesEnum;
import kd.fi.bcm.common.enums.Permission.DataTypeEnum;
import kd.fi.bcm.common.enums.RangeEnum;
import kd.fi.bcm.common.enums.TemplateTypeEnum;
import kd.fi.bcm.common.enums.datasource.DatasourceCatalogEnum;
import kd.fi.bcm.common.log.BcmLogFactory;
import kd.fi.bcm.common.log.WatchLogger;
import kd.fi.bcm.common.reportenum.ReportAreaEnum;
import kd.fi.bcm.common.util.ExcelUtils;
import kd.fi.bcm.common.util.LongUtil;
import kd.fi.bcm.common.util.Point;
import kd.fi.bcm.formplugin.report.querydata.FarTemplateDataHelper;
import kd.fi.bcm.formplugin.report.querydata.ReportDataQueryService;
import kd.fi.bcm.formplugin.report.querydata.ReportExportParam;
import kd.fi.bcm.formplugin.report.querydata.ReportQueryRowResult;
import kd.fi.bcm.formplugin.report.querydata.ReportRowDataQueryParam;
import kd.fi.bcm.spread.domain.view.JsonSerializerUtil;
import kd.fi.bcm.spread.domain.view.SpreadManager;
import kd.fi.bcm.spread.domain.view.builder.PositionInfo;
import kd.fi.bcm.spread.domain.view.builder.dynamic.BasePointInfo;
import kd.fi.bcm.spread.domain.view.builder.extend.ExtendInfo;
import kd.fi.bcm.spread.model.DimMember;

import org.apache.commons.collections4.map.MultiKeyMap;

public class FIDMMsServiceImpl implements FIDMMsService {

	/**
	 * Resource project key passed to every ResManager.loadKDString call here, so every localized
	 * message is looked up under the same project.
	 */
	private static final String BCM_MSERVICE = "fi-bcm-mservice";

	/**
	 * Per-instance logger: handlers write the exception to it before rethrowing, and execute
	 * writes any non-business exception to it before answering.
	 */
	private final WatchLogger logger = BcmLogFactory.getWatchLogInstance(this.getClass());

	/**
	 * Compares the action code without regard to case, so "olapquerydata" and "OLAPQUERYDATA"
	 * reach the same handler. A null map or an empty action fails at once. Input stays a raw
	 * string that each handler parses itself, so a missing "input" key reaches the handler as
	 * null.
	 */
	@Override
	public Map<String, Object> execute(Map<String, String> param) {
		if (param == null) {
			return this.fail(ResManager.loadKDString("参数不合法，无法解析。", "FIDMMsServiceImpl_1", BCM_MSERVICE, new Object[]{}));
		}
		if (StringUtils.isEmpty(param.get("action"))) {
			return this.fail(ResManager.loadKDString("参数执行操作不能为空。", "FIDMMsServiceImpl_2", BCM_MSERVICE, new Object[]{}));
		}
		String action = param.get("action");
		String input = param.get("input");
		// Every dispatch runs inside this try. A KDBizException becomes a failure carrying its own
		// message; any other exception is logged and replaced by a generic message naming the
		// action, so the caller receives an envelope rather than an exception.
		try {
			if ("OLAPQUERYDATA".equalsIgnoreCase(action)) {
				return this.olapQueryData(input);
			} else if ("EXTENDSQUERYDATA".equalsIgnoreCase(action)) {
				return this.extendsQueryData(input);
			} else if ("REPORTDIMRESULTQUERYDATA".equalsIgnoreCase(action)) {
				return this.reportDimResultQueryData(input);
			} else if ("REPORTSECTIONCHECKAREA".equalsIgnoreCase(action)) {
				return this.reportsectionCheckArea(input);
			} else if ("FINDMEMBERBYNUMBER".equalsIgnoreCase(action)) {
				return this.findMemberByNumber(input);
			} else if ("FINDMEMBERBYID".equalsIgnoreCase(action)) {
				return this.findMemberById(input);
			} else if ("BATCHGETMEMBERS".equalsIgnoreCase(action)) {
				return this.batchGetMembers(input);
			} else if ("BATCHGETMEMBERSBYIDS".equalsIgnoreCase(action)) {
				return this.batchGetMembersByIds(input);
			} else if ("GETMEMBERPERM".equalsIgnoreCase(action)) {
				return this.getMemberPerm(input);
			} else if ("FILTERHASPERMMEMBER".equalsIgnoreCase(action)) {
				return this.filterHasPermMember(input);
			} else if ("GETEXCELDATABYREPORTSECTION".equalsIgnoreCase(action)) {
				return this.getExcelDataByReportsection(input);
			} else if ("GETTEMPLATEEXCELBYREPORTSECTION".equalsIgnoreCase(action)) {
				return this.getTemplateExcelByReportsection(input);
			} else if ("GETTEMPLATE".equalsIgnoreCase(action)) {
				return this.getTemplate(input);
			} else if ("GETAREABYTEMPLATEID".equalsIgnoreCase(action)) {
				return this.getAreaByTemplateId(input);
			} else if ("GETTEMPLATEDATA".equalsIgnoreCase(action)) {
				return this.getTemplateData(input);
			} else if ("MEMBERREADERFINDMEMBERBYNUMBER".equalsIgnoreCase(action)) {
				return this.memberReaderFindMemberByNumber(input);
			} else if ("HANDLEECDC".equalsIgnoreCase(action)) {
				return this.handleECDC(input);
			} else if ("GETTEMPLATEDATANEW".equalsIgnoreCase(action)) {
				return this.getTemplateDataNew(input);
			} else if ("GETDATASOURCECOLUMNS".equalsIgnoreCase(action)) {
				return this.getDatasourceColumns(input);
			} else {
				// An unknown action is answered with a failure, not an exception; the action code
				// is placed into the %1$s slot of the localized message.
				return this.fail(String.format(ResManager.loadKDString("操作编码为“%1$s”的微服务调用不支持，请检查。", "FIDMMsServiceImpl_0", BCM_MSERVICE, new Object[]{}), action));
			}
		} catch (KDBizException kdBizException) {
			return this.fail(kdBizException.getMessage());
		} catch (Exception ex) {
			logger.error("FIDMMsService erorr", ex);
			return this.fail(String.format(ResManager.loadKDString("操作编码为“%1$s”的合并微服务调用失败，详情请查看日志。", "FIDMMsServiceImpl_5", BCM_MSERVICE, new Object[]{}), action));
		}
	}

	/**
	 * Returns the column list of a fast-report data source. Both "type" and "number" go through
	 * String.valueOf, so a missing key becomes the text "null" rather than null.
	 */
	private Map<String, Object> getDatasourceColumns(String input) {
		try {
			Map<String, Object> params = JSON.parseObject(input, Map.class);
			String type = String.valueOf(params.get("type"));
			DatasourceCatalogEnum catalog = DatasourceCatalogEnum.getByType(type);
			// Rejects, with a business exception, both a type that resolves to no catalog and any
			// catalog other than fast report; execute turns the exception into a failure envelope.
			if (Objects.isNull(catalog) || !DatasourceCatalogEnum.FAST_REPORT.equals(catalog)) {
				throw new KDBizException(ResManager.loadKDString("数据源类型有误。", "FIDMMsServiceImpl_11", BCM_MSERVICE, new Object[]{}));
			}
			String number = String.valueOf(params.get("number"));
			Map<String, Object> map = Maps.newHashMapWithExpectedSize(1);
			// The columns sit under "data" inside the success envelope, so the caller finds them
			// at data.data.
			map.put("data", DatasourceHelper.getColumns(DatasourceCatalogEnum.FAST_REPORT.getNumber(), number));
			return this.success(map);
		} catch (Exception e) {
			logger.error("dm getTemplateData fail", e);
			throw e;
		}
	}

	/**
	 * Turns a flat dimension map into export parameters and mutates that map. For example
	 * {entity:E1, scenario:S1, year:Y1, period:P1, currency:C1, custom:M1} gives orgs [E1], sets
	 * the four named fields, and leaves dim2Mems as {custom:M1}.
	 */
	private ReportExportParam buildExportParam(TemplateModel template, Map<String, String> params) {
		ReportExportParam param = new ReportExportParam();
		param.setTmps(Lists.newArrayList(template.getNumber()));
		param.setOrgs(Lists.newArrayList(params.get(DimTypesEnum.ENTITY.getNumber())));
		param.setSceneNum(params.get(DimTypesEnum.SCENARIO.getNumber()));
		param.setYear(params.get(DimTypesEnum.YEAR.getNumber()));
		param.setPeriod(params.get(DimTypesEnum.PERIOD.getNumber()));
		param.setCurrency(params.get(DimTypesEnum.CURRENCY.getNumber()));
		// Each fixed key is removed only after it has been read, which keeps the fixed dimensions
		// out of dim2Mems. Removing first would set those fields to null.
		params.remove(DimTypesEnum.ENTITY.getNumber());
		params.remove(DimTypesEnum.SCENARIO.getNumber());
		params.remove(DimTypesEnum.YEAR.getNumber());
		params.remove(DimTypesEnum.PERIOD.getNumber());
		params.remove(DimTypesEnum.CURRENCY.getNumber());
		param.setDim2Mems(params);
		// The model's display number is needed by the export. An unknown model id raises a
		// business exception instead of passing a null number on.
		DynamicObject modelDy = QueryServiceHelper.queryOne("bcm_model", "shownumber",
				new QFilter[]{new QFilter("id", "=", template.getModelId())});
		if (Objects.isNull(modelDy)) {
			throw new KDBizException(ResManager.loadKDString("未获取到体系信息。", "FIDMMsServiceImpl_10", BCM_MSERVICE, new Object[]{}));
		}
		String modelNum = modelDy.getString("shownumber");
		param.setModelNum(modelNum);
		return param;
	}

	/**
	 * Loads the template by id and stops with a business exception if there is none. The input's
	 * "dimMap" is then used as a string map and emptied of its fixed keys by buildExportParam. The
	 * helper's result is returned under "data".
	 */
	private Map<String, Object> getTemplateDataNew(String input) {
		try {
			Map<String, Object> params = JSON.parseObject(input, Map.class);
			Long templateId = LongUtil.toLong(params.get("templateId"));
			TemplateModel template = TemplateUtil.getTemplateModel(templateId);
			if (Objects.isNull(template)) {
				throw new KDBizException(ResManager.loadKDString("未获取到模板信息。", "FIDMMsServiceImpl_9", BCM_MSERVICE, new Object[]{}));
			}
			ReportExportParam exportParam = this.buildExportParam(template, (Map<String, String>) params.get("dimMap"));
			Map<String, Object> map = Maps.newHashMapWithExpectedSize(1);
			map.put("data", FarTemplateDataHelper.getResult(exportParam, template));
			return this.success(map);
		} catch (Exception e) {
			logger.error("dm getTemplateData fail", e);
			throw e;
		}
	}

	/**
	 * Builds row-query parameters from the input, runs the report row query and flattens its rows
	 * into records through resultHandler. The template's model id decides which headers count as
	 * dimensions in extend mode.
	 */
	private Map<String, Object> getTemplateData(String input) {
		try {
			Map<String, Object> map = Maps.newHashMapWithExpectedSize(1);
			ReportDataQueryService queryService = new ReportDataQueryService();
			Map<String, Object> params = JSON.parseObject(input, Map.class);
			Long templateId = LongUtil.toLong(params.get("templateId"));
			TemplateModel template = TemplateUtil.getTemplateModel(templateId);
			ReportRowDataQueryParam param = buildParam(params, template);
			map.put("data", resultHandler(queryService.getReportRowData(param), params, template.getModelId()));
			return this.success(map);
		} catch (Exception e) {
			logger.error("dm getTemplateData fail", e);
			throw e;
		}
	}

	/**
	 * Flattens one extend area into one record per complete row, and does so only when the area's
	 * extension model equals extendNumber. For example, headers [Entity, Amount] and row
	 * ["E1|Head", 10] give {page/view dims..., Entity:E1, Amount:10}, while row [null, 10] gives
	 * nothing.
	 */
	private static void exResultHandler(ReportQueryRowResult.PositionRowDataInfo areaInfo,
	                                    LinkedHashMap<String, Object> baseMap, Long modelId, String extendNumber,
	                                    List<LinkedHashMap<String, Object>> result) {
		if (StringUtils.isEmpty(extendNumber) || !Objects.equals(areaInfo.getExtModel(), extendNumber)) {
			return;
		}
		// The key set of this map is the set of strings against which column headers are matched
		// to decide whether a column is a dimension.
		Map<String, DynamicObject> dimDyoByModelId = MemberReader.getDimDyoByModelId(modelId);

		Map<Integer, Pair<Boolean, String>> map = Maps.newHashMapWithExpectedSize(16);
		columnsHandler(dimDyoByModelId.keySet(), areaInfo.getDataColFields(), map);
		for (List<Object> rowData : areaInfo.getAllDatas()) {
			if (CollectionUtils.isEmpty(rowData)) {
				continue;
			}
			// Each row starts again from only the page and view dimensions.
			LinkedHashMap<String, Object> dimMap = new LinkedHashMap<>(baseMap);
			for (int i = 0; i < rowData.size(); i++) {
				Object value = rowData.get(i);
				Pair<Boolean, String> pair = map.get(i);
				// A cell in a column with no mapping ends the row early. A record is added only at
				// the last cell, so the whole row is then dropped.
				if (Objects.isNull(pair))
					break;
				if (pair.p1) {
					// A null dimension cell drops the row in the same way; a null value in a
					// non-dimension column is kept as null.
					if (Objects.isNull(value))
						break;
					// Keeps the text before the first "|", so "E1|Head" becomes "E1". A value
					// without "|" is kept whole.
					dimMap.put(pair.p2, value.toString().split("\\|")[0]);
				} else {
					dimMap.put(pair.p2, value);
				}
				// Emitting at the last index gives exactly one record for each row that is walked
				// through to its end.
				if (i == rowData.size() - 1) {
					LinkedHashMap<String, Object> resultMap = new LinkedHashMap<>(dimMap);
					result.add(resultMap);
				}
			}
		}
	}

	/**
	 * Flattens one non-extend area into one record per non-null data cell. For example, with
	 * rowDims [Account], colDims [Period], column headers [[x],[P1],[P2]] and row ["A100|Cash", 5,
	 * null], it emits a single record {..., Account:A100, Period:P1, FMONEY:5}.
	 */
	private static void dimResultHandler(ReportQueryRowResult.PositionRowDataInfo areaInfo,
	                                     LinkedHashMap<String, Object> baseMap,
	                                     List<LinkedHashMap<String, Object>> result) {
		Map<Integer, Pair<Boolean, List<Pair<String, String>>>> map = Maps.newHashMapWithExpectedSize(16);
		columnsHandler(areaInfo.getRowDims(), areaInfo.getColDims(), areaInfo.getDataColFields(), map);
		for (List<Object> rowData : areaInfo.getAllDatas()) {
			if (CollectionUtils.isEmpty(rowData)) {
				continue;
			}
			// Row-dimension cells come before the data columns by index, so dimMap already holds
			// every row member by the time the data cells are reached.
			LinkedHashMap<String, Object> dimMap = new LinkedHashMap<>(baseMap);
			for (int i = 0; i < rowData.size(); i++) {
				Object value = rowData.get(i);
				Pair<Boolean, List<Pair<String, String>>> pair = map.get(i);
				if (Objects.isNull(pair))
					break;
				// A row-dimension column holds exactly one pair, whose first part is the dimension
				// number.
				if (pair.p1) {
					if (Objects.isNull(value))
						break;
					// A null row-dimension cell ends the row, so data cells after it produce no
					// records, but records already added for this row remain.
					dimMap.put(pair.p2.get(0).p1, value.toString().split("\\|")[0]);
					continue;
				}
				// A null data cell is skipped on its own; later cells in the same row still
				// produce records.
				if (Objects.nonNull(value)) {
					// Copied for each cell so the column members of one data cell don't carry into
					// the record of the next.
					LinkedHashMap<String, Object> resultMap = new LinkedHashMap<>(dimMap);
					for (Pair<String, String> dimPair : pair.p2) {
						resultMap.put(dimPair.p1, dimPair.p2);
					}
					// The amount always goes under the fixed key FMONEY, next to the dimension
					// keys.
					resultMap.put("FMONEY", value);
					result.add(resultMap);
				}
			}
		}
	}

	/**
	 * The presence of "extendNumber" selects the mode. Without it, only non-extend areas are
	 * flattened through dimResultHandler; with it, only extend areas are flattened through
	 * exResultHandler, and that handler further filters by extension model. All records from all
	 * rows go into one list.
	 */
	private static Object resultHandler(List<ReportQueryRowResult> results, Map<String, Object> params, Long modelId) {
		String extendNumber = "";
		boolean isDim = true;
		if (Objects.nonNull(params.get("extendNumber"))) {
			extendNumber = params.get("extendNumber").toString();
			isDim = false;
		}
		List<LinkedHashMap<String, Object>> result = Lists.newArrayListWithExpectedSize(16);
		for (ReportQueryRowResult row : results) {
			// View dimensions are added after page dimensions, so a view value replaces a page
			// value under the same key.
			LinkedHashMap<String, Object> baseMap = Maps.newLinkedHashMapWithExpectedSize(16);
			baseMap.putAll(row.getPageDims());
			baseMap.putAll(row.getViewDims());
			for (ReportQueryRowResult.PositionRowDataInfo areaInfo : row.getAreaInfos()) {
				if (isDim && !Objects.equals(ReportAreaEnum.EXTEND.getNumber(), areaInfo.getAreaType())) {
					dimResultHandler(areaInfo, baseMap, result);
				}
				if (!isDim && Objects.equals(ReportAreaEnum.EXTEND.getNumber(), areaInfo.getAreaType())) {
					exResultHandler(areaInfo, baseMap, modelId, extendNumber, result);
				}
			}
		}
		return result;
	}

	/**
	 * Maps each column index to whether its first header value is a model dimension number,
	 * together with that header. The loop stops at the first empty header list, so later columns
	 * stay unmapped and exResultHandler drops any row that reaches them.
	 */
	private static void columnsHandler(Set<String> dimNumbers, List<List<Object>> dataColFields, Map<Integer, Pair<Boolean, String>> map) {
		for (int i = 0; i < dataColFields.size(); i++) {
			List<Object> headerValues = dataColFields.get(i);
			if (CollectionUtils.isEmpty(headerValues))
				break;
			String header = headerValues.get(0).toString();
			map.put(i, new Pair<>(dimNumbers.contains(header), header));
		}
	}

	/**
	 * The first rowDims.size() columns become row-dimension columns. Every later column pairs its
	 * header values, by position, with colDims; headers [P1, C1] under colDims [Period, Currency]
	 * give (Period,P1) and (Currency,C1). Each header list must be no longer than colDims, because
	 * index j is read from both lists.
	 */
	private static void columnsHandler(List<String> rowDims, List<String> colDims,
	                                   List<List<Object>> dataColFields, Map<Integer, Pair<Boolean, List<Pair<String, String>>>> map) {
		for (int i = 0; i < dataColFields.size(); i++) {
			if (i < rowDims.size()) {
				map.put(i, new Pair<Boolean, List<Pair<String, String>>>(true, Lists.newArrayList(new Pair<String, String>(rowDims.get(i), ""))));
				continue;
			}
			List<Object> headerValues = dataColFields.get(i);
			List<Pair<String, String>> dimPairs = Lists.newArrayListWithExpectedSize(colDims.size());
			for (int j = 0; j < headerValues.size(); j++) {
				dimPairs.add(new Pair<>(colDims.get(j), headerValues.get(j).toString()));
			}
			map.put(i, new Pair<Boolean, List<Pair<String, String>>>(false, dimPairs));
		}
	}

	private static ReportRowDataQueryParam buildParam(Map<String, Object> params, TemplateModel template) {
		// Only the model's display number is read, and it goes into the query parameters.
		DynamicObject modelDy = QueryServiceHelper.queryOne("bcm_model", "shownumber",
				new QFilter[]{new QFilter("id", "=", template.getModelId())});
		String modelNum = modelDy.getString("shownumber");
		ReportRowDataQueryParam param = new ReportRowDataQueryParam();
		param.setModelNum(modelNum);

		// "dimMap" is parsed from its string form, so the input may hold it either as a nested
		// JSON object or as JSON text.
		Map<String, String> dimMap = (Map<String, String>) SerializationUtils.fromJsonString(params.get("dimMap").toString(), Map.class);
		param.setSceneNum(dimMap.get(DimTypesEnum.SCENARIO.getNumber()));
		param.setYear(dimMap.get(DimTypesEnum.YEAR.getNumber()));
		param.setPeriod(dimMap.get(DimTypesEnum.PERIOD.getNumber()));
		param.setCurrency(dimMap.get(DimTypesEnum.CURRENCY.getNumber()));
		// Once the four fixed dimensions are removed, only the remaining dimensions stay as member
		// selections for dim2Mems.
		dimMap.remove(DimTypesEnum.SCENARIO.getNumber());
		dimMap.remove(DimTypesEnum.YEAR.getNumber());
		dimMap.remove(DimTypesEnum.PERIOD.getNumber());
		dimMap.remove(DimTypesEnum.CURRENCY.getNumber());

		// Here the entity list comes from a top-level key named by the entity type number and
		// parsed as a JSON list. buildExportParam instead takes a single entity from the dim map.
		List<String> orgs = (List<String>) SerializationUtils.fromJsonString(
				params.get(DimTypesEnum.ENTITY.getNumber()).toString(), List.class);
		param.setOrgs(orgs);
		param.setTmps(Lists.newArrayList(template.getNumber()));
		param.setDim2Mems(dimMap);
		return param;
	}


	/**
	 * 获取模型下当前用户有权限的模板
	 */
	private Map<String, Object> getTemplate(String input) {
		try {
			// Lists the id and name of the model's templates that are enabled, of a common type
			// and saved by dimension.
			Map<String, Object> params = JSON.parseObject(input, Map.class);
			// 模型
			Long modelId = LongUtil.toLong(params.get("modelId"));
			QFilter filter = new QFilter("model", "=", modelId);
			filter.and(new QFilter("status", "=", "1"));
			filter.and(new QFilter("templatetype", "in", TemplateTypeEnum.getCommonTemplateType()));
			filter.and("issavebydim", "=", "1");
			// 过滤模板权限
			if (!PermissionServiceImpl.getInstance(modelId).isAdmin()) {
				// Runs only for users who are not admins. Template ids classified as no-permission
				// for the current user are excluded from the query, while admins see every
				// matching template.
				ArrayListMultimap<String, Long> permissionMap = PermClassEntityHelper.getPermissionMap("bcm_templateentity", params.get("modelId").toString(), RequestContext.get().getUserId());
				List<Long> noPermIds = permissionMap.get(DataTypeEnum.NO.getIndex());
				if (!CollectionUtils.isEmpty(noPermIds)) {
					filter.and(new QFilter("id", "not in", noPermIds));
				}
			}
			DynamicObjectCollection templates = QueryServiceHelper.query("bcm_templateentity",
					"id,name", filter.toArray());
			// The returned map goes from template id to name, and the query's row order is not
			// kept.
			Map<Long, String> result = templates.stream().collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("name")));

			Map<String, Object> returnMap = Maps.newHashMapWithExpectedSize(16);
			returnMap.put("result", result);
			return this.success(returnMap);
		} catch (Exception ex) {
			logger.error("FIDMMsService getTemplate erorr", ex);
			throw ex;
		}
	}

	private Map<String, Object> getAreaByTemplateId(String input) {
		try {
			// Describes a template's areas: whether it has extension and dimension areas, the
			// extension fields of each extension model, the row and column dimensions, the hidden
			// viewpoint members and the page members.
			Map<String, Object> params = JSON.parseObject(input, Map.class);
			// 模板
			Long templateId = LongUtil.toLong(params.get("templateId"));
			TemplateModel template = TemplateUtil.getTemplateModel(templateId);
			// The template's stored layout is parsed into a spread model, and the set of area
			// positions is read from it.
			SpreadManager sm = JsonSerializerUtil.toSpreadManager(template.getRptData());
			Set<PositionInfo> positionInfoSet = sm.getAreaManager().getPostionInfoSet();

			boolean hasExtend = false, hasDim = false;
			Map<String, Set<String>> extendsMap = Maps.newHashMapWithExpectedSize(16);
			Map<String, Set<Object>> dimensionMap = Maps.newHashMapWithExpectedSize(16);
			String extendNumber = "";
			for (PositionInfo positionInfo : positionInfoSet) {
				ExtendInfo extendInfo = positionInfo.getExtendInfo();
				// An area with extension info counts as an extension area and is skipped by the
				// dimension branch below.
				if (Objects.nonNull(extendInfo)) {
					hasExtend = true;
					extendNumber = extendInfo.getExtModelNumber();
					// Keeps the extension columns that are not float dimension numbers, so the
					// result lists only the plain fields.
					Set<String> extendsField = extendInfo.getCols().stream().filter(t -> !positionInfo.getExtendInfo().getFloatDimNums().contains(t)).collect(Collectors.toSet());
					// Fields from several areas of the same extension model are merged into one
					// set.
					if (extendsMap.containsKey(extendNumber)) {
						extendsMap.get(extendNumber).addAll(extendsField);
					} else {
						extendsMap.put(extendNumber, extendsField);
					}
					continue;
				}
				hasDim = true;
				// A non-extension area is looked up in the template model by its range string, to
				// get its row and column dimension entries.
				AreaRangeEntry areaRangeEntry = template.findAreaByArea(positionInfo.getAreaRange());

				List<ColDimensionEntry> colEntry = areaRangeEntry.getColDimEntries();
				List<RowDimensionEntry> rowEntry = areaRangeEntry.getRowDimEntries();
				if (!colEntry.isEmpty()) {
					// Each dimension is converted to a JSON object and added to a set. Equal
					// objects from several areas collapse into one entry under "col" or "row".
					dimensionMap.computeIfAbsent("col", k -> Sets.newHashSet()).addAll(colEntry.stream().map(entry -> JSON.toJSON(entry.getDimension())).collect(Collectors.toSet()));
				}
				if (!rowEntry.isEmpty()) {
					dimensionMap.computeIfAbsent("row", k -> Sets.newHashSet()).addAll(rowEntry.stream().map(entry -> JSON.toJSON(entry.getDimension())).collect(Collectors.toSet()));
				}
			}

			List<Map<String, Object>> hideDim = getHidDim(template);
			Map<String, List<Map<String, Object>>> pageDim = getPageDim(template);

			Map<String, Object> result = Maps.newHashMapWithExpectedSize(16);
			result.put("hasExtend", hasExtend);
			result.put("hasDim", hasDim);
			result.put("extendsMap", extendsMap);
			result.put("dimensionMap", dimensionMap);
			result.put("hideDim", hideDim);
			result.put("pageDim", pageDim);


			Map<String, Object> returnMap = Maps.newHashMapWithExpectedSize(16);
			returnMap.put("result", result);
			return this.success(returnMap);
		} catch (Exception ex) {
			logger.error("FIDMMsService getTemplate erorr", ex);
			throw ex;
		}
	}

	/**
	 * Builds one map per viewpoint entry holding its member and its dimension's identifiers.
	 * Entries without a member are skipped, and a null entry list yields an empty list.
	 */
	private static List<Map<String, Object>> getHidDim(TemplateModel template) {
		List<Map<String, Object>> hideDim = Lists.newArrayListWithExpectedSize(16);
		if (Objects.nonNull(template.getViewPointDimensionEntries())) {
			for (ViewPointDimensionEntry view : template.getViewPointDimensionEntries()) {
				Member member = view.getMember();
				if (Objects.isNull(member)) {
					continue;
				}
				Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
				map.put("id", member.getId());
				map.put("name", member.getName());
				map.put("number", member.getNumber());
				Dimension dimension = member.getDimension();
				map.put("dimension", dimension.getMemberEntityNumber());
				map.put("dimNumber", dimension.getNumber());
				map.put("shortNumber", dimension.getShortNumber());
				map.put("dimId", dimension.getId());
				hideDim.add(map);
			}
		}
		return hideDim;
	}

	private static Map<String, List<Map<String, Object>>> getPageDim(TemplateModel template) {
		// Every page dimension gets a key, even with no members, in which case its list is empty.
		// A later entry with the same dimension number replaces the earlier list.
		Map<String, List<Map<String, Object>>> pageDim = Maps.newHashMapWithExpectedSize(16);
		if (Objects.nonNull(template.getPageDimensionEntries())) {
			for (PageDimensionEntry pageEntry : template.getPageDimensionEntries()) {
				List<Map<String, Object>> memberlist = Lists.newArrayListWithExpectedSize(16);
				Dimension dimension = pageEntry.getDimension();
				pageDim.put(dimension.getNumber(), memberlist);
				List<Member> members = pageEntry.getMembers();
				if (CollectionUtils.isEmpty(members)) {
					continue;
				}
				for (Member member : members) {
					Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
					map.put("id", member.getId());
					map.put("name", member.getName());
					map.put("number", member.getNumber());
					// A page member carries its scope under "range"; viewpoint members in
					// getHidDim carry no such field.
					map.put("range", member.getScope());
					map.put("dimension", dimension.getMemberEntityNumber());
					map.put("dimNumber", dimension.getNumber());
					map.put("shortNumber", dimension.getShortNumber());
					map.put("dimId", dimension.getId());
					memberlist.add(map);
				}
			}
		}
		return pageDim;
	}

	/**
	 * 过滤用户有权限的成员
	 */
	private Map<String, Object> filterHasPermMember(String input) {
		try {
			Map<String, Object> params = JSON.parseObject(input, Map.class);
			// Returns the subset of the given member numbers on which the current user has read or
			// write permission in that model and dimension.
			String modelNum = params.get("modelNum").toString();
			String dimNum = params.get("dimNum").toString();
			Long modelId = MemberReader.findModelIdByNum(modelNum);
			PermissionService instance = PermissionServiceImpl.getInstance(modelId);
			JSONArray members = (JSONArray) params.get("members");
			// The set drops duplicate input numbers, and a number appears at most once in the
			// result.
			Set<String> returnSets = Sets.newHashSetWithExpectedSize(members.size());
			for (Object memberNumber : members) {
				IDNumberTreeNode member = MemberReader.findMemberByNumber(modelNum, dimNum, memberNumber.toString());
				// The first number that cannot be found aborts the whole request with a failure;
				// numbers already checked are not returned.
				if (Objects.equals(IDNumberTreeNode.NotFoundTreeNode, member)) {
					return this.fail(String.format(ResManager.loadKDString("找不到%s维度成员。", "FIDMMsServiceImpl_3", BCM_MSERVICE, new Object[]{}), memberNumber));
				}
				// Either read or write permission is enough to keep the number.
				if (instance.hasWriteOrReadPerm(member.getDimId(), member.getId())) {
					returnSets.add(memberNumber.toString());
				}
			}
			Map<String, Object> returnMap = Maps.newHashMapWithExpectedSize(16);
			returnMap.put("result", returnSets);
			return this.success(returnMap);
		} catch (Exception ex) {
			logger.error("FIDMMsService filterHasPermMember erorr", ex);
			throw ex;
		}
	}


	/**
	 * 获取维度的成员权限
	 */
	private Map<String, Object> getMemberPerm(String input) {
		try {
			Map<String, Object> params = JSON.parseObject(input, Map.class);
			// Returns the dimension's default permission value, plus one key per permission
			// package holding its member set.
			Long modelId = LongUtil.toLong(params.get("modelId"));
			Long dimId = LongUtil.toLong(params.get("dimId"));
			PermissionService instance = PermissionServiceImpl.getInstance(modelId);
			PermPackageList dimPermSet = instance.getDimPermSet(dimId);
			Map<String, Object> returnMap = Maps.newHashMapWithExpectedSize(16);
			returnMap.put("defaultPerm", dimPermSet.getDefaultPerm().getValue());
			for (PermPackage permPackage : dimPermSet.getList()) {
				// The key is the permission value as a string; a later package with the same value
				// overwrites the earlier one.
				returnMap.put(String.valueOf(permPackage.getPerm().getValue()), permPackage.getPermSet());
			}
			return this.success(returnMap);
		} catch (Exception ex) {
			logger.error("FIDMMsService getMemberPerm erorr", ex);
			throw ex;
		}
	}

	/**
	 * 根据成员及范围获取成员编码集合。
	 *
	 * @param input modelNum 模型编码, dimNum 维度编码, number 维度成员编码, range 成员范围（参考RangeEnum）
	 */
	private Map<String, Object> batchGetMembers(String input) {
		try {
			Set<String> result = Sets.newHashSetWithExpectedSize(16);
			Map<String, Object> params = JSON.parseObject(input, Map.class);
			// Expands one member by a range into the set of member numbers the range covers, for
			// example the member itself or its descendants, as RangeEnum defines.
			IDNumberTreeNode member = MemberReader.findMemberByNumber(params.get("modelNum").toString(), params.get("dimNum").toString(), params.get("number").toString());
			if (Objects.equals(IDNumberTreeNode.NotFoundTreeNode, member)) {
				return this.fail(String.format(ResManager.loadKDString("找不到%s维度成员。", "FIDMMsServiceImpl_3", BCM_MSERVICE, new Object[]{}), params.get("number")));
			}
			// The dimension record supplies "membermodel", the entity name that the range matcher
			// needs.
			DynamicObject dimension = MemberReader.getDimensionDynById(member.getDimId());
			if (Objects.isNull(dimension)) {
				return this.fail(String.format(ResManager.loadKDString("找不到%s维度。", "FIDMMsServiceImpl_4", BCM_MSERVICE, new Object[]{}), params.get("dimNum")));
			}
			String entityName = dimension.getString("membermodel");
			Long modelId = MemberReader.findModelIdByNum(params.get("modelNum").toString());
			// The range is resolved from the text by number or name. Each match adds its number to
			// a set, so overlapping results collapse.
			new MembRangeItem(entityName, member.getId(), member.getNumber(), RangeEnum.getRangeByNumberOrName(params.get("range").toString()), false, modelId).matchItems(c -> {
				result.add(c.number);
			});

			Map<String, Object> returnMap = Maps.newHashMapWithExpectedSize(16);
			returnMap.put("result", result);
			return this.success(returnMap);
		} catch (Exception ex) {
			logger.error("FIDMMsService batchGetMembers erorr", ex);
			throw ex;
		}
	}


	/**
	 * 根据成员ID及范围批量获取成员
	 */
	private Map<String, Object> batchGetMembersByIds(String input) {
		try {
			// Expands several members, each by its own numeric range, into one flat list of
			// matches.
			List<Map<String, Object>> result = Lists.newArrayListWithCapacity(100);
			JSONObject params = JSON.parseObject(input);
			Long modelId = params.getLong("modelId");
			String entityName = params.getString("entityName");
			for (Object memberObject : params.getJSONArray("members")) {
				JSONObject memberInput = (JSONObject) memberObject;
				Long memberId = memberInput.getLong("id");
				// getInteger is unboxed to int here; a missing "range" throws a
				// NullPointerException, which execute reports as a generic failure.
				int memberRange = memberInput.getInteger("range");
				IDNumberTreeNode member = MemberReader.findMemberById(modelId, entityName, memberId);
				// One unknown id aborts the request with a failure and discards the matches
				// collected for earlier members.
				if (Objects.equals(IDNumberTreeNode.NotFoundTreeNode, member)) {
					return this.fail(String.format(ResManager.loadKDString("找不到%s维度成员。", "FIDMMsServiceImpl_3", BCM_MSERVICE, new Object[]{}), memberId));
				}
				new MembRangeItem(entityName, member.getId(), member.getNumber(),
						RangeEnum.getRangeByVal(memberRange), false, modelId).matchItems(c -> {
					Map<String, Object> memberItem = new LinkedHashMap<>(3);
					// Ids are sent as strings, so large long values survive JSON consumers that
					// lose precision on big numbers.
					memberItem.put("id", c.getId().toString());
					memberItem.put("name", c.getName());
					memberItem.put("number", c.getNumber());
					// Each match is tagged with the input id and range so the caller can group
					// results by request member. The "inputMemeberRange" key must be read with
					// that exact spelling.
					memberItem.put("inputMemberId", memberId.toString());
					memberItem.put("inputMemeberRange", memberRange);
					result.add(memberItem);
				});
			}
			Map<String, Object> returnMap = Maps.newHashMapWithExpectedSize(16);
			returnMap.put("result", result);
			return this.success(returnMap);
		} catch (Exception ex) {
			logger.error("FIDMMsService batchGetMembers erorr", ex);
			throw ex;
		}
	}

	/**
	 * 根据ID获取维度成员详情: 成员Id、成员编码、成员名称、复制自ID、维度ID、是否叶子节点
	 */
	private Map<String, Object> findMemberById(String input) {
		try {
			Map<String, Object> params = JSON.parseObject(input, Map.class);
			// Looks up by model id, member entity number and member id, and returns six fields
			// describing the member.
			IDNumberTreeNode member = MemberReader.findMemberById(LongUtil.toLong(params.get("modelId")), params.get("entityNumber").toString(), LongUtil.toLong(params.get("memberId")));
			// The not-found result is a shared sentinel node rather than null, so it is compared
			// with equals.
			if (Objects.equals(IDNumberTreeNode.NotFoundTreeNode, member)) {
				return this.fail(String.format(ResManager.loadKDString("找不到%s维度成员。", "FIDMMsServiceImpl_3", BCM_MSERVICE, new Object[]{}), params.get("memberId")));
			}
			Map<String, Object> returnMap = Maps.newHashMapWithExpectedSize(16);
			returnMap.put("memberId", member.getId());
			returnMap.put("number", member.getNumber());
			returnMap.put("name", member.getName());
			returnMap.put("copyFromId", member.getCopyfromId());
			returnMap.put("dimId", member.getDimId());
			returnMap.put("isLeaf", member.isLeaf());
			return this.success(returnMap);
		} catch (Exception ex) {
			logger.error("FIDMMsService findMemberById erorr", ex);
			throw ex;
		}
	}

	/**
	 * 根据编码获取维度成员详情：成员Id、成员编码、成员名称、复制自ID、维度ID、是否叶子节点
	 */
	private Map<String, Object> findMemberByNumber(String input) {
		try {
			Map<String, Object> params = JSON.parseObject(input, Map.class);
			// Same six-field answer as findMemberById, but looked up by model number, dimension
			// number and member number.
			IDNumberTreeNode member = MemberReader.findMemberByNumber(params.get("modelNum").toString(), params.get("dimNum").toString(), params.get("number").toString());
			if (Objects.equals(IDNumberTreeNode.NotFoundTreeNode, member)) {
				return this.fail(String.format(ResManager.loadKDString("找不到%s维度成员。", "FIDMMsServiceImpl_3", BCM_MSERVICE, new Object[]{}), params.get("number")));
			}
			Map<String, Object> returnMap = Maps.newHashMapWithExpectedSize(16);
			returnMap.put("memberId", member.getId());
			returnMap.put("number", member.getNumber());
			returnMap.put("name", member.getName());
			returnMap.put("copyFromId", member.getCopyfromId());
			returnMap.put("dimId", member.getDimId());
			returnMap.put("isLeaf", member.isLeaf());
			return this.success(returnMap);
		} catch (Exception ex) {
			logger.error("FIDMMsService findMemberByNumber erorr", ex);
			throw ex;
		}
	}

	/**
	 * 合并OLAP查询代理微服务，根据输入参数构造SQLBuilder查询数据
	 */
	private Map<String, Object> olapQueryData(String input) {
		try {
			// The JSON input describes an OLAP query: the cube catalog, an optional row limit,
			// measures, select fields, filters and two exclusion flags.
			JSONObject inputObject = JSON.parseObject(input);
			String cubecatalog = inputObject.getString("cubecatalog");

			SQLBuilder querySQL = new SQLBuilder(cubecatalog);
			// A row limit is set only when "top" is present and positive; zero or a negative value
			// leaves the query unlimited.
			if (inputObject.get("top") != null && inputObject.getInteger("top") > 0) {
				querySQL.setTop(inputObject.getInteger("top"));
			}
			if (inputObject.get("measures") != null) {
				for (Object obj : inputObject.getJSONArray("measures")) {
					querySQL.addMeasures(obj.toString());
				}
			}
			if (inputObject.get("selectField") != null) {
				for (Object obj : inputObject.getJSONArray("selectField")) {
					querySQL.addSelectField(obj.toString());
				}
			}
			if (inputObject.get("filters") != null) {
				for (Object obj : inputObject.getJSONArray("filters")) {
					// Each filter is an object {p1, p2}, where p1 is the field and p2 is a value
					// list. A missing p2 gives an empty value array, not a skipped filter.
					JSONObject filter = (JSONObject) obj;
					String p1 = filter.getString("p1");
					List<String> p2 = new ArrayList<>(2);
					if (filter.get("p2") != null) {
						for (Object p2Obj : filter.getJSONArray("p2")) {
							p2.add(p2Obj.toString());
						}
					}
					querySQL.addFilter(p1, p2.toArray(new String[0]));
				}
			}

			if (inputObject.get("excludeNullData") != null) {
				querySQL.setExcludeNullData(inputObject.getBoolean("excludeNullData"));
			}
			if (inputObject.get("excludeDynaData") != null) {
				querySQL.setExcludeDynaData(inputObject.getBoolean("excludeDynaData"));
			}

			MDResultSet rs = OlapServiceHelper.queryData(querySQL);
			// Measures are read back from the builder, so the split between key columns and
			// measure columns matches the query that actually ran.
			List<Map<String, Object>> items = getMDResults(rs, Arrays.asList(querySQL.getMeasures()));

			Map<String, Object> result = new HashMap<>(2);
			result.put("rows", items);
			return this.success(result);
		} catch (Exception ex) {
			logger.error("FIDMMsService olapQueryData erorr", ex);
			throw ex;
		}
	}

	/**
	 * 转换数据
	 */
	private List<Map<String, Object>> getMDResults(MDResultSet rs, List<String> measures) {
		// Turns each row into a record with a "key" built from the non-measure columns and one
		// entry per measure. Example: metadata [Entity, Account, Amount], measures [Amount] and
		// row (E1, A1, 10) give {key:"E1|A1", Amount:10}.
		List<Map<String, Object>> items = new ArrayList<>(100);
		// No rows, or a null row array, returns an empty list.
		if (rs.getRows() == null || rs.getRows().length == 0) {
			return items;
		}
		Set<String> measureSet = new HashSet<>(measures);
		MDResultSetMetaData metaData = rs.getMetaData();
		List<String> keys = new ArrayList<>(metaData.getMetaDatas().size());
		for (Row row : rs.getRows()) {
			// One key list is reused and cleared for every row. String.join builds a new string,
			// so records already added keep their keys.
			keys.clear();
			metaData.getMetaDatas().forEach(m -> {
				if (!measureSet.contains(m.getMdName())) {
					keys.add(row.getString(m.getMdName()));
				}
			});
			Map<String, Object> item = new HashMap<>(2);
			item.put("key", String.join("|", keys));
			for (String measure : measures) {
				// The original value is used rather than the string form, so measures keep their
				// numeric type.
				item.put(measure, row.getOriginalValue(measure));
			}
			items.add(item);
		}
		return items;
	}

	/**
	 * 合并扩展表查询代理微服务，根据输入参数构造EdQueryComInfo查询扩展数据
	 */
	private Map<String, Object> extendsQueryData(String input) {
		try {
			JSONObject inputObject = JSON.parseObject(input);
			// Builds an extension-table query from the input's show number, group and data model,
			// and returns each result row as a map from column name to string.
			EdQueryComInfo edQueryComInfo = new EdQueryComInfo(
					inputObject.getString("showNumber"),
					inputObject.getString("extGroup"),
					inputObject.getString("datamodel"));
			edQueryComInfo.setNeedSum(inputObject.getBoolean("needSum"));
			edQueryComInfo.setMultiOrg(inputObject.getBoolean("multiOrg"));
			// The query is always marked external, whatever the input says.
			edQueryComInfo.setExternal(true);
			edQueryComInfo.setMulOrgNumMap(inputObject.getObject("mulOrgNumMap", Map.class));
			if (inputObject.get("extselects") != null) {
				List<String> extselects = new ArrayList<>(2);
				for (Object obj : inputObject.getJSONArray("extselects")) {
					extselects.add(obj.toString());
				}
				edQueryComInfo.setExtselects(extselects.toArray(new String[0]));
			}
			if (inputObject.get("dimselects") != null) {
				List<String> dimselects = new ArrayList<>(2);
				for (Object obj : inputObject.getJSONArray("dimselects")) {
					dimselects.add(obj.toString());
				}
				edQueryComInfo.setDimselects(dimselects.toArray(new String[0]));
			}
			if (inputObject.get("dimFilter") != null) {
				// Each "dimFilter" entry maps a dimension to a JSON array of values; a null value
				// adds the filter with an empty array.
				for (Map.Entry<String, Object> item : inputObject.getJSONObject("dimFilter").entrySet()) {
					List<String> dfList = new ArrayList<>(2);
					if (item.getValue() != null) {
						for (Object valObj : (JSONArray) item.getValue()) {
							dfList.add(valObj.toString());
						}
					}
					edQueryComInfo.addDimFilter(item.getKey(), dfList.toArray(new String[0]));
				}
			}

			if (StringUtils.isNotEmpty(inputObject.getString("customFilter"))) {
				// "customFilter" must hold a serialized QFilter string; an empty or missing value
				// adds no custom filter.
				edQueryComInfo.setCustomFilter(QFilter.fromSerializedString(inputObject.getString("customFilter")));
			}

			EDResultSet edResultSet = ExtDataServiceHelper.queryData(edQueryComInfo);
			List<Map<String, Object>> rows = Lists.newArrayListWithCapacity(edResultSet.getRows().length);

			edResultSet.iteratorRows(row -> {
				// A LinkedHashMap keeps column order the same as the result metadata. Every value
				// is read as a string.
				HashMap<String, Object> map = Maps.newLinkedHashMapWithExpectedSize(row.getMetaData().getColMetaDatas().size());
				List<EDColumn> colMetaDatas = row.getMetaData().getColMetaDatas();
				for (EDColumn column : colMetaDatas) {
					String mdName = column.getMdName();
					map.put(mdName, row.getString(mdName));
				}
				rows.add(map);
			});
			Map<String, Object> result = new HashMap<>(2);
			result.put("rows", rows);
			return this.success(result);
		} catch (Exception ex) {
			logger.error("FIDMMsService extendsQueryData erorr", ex);
			throw ex;
		}
	}

	/**
	 * 表内维度查询microservice
	 * 返回选中区域内的维度以及维度成员组合
	 */
	private Map<String, Object> reportDimResultQueryData(String input) {
		try {
			Map<String, Object> params = JSON.parseObject(input, Map.class);
			// Loads the component's selected area, layout and page dimensions from cache, then
			// collects the dimension members of every cell in the selection.
			DynamicObject component = BusinessDataServiceHelper.loadSingleFromCache("bcm_component_info",
					"selectedarea,rptdata,pagedim",
					new QFilter[]{new QFilter("id", "=", LongUtil.toLong(params.get("componentId")))});
			SpreadManager spread = JsonSerializerUtil.toSpreadManager(component.getString("rptdata"));

			String area = component.getString("selectedarea");
			// The selected area is written as "start:end", for example "B2:D4", and both corners
			// are turned into points.
			String[] split = area.split(":");
			Point startPoint = ExcelUtils.pos2Point(split[0]);
			Point endPoint = ExcelUtils.pos2Point(split[1]);
			LinkedHashSet<String> dimKeys = Sets.newLinkedHashSetWithExpectedSize(16);
			List<String> dimValues = Lists.newArrayListWithCapacity(16);
			// Only the first sheet is scanned. Rows run from start.y to end.y and columns from
			// start.x to end.x.
			spread.getBook().getSheet(0).iteratorRangeCells(startPoint.y, endPoint.y, startPoint.x, endPoint.x, c -> {
				Object userObject = c.getUserObject("KEY_DIM_FLAG");
				// Only cells whose dimension flag holds a list contribute; other cells are
				// skipped.
				if (userObject instanceof List) {
					@SuppressWarnings("unchecked")
					List<DimMember> dimMemberList = (List<DimMember>) userObject;
					StringBuilder sb = new StringBuilder();
					for (DimMember dimMember : dimMemberList) {
						dimKeys.add(dimMember.getDimension().getNumber());
						// Each cell adds one string of member numbers, each followed by "#", such
						// as "A100#P1#". dimKeys keeps dimension numbers in first-seen order.
						sb.append(dimMember.getNumber()).append("#");
					}
					dimValues.add(sb.toString());
				}
			});
			Map<String, Object> result = new HashMap<>(2);
			result.put("dimValues", dimValues);
			result.put("dimKeys", dimKeys);
			// The page dimensions are returned as the stored string, without parsing.
			result.put("pageDim", component.getString("pagedim"));
			return this.success(result);
		} catch (Exception ex) {
			logger.error("FIDMMsService reportDimResultQueryData erorr", ex);
			throw ex;
		}
	}

	/**
	 * 报告切片校验microservice，判断选中区域是否与浮动区域交叉
	 */
	private Map<String, Object> reportsectionCheckArea(String input) {
		try {
			Map<String, Object> params = JSON.parseObject(input, Map.class);
			// Answers whether the component's selected area touches any float area, or any dynamic
			// range of that area's base points.
			DynamicObject component = BusinessDataServiceHelper.loadSingleFromCache("bcm_component_info",
					"selectedarea,rptdata",
					new QFilter[]{new QFilter("id", "=", LongUtil.toLong(params.get("componentId")))});
			SpreadManager spread = JsonSerializerUtil.toSpreadManager(component.getString("rptdata"));
			boolean isFloat = false;
			for (Iterator<PositionInfo> iterator = spread.getAreaManager().getPostionInfoSet().iterator(); iterator.hasNext(); ) {
				PositionInfo positionInfo = iterator.next();
				String areaRange = positionInfo.getAreaRange();
				// 非浮动区域
				if (!positionInfo.isFloatPosition()) {
					continue;
				}
				List<BasePointInfo> basePoints = positionInfo.getBasePoints();
				Set<String> dynaRanges = basePoints.stream().map(o -> o.getDynaRange()).collect(Collectors.toSet());
				// The first crossing area ends the search, and isFloat stays false when no float
				// area touches the selection.
				if (isAreaCross(component.getString("selectedarea"), areaRange, dynaRanges)) {
					isFloat = true;
					break;
				}
			}

			Map<String, Object> result = new HashMap<>(2);
			result.put("isFloat", isFloat);
			return this.success(result);
		} catch (Exception ex) {
			logger.error("FIDMMsService reportsectionCheckArea erorr", ex);
			throw ex;
		}
	}

	/**
	 * The area's own range is checked first, then each dynamic base-point range; the first
	 * crossing returns true.
	 */
	private boolean isAreaCross(String area, String areaRange, Set<String> dynaRanges) {
		if (isAreaCross(area, areaRange)) {
			return true;
		}
		// 动态锚点范围
		for (String dynaRange : dynaRanges) {
			if (isAreaCross(area, dynaRange)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The four corner cells of area1 are tested against area2 first. Example: for "B2:D4" the cells
	 * B2, B4, D2 and D4 are checked. Failing that, the two ranges still cross where their rows and
	 * columns overlap, as when area1 encloses area2.
	 */
	private boolean isAreaCross(String area1, String area2) {
		// area1 must be written as two cells joined by a colon. area2 may be a single cell,
		// because its last split element is used as its end.
		String[] split = area1.split(":");
		Point startPoint = ExcelUtils.pos2Point(split[0]);
		Point endPoint = ExcelUtils.pos2Point(split[1]);
		String topLeft = ExcelUtils.xy2Pos(startPoint.x, startPoint.y);
		String bottomLeft = ExcelUtils.xy2Pos(startPoint.x, endPoint.y);
		String topRight = ExcelUtils.xy2Pos(endPoint.x, startPoint.y);
		String bottomRight = ExcelUtils.xy2Pos(endPoint.x, endPoint.y);
		if (ExcelUtils.isWithInScope(area2, topLeft) || ExcelUtils.isWithInScope(area2, bottomLeft)
				|| ExcelUtils.isWithInScope(area2, topRight) || ExcelUtils.isWithInScope(area2, bottomRight)) {
			return true;
		}
		String[] split2 = area2.split(":");
		Point startPoint2 = ExcelUtils.pos2Point(split2[0]);
		Point endPoint2 = ExcelUtils.pos2Point(split2[split2.length - 1]);
		// Example: area1 B2:D4 against area2 A3:F3. No corner of B2:D4 lies in row 3, but the
		// columns overlap (B to D) and the rows overlap (3 to 3), so the result is true.
		return Math.max(startPoint.x, startPoint2.x) <= Math.min(endPoint.x, endPoint2.x)
				&& Math.max(startPoint.y, startPoint2.y) <= Math.min(endPoint.y, endPoint2.y);
	}


	/**
	 * 获取报告切片计算后的excel数据
	 */
	private Map<String, Object> getExcelDataByReportsection(String input) {
		// Calls the report-section export service through reflection and returns its map as the
		// data.
		Map<String, Object> excelMap = null;
		try {
			Map<String, Object> params = JSON.parseObject(input, Map.class);
			// The class is looked up by name and a new instance is made on every call; only a
			// public method taking one Map argument matches.
			Class<?> clazz = Class.forName("kd.fi.bcm.formplugin.disclosure.calculate.reportSection.ReportSectionExportService");
			Object exportService = clazz.newInstance();
			Method method = clazz.getMethod("getExcelDataByInvoke", Map.class);
			excelMap = (Map<String, Object>) method.invoke(exportService, params);
		} catch (KDBizException kdBizException) {
			throw kdBizException;
		} catch (Exception e) {
			// Method.invoke wraps any exception the service throws. Unwrapping the cause lets a
			// business message reach the caller instead of the generic text.
			if (e.getCause() instanceof KDBizException) {
				throw (KDBizException) e.getCause();
			}
			logger.error("FIDMMsService  invokeMethod--error: ", e);
			// Any other failure is logged and replaced by a generic business exception, which
			// execute turns into a failure envelope.
			throw new KDBizException(ResManager.loadKDString("调用报告切片计算失败，详情请查看日志。", "FIDMMsServiceImpl_6",
					BCM_MSERVICE, new Object[]{}));
		}
		return this.success(excelMap);
	}

	/**
	 * 获取报告切片计算后的excel模板信息
	 */
	private Map<String, Object> getTemplateExcelByReportsection(String input) {
		// Works like getExcelDataByReportsection, but calls the service's template method to get
		// the template information for the report section.
		Map<String, Object> excelMap = null;
		try {
			Map<String, Object> params = JSON.parseObject(input, Map.class);
			Class<?> clazz = Class.forName("kd.fi.bcm.formplugin.disclosure.calculate.reportSection.ReportSectionExportService");
			Object exportService = clazz.newInstance();
			Method method = clazz.getMethod("getTemplateExcelByInvoke", Map.class);
			excelMap = (Map<String, Object>) method.invoke(exportService, params);
		} catch (KDBizException kdbex) {
			throw kdbex;
		} catch (Exception e) {
			if (e.getCause() instanceof KDBizException) {
				// The unwrapping of a wrapped business exception follows the same rule as in the
				// export method above.
				throw (KDBizException) e.getCause();
			}
			logger.error("FIDMMsService  invokeMethod--error: ", e);
			throw new KDBizException(ResManager.loadKDString("调用报告切片计算失败，详情请查看日志。", "FIDMMsServiceImpl_6", BCM_MSERVICE, new Object[]{}));
		}
		return this.success(excelMap);
	}

	/**
	 * Returns the member found by model, dimension and member number, serialized as JSON text
	 * under "member".
	 */
	private Map<String, Object> memberReaderFindMemberByNumber(String input) {
		Map<String, Object> result = new HashMap<>(2);
		try {
			Map<String, Object> params = JSON.parseObject(input, Map.class);
			String modelNum = params.get("modelNum").toString();
			String dimNum = params.get("dimNum").toString();
			String number = params.get("number").toString();
			BCMMemberTreeNode bcmMemberTreeNode = BCMMemberHelper.findMemberByNumber(modelNum, dimNum, number);
			// An unknown member gives "member": null inside a success envelope, unlike
			// findMemberByNumber, which answers with a failure.
			result.put("member", bcmMemberTreeNode == null ? null : JSON.toJSONString(bcmMemberTreeNode));

		} catch (KDBizException kdBizException) {
			// Business exceptions pass through unchanged; any other error becomes a generic
			// business exception after logging.
			throw kdBizException;
		} catch (Exception e) {
			logger.error("FIDMMsService  invokeMethod--error: ", e);
			throw new KDBizException(ResManager.loadKDString("调用维度成员查询接口失败，详情请查看日志。", "FIDMMsServiceImpl_7", BCM_MSERVICE, new Object[]{}));
		}
		return this.success(result);
	}

	/**
	 * Runs the entity-currency lookup for a cube over the given entities, currencies and
	 * processes, and returns the converted list as JSON text.
	 */
	private Map<String, Object> handleECDC(String input) {
		List<CurrencyDto> dtoList = new ArrayList<>(1);
		try {
			JSONObject params = JSON.parseObject(input);
			String cubeNumber = params.getString("cubeNumber");
			// A missing array reaches getJSONListString as null, throws there, and is reported
			// through the generic business exception below.
			List<String> entitys = this.getJSONListString(params.getJSONArray("entitys"));
			List<String> currencys = this.getJSONListString(params.getJSONArray("currencys"));
			List<String> processs = this.getJSONListString(params.getJSONArray("processs"));
			// "bpall" is read as a boxed Boolean, so a missing flag is passed on as null.
			Boolean bpall = params.getBoolean("bpall");
			MultiKeyMap<String, Object> currencyresult = DmCurrencyUtil.handleECDC(cubeNumber, entitys, currencys, processs, bpall);
			dtoList = DmCurrencyUtil.convertTo(currencyresult);
		} catch (KDBizException kdBizException) {
			throw kdBizException;
		} catch (Exception e) {
			logger.error("FIDMMsService  invokeMethod--error: ", e);
			throw new KDBizException(ResManager.loadKDString("调用组织过程币别查询接口失败，详情请查看日志。", "FIDMMsServiceImpl_8", BCM_MSERVICE, new Object[]{}));
		}
		Map<String, Object> result = new HashMap<>(2);
		// The list is serialized to a JSON string, so the caller receives text under "result"
		// rather than nested objects.
		result.put("result", JSONObject.toJSONString(dtoList));
		return this.success(result);
	}

	/**
	 * Converts a JSON array to strings, skipping null elements; ["E1", null, 5] becomes ["E1",
	 * "5"].
	 */
	private List<String> getJSONListString(JSONArray array) {
		List<String> items = new ArrayList<>(2);
		for (Object obj : array) {
			if (obj == null) {
				continue;
			}
			items.add(obj.toString());

		}
		return items;
	}


	/**
	 * Success envelope: "success" is true and the handler's payload is under "data", which may
	 * itself be a map holding "data" or "result".
	 */
	private Map<String, Object> success(Object data) {
		Map<String, Object> result = new HashMap<>(2);
		result.put("success", true);
		result.put("data", data);
		return result;
	}

	/**
	 * Failure envelope: "success" is false and the text is under "message"; there is no "data"
	 * key.
	 */
	private Map<String, Object> fail(String failMsg) {
		Map<String, Object> result = new HashMap<>(2);
		result.put("success", false);
		result.put("message", failMsg);
		return result;
	}

}
