/*
 * Runs consolidation workflow steps for one model, scenario, year and period: report status
 * changes, data collection, calculation, conversion, flow commit or back, and the reconciliation
 * check. Each operation reads a parameter map of member numbers and validates it with
 * getMissingParamMessages. It then turns each entity number into a member id, widens it with
 * queryMemberIdsByRange at the fixed range from getOrgRangeAndOrgNumStr, and narrows the ids to
 * the merge structure with filterEfftiveOrg. The report, collection, calculation, conversion and
 * check operations stop when isOrgProcessSubmitted reports a submitted flow, archiving or a stage
 * lock. Only then is work handed to ReportRecordUtil, DataCollectUtil, MergeControlHelper or
 * MergeControlService, and results come back as lists of user messages, null on some successes.
 */
package kd.fi.bcm.service;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Table;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermDimObjResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.bcm.business.allinone.model.McStatus;
import kd.fi.bcm.business.chkcheck.serviceHelper.ChkCheckServiceHelper;
import kd.fi.bcm.business.convert.util.ConvertServiceHelper;
import kd.fi.bcm.business.dimension.datalock.LockScopeServiceHelper;
import kd.fi.bcm.business.dimension.datalock.StageServiceHelper;
import kd.fi.bcm.business.dimension.helper.OrgCurrencyServiceHelper;
import kd.fi.bcm.business.dimension.helper.QueryDimensionServiceHelper;
import kd.fi.bcm.business.dimension.util.EntityVersioningUtil;
import kd.fi.bcm.business.formula.calculate.ctx.CalContext;
import kd.fi.bcm.business.formula.calculate.ctx.ICalContext;
import kd.fi.bcm.business.mergecontrol.MergeControlHelper;
import kd.fi.bcm.business.mergecontrol.MergeControlService;
import kd.fi.bcm.business.mergecontrol.MergeStatusHelper;
import kd.fi.bcm.business.model.FilterOrgStructParam;
import kd.fi.bcm.business.model.FixedItem;
import kd.fi.bcm.business.model.SimpleItem;
import kd.fi.bcm.business.model.excel.ApiResponseModel;
import kd.fi.bcm.business.period.PeriodSettingHelper;
import kd.fi.bcm.business.permission.perm.PermissionServiceImpl;
import kd.fi.bcm.business.serviceHelper.MemberPermHelper;
import kd.fi.bcm.business.serviceHelper.QueryMemberDetailsHelper;
import kd.fi.bcm.business.serviceHelper.ReportServiceHelper;
import kd.fi.bcm.common.Pair;
import kd.fi.bcm.common.Tuple;
import kd.fi.bcm.common.cache.BcmThreadCache;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.CurrencyEnum;
import kd.fi.bcm.common.enums.DetailTypeEnum;
import kd.fi.bcm.common.enums.DimTypesEnum;
import kd.fi.bcm.common.enums.ReportStatusEnum;
import kd.fi.bcm.common.enums.StageOpTypeEnum;
import kd.fi.bcm.common.enums.chkcheck.CHKReportType;
import kd.fi.bcm.common.enums.chkcheck.CheckResultenum;
import kd.fi.bcm.common.enums.dimension.SysDimensionEnum;
import kd.fi.bcm.common.log.BcmLogFactory;
import kd.fi.bcm.common.log.WatchLogger;
import kd.fi.bcm.common.model.ResultBox;
import kd.fi.bcm.common.util.GlobalIdUtil;
import kd.fi.bcm.common.util.LongUtil;
import kd.fi.bcm.common.util.QFBuilder;
import kd.fi.bcm.formplugin.BcmBasePluginUtil;
import kd.fi.bcm.formplugin.ai.CommonParam;
import kd.fi.bcm.formplugin.ai.FlowOperateParam;
import kd.fi.bcm.formplugin.dimension.util.DimensionUtil;
import kd.fi.bcm.formplugin.report.util.DataCollectUtil;
import kd.fi.bcm.formplugin.report.util.ReportRecordUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 合并操作微服务类
 */
public class MergeOperateMsServiceImpl {

    /**
     * Shared static watch logger; the two flow-stage helpers use it to log the total time of a
     * stage call and any exception it throws.
     */
    protected static WatchLogger log = BcmLogFactory.getWatchLogInstance(true, MergeOperateMsServiceImpl.class);

    /*******************************************报表状态相关*********************************************/

    /**
     * 报表提交
     *
     * @param params 原参数
     */
    public List<String> executeReportCommit(Map<String, Object> params) {
        // Writes the operation name into the caller's own map, replacing any value it held;
        // executeReportStatusChange turns it into the target report status through
        // getReportStatus.
        params.put("operateName", "ReportSubmission");//提交
        return executeReportStatusChange(params);
    }

    /**
     * 报表编制完毕
     *
     * @param params 原参数
     */
    public List<String> executeReportCompileComplete(Map<String, Object> params) {
        // Same path as executeReportCommit, but the name selects the compile-complete status.
        params.put("operateName", "ReportCompileComplete");//编制完毕
        return executeReportStatusChange(params);
    }

    /**
     * 报表驳回
     *
     * @param params 原参数
     */
    public List<String> executeReportBack(Map<String, Object> params) {
        // Same path as executeReportCommit, but the name selects the rejected status.
        params.put("operateName", "ReportReject");//驳回
        return executeReportStatusChange(params);
    }

    /**
     * 报表状态变更
     *
     * @param params 原参数
     */
    public List<String> executeReportStatusChange(Map<String, Object> params) {
        // A set, so the same failure message reported by several orgs comes back only once.
        Set<String> messages = new HashSet<>();
        Set<Long> allOrgId = new HashSet<>();

        // The validator stops at the first missing key, so at most one message comes back; the
        // same list is reused for the later lookup errors.
        List<String> errors = getMissingParamMessages(params);
        if (CollectionUtils.isNotEmpty(errors)) {
            return errors;//参数不全
        }

        // The model is looked up by its number; a null or zero id means no such model, and the
        // call ends before anything else is read.
        Long modelIdNum = MemberReader.findModelIdByNum((String) params.get("modelNumber"));
        if (modelIdNum == null || modelIdNum == 0) {
            errors.add(ResManager.loadKDString("体系信息不存在。", "MergeOperateMsServiceImpl_19",
                    "fi-bcm-mservice"));
            return errors;
        }

        // From here on, model holds the show number: template and member queries filter on
        // model.shownumber, and member lookups convert it back with findModelNumberByShowNum.
        String model = MemberReader.findModelSNumberById(modelIdNum);
        String scenario = (String) params.get("sceneNumber");
        String year = (String) params.get("yearNumber");
        String period = (String) params.get("periodNumber");
        String currency = (String) params.get("currencyNumber");

        // Unlike the flow-commit operation, a status change has no default currency, so a missing
        // currencyNumber ends the call.
        if (StringUtils.isEmpty(currency)) {
            errors.add(ResManager.loadKDString("未识别到币种信息", "MergeOperateMsServiceImpl_14",
                    "fi-bcm-mservice"));
            return errors;
        }

        // The org numbers are joined with commas here and split again below;
        // getOrgRangeAndOrgNumStr passes the string through unchanged and adds the range "10".
        List<String> orgList = (List<String>) params.get("entityNumbers");
        String orgNum = String.join(",", orgList);
        Map<String, String> resMap = getOrgRangeAndOrgNumStr(orgNum);
        String orgNumStr = resMap.get("org");
        String orgRange = resMap.get("orgRange");

        Set<String> tmpNums = new HashSet<>(16);
        List<String> tempIds = new ArrayList<>(8);
        List<String> templateNumList = (List<String>) params.get("templateNumbers");
        if (templateNumList == null || templateNumList.isEmpty()) {
            errors.add(ResManager.loadKDString("未识别到报表模板信息", "MergeOperateMsServiceImpl_15",
                    "fi-bcm-mservice"));
            return errors;
        }
        // Each template number must exist in this model; the first unknown one aborts the whole
        // call before any org is read, so no status changes on a partial list.
        for (String templateNum : templateNumList) {
            DynamicObject temp = BusinessDataServiceHelper.loadSingle("bcm_templateentity", "id, number",
                    new QFilter[] {new QFilter("model.shownumber", "=", model), new QFilter("number", "=", templateNum)});
            if (temp == null) {
                errors.add(ResManager.loadKDString("报表模版信息不存在", "MergeOperateMsServiceImpl_27",
                        "fi-bcm-mservice"));
                return errors;
            }
            tmpNums.add(templateNum);
            tempIds.add(temp.getString("id"));
        }
        if (CollectionUtils.isEmpty(tmpNums) || CollectionUtils.isEmpty(tempIds)) {
            errors.add(ResManager.loadKDString("未识别到报表模板信息", "MergeOperateMsServiceImpl_15",
                    "fi-bcm-mservice"));
            return errors;
        }

        // Maps each effective org id to the template ids whose status will change for it; every
        // org gets the same list.
        Map<Long, List<Long>> org2Temps = new HashMap<>(16);
        // For each given org number, looks up its entity member and adds every id the range query
        // returns for it, at the range parsed from "10", to one shared set, so an org reached from
        // two given numbers appears once.
        Arrays.stream(orgNumStr.split(",")).map(orgNumber -> MemberReader
                .findEntityMemberByNum(MemberReader.findModelNumberByShowNum(model), orgNumber).getId())
                .forEach(orgId -> {
                    Set<Long> ids = QueryMemberDetailsHelper.queryMemberIdsByRange("bcm_entitymembertree", orgId,
                            Integer.parseInt(orgRange), MemberReader.findModelIdByShowNum(model).toString(),
                            DetailTypeEnum.OTHERS);
                    allOrgId.addAll(ids);
                });
        // Drops the ids that are not part of the merge structure for this scenario, year and
        // period; only the ids that survive get any report status.
        List<Long> finalOrgIds = filterEfftiveOrg(model, scenario, year, period, allOrgId);
        finalOrgIds.forEach(orgId -> {
            org2Temps.putIfAbsent(orgId, new ArrayList<>(16));
            org2Temps.get(orgId).addAll(tempIds.stream().map(Long::valueOf).collect(Collectors.toList()));
        });

        List<Pair<Long, Map<String, Object>>> paramForEPMs = new ArrayList<>(16);

        for (Map.Entry<Long, List<Long>> entry : org2Temps.entrySet()) {
            // Template ids are keyed by their string form for the EPM call; a template number
            // given twice yields the same id twice, and the merge function keeps the first.
            Map<String, Long> tempIdStr2Ids = entry.getValue().stream()
                    .collect(Collectors.toMap(String::valueOf, v -> v, (v1, v2) -> v1));
            // Builds the EPM request for one org from the ids of the model, year, scenario, period
            // and currency, the org id, the org member's cslscheme.id property and the template
            // map.
            Map<String, Object> paramForEPM = ReportRecordUtil
                    .getReportParamForEPM(MemberReader.findModelIdByShowNum(model),
                            MemberReader.findFyMemberByNum(MemberReader.findModelNumberByShowNum(model), year).getId(),
                            MemberReader.findScenaMemberByNum(MemberReader.findModelNumberByShowNum(model), scenario)
                                    .getId(),
                            MemberReader.findPeriodMemberByNum(MemberReader.findModelNumberByShowNum(model), period)
                                    .getId(),
                            MemberReader.findCurrencyMemberByNum(MemberReader.findModelNumberByShowNum(model), currency)
                                    .getId(),
                            entry.getKey(),
                            (Long) MemberReader.findEntityMemberById(MemberReader.findModelNumberByShowNum(model), entry.getKey())
                                    .getProperty("cslscheme.id"),
                            tempIdStr2Ids, false);
            // The org id is kept beside its request so the status loop can stamp EntityId and the
            // result can be grouped by org.
            paramForEPMs.add(Pair.onePair(entry.getKey(), paramForEPM));
        }
        // Collects each org's EPM response, keyed by org id, for the message pass at the end.
        Map<Long, Map<String, Object>> org2Result = new HashMap<>(8);
        for (Pair<Long, Map<String, Object>> paramForEPM : paramForEPMs) {
            //报表操作类型
            if (StringUtils.isBlank((String) params.get("operateName"))) {
                messages.add(ResManager.loadKDString("操作名称未识别到", "MergeOperateMsServiceImpl_16",
                        "fi-bcm-mservice"));
                return new ArrayList<>(messages);
            }

            // getReportStatus returns null for a name it does not know, so the Status entry is
            // then null.
            paramForEPM.p2.put("Status", getReportStatus((String) params.get("operateName"))); //操作之后的状态
            paramForEPM.p2.put("EntityId", paramForEPM.p1);
            // Every org is checked before any status is sent below, so a submitted org stops the
            // whole operation.
            boolean isSubmitted = isOrgProcessSubmitted(tmpNums, paramForEPM.p1, model, scenario, year, period, currency);
            if (isSubmitted) {
                messages.add(ResManager.loadKDString("当前组织流程已提交，此次操作不能执行！",
                        "MergeOperateMsServiceImpl_17", "fi-bcm-mservice"));
                return new ArrayList<>(messages);
            }
        }
        // Only reached when no org was found submitted; each prepared request goes to
        // doExecuteReportStatusToEPM, which subclasses can override.
        for (Pair<Long, Map<String, Object>> paramForEPM : paramForEPMs) {
            Map<String, Object> result = doExecuteReportStatusToEPM(paramForEPM.p2);
            org2Result.put(paramForEPM.p1, result);
        }
        // A response adds messages only when its failReports entry is non-empty, and only when its
        // message entry is a Collection; any other message shape is dropped, so a fully successful
        // run returns an empty list.
        for (Map.Entry<Long, Map<String, Object>> entry : org2Result.entrySet()) {
            Map<String, Object> value = entry.getValue();
            if (ObjectUtils.isNotEmpty(value.get("failReports"))) {
                Object failMessages = value.get("message");
                if (failMessages instanceof Collection) {
                    for (Object item : (Collection) failMessages) {
                        messages.add(item.toString());
                    }
                }
            }
        }
        return new ArrayList<>(messages);
    }

