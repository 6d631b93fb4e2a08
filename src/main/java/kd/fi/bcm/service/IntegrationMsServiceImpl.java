/*
 * Exposes data-integration, push and schedule-plan operations as a microservice, each entry point
 * taking a map or JSON string and handing the work to integration helper classes. Results come
 * back either as JSON text or as a map built by buildResMap with the keys code, isSuccess,
 * message, tips and data. executeForJson runs a chain of validation checks that stops at the first
 * failure, then starts collection and returns a generated mark. executeIntegrate narrows
 * organizations and schemes by permission and validity, collecting warnings in tips instead of
 * failing, and its mark is what executeStatus later looks up in the status log. The two push
 * methods load their helper classes by name through reflection, and the only instance state is the
 * logger.
 */
package kd.fi.bcm.service;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.JSONUtils;
import kd.fi.bcm.business.dimension.helper.DimensionServiceHelper;
import kd.fi.bcm.business.integration.IntegrationServiceHelper;
import kd.fi.bcm.business.integration.di.servicehelper.DIIntegrateServiceHelper;
import kd.fi.bcm.business.integration.di.util.DIIntegrationUtil;
import kd.fi.bcm.business.integrationnew.bcmdimmap.SchemeUtil;
import kd.fi.bcm.business.integrationnew.service.IntegrateDispatcher2;
import kd.fi.bcm.business.integrationnew.servicehelper.IntegrateServiceHelper;
import kd.fi.bcm.business.integrationnew.util.IntegrationUtil;
import kd.fi.bcm.business.mergecontrol.MergeControlHelper;
import kd.fi.bcm.business.period.PeriodSettingHelper;
import kd.fi.bcm.business.permission.perm.PermissionServiceImpl;
import kd.fi.bcm.business.serviceHelper.ConfigServiceHelper;
import kd.fi.bcm.common.Pair;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.ApplicationTypeEnum;
import kd.fi.bcm.common.enums.DimTypesEnum;
import kd.fi.bcm.common.enums.integration.AdapterEnum;
import kd.fi.bcm.common.enums.integration.CollectStatusEnum;
import kd.fi.bcm.common.enums.integration.IntegrateProductEnum;
import kd.fi.bcm.common.log.BcmLogFactory;
import kd.fi.bcm.common.log.WatchLogger;
import kd.fi.bcm.common.util.CollectionUtil;
import kd.fi.bcm.common.util.GlobalIdUtil;
import kd.fi.bcm.common.util.ObjectSerialUtil;
import kd.fi.bcm.common.util.ThrowableHelper;
import kd.fi.bcm.common.util.ToStringHelper;
import kd.fi.bcm.fel.common.StringUtils;
import kd.fi.bcm.spread.common.util.StringUtil;
import kd.fi.bcm.task.IntelligentScheduleHelper;
import kd.fi.bcm.task.IntelligentSchedulePlan;
import kd.fi.bcm.task.common.OperatorHelper;

/**
 * Holds no per-request state, so one instance can serve concurrent calls; every public method
 * builds its own maps and queries.
 */
public class IntegrationMsServiceImpl implements IntegrationMsService {

    /**
     * Watch logger; integrateCQ2EAS and the push methods call startWatch on it before logging
     * their parameters.
     */
    private final WatchLogger log = BcmLogFactory.getWatchLogInstance(this.getClass());

    private static final String ALL = "*";
    /**
     * Key names of the response map assembled in buildResMap; callers read results by these exact
     * strings.
     */
    private static final String CODE = "code";
    private static final String MESSAGE = "message";
    private static final String ISSUCCESS = "isSuccess";
    private static final String TIPS = "tips";
    private static final String DATA = "data";
    /**
     * Class loaded by name in executePush2EAS; it must have a public no-argument constructor and a
     * public query(Map) method returning a list of row maps.
     */
    private static final String CLASSS_PATH = "kd.fi.bcm.formplugin.intergration.pusheasrpt.PushRpt2EasMsServiceHelper";
    private static final String METHOD_NAME = "query";
    /**
     * Class loaded by name in executeDIPush2EAS, with the same constructor and query(Map) contract
     * as CLASSS_PATH.
     */
    private static final String CLASSS_PATH_DI = "kd.fi.bcm.formplugin.intergration.di.pusheasrpt.DIPushRpt2EasMsServiceHelper";
    private static final String METHOD_NAME_DI = "query";

    /**
     * Runs a generic integration request and serializes the helper's result to JSON; a null result
     * becomes an empty string rather than the text null.
     */
    public String execute(Map<String, Object> param) {
        String json = "";
        Object result = null;
        // A missing map is replaced so the flag below can still be set; when a map is supplied,
        // the flag is written into the caller's own map.
        if (param == null) {
            param = new HashMap<>();
        }
        try {
            // Set before delegating so IntegrationServiceHelper receives it together with the
            // caller's parameters.
            param.put("isMsCall",true);

            result = IntegrationServiceHelper.execute(param);
            json = result == null?"":JSONUtils.toString(result);
        } catch (IOException e) {
            // Serialization failures are rethrown unchecked with a deep string of the offending
            // result, so the caller sees what could not be converted.
            throw new RuntimeException(String.format("convert Objct [%s] to json error!",
                    ToStringHelper.deepToString(result)), e);
        }
        return json;
    }


    /**
     * Validates and starts a data-integration run from JSON, always answering with a JSON response
     * map: 0000 for unparsable or empty input, 1001 to 1007 from validation, 1111 with data on
     * success and 9999 for any thrown error.
     */
    @Override
    public String executeForJson(String paramJson) {
        log.info(String.format("IntegrationMsService executeForJson param: %s" , paramJson));
        Map<String, Object> param = JSONObject.parseObject(paramJson);
        // Guards the case where the JSON text parses to no object, so none of the field reads
        // below run on a null map.
        if (param == null) {
            return toJsonString(buildResMap(false,"0000",
                    ResManager.loadKDString("执行参数为空。", "IntegrationMsServiceImpl_1", "fi-bcm-mservice"),
                    null,
                    null));
        }
        try {
            // Casts are unchecked; a field of the wrong JSON type throws ClassCastException, which
            // the Throwable catch turns into the 9999 response.
            String modelNum=(String)param.get("modelNumber");
            String sceneNum=(String)param.get("scenarioNumber");
            String yearNum=(String)param.get("yearNumber");
            String periodNum=(String)param.get("periodNumber");
            String currencyNum=(String)param.get("currencyNumber");
            List<String> orgNumbers=(List<String>)param.get("orgNumbers");
            List<String> schemeNumbers=(List<String>)param.get("schemeNumbers");
            Map<String,Object> paramMap=(Map<String,Object>)param.get("paramMap");
            // Shared output: validation adds unableScheme and enabledSchemeNums to it, this method
            // then adds mark and unableRecord, and the whole map becomes the data of the success
            // response.
            Map<String,Object> dataMap = new HashMap<>(16);
            // A null result means every check passed; otherwise the returned map is already the
            // failure response.
            Map<String, Object> validateResult = validateDataIntegrationParams(modelNum, sceneNum, yearNum, periodNum, currencyNum, orgNumbers, schemeNumbers, dataMap);
            if(validateResult != null){
                return toJsonString(validateResult);
            }
            // Uses the same number lookup as validation (findModelIdByNum), unlike
            // executeIntegrate which looks up by show number.
            Long modelId = MemberReader.findModelIdByNum(modelNum);
            // Present whenever validation returned null, because validation only returns null
            // after storing this list.
            List<String> enabledSchemeNumbers = (List<String>)dataMap.get("enabledSchemeNums");
            // p1 is the freshly generated mark a client can use to follow the run; p2 is the map
            // returned by DIIntegrateServiceHelper.doCollect, which may be null.
            Pair<Long, Map<String, Object>> markPair = doStartDataIntegration(modelId, sceneNum, yearNum, periodNum, currencyNum, orgNumbers, enabledSchemeNumbers, paramMap);
            dataMap.put("mark", markPair.p1);
            if(markPair.p2 != null) {
                // Only the unableRecord entry of the collect result is passed on to the client.
                dataMap.put("unableRecord",markPair.p2.get("unableRecord"));
            }
            return toJsonString(buildResMap(true,"1111",
                    ResManager.loadKDString("操作成功。", "IntegrationMsServiceImpl_10", "fi-bcm-mservice"),
                    null,
                    dataMap));
        } catch (Throwable e) {
            // Errors are logged and not rethrown; control falls through to the generic failure
            // response.
            log.error("IntegrationMsService execute error：", e);
        }
        return toJsonString(buildResMap(false,"9999",
                ResManager.loadKDString("操作失败。", "IntegrationMsServiceImpl_9", "fi-bcm-mservice"),
                null,
                null));
    }

    /**
     * Serializes a response object to JSON, wrapping IOException in an unchecked exception that
     * carries a deep string of the object.
     */
    private String toJsonString(Object obj){
        try {
            return JSONUtils.toString(obj);
        }catch (IOException e){
            throw new RuntimeException(String.format("convert Object [%s] to json error!",
                    ToStringHelper.deepToString(obj)), e);
        }
    }

    /**
     * Passes log parameters straight to IntegrationServiceHelper.writeLog with no checks or
     * conversion.
     */
    @Override
    public void writeLog(Map<String, Object> param) {
        IntegrationServiceHelper.writeLog(param);

    }

    /**
     * Same flow as execute, but submits the request through
     * IntegrateDispatcher2.submitTaskByExecute; the isMsCall flag is again written into the
     * caller's map.
     */
    @Override
    public String executeScheme(Map<String, Object> param) {
        String json = "";
        Object result = null;
        if (param == null) {
            param = new HashMap<>();
        }
        try {
            param.put("isMsCall",true);

            result = IntegrateDispatcher2.submitTaskByExecute(param);
            json = result == null?"":JSONUtils.toString(result);
        } catch (IOException e) {
            throw new RuntimeException(String.format("convert Objct [%s] to json error!",
                    ToStringHelper.deepToString(result)), e);
        }
        return json;
    }

    /**
     * Runs an integration query with the adapter forced to AdapterEnum.IERP2EASCSL and returns the
     * resulting rows as JSON; param must be non-null because it is serialized and copied.
     */
    @Override
    public String integrateCQ2EAS(Map<String, Object> param) {
        log.startWatch();
        log.debug("QC2EAS-Param:" + ObjectSerialUtil.toJson(param));
        Map<String, Object> filter = new HashMap<>();
        // Works on a copy so the adapter override below leaves the caller's map untouched, while
        // any adapter key the caller sent is replaced.
        filter.putAll(param);
        filter.put("adapter", AdapterEnum.IERP2EASCSL);
        // The helper's result is cast to a list of row maps; another result type would fail here
        // with ClassCastException.
        List<Map<String, Object>> table = (List<Map<String, Object>>) IntegrationServiceHelper.execute(filter);
        return ObjectSerialUtil.toJson(table);
    }

    /**
     * Forwards the parameters to PushRpt2EasMsServiceHelper.query through reflection and returns
     * its rows as JSON.
     */
    @Override
    public String executePush2EAS(Map<String, Object> param) {
        log.startWatch();
        log.debug("executePush2EAS-Param:" + ObjectSerialUtil.toJson(param));
        List<Map<String, Object>> table;
        try {
            // The class, a new instance and the method handle are resolved again on every call, so
            // nothing is cached between requests.
            Class<?> clazz = Class.forName(CLASSS_PATH);
            Object helper = clazz.newInstance();
            Method method = clazz.getMethod(METHOD_NAME, Map.class);
            // Exceptions thrown inside query arrive wrapped in InvocationTargetException and are
            // handled by the catch below with the loading errors.
            table = (List<Map<String, Object>>)method.invoke(helper, param);
        } catch (Exception e) {
            log.error("executePush2EAS--error: ", e);
            // Every failure, whether loading, instantiating or invoking, is logged and turned into
            // a KDBizException whose message ThrowableHelper builds from the cause chain, with 50
            // passed as given.
            throw new KDBizException(ThrowableHelper.generateFirstThreadCauseMessageInfo(e, 50));
        }

        log.debug("executePush2EAS-table:" + ObjectSerialUtil.toJson(table));
        return ObjectSerialUtil.toJson(table);
    }

    /**
     * Same reflective flow as executePush2EAS, but against the DI variant of the push helper
     * class.
     */
    @Override
    public String executeDIPush2EAS(Map<String, Object> param) {
        log.startWatch();
        log.debug("executeDIPush2EAS-Param:" + ObjectSerialUtil.toJson(param));
        List<Map<String, Object>> table;
        try {
            Class<?> clazz = Class.forName(CLASSS_PATH_DI);
            Object helper = clazz.newInstance();
            Method method = clazz.getMethod(METHOD_NAME_DI, Map.class);
            table = (List<Map<String, Object>>)method.invoke(helper, param);
        } catch (Exception e) {
            log.error("executeDIPush2EAS--error: ", e);
            throw new KDBizException(ThrowableHelper.generateFirstThreadCauseMessageInfo(e, 50));
        }

        log.debug("executeDIPush2EAS-table:" + ObjectSerialUtil.toJson(table));
        return ObjectSerialUtil.toJson(table);
    }