    /**
     * 数据获取共性操作
     *
     * @param params 原始参数
     */
    public List<String> executeFetchReportData(Map<String, Object> params) {
        // Holds the messages returned to the caller; on a successful collection with no back data
        // it is replaced by null.
        List<String> res = new ArrayList<>();
        Set<Long> allOrgId = new HashSet<>();
        //参数完整性校验
        List<String> errors = getMissingParamMessages(params);
        if (CollectionUtils.isNotEmpty(errors)) {
            return errors;//参数不全
        }

        Long modelIdNum = MemberReader.findModelIdByNum((String) params.get("modelNumber"));
        if (modelIdNum == null || modelIdNum == 0) {
            res.add(ResManager.loadKDString("体系信息不存在。", "MergeOperateMsServiceImpl_19",
                    "fi-bcm-mservice"));
            return res;
        }

        String model = MemberReader.findModelSNumberById(modelIdNum);
        String scenario = (String) params.get("sceneNumber");
        String year = (String) params.get("yearNumber");
        String period = (String) params.get("periodNumber");

        List<String> orgList = (List<String>) params.get("entityNumbers");
        String orgNum = String.join(",", orgList);
        Map<String, String> resMap = getOrgRangeAndOrgNumStr(orgNum);
        String orgNumStr = resMap.get("org");
        String orgRange = resMap.get("orgRange");


        // Loads the model, scenario, year and period records by number within the model's show
        // number; the null checks below report them in that order, model first.
        DynamicObject modelDO = QueryServiceHelper.queryOne("bcm_model",
                "id,number,name,shownumber",
                new QFilter[] {new QFilter("shownumber", "=", model)});
        DynamicObject scenarioDO = QueryServiceHelper.queryOne(SysDimensionEnum.Scenario.getMemberTreemodel(),
                "id,number,name,longnumber",
                new QFilter[] {new QFilter("number", "=", scenario),
                        new QFilter("model.shownumber", "=", model)});
        DynamicObject yearDO = QueryServiceHelper.queryOne(SysDimensionEnum.Year.getMemberTreemodel(),
                "id,number,name,longnumber",
                new QFilter[] {new QFilter("number", "=", year),
                        new QFilter("model.shownumber", "=", model)});
        DynamicObject periodDO = QueryServiceHelper.queryOne(SysDimensionEnum.Period.getMemberTreemodel(),
                "id,number,name,longnumber",
                new QFilter[] {new QFilter("number", "=", period),
                        new QFilter("model.shownumber", "=", model)});
        if (modelDO == null) {
            res.add(ResManager.loadKDString("体系信息不存在。", "MergeOperateMsServiceImpl_19",
                    "fi-bcm-mservice"));
            return res;
        }

        if (scenarioDO == null) {
            res.add(String.format(ResManager.loadKDString("系统中找不到情景编码为\"%s\"的数据。", "MergeOperateMsServiceImpl_8",
                    "fi-bcm-mservice"), scenario));
            return res;
        }

        if (yearDO == null) {
            res.add(String.format(ResManager.loadKDString("系统中找不到财年编码为\"%s\"的数据。", "MergeOperateMsServiceImpl_9",
                    "fi-bcm-mservice"), year));
            return res;
        }
        if (periodDO == null) {
            res.add(String.format(ResManager.loadKDString("系统中找不到期间编码为\"%s\"的数据。", "MergeOperateMsServiceImpl_10",
                    "fi-bcm-mservice"), period));
            return res;
        }

        // Org-to-template pairs for the batch; a HashMultimap keeps each pair once.
        Multimap<Long, Long> dataCollectRowsByOrg = HashMultimap.create();

        Arrays.stream(orgNumStr.split(",")).map(orgNumber -> MemberReader
                .findEntityMemberByNum(MemberReader.findModelNumberByShowNum(model), orgNumber).getId())
                .forEach(orgId -> {
                    Set<Long> ids = QueryMemberDetailsHelper.queryMemberIdsByRange("bcm_entitymembertree", orgId,
                            Integer.parseInt(orgRange), MemberReader.findModelIdByShowNum(model).toString(),
                            DetailTypeEnum.OTHERS);
                    allOrgId.addAll(ids);
                });
        // Effective orgs are worked out before the templates are validated, so a bad template
        // number is reported only after the range queries have run.
        List<Long> finalOrgIds = filterEfftiveOrg(model, scenario, year, period, allOrgId);

        List<String> tempIds = new ArrayList<>(8);

        Set<String> tmpNums = new HashSet<>(16);
        // Unlike the status change, collection is not given a currency: the stage-lock test below
        // resolves "DC" to each org's own currency.
        List<String> templateNumList = (List<String>) params.get("templateNumbers");
        if (templateNumList == null || templateNumList.isEmpty()) {
            res.add(ResManager.loadKDString("未识别到报表模板信息", "MergeOperateMsServiceImpl_15",
                    "fi-bcm-mservice"));
            return res;
        }

        // As in executeReportStatusChange, the first template number not found in the model aborts
        // the call.
        for (String templateNum : templateNumList) {
            DynamicObject temp = BusinessDataServiceHelper.loadSingle("bcm_templateentity", "id, number",
                    new QFilter[] {new QFilter("model.shownumber", "=", model), new QFilter("number", "=", templateNum)});
            if (temp == null) {
                res.add(ResManager.loadKDString("报表模版信息不存在", "MergeOperateMsServiceImpl_27",
                        "fi-bcm-mservice"));
                return res;
            }
            tmpNums.add(templateNum);
            tempIds.add(temp.getString("id"));
        }
        if (CollectionUtils.isEmpty(tmpNums) || CollectionUtils.isEmpty(tempIds)) {
            res.add(ResManager.loadKDString("未识别到报表模板信息",
                    "MergeOperateMsServiceImpl_15", "fi-bcm-mservice"));
            return res;
        }

        // Each org is checked before any collection runs; the first submitted org returns one
        // message and nothing is collected. Otherwise the org is paired with every template id.
        for (Long orgId : finalOrgIds) {
            boolean isSubmitted =
                    isOrgProcessSubmitted(tmpNums, orgId, model, scenario, year, period, "DC");
            if (isSubmitted) {
                res.add(ResManager.loadKDString("当前组织流程已提交，此次操作不能执行！",
                        "MergeOperateMsServiceImpl_17", "fi-bcm-mservice"));
                return res;
            }
            tempIds.stream().map(Long::valueOf).forEach(templateId -> dataCollectRowsByOrg.put(orgId, templateId));
        }
        // Collects data for all org and template pairs in one batch call, passing the four loaded
        // records and a freshly generated global long id.
        ApiResponseModel apiResponseModel = DataCollectUtil.easyBatchExecuteDCNewWithClearData(dataCollectRowsByOrg, modelDO, scenarioDO, yearDO, periodDO,
                true, false, HashMultimap.create(), GlobalIdUtil.genGlobalLongId(), false);
        // Empty back data makes the method return null rather than an empty list, so callers must
        // treat null as success with nothing to report; otherwise the back data becomes a single
        // message string.
        if (ObjectUtils.isEmpty(apiResponseModel.getBackData())) {
            res = null;
        } else {
            res.add(apiResponseModel.getBackData().toString());
        }
        return res;
    }

    /**
     * 工作流-智能合并-计算
     *
     * @param params 原始参数
     */
    public List<String> executeReportCalculation(Map<String, Object> params) {
        // Message list returned on failure; set to null when the calculation succeeds.
        List<String> res = new ArrayList<>();
        Set<Long> allOrgId = new HashSet<>();
        //参数完整性校验
        List<String> errors = getMissingParamMessages(params);
        if (CollectionUtils.isNotEmpty(errors)) {
            return errors;//参数不全
        }

        Long modelIdNum = MemberReader.findModelIdByNum((String) params.get("modelNumber"));
        if (modelIdNum == null || modelIdNum == 0) {
            res.add(ResManager.loadKDString("体系信息不存在。", "MergeOperateMsServiceImpl_19",
                    "fi-bcm-mservice"));
            return res;
        }

        String model = MemberReader.findModelSNumberById(modelIdNum);
        String scenario = (String) params.get("sceneNumber");
        String year = (String) params.get("yearNumber");
        String period = (String) params.get("periodNumber");

        List<String> orgNumList = (List<String>) params.get("entityNumbers");
        String orgNum = String.join(",", orgNumList);
        Map<String, String> resMap = getOrgRangeAndOrgNumStr(orgNum);
        String orgNumStr = resMap.get("org");
        String orgRange = resMap.get("orgRange");

        // Numeric model id, used below for the scenario, year and period lookups and for the
        // FixedItem.
        Long modelId = MemberReader.findModelIdByShowNum(model);
        Arrays.stream(orgNumStr.split(",")).map(orgNumber -> MemberReader
                .findEntityMemberByNum(MemberReader.findModelNumberByShowNum(model), orgNumber).getId())
                .forEach(orgId -> {
                    Set<Long> ids = QueryMemberDetailsHelper.queryMemberIdsByRange("bcm_entitymembertree", orgId,
                            Integer.parseInt(orgRange), MemberReader.findModelIdByShowNum(model).toString(),
                            DetailTypeEnum.OTHERS);
                    allOrgId.addAll(ids);
                });
        List<Long> finalOrgIds = filterEfftiveOrg(model, scenario, year, period, allOrgId);

        List<SimpleItem> orgList = new ArrayList<>(10);

        // No template numbers are passed to the submitted check here, and the currency is "DC", so
        // the test uses each org's own currency; the first submitted org aborts before any
        // calculation.
        for (Long orgId : finalOrgIds) {
            boolean isSubmitted = isOrgProcessSubmitted(null, orgId, model, scenario, year, period, "DC");
            if (isSubmitted) {
                res.add(ResManager.loadKDString("当前组织流程已提交，此次操作不能执行！",
                        "MergeOperateMsServiceImpl_17", "fi-bcm-mservice"));
                return res;
            }
            // Each org goes into the calculation as an id plus its entity member number.
            orgList.add(SimpleItem.newOne(orgId,
                    MemberReader.findEntityMemberById(MemberReader.findModelNumberByShowNum(model), orgId)
                            .getNumber()));
        }
        // Reached when the merge-structure filter leaves no org; nothing is calculated.
        if (CollectionUtils.isEmpty(orgList)) {
            res.add(ResManager.loadKDString("未识别到组织信息", "MergeOperateMsServiceImpl_18",
                    "fi-bcm-mservice"));
            return res;
        }

        // Scenario, year and period are read through QueryDimensionServiceHelper by number; their
        // id and number fields fill the FixedItem.
        DynamicObject scenarioDO = QueryDimensionServiceHelper.getMemberMsgByNumber(modelId, scenario, "bcm_scenemembertree");
        DynamicObject yearDO = QueryDimensionServiceHelper.getMemberMsgByNumber(modelId, year, "bcm_fymembertree");
        DynamicObject periodDO = QueryDimensionServiceHelper.getMemberMsgByNumber(modelId, period, "bcm_periodmembertree");
        // Describes the calculation scope from model, scenario, year and period; the org list is
        // attached on the next line.
        FixedItem fixedItem = FixedItem.newOne(
                SimpleItem.newOne(modelId, MemberReader.findModelNumberById(modelId)),
                SimpleItem.newOne(scenarioDO.getLong("id"), scenarioDO.getString("number")),
                SimpleItem.newOne(yearDO.getLong("id"), yearDO.getString("number")),
                SimpleItem.newOne(periodDO.getLong("id"), periodDO.getString("number")));
        fixedItem.setOrgList(orgList);
        // Runs the calculation for every org in one call; a failed ResultBox yields its message
        // text and success yields null instead of a list.
        ResultBox resultBox = MergeControlHelper.execCalculate(fixedItem, null);
        if (resultBox.isNotSuccess()) {
            res.add(resultBox.getMessageText());
        } else {
            res = null;
        }
        return res;
    }

    /**
     * 工作流-智能合并-折算
     *
     * @param params 原始参数
     */
    public List<String> executeReportConvert(Map<String, Object> params) {
        // Message list returned on failure; set to null when the conversion succeeds.
        List<String> res = new ArrayList<>();
        Set<Long> allOrgId = new HashSet<>();
        //参数完整性校验
        List<String> errors = getMissingParamMessages(params);
        if (CollectionUtils.isNotEmpty(errors)) {
            return errors;//参数不全
        }

        Long modelIdNum = MemberReader.findModelIdByNum((String) params.get("modelNumber"));
        if (modelIdNum == null || modelIdNum == 0) {
            res.add(ResManager.loadKDString("体系信息不存在。", "MergeOperateMsServiceImpl_19",
                    "fi-bcm-mservice"));
            return res;
        }

        String model = MemberReader.findModelSNumberById(modelIdNum);
        String scenario = (String) params.get("sceneNumber");
        String year = (String) params.get("yearNumber");
        String period = (String) params.get("periodNumber");

        List<String> orgNumList = (List<String>) params.get("entityNumbers");
        String orgNum = String.join(",", orgNumList);
        Map<String, String> resMap = getOrgRangeAndOrgNumStr(orgNum);
        String orgNumStr = resMap.get("org");
        String orgRange = resMap.get("orgRange");

        // From here the steps match executeReportCalculation, with execConvert as the final call.
        Long modelId = MemberReader.findModelIdByShowNum(model);
        Arrays.stream(orgNumStr.split(",")).map(orgNumber -> MemberReader
                .findEntityMemberByNum(MemberReader.findModelNumberByShowNum(model), orgNumber).getId())
                .forEach(orgId -> {
                    Set<Long> ids = QueryMemberDetailsHelper.queryMemberIdsByRange("bcm_entitymembertree", orgId,
                            Integer.parseInt(orgRange), MemberReader.findModelIdByShowNum(model).toString(),
                            DetailTypeEnum.OTHERS);
                    allOrgId.addAll(ids);
                });
        List<Long> finalOrgIds = filterEfftiveOrg(model, scenario, year, period, allOrgId);

        List<SimpleItem> orgList = new ArrayList<>(10);

        // Same submitted check as the calculation: null templates and "DC", and the first
        // submitted org ends the call.
        for (Long orgId : finalOrgIds) {
            boolean isSubmitted = isOrgProcessSubmitted(null, orgId, model, scenario, year, period, "DC");
            if (isSubmitted) {
                res.add(ResManager.loadKDString("当前组织流程已提交，此次操作不能执行！",
                        "MergeOperateMsServiceImpl_17", "fi-bcm-mservice"));
                return res;
            }
            orgList.add(SimpleItem.newOne(orgId,
                    MemberReader.findEntityMemberById(MemberReader.findModelNumberByShowNum(model), orgId)
                            .getNumber()));
        }
        // No effective org means nothing to convert.
        if (CollectionUtils.isEmpty(orgList)) {
            res.add(ResManager.loadKDString("未识别到组织信息", "MergeOperateMsServiceImpl_18",
                    "fi-bcm-mservice"));
            return res;
        }

        DynamicObject scenarioDO = QueryDimensionServiceHelper.getMemberMsgByNumber(modelId, scenario, "bcm_scenemembertree");
        DynamicObject yearDO = QueryDimensionServiceHelper.getMemberMsgByNumber(modelId, year, "bcm_fymembertree");
        DynamicObject periodDO = QueryDimensionServiceHelper.getMemberMsgByNumber(modelId, period, "bcm_periodmembertree");
        FixedItem fixedItem = FixedItem.newOne(
                SimpleItem.newOne(modelId, MemberReader.findModelNumberById(modelId)),
                SimpleItem.newOne(scenarioDO.getLong("id"), scenarioDO.getString("number")),
                SimpleItem.newOne(yearDO.getLong("id"), yearDO.getString("number")),
                SimpleItem.newOne(periodDO.getLong("id"), periodDO.getString("number")));
        fixedItem.setOrgList(orgList);
        // Converts every org in one call; failure yields the ResultBox message text and success
        // yields null.
        ResultBox resultBox = MergeControlHelper.execConvert(fixedItem, null);
        if (resultBox.isNotSuccess()) {
            res.add(resultBox.getMessageText());
        } else {
            res = null;
        }
        return res;
    }

    /*******************************************流程操作*********************************************/