    /**
     * Starts collection for organizations and schemes the user may use; codes are 1001 missing
     * fields, 1002 no operation permission, 1003 no organizations, 1004 no schemes, 1005 nothing
     * to collect, 1000 success with the mark as data, and 999 for any thrown error.
     */
    @Override
    public Map<String, Object> executeIntegrate(String param) {
        try {
            // Only organization and scheme lists are optional; an empty list means all permitted
            // members are used.
            Map<String, Object> paramMap = JSONObject.parseObject(param, Map.class);
            String modelNum = (String)paramMap.get("modelNum");
            String sceneNum = (String)paramMap.get("sceneNum");
            String yearNum = (String)paramMap.get("yearNum");
            String periodNum = (String)paramMap.get("periodNum");
            List<String> orgNums = (List<String>)paramMap.get("orgNums");
            List<String> schemeNums = (List<String>)paramMap.get("schemeNums");

            // Model, scenario, year and period must all be non-empty strings before any lookup
            // happens.
            boolean isMustIn =checkMustIn(modelNum, sceneNum, yearNum, periodNum);

            if (!isMustIn) {
                return buildResMap(false, "1001", ResManager.loadKDString("请填写体系、情景、财年、期间。", "IntegrateServiceHelper_1", "fi-bcm-business"), null, null);
            }
            // Resolves the model by its show number, unlike executeForJson.
            Long modelId = MemberReader.findModelIdByShowNum(modelNum);
            //检查操作权限
            boolean isHasOpPermission = DIIntegrateServiceHelper.checkOpPermission(modelId, "bcm_isschemecollectlist2", "1T8/1A25NK8=");
            if (!isHasOpPermission) {
                return buildResMap(false, "1002", ResManager.loadKDString("您没有此操作权限！", "MemberPermHelper_0", "fi-bcm-business"), null, null);
            }

            // Member lookups below take the model's OLAP number rather than its id.
            String modelOlapNum= MemberReader.findModelNumberById(modelId);
            //情景
            IDNumberTreeNode scenario=MemberReader.findScenaMemberByNum(modelOlapNum,sceneNum);
            //财年
            IDNumberTreeNode year=MemberReader.findFyMemberByNum(modelOlapNum,yearNum);
            //期间
            IDNumberTreeNode period=MemberReader.findPeriodMemberByNum(modelOlapNum,periodNum);
            //组织
            Set<Long> orgSet = null;
            // Collects warnings from the organization and scheme filters; it is returned as tips
            // even on success, so partial filtering is reported without failing the call.
            String dataMsg = "";
            // Without explicit organizations every writable, effective entity is used and no
            // warning text is produced.
            if(CollectionUtil.isEmpty(orgNums)){
                // If scenario, year or period was not found, the getId calls throw and the catch
                // returns code 999.
                orgSet = getRightOrgs(modelId,scenario.getId(),year.getId(),period.getId());
            }else{
                Pair<Set<Long>, String> orgSetPair = getRightOrgs(modelId, scenario.getId(), year.getId(), period.getId(), orgNums);
                orgSet = orgSetPair.p1;
                dataMsg += orgSetPair.p2;
            }
            // Reached with an empty set when duplicates were found or every organization was
            // filtered out; the reasons travel in tips.
            if (CollectionUtil.isEmpty(orgSet)) {
                return buildResMap(false, "1003", ResManager.loadKDString("无可用组织。", "IntegrateServiceHelper_2", "fi-bcm-business"), dataMsg, null);
            }

            List<Long> schemeList = null;
            //方案
            if(CollectionUtil.isEmpty(schemeNums)){
                schemeList = getRightSchemes(modelId);
            }else{
                Pair<List<Long>, String> schemeListPair = getRightSchemes(modelId, schemeNums);
                schemeList = schemeListPair.p1;
                dataMsg +=  schemeListPair.p2;
            }
            if (CollectionUtil.isEmpty(schemeList)) {
                return buildResMap(false, "1004", ResManager.loadKDString("无可用方案。", "DIIntegrationNewServiceHelper_18", "fi-bcm-business"), dataMsg, null);

            }

            // Generated before collection and returned as data; clients pass it to executeStatus
            // to poll the run.
            Long mark = GlobalIdUtil.genGlobalLongId();
            //采集状态
            Set<String> tarCollectStatus = getTarCollectStatus();

            // Collection is keyed by base tree-node ids, so each resolved id is mapped to its base
            // node first.
            Set<Long> baseOrgSet = getBaseEntIds(modelOlapNum, orgSet);

            // The leading false and the 0L currency argument are passed as given; a false return
            // means no organization and scheme pair met the target statuses.
            boolean isDoExcute = IntegrateServiceHelper.doCollect(false,mark, modelId, new ArrayList<>(baseOrgSet), scenario.getId(), year.getId(), period.getId(), 0L, schemeList, tarCollectStatus);
            if (!isDoExcute){
                return buildResMap(false, "1005", ResManager.loadKDString("没有满足条件的组织和方案。", "DIIntegrationNewServiceHelper_24", "fi-bcm-business"), dataMsg, null);
            }
            return buildResMap(true, "1000", ResManager.loadKDString("操作成功", "AbstractExecuteService_0", "fi-bcm-business"), dataMsg, mark);

        } catch (Throwable e) {
            log.error("executeIntegrate is error",e);
            return buildResMap(false, "999", ResManager.loadKDString("操作失败", "AbstractExecuteService_1", "fi-bcm-business"), null, null);
        }

    }

    /**
     * Maps each organization id to the id of its entity's base tree node; the HashSet collapses
     * ids that share a base node into one entry.
     */
    private Set<Long> getBaseEntIds(String modelOlapNum, Set<Long> orgSet) {
        Set<Long> baseOrgSet = new HashSet<>(16);
        for (Long id : orgSet){
            IDNumberTreeNode entity = MemberReader.findEntityMemberById(modelOlapNum, id);
            baseOrgSet.add(entity.getBaseTreeNode().getId());
        }
        return baseOrgSet;
    }