    /**
     * 提交组织流程
     *
     * @param params 原始参数
     */
    public List<String> executeEntityFlowStatusCommit(Map<String, Object> params) {
        // A set, so an identical message from several orgs is returned once; an empty result means
        // every org passed.
        Set<String> res = new HashSet<>();
        Set<Long> allOrgId = new HashSet<>();
        List<String> errors = getMissingParamMessages(params);
        if (CollectionUtils.isNotEmpty(errors)) {
            return errors;//参数不完整
        }

        // Unlike the report operations, existence is checked by loading the model record by
        // number; its id is then used for the entity member lookups.
        DynamicObject modelDO = BusinessDataServiceHelper.loadSingle("bcm_model",
                new QFilter[] {new QFilter("number", "=", params.get("modelNumber"))});
        if (modelDO == null) {
            errors.add(ResManager.loadKDString("体系信息不存在。", "MergeOperateMsServiceImpl_19",
                    "fi-bcm-mservice"));
            return errors;
        }

        String model = MemberReader.findModelSNumberById(MemberReader.findModelIdByNum((String) params.get("modelNumber")));
        String scenario = (String) params.get("sceneNumber");
        String year = (String) params.get("yearNumber");
        String period = (String) params.get("periodNumber");
        String currency = (String) params.get("currencyNumber");
        // The "DC" default only seeds the shared FlowOperateParam; when no currency was given, the
        // loop replaces it with each org's own currency, which checkFlowParam needs because it
        // rejects EC, PC and DC.
        if (StringUtils.isEmpty(currency)) {
            currency = "DC";
        }

        List<String> orgNumList = (List<String>) params.get("entityNumbers");
        String orgNum = String.join(",", orgNumList);
        Map<String, String> resMap = getOrgRangeAndOrgNumStr(orgNum);
        String orgNumStr = resMap.get("org");
        String orgRange = resMap.get("orgRange");

        Long modelId = modelDO.getLong("id");
        Arrays.stream(orgNumStr.split(",")).map(orgNumber -> MemberReader
                .findEntityMemberByNum(MemberReader.findModelNumberByShowNum(model), orgNumber).getId())
                .forEach(orgId -> {
                    Set<Long> ids = QueryMemberDetailsHelper.queryMemberIdsByRange("bcm_entitymembertree", orgId,
                            Integer.parseInt(orgRange), MemberReader.findModelIdByShowNum(model).toString(),
                            DetailTypeEnum.OTHERS);
                    allOrgId.addAll(ids);
                });
        List<Long> finalOrgIds = filterEfftiveOrg(model, scenario, year, period, allOrgId);

        // One parameter object is reused for all orgs: each pass overwrites the org number, and
        // also the currency when none was given.
        FlowOperateParam param = new FlowOperateParam(StageOpTypeEnum.COMMIT.getCode(), currency);
        param.setModelSNum(model);
        param.setSceneNum(scenario);
        param.setYearNum(year);
        param.setPeriodNum(period);

        for (Long orgId : finalOrgIds) {
            // The member node supplies both the org number for the flow call and, when needed, the
            // org's own currency.
            IDNumberTreeNode org = MemberReader.findEntityMemberById(modelId, orgId);
            param.setOrgNum(org.getNumber());
            // Without a currency number each org commits its flow in its own currency.
            if (StringUtils.isEmpty((String) params.get("currencyNumber"))) {
                param.setCurrencyNum(org.getCurrency());
            }
            // getEntityFlowBackRes returns null on success and a list of messages on a check
            // failure or exception; only non-empty lists are kept, and each org is processed even
            // if an earlier one failed.
            List<String> result = getEntityFlowBackRes(param);
            if (result != null && !result.isEmpty()) {
                res.addAll(result);
            }
        }

        return new ArrayList<>(res);
    }

    /**
     * 反审核折算币
     *
     * @param params 原始参数
     */
    public List<String> executeBackConvertCurrency(Map<String, Object> params) {
        // Messages from all orgs are merged into a set, so repeats collapse; an empty result means
        // all orgs were rolled back.
        Set<String> res = new HashSet<>();
        Set<Long> allOrgId = new HashSet<>();
        List<String> errors = getMissingParamMessages(params);
        if (CollectionUtils.isNotEmpty(errors)) {
            return errors;//参数不完整
        }

        DynamicObject modelDO = BusinessDataServiceHelper.loadSingle("bcm_model",
                new QFilter[] {new QFilter("number", "=", params.get("modelNumber"))});
        if (modelDO == null) {
            errors.add(ResManager.loadKDString("体系信息不存在。", "MergeOperateMsServiceImpl_19",
                    "fi-bcm-mservice"));
            return errors;
        }

        String model = MemberReader.findModelSNumberById(MemberReader.findModelIdByNum((String) params.get("modelNumber")));
        String scenario = (String) params.get("sceneNumber");
        String year = (String) params.get("yearNumber");
        String period = (String) params.get("periodNumber");
        // Currency is required here; checkFlowParam later also requires it to be an existing
        // currency member other than EC, PC or DC.
        String currency = (String) params.get("currencyNumber");
        if (StringUtils.isEmpty(currency)) {
            errors.add(ResManager.loadKDString("未识别到折算币信息", "MergeOperateMsServiceImpl_20",
                    "fi-bcm-mservice"));
            return errors;
        }

        List<String> orgNumList = (List<String>) params.get("entityNumbers");
        String orgNum = String.join(",", orgNumList);
        Map<String, String> resMap = getOrgRangeAndOrgNumStr(orgNum);
        String orgNumStr = resMap.get("org");
        String orgRange = resMap.get("orgRange");

        Long modelId = modelDO.getLong("id");
        Arrays.stream(orgNumStr.split(",")).map(orgNumber -> MemberReader
                .findEntityMemberByNum(MemberReader.findModelNumberByShowNum(model), orgNumber).getId())
                .forEach(orgId -> {
                    Set<Long> ids = QueryMemberDetailsHelper.queryMemberIdsByRange("bcm_entitymembertree", orgId,
                            Integer.parseInt(orgRange), MemberReader.findModelIdByShowNum(model).toString(),
                            DetailTypeEnum.OTHERS);
                    allOrgId.addAll(ids);
                });
        List<Long> finalOrgIds = filterEfftiveOrg(model, scenario, year, period, allOrgId);

        // BACK is the stage operation; getBackCurrencyRes sends "EC" to the stage call when this
        // currency equals the org's own currency, and "PC" otherwise.
        FlowOperateParam param = new FlowOperateParam(StageOpTypeEnum.BACK.getCode(), currency);
        param.setModelSNum(model);
        param.setSceneNum(scenario);
        param.setYearNum(year);
        param.setPeriodNum(period);

        // Each effective org is rolled back in turn with the shared parameter object; a failing
        // org does not stop the others.
        for (Long orgId : finalOrgIds) {
            param.setOrgNum(MemberReader.findEntityMemberById(modelId, orgId).getNumber());
            List<String> result = getBackCurrencyRes(param);
            if (result != null && !result.isEmpty()) {
                res.addAll(result);
            }
        }

        return new ArrayList<>(res);
    }

    /**
     * 反审核默认币
     *
     * @param params 原始参数
     */
    public List<String> executeBackDefaultCurrency(Map<String, Object> params) {
        // Runs exactly as executeBackConvertCurrency; only the message for a missing currency
        // differs.
        Set<String> res = new HashSet<>();
        Set<Long> allOrgId = new HashSet<>();
        List<String> errors = getMissingParamMessages(params);
        if (CollectionUtils.isNotEmpty(errors)) {
            return errors;//参数不完整
        }

        DynamicObject modelDO = BusinessDataServiceHelper.loadSingle("bcm_model",
                new QFilter[] {new QFilter("number", "=", params.get("modelNumber"))});
        if (modelDO == null) {
            errors.add(ResManager.loadKDString("体系信息不存在。", "MergeOperateMsServiceImpl_19",
                    "fi-bcm-mservice"));
            return errors;
        }

        String model = MemberReader.findModelSNumberById(MemberReader.findModelIdByNum((String) params.get("modelNumber")));
        String scenario = (String) params.get("sceneNumber");
        String year = (String) params.get("yearNumber");
        String period = (String) params.get("periodNumber");
        String currency = (String) params.get("currencyNumber");
        if (StringUtils.isEmpty(currency)) {
            errors.add(ResManager.loadKDString("未识别到默认币信息", "MergeOperateMsServiceImpl_21",
                    "fi-bcm-mservice"));
            return errors;
        }

        List<String> orgNumList = (List<String>) params.get("entityNumbers");
        String orgNum = String.join(",", orgNumList);
        Map<String, String> resMap = getOrgRangeAndOrgNumStr(orgNum);
        String orgNumStr = resMap.get("org");
        String orgRange = resMap.get("orgRange");

        Long modelId = modelDO.getLong("id");
        Arrays.stream(orgNumStr.split(",")).map(orgNumber -> MemberReader
                .findEntityMemberByNum(MemberReader.findModelNumberByShowNum(model), orgNumber).getId())
                .forEach(orgId -> {
                    Set<Long> ids = QueryMemberDetailsHelper.queryMemberIdsByRange("bcm_entitymembertree", orgId,
                            Integer.parseInt(orgRange), MemberReader.findModelIdByShowNum(model).toString(),
                            DetailTypeEnum.OTHERS);
                    allOrgId.addAll(ids);
                });
        List<Long> finalOrgIds = filterEfftiveOrg(model, scenario, year, period, allOrgId);

        FlowOperateParam param = new FlowOperateParam(StageOpTypeEnum.BACK.getCode(), currency);
        param.setModelSNum(model);
        param.setSceneNum(scenario);
        param.setYearNum(year);
        param.setPeriodNum(period);

        // Same per-org BACK call as the converted-currency case; whether the stage sees EC or PC
        // depends on how this currency compares with the org's own currency.
        for (Long orgId : finalOrgIds) {
            param.setOrgNum(MemberReader.findEntityMemberById(modelId, orgId).getNumber());
            List<String> result = getBackCurrencyRes(param);
            if (result != null && !result.isEmpty()) {
                res.addAll(result);
            }
        }
        return new ArrayList<>(res);
    }

    /*******************************************检查相关*********************************************/