    /**
     * Reports the state of a run identified by mark: code 1005 while any log row for it is still
     * in one of the running statuses, otherwise 1000, with failed org and scheme numbers listed in
     * tips when some rows failed.
     */
    @Override
    public Map<String, Object> executeStatus(String param) {
        try {
            Map<String, Object> paramMap = JSONObject.parseObject(param, Map.class);
            Long mark = (Long)paramMap.get("mark");

            // Missing mark is rejected with code 1001 before any query is built.
            if(mark == null){
                return buildResMap(false, "1001", String.format(ResManager.loadKDString("%s不能为空。", "AdjustConvertService_12", "fi-bcm-business"), "mark"), null, null);
            }
            QFilter markFilter = new QFilter("schedulelog", "=", mark);

            // Rows with the status values listed here count as still running; one such row is
            // enough to report the whole run as in progress.
            QFilter statusFilter = new QFilter("status", "in", new String[] { "2", "8" });
            boolean exists = QueryServiceHelper.exists("bcm_schedule_statuslog", new QFilter[]{markFilter, statusFilter});

            if(exists){
                return buildResMap(true, "1005", ResManager.loadKDString("执行中", "AbstractUpgradeService_0", "fi-bcm-business"), null, null);
            }

            // Checked only after no running rows remain, so failures are reported once the whole
            // run has finished.
            QFilter failFilter = new QFilter("status", "=", CollectStatusEnum.FAIL.getValue() + "");

            DynamicObjectCollection failedRows = QueryServiceHelper.query("bcm_schedule_statuslog", "integrateexeclog.org.number, integrateexeclog.scheme.number", new QFilter[]{markFilter, failFilter});

            // Both finished outcomes return code 1000 with isSuccess true; callers tell them apart
            // by tips being null or not.
            if(CollectionUtil.isEmpty(failedRows)){
                return buildResMap(true, "1000", ResManager.loadKDString("操作成功", "AbstractExecuteService_0", "fi-bcm-business"), null, null);
            }
            List<String> logList = new ArrayList<>(16);
            // Each failed row becomes "org;scheme"; for example, rows (A, S1) and (B, S2) give the
            // tips text "A;S1,B;S2".
            failedRows.forEach(e -> {
                logList.add(e.getString("integrateexeclog.org.number")+";"+e.getString("integrateexeclog.scheme.number"));
            });
            return buildResMap(true, "1000", ResManager.loadKDString("操作已完成，存在失败的执行记录。", "DIIntegrationNewServiceHelper_19", "fi-bcm-business"), String.join(",",logList), null);
        } catch (Throwable e) {
            log.error("executeStatus is error",e);
            return buildResMap(false, "999", ResManager.loadKDString("操作失败", "AbstractExecuteService_1", "fi-bcm-business"), null, null);

        }

    }

    /**
     * Starts an enabled schedule plan of a model by plan number; codes are 1001 missing input,
     * 1002 no permission, 1004 no matching enabled plan, 1000 started and 999 for any thrown
     * error.
     */
    @Override
    public Map<String, Object> executePlan(String param) {
        try {
            Map<String, Object> paramMap = JSONObject.parseObject(param, Map.class);
            String modelNum = (String)paramMap.get("modelNum");
            String planNum = (String)paramMap.get("planNum");
            if(StringUtils.isEmpty(planNum) || StringUtils.isEmpty(modelNum)){
                return buildResMap(false, "1001", String.format(ResManager.loadKDString("%s不能为空。", "AdjustConvertService_12", "fi-bcm-business"), "modelNum, planNum"), null, null);
            }

            Long modelId = MemberReader.findModelIdByShowNum(modelNum);
            //检查操作权限
            boolean isHasOpPermission = DIIntegrateServiceHelper.checkOpPermission(modelId, "bcm_intelschedulelist", "4730fc9f000019ae");
            if (!isHasOpPermission) {
                return buildResMap(false, "1002", ResManager.loadKDString("您没有此操作权限！", "MemberPermHelper_0", "fi-bcm-business"), null, null);
            }

            String appId = (String)paramMap.get("appId");
            // When no appId is sent, the consolidation application number from
            // ApplicationTypeEnum.CM is used.
            if(appId == null) appId = ApplicationTypeEnum.CM.appnum;

            QFilter modelFilter = new QFilter("model", "=", modelId);
            QFilter numberFilter = new QFilter("number", "=", planNum);
            QFilter enableFilter = new QFilter("isenable", "=", "1");

            // The plan must belong to the model, match the number and be enabled; queryOne returns
            // null when no row matches.
            DynamicObject plan = QueryServiceHelper.queryOne("bcm_intelschedule", "id", new QFilter[]{modelFilter, numberFilter, enableFilter});
            if(plan == null){
                return buildResMap(false, "1004", ResManager.loadKDString("无可用方案。", "DIIntegrationNewServiceHelper_18", "fi-bcm-business"), null, null);
            }
            Long planId = plan.getLong("id");


            String exeType = (String)paramMap.get("exeType");
            // exeType "2" runs the plan through IntelligentSchedulePlan.process in this method;
            // any other value, including none, goes through IntelligentScheduleHelper.execPlan.
            if("2".equals(exeType)){
                execPlan(planId, appId);
            }else{
                IntelligentScheduleHelper.execPlan(planId, appId);
            }

            return buildResMap(true, "1000", ResManager.loadKDString("操作成功", "AbstractExecuteService_0", "fi-bcm-business"), null, null);
        } catch (Throwable e) {
            log.error("executePlan is error",e);
            return buildResMap(false, "999", ResManager.loadKDString("操作失败", "AbstractExecuteService_1", "fi-bcm-business"), null, null);

        }
    }

    /**
     * Runs a plan with the current request's language and a parameter map holding only appId; the
     * true argument is passed as given.
     */
    private void execPlan(Long planId , String appId){
        Lang lang = RequestContext.get().getLang();
        Map<String, Object> param = new HashMap<>(8);
        param.put("appId",appId);
        IntelligentSchedulePlan plan = new IntelligentSchedulePlan();
        plan.process(planId, true, lang, param);
    }

    /**
     * Builds the target collection statuses as strings, matching the string form used for status
     * values elsewhere in this class; both collection paths pass this same set.
     */
    private Set<String> getTarCollectStatus(){
        Set<String> tarCollectStatus = new HashSet<>(16);
        tarCollectStatus.add(CollectStatusEnum.READY.getValue() + "");
        tarCollectStatus.add(CollectStatusEnum.SUCCESS.getValue() + "");
        tarCollectStatus.add(CollectStatusEnum.FAIL.getValue() + "");
        tarCollectStatus.add(CollectStatusEnum.COMPLETE.getValue() + "");
        return tarCollectStatus;
    }


    /**
     * Returns enabled, permitted scheme ids for the given numbers plus a warning text; for
     * example, numbers S1, S2, S3 with S3 disabled and S2 not permitted give the id of S1 and two
     * messages naming S3 and then S2.
     */
    private Pair<List<Long>, String> getRightSchemes(Long modelId, List<String> schemeNums){
        List<Long> schemeList = new ArrayList<>(16);
        String errorMsg = "";
        //拿到可用方案id及失效编码提示
        Pair<List<Long>, String> schemePair = getSchemes(modelId, schemeNums);
        // When no scheme survives, only getSchemes' message about disabled or deleted numbers is
        // returned and the permission query is skipped.
        if(CollectionUtil.isEmpty(schemePair.p1)){
            return Pair.onePair(schemeList, schemePair.p2);
        }
        schemeList = schemePair.p1;
        errorMsg += schemePair.p2;
        //查询无权方案
        List<Long> noPermList = DIIntegrationUtil.getCurrentUserNoPermDIScheme(modelId, RequestContext.get().getCurrUserId());
        // Collects only the requested schemes that appear in the no-permission list, so just their
        // numbers are looked up for the message.
        Set<Long> inNoPermIds = new HashSet<>(schemeList.size());
        for(Long schemeId : schemeList){
            if(noPermList.contains(schemeId)){
                inNoPermIds.add(schemeId);
            }
        }

        if(!inNoPermIds.isEmpty()){
            schemeList.removeAll(inNoPermIds);
            QFilter filter = new QFilter("id", "in", inNoPermIds);
            // Numbers are queried again because only ids are known at this point, and the message
            // must name schemes by number.
            DynamicObjectCollection noPermSchemes = QueryServiceHelper.query("bcm_isscheme", "number", filter.toArray());
            List<String> noPermNumbers = noPermSchemes.stream().map(f -> f.getString("number")).collect(Collectors.toList());
            String result = String.join(" ", noPermNumbers);
            errorMsg += String.format(ResManager.loadKDString("当前执行用户无编码为%s的集成方案权限，请联系管理员分配。"
                    , "IntegrateServiceHelper_4", "fi-bcm-business"), result);
        }

        return Pair.onePair(schemeList,errorMsg);
    }

    /**
     * Returns every eligible scheme id of the model minus those the current user has no permission
     * for, without any warning text.
     */
    private List<Long> getRightSchemes(Long modelId){
        List<Long> schemeList = new ArrayList<>(16);
        //拿到可用方案id
        Pair<List<Long>, String> schemePair = getSchemes(modelId, null);
        if(CollectionUtil.isEmpty(schemePair.p1)){
            return schemeList;
        }
        schemeList = schemePair.p1;
        //查询无权方案
        List<Long> noPermList = DIIntegrationUtil.getCurrentUserNoPermDIScheme(modelId, RequestContext.get().getCurrUserId());
        schemeList.removeAll(noPermList);

        return schemeList;

    }
    /**
     * Finds enabled schemes of the model in template catalog type "1", excluding DI source
     * products and the Excel import and JQ products; when numbers are given, only those are kept
     * and numbers that were not found are named in the message.
     */
    private Pair<List<Long>, String> getSchemes(Long modelId,List<String> schemeNums) {
        //方案
        QFilter modelFilter = new QFilter("model", "=", modelId);
        QFilter enableFilter = new QFilter("status", "=", "1");
        QFilter catalogFilter = new QFilter("templatecatalog.type", "=", "1");
        QFilter issrcFilter = new QFilter("issrc.number", "not in", SchemeUtil.getDIProduct());
        issrcFilter.and("issrc.number", "not in", new String[]{IntegrateProductEnum.EXCELIMPORTProduct.getNumber(),IntegrateProductEnum.JQONLINEProduct.getNumber(),IntegrateProductEnum.JQProduct.getNumber()});

        //编码是可选
        if(schemeNums != null){
            // Attached to the source filter with and, so the number condition becomes part of that
            // same QFilter in the query.
            issrcFilter.and("number", "in", schemeNums);
        }
        DynamicObjectCollection schemeObj = QueryServiceHelper.query("bcm_isscheme", "id,number", new QFilter[]{modelFilter, catalogFilter, enableFilter, issrcFilter});
        List<Long> schemeIdList = new ArrayList<>(16);
        List<String> schemeNumberList = new ArrayList<>(16);
        schemeObj.forEach(e -> {
            schemeIdList.add(e.getLong("id"));
            schemeNumberList.add(e.getString("number"));
        });
        String errorMsg = "";
        //方案有禁用和删除的
        if(schemeNums != null &&  schemeNumberList.size() !=schemeNums.size()){
            schemeNums.removeAll(schemeNumberList);
            // With repeated input numbers the sizes can differ even though all were found;
            // removeAll then empties the list and no message is produced.
            if(schemeNums.size()>0){
                errorMsg = String.format(ResManager.loadKDString("存在禁用或删除的方案：%s。", "IntegrateServiceHelper_3", "fi-bcm-business"), String.join(" ", schemeNums));

            }
        }
        return Pair.onePair(schemeIdList, errorMsg);

    }
    /**
     * Resolves organization numbers to ids and narrows them by permission and effectiveness,
     * returning the remaining ids with the warning text from each step; every empty intermediate
     * result returns early with the text gathered so far.
     */
    private Pair<Set<Long>, String> getRightOrgs(Long modelId,Long scenarioId, Long yearId, Long periodId, List<String> orgNums) {
        Set<Long> orgIds = new HashSet<>(16);
        String errorMsg = "";

        //拿到有效的编码
        String modelOlapNum= MemberReader.findModelNumberById(modelId);
        Pair<Pair<Boolean, String>, Pair<List<String>, List<String>>> orgPair = getOrgNums(orgNums);
        // Duplicate organizations abort the whole request with the duplicate message and an empty
        // set.
        if(!orgPair.p1.p1){
            return Pair.onePair(orgIds, orgPair.p1.p2);
        }
        //拿到id
        for (String orgNumber : orgPair.p2.p1){
            IDNumberTreeNode entity = MemberReader.findEntityMemberByNum(modelOlapNum, orgNumber);
            orgIds.add(entity.getBaseTreeNode().getId());
        }
        // Long numbers, those containing "!", resolve to the member found by long number and keep
        // that member's own id.
        for (String orgNumber : orgPair.p2.p2){
            IDNumberTreeNode entity = MemberReader.findMemberByLongNumber(modelOlapNum, DimTypesEnum.ENTITY.getNumber(), orgNumber);
            orgIds.add(entity.getId());
        }

        //查询无权组织方案关系
        Pair<Set<Long>, String> permFilterResult = OperatorHelper.dealNoPermOrgWithMsg(modelId, orgIds);
        orgIds = permFilterResult.p1;
        errorMsg += permFilterResult.p2 == null ? "" : permFilterResult.p2;
        if (CollectionUtil.isEmpty(orgIds)){
            return Pair.onePair(orgIds, errorMsg);
        }


        //过滤无效组织
        Pair<Set<Long>, String> effectiveFilterResult = OperatorHelper.getEffectiveEntityWithMsg(modelId, scenarioId, yearId, periodId, orgIds);
        orgIds = effectiveFilterResult.p1;
        errorMsg += effectiveFilterResult.p2 == null ? "" : effectiveFilterResult.p2;

        if(CollectionUtil.isEmpty(orgIds)){
            return Pair.onePair(orgIds, errorMsg);
        }
        // Period status is only reported here; the ids are not narrowed by it.
        String resMsg = OperatorHelper.checkPeriodStatusWithMsg(modelId, scenarioId, yearId, periodId, orgIds);
        errorMsg += resMsg == null? "" : resMsg;

        return Pair.onePair(orgIds , errorMsg);
    }