    /**
     * 执行工作流勾稽检查节点
     *
     * @param params 原始参数
     */
    public List<String> executeReconciliationCheck(Map<String, Object> params) {
        // messages carries the submitted-org message; result carries the check failure or stays
        // empty when all orgs pass.
        Set<String> messages = new HashSet<>();
        Set<Long> allOrgId = new HashSet<>();
        List<String> result = new ArrayList<>();

        List<String> errors = getMissingParamMessages(params);
        if (CollectionUtils.isNotEmpty(errors)) {
            return errors;
        }

        Long modelIdNum = MemberReader.findModelIdByNum((String) params.get("modelNumber"));
        if (modelIdNum == null || modelIdNum == 0) {
            errors.add(ResManager.loadKDString("体系信息不存在。", "MergeOperateMsServiceImpl_19",
                    "fi-bcm-mservice"));
            return errors;
        }

        String model = MemberReader.findModelSNumberById(modelIdNum);
        String scenario = (String) params.get("sceneNumber");
        String year = (String) params.get("yearNumber");
        String period = (String) params.get("periodNumber");
        String currency = (String) params.get("currencyNumber");
        if (StringUtils.isEmpty(currency)) {
            errors.add(ResManager.loadKDString("未识别到币种信息", "MergeOperateMsServiceImpl_14",
                    "fi-bcm-mservice"));
            return errors;
        }

        List<String> orgNumList = (List<String>) params.get("entityNumbers");
        String orgNum = String.join(",", orgNumList);
        Map<String, String> resMap = getOrgRangeAndOrgNumStr(orgNum);
        String orgNumStr = resMap.get("org");
        String orgRange = resMap.get("orgRange");

        Set<String> tmpNums = new HashSet<>(16);
        List<String> tempIds = new ArrayList<>(8);
        List<String> templateNumList = (List<String>) params.get("templateNumbers");
        if (templateNumList == null || templateNumList.isEmpty()) {
            errors.add(ResManager.loadKDString("未识别到报表模板信息", "MergeOperateMsServiceImpl_15",
                    "fi-bcm-mservice"));
            return errors;
        }
        for (String templateNum : templateNumList) {
            DynamicObject temp = BusinessDataServiceHelper.loadSingle("bcm_templateentity", "id, number",
                    new QFilter[] {new QFilter("model.shownumber", "=", model), new QFilter("number", "=", templateNum)});
            if (temp == null) {
                errors.add(ResManager.loadKDString("报表模版信息不存在", "MergeOperateMsServiceImpl_27",
                        "fi-bcm-mservice"));
                return errors;
            }
            tmpNums.add(templateNum);
            tempIds.add(temp.getString("id"));
        }
        if (CollectionUtils.isEmpty(tmpNums) || CollectionUtils.isEmpty(tempIds)) {
            errors.add(ResManager.loadKDString("未识别到报表模板信息", "MergeOperateMsServiceImpl_15",
                    "fi-bcm-mservice"));
            return errors;
        }

        // Built as in executeReportStatusChange: every effective org maps to the full list of
        // requested template ids.
        Map<Long, List<Long>> org2Temps = new HashMap<>(16);
        Arrays.stream(orgNumStr.split(",")).map(orgNumber -> MemberReader
                .findEntityMemberByNum(MemberReader.findModelNumberByShowNum(model), orgNumber).getId())
                .forEach(orgId -> {
                    Set<Long> ids = QueryMemberDetailsHelper.queryMemberIdsByRange("bcm_entitymembertree", orgId,
                            Integer.parseInt(orgRange), MemberReader.findModelIdByShowNum(model).toString(),
                            DetailTypeEnum.OTHERS);
                    allOrgId.addAll(ids);
                });
        List<Long> finalOrgIds = filterEfftiveOrg(model, scenario, year, period, allOrgId);
        finalOrgIds.forEach(orgId -> {
            org2Temps.putIfAbsent(orgId, new ArrayList<>(16));
            org2Temps.get(orgId).addAll(tempIds.stream().map(Long::valueOf).collect(Collectors.toList()));
        });

        List<Pair<Long, Map<String, Object>>> paramForEPMs = new ArrayList<>(16);
        // The EPM request map is reused as a parameter bag: dealReconciliationCheck reads the
        // model, scenario, year, period, currency and template entries from it.
        for (Map.Entry<Long, List<Long>> entry : org2Temps.entrySet()) {
            Map<String, Long> tempIdStr2Ids = entry.getValue().stream()
                    .collect(Collectors.toMap(String::valueOf, v -> v, (v1, v2) -> v1));
            Map<String, Object> paramForEPM = ReportRecordUtil
                    .getReportParamForEPM(MemberReader.findModelIdByShowNum(model),
                            MemberReader.findFyMemberByNum(MemberReader.findModelNumberByShowNum(model), year).getId(),
                            MemberReader.findScenaMemberByNum(MemberReader.findModelNumberByShowNum(model), scenario)
                                    .getId(),
                            MemberReader.findPeriodMemberByNum(MemberReader.findModelNumberByShowNum(model), period)
                                    .getId(),
                            MemberReader.findCurrencyMemberByNum(MemberReader.findModelNumberByShowNum(model), currency)
                                    .getId(),
                            entry.getKey(),
                            (Long) MemberReader.findEntityMemberById(MemberReader.findModelNumberByShowNum(model), entry.getKey())
                                    .getProperty("cslscheme.id"),
                            tempIdStr2Ids, false);
            paramForEPMs.add(Pair.onePair(entry.getKey(), paramForEPM));
        }
        // Unlike the status change, the submitted check and the reconciliation run org by org, so
        // orgs before a submitted or failing one have already been checked when the call returns.
        for (Pair<Long, Map<String, Object>> paramForEPM : paramForEPMs) {
            paramForEPM.p2.put("EntityId", paramForEPM.p1);

            boolean isSubmitted = isOrgProcessSubmitted(tmpNums, paramForEPM.p1, model, scenario, year, period, currency);
            if (isSubmitted) {
                messages.add(ResManager.loadKDString("当前组织流程已提交，此次操作不能执行！",
                        "MergeOperateMsServiceImpl_17", "fi-bcm-mservice"));
                return new ArrayList<>(messages);
            }
            // Any value other than "fail" counts as a pass; the first failing org ends the loop
            // with a single failure message.
            String res = dealReconciliationCheck(paramForEPM.p2);
            if (res.equals("fail")) {
                result.add(ResManager.loadKDString("勾稽检查失败", "MergeOperateMsServiceImpl_22",
                        "fi-bcm-mservice"));
                return result;
            }
        }
        return result;
    }

    /**
     * The id entries are unboxed to primitive long, so a missing key throws a NullPointerException
     * instead of failing the check.
     */
    private String dealReconciliationCheck(Map<String, Object> param) {
        long modelId = (long) param.get("ModelId");
        long entityId = (long) param.get("EntityId");
        long scenarioId = (long) param.get("ScenarioId");
        long yearId = (long) param.get("YearId");
        long periodId = (long) param.get("PeriodId");
        long currencyId = (long) param.get("CurrencyId");
        Map<String, Long> templateReports = (Map<String, Long>) param.get("TemplateReports");

        // The dimension records are loaded by id so the context below can be built from their
        // numbers.
        String modelNumber = QueryDimensionServiceHelper.getModelNumber(modelId);
        DynamicObject scenarioDy = BusinessDataServiceHelper.loadSingle(scenarioId, "bcm_scenemembertree");
        DynamicObject yearDy = BusinessDataServiceHelper.loadSingle(yearId, "bcm_fymembertree");
        DynamicObject periodDy = BusinessDataServiceHelper.loadSingle(periodId, "bcm_periodmembertree");
        DynamicObject currencyDy = BusinessDataServiceHelper.loadSingle(currencyId, "bcm_currencymembertree");

        // EC and DC are placeholders; they are replaced below by the org's real default currency
        // before any report is looked up.
        boolean isEcCurrency = CurrencyEnum.EC.number.equals(currencyDy.getString("number")) ||
                CurrencyEnum.DC.number.equals(currencyDy.getString("number"));
        // The org's default currency record, resolved with "DC"; its id replaces a placeholder
        // currency and is compared with an explicit one.
        DynamicObject trueCurrency = OrgCurrencyServiceHelper.getOrgDefaultCurrency(modelId, entityId, "DC");
        // When the entity member is a copy (non-zero copyfromId), reports are looked up under the
        // org it was copied from; a zero copyfromId keeps the entity itself.
        IDNumberTreeNode treeNode = BcmThreadCache.findNodeById(modelNumber, DimTypesEnum.ENTITY.getNumber(), entityId);
        long copyFromId = treeNode.getCopyfromId();
        long orgId = copyFromId == 0 ? entityId : copyFromId;//合并范围组织

        // reportList receives the ids of the saved reports, and notSaveTemplateList the template
        // ids that have no saved report yet.
        List<Long> reportList = new ArrayList<>(templateReports.size());
        List<Long> notSaveTemplateList = new ArrayList<>(templateReports.size());//未保存的模板id集合

        List<Long> templateIdList = templateReports.keySet().stream().map(LongUtil::toLong).collect(Collectors.toList());
        // Example: currency DC with default currency id 5 turns currencyId into 5 and currencyDy
        // into that record; an explicit currency whose id already equals 5 is only flagged as EC.
        if (isEcCurrency) {
            currencyId = trueCurrency.getLong("id");
            currencyDy = trueCurrency;
        } else if (currencyId == trueCurrency.getLong("id")) {
            isEcCurrency = true;
        }
        // Existing reports for these dimensions, keyed by template id; each requested template
        // lands in exactly one of the two lists.
        Map<Long, Long> existReport = queryReportRecordByDim(modelId, scenarioId, yearId, periodId, currencyId, orgId, templateIdList);
        for (Map.Entry<String, Long> temp : templateReports.entrySet()) {
            if (!existReport.containsKey(LongUtil.toLong(temp.getKey()))) {
                notSaveTemplateList.add(LongUtil.toLong(temp.getKey()));
            } else {
                reportList.add(existReport.get(LongUtil.toLong(temp.getKey())));
            }
        }

        //1.获取模版相关信息
        DynamicObjectCollection temps = getTemplateDyos(modelId, templateIdList);
        // Maps each template id to the id of the version-1 template of its group; unsaved
        // templates below are checked against that first version.
        Map<Long, Long> firstTemplateIds = getFirstTemplateIds(temps);//版本模式首个模版id

        // 4.检查期间状态
        if (!PeriodSettingHelper.checkPeriodStatus(modelId, treeNode.getNumber(), scenarioId, yearId, periodId, "datastatus")) {
            return "fail";
        }

        //6.报表是否编制完成 只验证正常报表
        QFilter filter = new QFilter("id", "in", reportList);
        DynamicObjectCollection reports = QueryServiceHelper.query("bcm_reportentity",
                ReportRecordUtil.getSelector(), new QFilter[] {filter});
        // Built from the entity member's own number, not the copy source, while the saved reports
        // above were looked up under orgId.
        ICalContext ctx = new CalContext(modelNumber, treeNode.getNumber(), yearDy.getString("number"),
                periodDy.getString("number"), scenarioDy.getString("number"),
                currencyDy.getString("number"));
        ctx.setProperty("originalOrgId", entityId);
        ctx.setProperty("reporttype", CHKReportType.NORMALREPORT.getSign());
        DynamicObjectCollection checkTemplates = new DynamicObjectCollection();
        checkTemplates.addAll(reports);

        // Template rows by id, filled only when there are unsaved templates to synthesize.
        Map<Long, DynamicObject> idDyoMap = new HashMap<>(16);
        if (CollectionUtils.isNotEmpty(notSaveTemplateList) && CollectionUtils.isNotEmpty(temps)) {
            idDyoMap.putAll(temps.stream().collect(Collectors.toMap(k -> k.getLong("id"), v -> v, (k1, k2) -> k1)));
        }
        if (CollectionUtils.isNotEmpty(notSaveTemplateList)) {
            for (Long templateId : notSaveTemplateList) {
                // Each unsaved template gets an in-memory report row of the queried type, pointed
                // at the first version of its template and marked UNWEAVE, so the check covers it
                // too; templates missing from the query are skipped.
                DynamicObject notSaveTemplate = new DynamicObject(reports.getDynamicObjectType());
                DynamicObject template = idDyoMap.get(templateId);
                if (template == null) {
                    continue;
                }
                notSaveTemplate.set("template.id", firstTemplateIds.getOrDefault(template.getLong("id"), template.getLong("id")));
                notSaveTemplate.set("template.number", template.getString("number"));
                notSaveTemplate.set("entity.id", orgId);
                notSaveTemplate.set("entity", orgId);
                notSaveTemplate.set("template", template);
                notSaveTemplate.set("reportstatus", ReportStatusEnum.UNWEAVE.status());
                checkTemplates.add(notSaveTemplate);
            }
        }
        //全量模版校验
        String templateNumbers = temps.stream().map(r -> r.getString("number")).collect(Collectors.joining(","));
        ctx.setProperty("batchChkTmp", templateNumbers);
        ctx.setProperty("selecttemplatelist", checkTemplates);
        ctx.setProperty("clickCheck", false);
        //7.勾稽检查
        Map<Pair<Long, Long>, CheckResultenum> checkResults = ChkCheckServiceHelper.check(ctx, true);
        for (CheckResultenum value : checkResults.values()) {
            if (value != CheckResultenum.SUCCESS) {
                return "fail";
            }
        }
        return "succcess";
    }