    /**
     * Splits organization numbers into plain numbers and long numbers (containing "!") and reports
     * duplicates, comparing the last segment of a long number with the others; for example, A and
     * P!A clash on A, as do P!A and Q!A.
     */
    private Pair<Pair<Boolean , String>, Pair<List<String>,List<String>>> getOrgNums(List<String> orgNums){
        List<String> numOrgs = new ArrayList<>(16);
        List<String> longNumOrgs = new ArrayList<>(16);
        Set<String> numSets = new HashSet<>(16);
        Set<String> longNumSets = new HashSet<>(16);
        for(String org : orgNums){
            if(org.contains("!")){
                longNumOrgs.add(org);
                String[] split = org.split("!");
                // A second long number with the same last segment stops at once, naming that
                // segment.
                if (!longNumSets.add(split[split.length - 1])) {
                    return Pair.onePair(Pair.onePair(false, String.format(ResManager.loadKDString("存在重复的组织：%1$s。", "IntegrateServiceHelper_5", "fi-bcm-business")
                            , split[split.length - 1])) , null);
                }
            }else{
                numOrgs.add(org);
                // Repeated plain numbers are not reported here, because the set keeps one copy
                // while numOrgs keeps both.
                numSets.add(org);
            }
        }
        //取count大于1的
        numSets.retainAll(longNumSets);
        if(numSets.size() > 0){
            // The clashing set is formatted with its default text form, such as [A].
            return Pair.onePair(Pair.onePair(false, String.format(ResManager.loadKDString("存在重复的组织：%1$s。", "IntegrateServiceHelper_5", "fi-bcm-business")
                    , numSets)) , null);
        }

        return Pair.onePair(Pair.onePair(true ,""), Pair.onePair(numOrgs, longNumOrgs));
    }

    /**
     * Collects base-node ids of all entity members the user can write data to in the model, then
     * keeps only those effective for the scenario, year and period.
     */
    private Set<Long> getRightOrgs(Long modelId, Long scenarioId, Long yearId, Long periodId) {
        Set<Long> orgIds = new HashSet<>(16);
        Long dimensionId = MemberReader.getDimensionIdByNum(modelId, "Entity");

        //先查有数据写入权限的组织
        QFilter idQf = PermissionServiceImpl.getInstance(modelId).getWritePermFilter(dimensionId, "bcm_entitymembertree", "id");
        idQf.and("model", "=", modelId);

        DynamicObjectCollection ids = QueryServiceHelper.query("bcm_entitymembertree", "id", idQf.toArray());
        for(DynamicObject val : ids){
            IDNumberTreeNode entity = MemberReader.findEntityMemberById(modelId,val.getLong("id"));
            orgIds.add(entity.getBaseTreeNode().getId());
        }
        if (CollectionUtil.isEmpty(orgIds))
            return orgIds;
        //过滤无效组织
        Pair<Set<Long>, String> effectiveFilterResult = OperatorHelper.getEffectiveEntityWithMsg(modelId, scenarioId, yearId, periodId, orgIds);
        orgIds = effectiveFilterResult.p1;
        if(CollectionUtil.isEmpty(orgIds)){
            return orgIds;
        }
        OperatorHelper.checkPeriodStatusWithMsg(modelId, scenarioId, yearId, periodId, orgIds);
        return orgIds;
    }
    /**
     * True only when all four numbers are non-empty.
     */
    private static boolean checkMustIn(String modelNum, String scenarioNum, String yearNum, String periodNum) {
        return !StringUtil.isEmptyString(modelNum) && !StringUtil.isEmptyString(scenarioNum) && !StringUtil.isEmptyString(yearNum) && !StringUtil.isEmptyString(periodNum);
    }


    /**
     * Always puts all five keys, so tips and data are present with null values when nothing is
     * passed.
     */
    private static Map<String, Object> buildResMap(boolean isSuccess,String code,String message,String tips,Object data){
        Map<String,Object> resMap=new HashMap<>(16);
        resMap.put(CODE,code);
        resMap.put(ISSUCCESS,isSuccess);
        resMap.put(MESSAGE,message);
        resMap.put(TIPS,tips);
        resMap.put(DATA,data);
        return resMap;
    }