    /**
     * Reads each template's group, queries every version-1 template in those groups, and returns
     * template id to first-version id. Example: templates 11 and 12 both in group 7, whose
     * version-1 template is 10, give {11=10, 12=10}. Collectors.toMap throws when a group has two
     * version-1 templates, a template id repeats, or a group has no version-1 template (a null
     * value).
     */
    public Map<Long, Long> getFirstTemplateIds(List<DynamicObject> templates) {
        Map<Long, Long> id2Groups = templates.stream().collect(Collectors.toMap(t -> t.getLong("id"), t -> t.getLong("group")));
        Map<Long, Long> groupId2FirVerTmpId = QueryServiceHelper.query("bcm_templateentity", "id,number,group",
                        new QFilter[] {
                                new QFilter("group", "in", id2Groups.values()),
                                new QFilter("versionnumber", "=", BigDecimal.ONE)
                        }).stream()
                .collect(Collectors.toMap(t -> t.getLong("group"), t -> t.getLong("id")));
        return templates.stream().collect(Collectors.toMap(t -> t.getLong("id"), t -> groupId2FirVerTmpId.get(id2Groups.get(t.getLong("id")))));
    }

    /**
     * Loads the requested templates of the model with the fields the reconciliation check needs.
     */
    public DynamicObjectCollection getTemplateDyos(long modelId, List<Long> ids) {
        QFilter filter = new QFilter("model", "=", modelId);
        filter.and(new QFilter("id", "in", ids));
        DynamicObjectCollection query = QueryServiceHelper.query("bcm_templateentity",
                "id,name,number,ischeckstatus,uncheckentity,group", new QFilter[] {
                        filter});
        //缓存这些模板
        if (CollectionUtils.isNotEmpty(query)) {
            // The id-to-row map is stored in the thread cache under the key
            // ReportServiceHelper.verifySubmitStatusAboutLedger, replacing any earlier value; an
            // empty result leaves the cache untouched, and a repeated id would make toMap throw.
            Map<Long, DynamicObject> id2Tmps = query.stream().collect(Collectors.toMap(k -> k.getLong("id"), v -> v));
            ThreadCache.put("ReportServiceHelper.verifySubmitStatusAboutLedger", id2Tmps);
        }
        return query;
    }

    //查询已有的报表记录,多维度信息过滤
    private Map<Long, Long> queryReportRecordByDim(Long modelId, Long scenarioId, Long yearId, Long periodId,
                                                   Long currencyId, Long entityId, List<Long> tempIds) {
        // Every dimension must match exactly; only the template is an in-list.
        QFBuilder qfByDim = new QFBuilder();
        qfByDim.add("model_id", "=", modelId);
        qfByDim.add("scene_id", "=", scenarioId);
        qfByDim.add("fyear_id", "=", yearId);
        qfByDim.add("period_id", "=", periodId);
        qfByDim.add("currency_id", "=", currencyId);
        qfByDim.add("entity_id", "=", entityId);
        qfByDim.add("template_id", "in", tempIds);
        DynamicObjectCollection result = QueryServiceHelper.query("bcm_reportentity", "id,template_id", qfByDim.toArray());
        // Returns template id to report id; when several reports exist for one template, the first
        // row returned wins.
        return result.stream().collect(Collectors.toMap(x -> x.getLong("template_id"), x -> x.getLong("id"), (v1, v2) -> v1));
    }

    /**
     * Shared by both rollback operations: parameter checks first, then permission checks, then the
     * stage call. Returns null on success, otherwise a one-message list.
     */
    private List<String> getBackCurrencyRes(FlowOperateParam param) {
        List<String> res = new ArrayList<>();

        // Check messages are returned before any stage work, so a bad member or currency never
        // reaches MergeControlService.
        String failMsg = checkFlowParam(param);
        if (!kd.fi.bcm.fel.common.StringUtils.isBlank(failMsg)) {
            res.add(failMsg);
            return res;
        }

        String authFailMsg = checkFlowAuth(param);
        if (!kd.fi.bcm.fel.common.StringUtils.isBlank(authFailMsg)) {
            res.add(authFailMsg);
            return res;
        }
        // Any exception from the stage call is logged and turned into a single generic message, so
        // one org's failure does not end the caller's loop.
        try {
            MergeControlService mergeControlService = MergeControlService.getInstance();
            FixedItem fixedItem = createFixedItem(param);

            Map<String, Object> stageConditionMap = new HashMap<>(16);
            stageConditionMap.put("stepid", null);
            stageConditionMap.put("includeson", "1");
            stageConditionMap.put("stageoptype", param.getOperate());
            stageConditionMap.put("isApiCall", true);
            stageConditionMap.put("apiCallCurrency", param.getCurrencyNum());

            // Example: an org whose own currency is CNY gets "EC" for a CNY request and "PC" for a
            // USD request.
            String currency = "PC";
            IDNumberTreeNode orgNode = MemberReader
                    .findEntityMemberByNum(MemberReader.findModelNumberByShowNum(param.getModelSNum()), param.getOrgNum());
            if (param.getCurrencyNum().equals(orgNode.getCurrency())) {
                currency = "EC";
            }
            stageConditionMap.put("isEc", currency);
            // Adds the stage id list, which is empty when no stage numbers were given.
            dealStageInfo(stageConditionMap, fixedItem, param);
            ResultBox resultBox = mergeControlService.stageOp(fixedItem, stageConditionMap);
            log.infoEnd(ResManager.loadKDString("api调用智能合并流程提交或打回总耗时。", "MergeOperateMsServiceImpl_1", "fi-bcm-mservice"));
            if (resultBox.isNotSuccess()) {
                res.add(resultBox.getMessageText());
            } else {
                res = null;
            }
            return res;
        } catch (Exception e) {
            log.error(ResManager.loadKDString("API调用智能合并流程提交或打回出错。", "MergeOperateMsServiceImpl_2", "fi-bcm-mservice"), e);
            res.add(ResManager.loadKDString("API调用智能合并流程提交或打回出错。", "MergeOperateMsServiceImpl_2",
                    "fi-bcm-mservice"));
            return res;
        }
    }

    /**
     * Commit path for the flow-commit operation; same checks and return rules as
     * getBackCurrencyRes, with three more flags in the stage conditions.
     */
    private List<String> getEntityFlowBackRes(FlowOperateParam param) {
        List<String> res = new ArrayList<>();

        String failMsg = checkFlowParam(param);
        if (!kd.fi.bcm.fel.common.StringUtils.isBlank(failMsg)) {
            res.add(failMsg);
            return res;
        }

        String authFailMsg = checkFlowAuth(param);
        if (!kd.fi.bcm.fel.common.StringUtils.isBlank(authFailMsg)) {
            res.add(authFailMsg);
            return res;
        }
        try {
            MergeControlService mergeControlService = MergeControlService.getInstance();
            FixedItem fixedItem = createFixedItem(param);

            Map<String, Object> stageConditionMap = new HashMap<>(16);
            stageConditionMap.put("stepid", null);
            stageConditionMap.put("includeson", "1");
            stageConditionMap.put("stageoptype", param.getOperate());
            stageConditionMap.put("isApiCall", true);
            stageConditionMap.put("apiCallCurrency", param.getCurrencyNum());

            String currency = "PC";
            IDNumberTreeNode orgNode = MemberReader
                    .findEntityMemberByNum(MemberReader.findModelNumberByShowNum(param.getModelSNum()), param.getOrgNum());
            if (param.getCurrencyNum().equals(orgNode.getCurrency())) {
                currency = "EC";
            }
            stageConditionMap.put("isEc", currency);
            // These three flags are the only difference from the rollback helper's stage
            // conditions.
            stageConditionMap.put("isIgnoreOrgEffect", Boolean.TRUE);
            stageConditionMap.put("isBatchDealFlow", Boolean.TRUE);
            stageConditionMap.put("orgFlow", Boolean.TRUE);
            dealStageInfo(stageConditionMap, fixedItem, param);
            ResultBox resultBox = mergeControlService.stageOp(fixedItem, stageConditionMap);
            log.infoEnd(ResManager.loadKDString("api调用智能合并流程提交或打回总耗时。", "MergeOperateMsServiceImpl_1", "fi-bcm-mservice"));
            if (resultBox.isNotSuccess()) {
                res.add(resultBox.getMessageText());
            } else {
                res = null;
            }
            return res;
        } catch (Exception e) {
            log.error(ResManager.loadKDString("API调用智能合并流程提交或打回出错。", "MergeOperateMsServiceImpl_2", "fi-bcm-mservice"), e);
            res.add(ResManager.loadKDString("API调用智能合并流程提交或打回出错。", "MergeOperateMsServiceImpl_2",
                    "fi-bcm-mservice"));
            return res;
        }
    }

    /**
     * Turns the numbers in the parameter object into member ids under the model's number, and
     * builds a scope holding exactly one org.
     */
    private FixedItem createFixedItem(CommonParam param) {
        long modelId = MemberReader.findModelIdByShowNum(param.getModelSNum());
        String modelCudeNum = MemberReader.findModelNumberById(modelId);
        IDNumberTreeNode sceneNode = MemberReader.findScenaMemberByNum(modelCudeNum, param.getSceneNum());
        IDNumberTreeNode yearNode = MemberReader.findFyMemberByNum(modelCudeNum, param.getYearNum());
        IDNumberTreeNode periodNode = MemberReader.findPeriodMemberByNum(modelCudeNum, param.getPeriodNum());
        IDNumberTreeNode orgNode = MemberReader.findEntityMemberByNum(modelCudeNum, param.getOrgNum());
        FixedItem fixedItem = FixedItem.newOne(
                SimpleItem.newOne(modelId, modelCudeNum),
                SimpleItem.newOne(sceneNode.getId(), sceneNode.getNumber()),
                SimpleItem.newOne(yearNode.getId(), yearNode.getNumber()),
                SimpleItem.newOne(periodNode.getId(), periodNode.getNumber()));
        fixedItem.setOrgList(Lists.newArrayList(SimpleItem.newOne(orgNode.getId(), orgNode.getNumber())));
        return fixedItem;
    }

    /**
     * Example: stage numbers [A, B], stage items (101, "2", A), (102, "1", B), (103, "3", C) and
     * plan stages {101} give a tree {"1"=102, "2"=101} and the list [101]. The list is ordered by
     * each tuple's second field, and two stages sharing that field keep only the later.
     */
    private void dealStageInfo(Map<String, Object> stageConditionMap, FixedItem fixedItem, FlowOperateParam param) {
        List<String> stageNumbers = param.getStageNumbers();
        List<Long> stageIdList = new ArrayList<>(10);
        if (stageNumbers != null && stageNumbers.size() > 0) {
            long modelId = fixedItem.getModelId();
            long scenarioId = fixedItem.getScenarioId();
            long yearId = fixedItem.getFyId();
            long periodId = fixedItem.getPeriodId();

            List<Tuple<Long, String, String>> dataLockStageItem = StageServiceHelper
                    .getDataLockStageItem(modelId, scenarioId);
            TreeMap<String, Long> stageLevelTreeMap = new TreeMap<>();
            Pair<Long, List<Tuple<Long, String, String>>> dataLockPlanInfo = StageServiceHelper
                    .getDataLockPlanInfo(modelId, scenarioId, yearId, periodId);
            Set<Long> effectiveStageIdSet = new HashSet<>(16);
            // Plan stages count only when the plan id is positive; otherwise no stage is effective
            // and the list stays empty.
            if (dataLockPlanInfo.p1 > 0) {
                dataLockPlanInfo.p2.forEach(t -> effectiveStageIdSet.add(t.p1));
            }
            for (Tuple<Long, String, String> tuple : dataLockStageItem) {
                if (stageNumbers.contains(tuple.p3)) {
                    stageLevelTreeMap.put(tuple.p2, tuple.p1);
                }
            }

            for (Map.Entry<String, Long> entry : stageLevelTreeMap.entrySet()) {
                if (effectiveStageIdSet.contains(entry.getValue())) {
                    stageIdList.add(entry.getValue());
                }
            }
        }
        // The key is always written, so the stage call sees an empty list when no stage numbers
        // were given.
        stageConditionMap.put("stageIdList", stageIdList);
    }

    /**
     * Model administrators skip every permission check; others need model and org rights and then
     * the function permission for the operation.
     */
    private String checkFlowAuth(FlowOperateParam param) {
        long modelId = MemberReader.findModelIdByShowNum(param.getModelSNum());
        if (MemberPermHelper.isModelAdmin(modelId)) {
            return null;
        }
        String result = checkCommonAuth(param);
        if (!kd.fi.bcm.fel.common.StringUtils.isBlank(result)) {
            return result;
        }
        // checkFlowParam has already limited the operation to COMMIT or BACK, so any code that is
        // not COMMIT selects the second permission item.
        StageOpTypeEnum typeEnum = StageOpTypeEnum.getEnumByCode(param.getOperate());
        // 提交与打回对应的功能权限项
        String authItem =
                StageOpTypeEnum.COMMIT == typeEnum ? "804f6478000000ac" : "4730fc9f000000ae";
        int auth = BcmBasePluginUtil
                .checkPermission(LongUtil.toLong(RequestContext.get().getCurrUserId()), modelId, AppMetadataCache.getAppInfo("cm").getId(), "bcm_mergecontrollist", authItem);
        // A result of zero means the user lacks the function permission; the message names the
        // operation.
        if (auth == 0) {
            return String.format(ResManager.loadKDString("当前用户没有\"%s\"的功能权限。", "MergeOperateMsServiceImpl_3",
                    "fi-bcm-mservice"), typeEnum.getText());
        }
        return null;
    }

    /**
     * Returns the first problem found as a message, or null when the parameters are usable.
     */
    private String checkFlowParam(FlowOperateParam param) {
        String result = checkCommonParam(param);
        if (!kd.fi.bcm.fel.common.StringUtils.isBlank(result)) {
            return result;
        }
        String modelCudeNum = MemberReader.findModelNumberByShowNum(param.getModelSNum());
        IDNumberTreeNode currencyNode = MemberReader.findCurrencyMemberByNum(modelCudeNum, param.getCurrencyNum());
        // A not-found lookup returns the shared NotFoundTreeNode, so identity comparison detects
        // it.
        if (IDNumberTreeNode.NotFoundTreeNode == currencyNode) {
            return String.format(ResManager.loadKDString("系统中找不到币种编码为\"%s\"的数据。",
                    "MergeOperateMsServiceImpl_4", "fi-bcm-mservice"), param.getCurrencyNum());
        }
        // Existence is checked first, so a placeholder code that is not a currency member gets the
        // not-found message; one that exists is rejected here in any letter case.
        if ("EC".equalsIgnoreCase(param.getCurrencyNum()) || "PC".equalsIgnoreCase(param.getCurrencyNum()) ||
                "DC".equalsIgnoreCase(param.getCurrencyNum())) {
            return ResManager.loadKDString("币种编码必须是明确的编码，不能是EC、PC或者DC。",
                    "MergeOperateMsServiceImpl_5", "fi-bcm-mservice");
        }
        StageOpTypeEnum typeEnum = StageOpTypeEnum.getEnumByCode(param.getOperate());
        if (StageOpTypeEnum.COMMIT == typeEnum ||
                StageOpTypeEnum.BACK == typeEnum) {
            return null;
        } else {
            return ResManager.loadKDString("流程编码不正确，只能填\"C\"（提交）或者\"H\"（打回）。",
                    "MergeOperateMsServiceImpl_6", "fi-bcm-mservice");
        }
    }

    /**
     * All of scene, year and period must be non-blank and the org number non-null, otherwise one
     * generic message is returned; members are then checked in the order scene, year, period, org,
     * and the first missing one is reported.
     */
    private String checkCommonParam(CommonParam param) {
        long modelId = MemberReader.findModelIdByShowNum(param.getModelSNum());
        if (!kd.fi.bcm.fel.common.StringUtils.isBlank(param.getSceneNum())
                && !kd.fi.bcm.fel.common.StringUtils.isBlank(param.getYearNum())
                && !kd.fi.bcm.fel.common.StringUtils.isBlank(param.getPeriodNum()) && null != param.getOrgNum()) {
            String modelCudeNum = MemberReader.findModelNumberById(modelId);
            IDNumberTreeNode sceneNode = MemberReader.findScenaMemberByNum(modelCudeNum, param.getSceneNum());
            IDNumberTreeNode yearNode = MemberReader.findFyMemberByNum(modelCudeNum, param.getYearNum());
            IDNumberTreeNode periodNode = MemberReader.findPeriodMemberByNum(modelCudeNum, param.getPeriodNum());
            IDNumberTreeNode orgNode = MemberReader.findEntityMemberByNum(modelCudeNum, param.getOrgNum());

            if (IDNumberTreeNode.NotFoundTreeNode == sceneNode) {
                return String.format(ResManager.loadKDString("系统中找不到情景编码为\"%s\"的数据。",
                        "MergeOperateMsServiceImpl_8", "fi-bcm-mservice"), param.getSceneNum());
            }
            if (IDNumberTreeNode.NotFoundTreeNode == yearNode) {
                return String.format(ResManager.loadKDString("系统中找不到财年编码为\"%s\"的数据。",
                        "MergeOperateMsServiceImpl_9", "fi-bcm-mservice"), param.getYearNum());
            }
            if (IDNumberTreeNode.NotFoundTreeNode == periodNode) {
                return String.format(ResManager.loadKDString("系统中找不到期间编码为\"%s\"的数据。",
                        "MergeOperateMsServiceImpl_10", "fi-bcm-mservice"), param.getPeriodNum());
            }
            if (IDNumberTreeNode.NotFoundTreeNode == orgNode) {
                return String.format(ResManager.loadKDString("系统中找不到组织编码为\"%s\"的数据。",
                        "MergeOperateMsServiceImpl_11", "fi-bcm-mservice"), param.getOrgNum());
            }
        } else {
            return ResManager.loadKDString("参数不能为空。", "MergeOperateMsServiceImpl_7", "fi-bcm-mservice");
        }
        return null;
    }