    /**
     * Runs the executeForJson checks in order, returning the first failure as a response map (1001
     * to 1007) or null when all pass; on success it also stores the enabled and not-enabled scheme
     * numbers in dataMap.
     */
    private Map<String,Object> validateDataIntegrationParams(String modelNum, String scenarioNum, String yearNum, String periodNum, String currencyNum, List<String> orgNums, List<String> schemeNums, Map<String,Object> dataMap){
        // Model, scenario, year, period and a non-empty organization list are all required; a
        // missing one skips every other check and yields 1001.
        if(!StringUtil.isEmptyString(modelNum) && !StringUtil.isEmptyString(scenarioNum) && !StringUtil.isEmptyString(yearNum) && !StringUtil.isEmptyString(periodNum) && !CollectionUtil.isEmpty(orgNums)){
            Long modelId = MemberReader.findModelIdByNum(modelNum);
            //检查操作权限
            boolean isHasOpPermission = DIIntegrateServiceHelper.checkOpPermission(modelId, "di_executejob", "1T8/1A25NK8=");
            if(!isHasOpPermission){
                return buildResMap(false,"1002", ResManager.loadKDString("无数据集成的操作权限。", "IntegrationMsServiceImpl_3", "fi-bcm-mservice"),null,null);

            }
            //检查组织数据权限
            Pair<Boolean, String> isHasOrgPermission = checkOrgPermission(modelId, orgNums);
            if(!isHasOrgPermission.p1){
                return buildResMap(false,"1003", String.format(ResManager.loadKDString("组织%s没有数据写入权限，无法集成。", "IntegrationMsServiceImpl_4", "fi-bcm-mservice"), isHasOrgPermission.p2),null,null);
            }

            //仅保留启用方案
            Pair<List<String>, List<String>> schemePair = removeUnableSchemeIds(modelId, schemeNums);
            // When no scheme is enabled, the numbers that were rejected go back as data under
            // unableScheme.
            if(CollectionUtil.isEmpty(schemePair.p1)){
                Map<String, Object> errorData = new HashMap<>(16);
                errorData.put("unableScheme", schemePair.p2);
                return buildResMap(false, "1004", ResManager.loadKDString("没有启用的集成方案。", "IntegrationMsServiceImpl_5", "fi-bcm-mservice"), null, errorData);
            }
            dataMap.put("unableScheme", schemePair.p2);
            dataMap.put("enabledSchemeNums", schemePair.p1);

            //启用期间
            String orgNumStatus = checkPeriodStatus(modelId, scenarioNum, yearNum, periodNum, orgNums);
            if(orgNumStatus != null){
                return buildResMap(false,"1005", String.format(ResManager.loadKDString("组织%s数据期间未开启，无法集成。", "IntegrationMsServiceImpl_6", "fi-bcm-mservice"), orgNumStatus),null,null);
            }
            if(currencyNum == null){
                // orgNums is non-empty by the outer condition, so the first organization's
                // currency is the default; this assignment is local, so doStartDataIntegration
                // repeats the same default itself.
                currencyNum = MemberReader.findEntityMemberByNum(MemberReader.findModelNumberById(modelId), orgNums.get(0)).getCurrency();
            }
            //组织是否提交
            String orgNum = checkIsSubmit(modelId, scenarioNum, yearNum, periodNum, currencyNum, orgNums);
            if(orgNum != null){
                return buildResMap(false,"1006", String.format(ResManager.loadKDString("组织%s的默认币流程已提交，无法集成。", "IntegrationMsServiceImpl_7", "fi-bcm-mservice"), orgNum),null,null);

            }
            //检查组织在当前情景下是否已版本化锁定
            orgNum = checkSceneVersion(modelId, scenarioNum, yearNum, periodNum, currencyNum, orgNums);
            if(orgNum != null){
                return buildResMap(false,"1007", String.format(ResManager.loadKDString("当前版本化情景下，组织%s未版本化，无法集成。", "IntegrationMsServiceImpl_8", "fi-bcm-mservice"),orgNum),null,null);

            }
            return null;

        }else{
            return buildResMap(false,"1001", ResManager.loadKDString("请填写体系、情景、财年、期间、组织。", "IntegrationMsServiceImpl_2", "fi-bcm-mservice"),null,null);
        }
    }

    /**
     * Turns validated numbers into ids and starts collection through
     * DIIntegrateServiceHelper.doCollect, returning the new mark with the helper's result map.
     */
    private Pair<Long, Map<String, Object>> doStartDataIntegration(Long modelId, String scenarioNum, String yearNum, String periodNum, String currencyNum, List<String> orgNums, List<String> schemeNums, Map<String, Object> paramMap){
        //build入参
        String modelNumber = MemberReader.findModelNumberById(modelId);
        IDNumberTreeNode scene = MemberReader.findScenaMemberByNum(modelNumber, scenarioNum);
        IDNumberTreeNode fy = MemberReader.findFyMemberByNum(modelNumber, yearNum);
        IDNumberTreeNode period = MemberReader.findPeriodMemberByNum(modelNumber, periodNum);
        // Same default as in validation: the first organization's currency.
        if(currencyNum == null){
            currencyNum = MemberReader.findEntityMemberByNum(modelNumber, orgNums.get(0)).getCurrency();
        }
        IDNumberTreeNode currency = MemberReader.findCurrencyMemberByNum(modelNumber, currencyNum);

        // Collection is keyed by base tree-node ids, so each number is resolved to its base node.
        List<Long> orgIds = new ArrayList<>(16);
        for(String orgNum : orgNums) {
            IDNumberTreeNode entity = MemberReader.findEntityMemberByNum(modelNumber, orgNum);
            orgIds.add(entity.getBaseTreeNode().getId());
        }

        QFilter modelFilter = new QFilter("model", "=", modelId);
        // Looks schemes up by number only, without a status filter; the list was already reduced
        // to enabled schemes during validation.
        QFilter numberFilter = new QFilter("number", "in", schemeNums);
        DynamicObjectCollection schemes = QueryServiceHelper.query("bcm_isscheme", "id", new QFilter[]{modelFilter, numberFilter});
        List<Long> schemeIds = new ArrayList<>(16);
        schemes.forEach(e -> {
            schemeIds.add(e.getLong("id"));
        });

        Long mark = GlobalIdUtil.genGlobalLongId();
        //采集状态
        Set<String> tarCollectStatus = getTarCollectStatus();
        // addParam is read only when paramMap was sent and must be a string, otherwise the cast
        // throws.
        String addParam = paramMap == null? null : (String)paramMap.get("addParam");
        Map<String, Object> resMap = DIIntegrateServiceHelper.doCollect(mark, modelId, orgIds, scene.getId(), fy.getId(), period.getId(), currency.getId(), schemeIds, tarCollectStatus, addParam);
        return Pair.onePair(mark, resMap);
    }

    /**
     * 校验组织写入权限
     */
    private Pair<Boolean,String> checkOrgPermission(Long modelId, List<String> orgs){

        // Returns (true, null) when every organization is writable, or (false, number) for the
        // first one that is not, in input order.
        Long entityDimId = MemberReader.getDimensionIdByNum(modelId, "Entity");
        String modelNumber = MemberReader.findModelNumberById(modelId);

        for (String org : orgs){
            IDNumberTreeNode entity = MemberReader.findEntityMemberByNum(modelNumber, org);
            if(!PermissionServiceImpl.getInstance(modelId).hasWritePerm(entityDimId, entity.getBaseTreeNode().getId())){
                return Pair.onePair(false, org);
            }
        }
        return Pair.onePair(true, null);
    }