    /**
     * The user needs use permission on the model, unless they hold it on all models, and write
     * permission on the org's member in the Entity dimension.
     */
    private String checkCommonAuth(CommonParam param) {
        long modelId = MemberReader.findModelIdByShowNum(param.getModelSNum());
        long currUserId = RequestContext.get().getCurrUserId();
        HasPermDimObjResult permission = PermissionServiceHelper.getUserHasPermDimObjs(currUserId, "bcm_model");
        List<Long> usePerm = permission.getHasPermDimObjs();
        if (!permission.hasAllDimObjPerm() && !usePerm.contains(modelId)) {
            return ResManager.loadKDString("当前用户没有体系的使用权。",
                    "MergeOperateMsServiceImpl_12", "fi-bcm-mservice");
        }
        long dimId = MemberReader.getDimensionIdByNum(modelId, "Entity");
        IDNumberTreeNode orgNode = MemberReader
                .findEntityMemberByNum(MemberReader.findModelNumberById(modelId), param.getOrgNum());
        if (!PermissionServiceImpl.getInstance(modelId).hasWritePerm(dimId, orgNode.getId())) {
            return String.format(ResManager.loadKDString("当前用户没有组织\"%s\"的读写权限。",
                    "MergeOperateMsServiceImpl_13", "fi-bcm-mservice"), orgNode.getNumber());
        }
        return null;
    }

    /**
     * Reports true when the org's flow is submitted, the scenario, year and period has archiving,
     * or a stage recorded for the org and currency is one of the templates' stages. Only one org
     * is checked per call, although the helpers take sets.
     */
    private boolean isOrgProcessSubmitted(Set<String> tmpNums, Long orgId, String model, String scenario, String year,
                                          String period, String currency) {
        Set<Long> orgIds = new HashSet<>(16);
        Set<String> orgNums = new HashSet<>(16);
        orgIds.add(orgId);
        orgNums.add(MemberReader.findEntityMemberById(MemberReader.findModelNumberByShowNum(model), orgId).getNumber());
        boolean hasCommit = false;
        boolean hasArchive = false;

        // Template number to stage id; the report, calculation and conversion callers pass their
        // template numbers, or null.
        Map<String, Long> tmpNum2Stages = ReportServiceHelper
                .getTmpDisStages(MemberReader.findModelIdByShowNum(model),
                        MemberReader.findScenaMemberByNum(MemberReader.findModelNumberByShowNum(model), scenario).getId(), tmpNums);
        Map<Long, DynamicObject> org2Currency = DimensionUtil
                .getCurrencyDynasByModelId(MemberReader.findModelIdByShowNum(model), orgIds,
                        MemberReader.findFyMemberByNum(MemberReader.findModelNumberByShowNum(model), year).getId(),
                        MemberReader.findPeriodMemberByNum(MemberReader.findModelNumberByShowNum(model), period).getId());
        String orgCurrencyNum = org2Currency.get(orgIds.toArray()[0]).getString("number");
        // Example: "DC" or "EC" becomes the org's own currency number, such as CNY, while an
        // explicit "USD" stays USD.
        String realCyNum = (!"DC".equals(currency) && !"EC".equals(currency)) ? currency : orgCurrencyNum;
        Table<String, String, Set<Long>> org2CY2stageIds = ReportServiceHelper
                .getCommitOrAchiveStages(MemberReader.findModelIdByShowNum(model),
                        MemberReader.findScenaMemberByNum(MemberReader.findModelNumberByShowNum(model), scenario).getId(),
                        MemberReader.findFyMemberByNum(MemberReader.findModelNumberByShowNum(model), year).getId(),
                        MemberReader.findPeriodMemberByNum(MemberReader.findModelNumberByShowNum(model), period).getId(),
                        orgNums);
        // Archiving is looked up for the model, scenario, year and period only, so it makes every
        // org count as submitted.
        hasArchive = LockScopeServiceHelper
                .isExistArchiving(MemberReader.findModelIdByShowNum(model), scenario, year, period);
        // Locked when any stage recorded for the org and the resolved currency is also a template
        // stage; no recorded stages means not locked.
        boolean isStageDataLock = orgNums.stream().anyMatch(org -> {
            Set<Long> stageIds = org2CY2stageIds.get(org, realCyNum);
            if (stageIds == null) {
                return false;
            }
            return stageIds.stream().anyMatch(s -> tmpNum2Stages.values().contains(s));
        });
        Map<Long, McStatus> mcStatus;
        // The flow status source depends on the raw currency argument: McStatus when it is not an
        // effective PC number, otherwise MergeStatusHelper given that currency.
        if (!ConvertServiceHelper.isEffectPcNumber(currency)) {
            mcStatus = McStatus
                    .batchGetMcStatus(MemberReader.findModelIdByShowNum(model), orgIds,
                            MemberReader.findScenaMemberByNum(MemberReader.findModelNumberByShowNum(model), scenario).getId(),
                            MemberReader.findFyMemberByNum(MemberReader.findModelNumberByShowNum(model), year).getId(),
                            MemberReader.findPeriodMemberByNum(MemberReader.findModelNumberByShowNum(model), period).getId());
        } else {
            mcStatus = MergeStatusHelper
                    .batchGetMcStatus(MemberReader.findModelIdByShowNum(model), MemberReader.findScenaMemberByNum(MemberReader.findModelNumberByShowNum(model), scenario).getId(),
                            MemberReader.findFyMemberByNum(MemberReader.findModelNumberByShowNum(model), year).getId(), MemberReader.findPeriodMemberByNum(MemberReader.findModelNumberByShowNum(model), period).getId(), orgIds,
                            currency);
        }
        hasCommit = mcStatus.entrySet().stream().anyMatch(statusEntry -> {
            if (statusEntry.getValue().getFlow().isSubmit()) {
                return true;
            }
            return false;
        });
        // Any one of the three signals blocks the operation.
        hasCommit = hasCommit || hasArchive || isStageDataLock;

        return hasCommit;
    }

    /**
     * Maps the three operation names to report statuses; any other name returns null.
     */
    private String getReportStatus(String action) {
        switch (action) {
            case "ReportReject":
                return ReportStatusEnum.BACK.status(); //驳回
            case "ReportSubmission":
                return ReportStatusEnum.COMMIT.status(); //提交
            case "ReportCompileComplete":
                return ReportStatusEnum.COMPLETE.status(); //编制完毕
            default:
                return null;
        }
    }

    /**
     * Passes the org string through unchanged and always adds the range "10", which callers parse
     * with Integer.parseInt.
     */
    private Map<String, String> getOrgRangeAndOrgNumStr(String orgNum) {
        Map<String, String> res = new HashMap<>(2);
        res.put("org", orgNum);
        res.put("orgRange", "10");
        return res;
    }

    /**
     * Overridable hook around the EPM status call; the second argument is passed as null.
     */
    protected Map<String, Object> doExecuteReportStatusToEPM(Map<String, Object> param) {
        return ReportRecordUtil.executeReportStatusToEPM(param, null);
    }

    /**
     * The filter parameter takes the year member's number but the scenario and period members'
     * ids.
     */
    private List<Long> filterEfftiveOrg(String model, String scenario, String year, String period, Set<Long> allOrgId) {

        FilterOrgStructParam param = new FilterOrgStructParam(MemberReader.findModelIdByShowNum(model),
                MemberReader.findScenaMemberByNum(MemberReader.findModelNumberByShowNum(model), scenario).getId(),
                MemberReader.findFyMemberByNum(MemberReader.findModelNumberByShowNum(model), year).getNumber(),
                MemberReader.findPeriodMemberByNum(MemberReader.findModelNumberByShowNum(model), period).getId());

        // Wrapped in an ArrayList because filterOrgsByMergeStruct works on the list in place; the
        // ids are read from the same list afterwards.
        List<DynamicObject> orgDYList =
                new ArrayList<>(Arrays.asList(BusinessDataServiceHelper.load(SysDimensionEnum.Entity.getMemberTreemodel(),
                        "id,number,name,longnumber", new QFilter[] {
                                new QFilter("id", "in", allOrgId),
                                new QFilter("model.shownumber", "=", model) })));
        EntityVersioningUtil.filterOrgsByMergeStruct(param, orgDYList);
        return orgDYList.stream().map(orgDy -> orgDy.getLong("id")).collect(Collectors.toList());
    }

    /**
     * Checks the keys in the order model, scene, year, period, entities and returns after the
     * first one missing, so the list holds at most one message. A value of the wrong type throws
     * ClassCastException instead of producing a message.
     */
    private List<String> getMissingParamMessages(Map<String, Object> param) {
        List<String> res = new ArrayList<>(1);
        if (StringUtils.isEmpty((String) param.get("modelNumber"))) {
            res.add(ResManager.loadKDString("未识别到体系信息", "MergeOperateMsServiceImpl_23",
                    "fi-bcm-mservice"));
            return res;
        }

        if (StringUtils.isEmpty((String) param.get("sceneNumber"))) {
            res.add(ResManager.loadKDString("未识别到情景信息", "MergeOperateMsServiceImpl_24",
                    "fi-bcm-mservice"));
            return res;
        }

        if (StringUtils.isEmpty((String) param.get("yearNumber"))) {
            res.add(ResManager.loadKDString("未识别到财年信息", "MergeOperateMsServiceImpl_25",
                    "fi-bcm-mservice"));
            return res;
        }

        if (StringUtils.isEmpty((String) param.get("periodNumber"))) {
            res.add(ResManager.loadKDString("未识别到期间信息", "MergeOperateMsServiceImpl_26",
                    "fi-bcm-mservice"));
            return res;
        }

        if (param.get("entityNumbers") == null || ((List<String>) param.get("entityNumbers")).isEmpty()) {
            res.add(ResManager.loadKDString("未识别到组织信息", "MergeOperateMsServiceImpl_18",
                    "fi-bcm-mservice"));
            return res;
        }
        return res;
    }

}