    /**
     * Splits schemes of template catalog type "2" into enabled numbers and the rest; for example,
     * S1 and S2 with S2 disabled give ([S1], [S2]), and with no numbers sent all enabled ones come
     * back with null as the rest.
     */
    private Pair<List<String>, List<String>> removeUnableSchemeIds(Long modelId, List<String> schemeNums){
        QFilter modelFilter = new QFilter("model", "=", modelId);
        QFilter enableFilter = new QFilter("status", "=", "1");
        QFilter catalogFilter = new QFilter("templatecatalog.type", "=", "2");
        //没传方案查询所有的
        if(CollectionUtil.isEmpty(schemeNums)){
            DynamicObjectCollection schemeObj = QueryServiceHelper.query("bcm_isscheme","number", new QFilter[]{modelFilter,catalogFilter, enableFilter});
            List<String> numberList = new ArrayList<>(16);
            schemeObj.forEach(e -> {
                numberList.add(e.getString("number"));
            });
            return Pair.onePair(numberList, null);
        }
        QFilter numberFilter = new QFilter("number", "in", schemeNums);
        DynamicObjectCollection schemeObj = QueryServiceHelper.query("bcm_isscheme","number", new QFilter[]{modelFilter,numberFilter,catalogFilter, enableFilter});
        List<String> numberList = new ArrayList<>(16);
        schemeObj.forEach(e -> {
            numberList.add(e.getString("number"));
        });
        //剩余为未启用的方案编码
        schemeNums.removeAll(numberList);
        return Pair.onePair(numberList, schemeNums);
    }


    /**
     * Returns the first organization, in input order, whose data period is not open, or null when
     * all are open or the CM012 parameter is off.
     */
    private String checkPeriodStatus(Long modelId, String scenarioNum, String yearNum, String periodNum, List<String> orgNums){
        boolean periodManage = ConfigServiceHelper.getBoolParam(modelId, "CM012");
        if(periodManage){
            String modelNumber = MemberReader.findModelNumberById(modelId);
            IDNumberTreeNode scene = MemberReader.findScenaMemberByNum(modelNumber, scenarioNum);
            IDNumberTreeNode fy = MemberReader.findFyMemberByNum(modelNumber, yearNum);
            IDNumberTreeNode period = MemberReader.findPeriodMemberByNum(modelNumber, periodNum);
            Set<String> orgNumberSet = new HashSet<>(orgNums);

            // One batch query for all organizations, returning the numbers whose period status is
            // open.
            Set<String> periodOpenOrgSet = PeriodSettingHelper.batchSelectPeriodStatusOpen(modelId, orgNumberSet, scene.getId(),fy.getId(), period.getId(), "datastatus");

            for (String orgNum : orgNums){
                if(!periodOpenOrgSet.contains(orgNum)){
                    return orgNum;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first organization whose id is in the set from
     * IntegrationUtil.getMergeECFlowstatusOfOrgs, taking the currency into account as below, or
     * null when none matches.
     */
    private String checkIsSubmit(Long modelId, String scenarioNum, String yearNum, String periodNum, String currencyNum, List<String> orgNums){
        String modelNumber = MemberReader.findModelNumberById(modelId);
        IDNumberTreeNode scene = MemberReader.findScenaMemberByNum(modelNumber, scenarioNum);
        IDNumberTreeNode fy = MemberReader.findFyMemberByNum(modelNumber, yearNum);
        IDNumberTreeNode period = MemberReader.findPeriodMemberByNum(modelNumber, periodNum);

        List<Long> orgIds = new ArrayList<>(16);
        Map<String, Long> orgNum2Id = new HashMap<>(16);
        for(String orgNum : orgNums) {
            IDNumberTreeNode entity = MemberReader.findEntityMemberByNum(modelNumber, orgNum);
            orgIds.add(entity.getBaseTreeNode().getId());
            // Keeps number-to-id pairs so the result, which is a set of ids, can be reported by
            // organization number.
            orgNum2Id.put(orgNum, entity.getBaseTreeNode().getId());
        }
        Set<Long> orgSet = IntegrationUtil.getMergeECFlowstatusOfOrgs(modelId, scene.getId(), fy.getId(), period.getId(), orgIds.toArray(new Long[0]));
        // For currency numbers EC and DC, any organization in the set blocks the run.
        if("EC".equals(currencyNum) || "DC".equals(currencyNum)){
            for(String orgNum : orgNums) {
                if(orgSet.contains(orgNum2Id.get(orgNum))){
                    return orgNum;
                }
            }
        }else{
            // For any other currency, an organization blocks only when its own currency matches;
            // for example, with USD requested an org in the set with CNY passes and one with USD
            // is returned.
            Map<Long, Pair<Long, String>> org2EC = DimensionServiceHelper.getCurrencyDynaByOrgIds(modelId, orgIds.toArray(new Long[0]));
            for(String orgNum : orgNums) {
                if(orgSet.contains(orgNum2Id.get(orgNum)) && currencyNum.equals(org2EC.get(orgNum2Id.get(orgNum)).p2)){
                    return orgNum;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first organization, in input order, for which MergeControlHelper.isQuoteLocked
     * reports true for the scenario, year and period, or null when none is locked.
     */
    private String checkSceneVersion(Long modelId, String scenarioNum, String yearNum, String periodNum, String currencyNum, List<String> orgNums){
        String modelNumber = MemberReader.findModelNumberById(modelId);
        IDNumberTreeNode scene = MemberReader.findScenaMemberByNum(modelNumber, scenarioNum);
        IDNumberTreeNode fy = MemberReader.findFyMemberByNum(modelNumber, yearNum);
        IDNumberTreeNode period = MemberReader.findPeriodMemberByNum(modelNumber, periodNum);
        for(String orgNum : orgNums){
            IDNumberTreeNode entity = MemberReader.findEntityMemberByNum(modelNumber, orgNum);
            boolean isLocked = MergeControlHelper.isQuoteLocked(modelId, scene.getId(), fy.getId(), period.getId(), entity.getBaseTreeNode().getId());
            if(isLocked){
                return orgNum;
            }
        }
        return null;
    }


}
