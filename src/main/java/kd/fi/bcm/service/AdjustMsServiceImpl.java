/*
 * Exposes adjustment-entry operations as a service and turns each outcome into a result map or
 * OperationResult. The entry-building calls all end in buildAdjustWithDynamic:
 * buildAdjustWithNumMap, buildAdjustWithMap, and each batch callback of
 * createIntegrateAdjustEntry. buildAdjustWithDynamic checks archiving, assigns missing head ids
 * and saves with checks. backIntegrateAdjustEntry reads link-mapping rows and passes grouped
 * batches to batchDeleteCheckAdjustGroup, which validates, deletes groups and updates push status.
 * The continue, audit, copy, delete and auto-create calls check archiving and/or permission, run
 * one operation object and summarise its result through createReturnMap. Failures inside the try
 * blocks are caught and returned; the permission check in continueEntry and queryCMProcssMember's
 * rethrow let exceptions reach the caller.
 */
package kd.fi.bcm.service;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;
import kd.epm.epbs.common.util.IDUtils;
import kd.fi.bcm.business.adjust.AdjustmentServiceHelper;
import kd.fi.bcm.business.adjust.api.AdjustDynParserForAPI;
import kd.fi.bcm.business.adjust.check.AdjustClearServiceHelper;
import kd.fi.bcm.business.adjust.model.AdjustBatchCreateParam;
import kd.fi.bcm.business.adjust.model.AdjustDataSaveParam;
import kd.fi.bcm.business.adjust.operation.AdjRecordLog;
import kd.fi.bcm.business.adjust.operation.AdjustAutoAuditOperation;
import kd.fi.bcm.business.adjust.operation.AdjustBatchOrgTreeNodeThreadExcute;
import kd.fi.bcm.business.adjust.operation.AdjustCopyOperation;
import kd.fi.bcm.business.adjust.operation.AdjustOperationContext;
import kd.fi.bcm.business.adjust.operation.AdjustOperationThreadHelper;
import kd.fi.bcm.business.adjust.servicehelper.AdjustQueryServiceHelper;
import kd.fi.bcm.business.adjust.task.batchOperationTask.AdjustOperTaskSchedulePlan;
import kd.fi.bcm.business.adjust.util.AdjustBusinessTypeUtil;
import kd.fi.bcm.business.adjust.util.AdjustOperationHelper;
import kd.fi.bcm.business.adjust.validator.AdjustValidatorExecute;
import kd.fi.bcm.business.adjust.validator.DynamicRowValidator.AdjustCheckArchiveStatusRowValidator;
import kd.fi.bcm.business.adjust.validator.DynamicRowValidator.AdjustCheckDataSysToMDDRowValidator;
import kd.fi.bcm.business.adjust.validator.DynamicRowValidator.AdjustCheckOlapLockRowValidator;
import kd.fi.bcm.business.adjust.validator.DynamicRowValidator.AdjustSceneVersionRowValidator;
import kd.fi.bcm.business.dimension.api.QueryMemberDTO;
import kd.fi.bcm.business.dimension.datalock.LockScopeServiceHelper;
import kd.fi.bcm.business.dimension.helper.CslSchemeServiceHelper;
import kd.fi.bcm.business.dimension.util.EntityVersioningUtil;
import kd.fi.bcm.business.invest.InvestServiceHelper;
import kd.fi.bcm.business.serviceHelper.ConfigServiceHelper;
import kd.fi.bcm.business.tree.TreeBuilder;
import kd.fi.bcm.business.tree.dimension.OrgTreeNode;
import kd.fi.bcm.common.OrgRelaProcessMembPool;
import kd.fi.bcm.common.Pair;
import kd.fi.bcm.common.adjust.AdjustDataBean;
import kd.fi.bcm.common.adjust.AdjustModelParser;
import kd.fi.bcm.common.adjust.AdjustQueryParam;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.dynamicObjectModel.AdjustLoadTypeEnum;
import kd.fi.bcm.common.dynamicObjectModel.IDynamicObjectModel;
import kd.fi.bcm.common.enums.BusinessTypeEnum;
import kd.fi.bcm.common.enums.adjust.AdjustOperTypeEnum;
import kd.fi.bcm.common.enums.adjust.IntegrateEntryModelFieldEnum;
import kd.fi.bcm.common.enums.adjust.LinkAdjustMappingEnum;
import kd.fi.bcm.common.log.BcmLogFactory;
import kd.fi.bcm.common.log.WatchLogger;
import kd.fi.bcm.common.util.GlobalIdUtil;
import kd.fi.bcm.common.util.LongUtil;
import kd.fi.bcm.common.util.MapInitHelper;
import kd.fi.bcm.common.util.QFBuilder;
import kd.fi.bcm.common.util.ThrowableHelper;

public class AdjustMsServiceImpl implements AdjustMsService{

    /**
     * Shared static logger. createAutoAdjust declares a local AdjRecordLog also named log, which
     * hides this field inside that method.
     */
    public static WatchLogger log = BcmLogFactory.getWatchLogInstance(AdjustMsServiceImpl.class);

    /**
     * Keys of the summary maps returned by createReturnMap, createAutoAdjust and
     * buildAdjustWithDynamic; callers read results by these names.
     */
    public static final String SUCCESSCOUNT = "successCount";

    public static final String BILLCOUNT = "billCount";

    public static final String ERRORMSG = "errorMsg";

    public static final String DETAILMSG = "detailMsg";

    /**
     * A null result yields the immutable empty map. Otherwise there are four entries, e.g. a
     * result with 3 successful pk ids out of 5 bills gives successCount 3 and billCount 5, plus
     * the message and the whole result serialized by fastjson as detailMsg.
     */
    private Map<String,Object> createReturnMap(OperationResult op){
        if(op == null){
            return Collections.emptyMap();
        }
        Map<String,Object> returnMap = new HashMap<>(4);
        returnMap.put(SUCCESSCOUNT,op.getSuccessPkIds().size());
        returnMap.put(BILLCOUNT,op.getBillCount());
        returnMap.put(ERRORMSG, op.getMessage());
        returnMap.put(DETAILMSG, JSON.toJSONString(op));
        return returnMap;
    }



    @Override
    public List<Map<String,Object>> queryIntegrateAdjustEntryFields() {
        return Arrays.stream(IntegrateEntryModelFieldEnum.values()).map(p ->{
            Map<String,Object> map = new HashMap<>(4);
            map.put("fieldkey", p.getField());
            map.put("label", p.getFieldCategory().loadKDString());
            map.put("fieldname",p.getContent().loadKDString());
            map.put("datatype",p.getDatatype().getNumber());
            return map;
        }).collect(Collectors.toList());
    }


    @Override
    public List<String> queryCMProcssMember(String paramStr) {
        try {
            QueryMemberDTO queryMemberDTO = JSONUtils.cast(paramStr, QueryMemberDTO.class);
            long modelId = MemberReader.findModelIdByNum(queryMemberDTO.getModelNum());
            List<String> processMember = AdjustBusinessTypeUtil.getBizType(modelId,true).keySet().stream()
                    .map(BusinessTypeEnum::searchByName)
                    .filter(Objects::nonNull)
                    .map(BusinessTypeEnum :: getProcessNumber)
                    .filter(OrgRelaProcessMembPool::isRelaProcess)
                    .collect(Collectors.toList());
            return processMember;
        }catch (Throwable t){
            // Any failure, including bad JSON or an unknown model number, reaches the caller as a
            // KDBizException carrying the formatted throwable text.
            throw new KDBizException(AdjustmentServiceHelper.toString_Adj(t));
        }
    }

    @Override
    public Map<String, Object> createIntegrateAdjustEntry(Map<String, Object> parameters) {

        StringBuffer errorMsgBuilder = new StringBuffer();
        Map<String,Object> res = new HashMap<>(16);

        try {
            Map<String,Object> _ctx = AdjustDynParserForAPI.buildCtx(parameters);
            // buildAdjustWithDynamic looks for this key and then marks its operation context with
            // setFromEmpCheckAPI.
            _ctx.put("isFromEmpCheckAPI",true);
            // Generated once per call, so every callback run places the same prefix in
            // ThreadCache.
            String cacheNodeId = GlobalIdUtil.genStringId();
            AdjustDynParserForAPI.createIntegrateAdjustEntry(parameters, _ctx, 100, adjusts ->{

                // Set at the start of each callback run, before any saving, so code reading these
                // ThreadCache keys on this thread sees this call's values.
                ThreadCache.put("cache_node_prefix", cacheNodeId);
                ThreadCache.put("all_in_one_thread", true);
                // Filled from batchInsertLinkMapping and always reported in the finally block, so
                // push status is written for the batch even when saving fails.
                Set<Long> successElimIds = new HashSet<>(16);
                Set<Long> errorElimIds = new HashSet<>(16);
                try {
                    // linkTable maps (head id, entry id) to the entry's check_link id; linkMap
                    // maps that link id to the entry's groupnum. The row callback fills both
                    // during conversion, and only for entries whose check_link converts to a
                    // non-null id.
                    Table<Long,Long,Long> linkTable = HashBasedTable.create();
                    Map<Long,String> linkMap = new HashMap<>(16);
                    Pair<List<DynamicObject>,Map<Long,List<DynamicObject>>> pars
                            = AdjustDynParserForAPI.convertNumMapForDynamic(_ctx,adjusts,(head, entry) ->{
                       Long linkId = IDUtils.toLong2(entry.p1.get("check_link"));
                       if(IDUtils.isNotNull(linkId)){
                           linkMap.put(linkId, entry.p2.getString("groupnum"));
                           linkTable.put(head.p2.getLong("id"), entry.p2.getLong("id"), linkId);
                       }
                    });
                    // The child map's errorMsg is a list of maps or messages from
                    // buildAdjustWithDynamic, so it is tested as a Collection first.
                    Map<String,Object> childRes = buildAdjustWithDynamic(_ctx,pars.p1,pars.p2);

                    // An empty collection or a blank string adds nothing; a non-empty list is
                    // appended through its toString form.
                    Object errorMsgObj = childRes.get("errorMsg");
                    if(errorMsgObj instanceof  Collection){
                        if(CollectionUtils.isNotEmpty((Collection) errorMsgObj)){
                            errorMsgBuilder.append(childRes.get("errorMsg"));
                        }
                    }else if(errorMsgObj != null && StringUtils.isNotEmpty(String.valueOf(errorMsgObj))){
                        errorMsgBuilder.append(errorMsgObj);
                    }

                    // successId holds the saved pk ids. It is absent, and this is null, when
                    // buildAdjustWithDynamic caught an exception before saving.
                    List<Object> successIds = (List<Object>) childRes.get("successId");
                    Pair<Set<Long>,Set<Long>> linkMappingResult = AdjustOperationHelper.batchInsertLinkMapping(_ctx,linkMap,linkTable,successIds);
                    successElimIds.addAll(linkMappingResult.p1);
                    errorElimIds.addAll(linkMappingResult.p2);
                } catch (Throwable e){
                    errorElimIds.addAll(successElimIds);
                    successElimIds.clear();
                    errorMsgBuilder.append(ThrowableHelper.toString(e));
                }finally {
                    // The scene id and batch number come from the raw parameters, not from the
                    // built context.
                    AdjustDynParserForAPI.updatePushStatus(IDUtils.toLong2(parameters.get("sceneId")),parameters.get("fbatchno"),successElimIds,errorElimIds,true);
                }
            });
        }catch (Exception e){
            log.error(e);
            errorMsgBuilder.append(ThrowableHelper.toString(e));
            res.put("success",false);
            return res;
        }finally {
            if(errorMsgBuilder.length() != 0){
                res.put("errorMsg",errorMsgBuilder.toString());
            }
        }

        // On normal completion no success key is set; callers must look at errorMsg.
        return res;
    }

    @Override
    public OperationResult backIntegrateAdjustEntry(Map<String, Object> parameters) {

        OperationResult checkResult =  new OperationResult();
        try {
            Map<String,Object> _ctx = AdjustDynParserForAPI.buildCtx(parameters);
            // These casts need buildCtx to store Long values under these keys; a missing key fails
            // on unboxing and ends up in the catch below.
            long modelId = (long)_ctx.get("model");
            long sceneId = (long)_ctx.get("scenario");
            long fyId = (long)_ctx.get("year");
            long periodId = (long)_ctx.get("period");

            QFBuilder qfb = new QFBuilder("model","=",modelId);
            qfb.add("scene","=",sceneId);
            qfb.add("year","=",fyId);
            qfb.add("period","=",periodId);
            qfb.add("biztype","=", LinkAdjustMappingEnum.API_CHECK_RECORD.getBizType());
            qfb.add("linkid","in", parameters.get("elimEntryIds"));
            // entryStatusTable maps (head id, entry id) to link id, and idGroup maps head id to
            // its group numbers. Both are cleared after every flush so each batch starts empty.
            Table<Long,Long,Long> entryStatusTable = HashBasedTable.create();
            HashMultimap<Long,String> idGroup = HashMultimap.create();

            try(DataSet dst = QueryServiceHelper.queryDataSet("", "bcm_linkmapping_new","linkid,elim.id,elimentry.id,elimentry.groupnum,sign", qfb.toArray(),"elim.id,elimentry.groupnum",-1)) {
                // A mutable holder because the forEachRemaining lambda cannot reassign a local
                // variable.
                AtomicLong lastElimId = new AtomicLong(0l);
                // Localized text handed to every batch deletion as its orginSign argument.
                String orginSign = ResManager.loadKDString("凭证对账撤回", "AdjustMsServiceImpl_3",
                    "fi-bcm-mservice", new Object[0]);
                dst.forEachRemaining(p -> {
                    long elimId = p.getLong("elim.id");

                    // Flush a batch only once more than 10000 groups have built up and the row
                    // belongs to a different head than the previous row. Because rows are sorted
                    // by elim.id and the row is added after the flush, a head's groups are never
                    // split across two batches. The first row cannot trigger a flush because no
                    // head came before it.
                    if(IDUtils.isNotNull(lastElimId.get()) && elimId != lastElimId.get() && idGroup.size() > 10000){
                        checkResult.mergeOperateResult(batchDeleteCheckAdjustGroup(parameters,orginSign,modelId,sceneId,fyId,periodId,idGroup,entryStatusTable));
                        idGroup.clear();
                        entryStatusTable.clear();
                    }
                    // HashMultimap keeps distinct (head, group) pairs, so idGroup.size() counts
                    // pairs, not rows: three entries of head 7 in group A add only one.
                    entryStatusTable.put(elimId,p.getLong("elimentry.id"),p.getLong("linkid"));
                    idGroup.put(elimId,p.getString("elimentry.groupnum"));
                    lastElimId.set(elimId);
                });
                // Flushes whatever the loop left, and also runs when the query returned no rows,
                // with an empty idGroup.
                checkResult.mergeOperateResult(batchDeleteCheckAdjustGroup(parameters,orginSign,modelId,sceneId,fyId,periodId,idGroup,entryStatusTable));
            }

        }catch (Throwable e){
            log.error(e);
            checkResult.setMessage(AdjustmentServiceHelper.toString_Adj(e));
            checkResult.setSuccess(false);
        }
        return checkResult;
    }

    /**
     * Loads data beans for the heads in idGroup, limited to their group numbers, and runs four row
     * validators over them; their result is what this method returns. For each loaded head it
     * collects that head's requested groups and the link ids of its loaded entries. It deletes
     * those groups and reports the link ids as pushed successes with no error set. A head in
     * idGroup that did not load gets neither deletion nor a status update.
     */
    public static OperationResult batchDeleteCheckAdjustGroup(Map<String, Object> parameters, String orginSign, long modelId, long sceneId, long fyId, long periodId, HashMultimap<Long, String> idGroup, Table<Long, Long, Long> entryStatusTable) {
        AdjustOperationContext _ctx = new AdjustOperationContext(modelId,sceneId,fyId,periodId);
        AdjustValidatorExecute<Map<Long, AdjustDataBean<IDynamicObjectModel>>> validatorExecute = new AdjustValidatorExecute<>(_ctx);
        validatorExecute.addValidator(new AdjustCheckArchiveStatusRowValidator());
        validatorExecute.addValidator(new AdjustSceneVersionRowValidator());
        validatorExecute.addValidator(new AdjustCheckOlapLockRowValidator().setCheck(true));
        validatorExecute.addValidator(new AdjustCheckDataSysToMDDRowValidator());
        AdjustQueryParam queryParam = new AdjustQueryParam(modelId);
        queryParam.setAdjustLoadType(AdjustLoadTypeEnum.DataSetRow);
        // The groupnum filter is a single in-list over the group numbers of all heads in the
        // batch, not a per-head list.
        Map<Long, AdjustDataBean<IDynamicObjectModel>> adjustDataBeans = AdjustQueryServiceHelper.loadAdjustDataBeans(queryParam, idGroup.keySet(), new QFBuilder("groupnum","in",idGroup.values()),true,true);
        OperationResult op = validatorExecute.excute(adjustDataBeans);
        Set<Long> successPkIds = new HashSet<>(16);
        HashMultimap<Long,String> newIdGroup = HashMultimap.create();
        // newIdGroup copies groups from idGroup only for heads present in adjustDataBeans after
        // the validators ran on it.
        adjustDataBeans.values().forEach(bean -> {
            IDynamicObjectModel head = bean.getHead();
            long pkId = head.getLong("id");
            idGroup.get(pkId).forEach(p->newIdGroup.put(pkId,p));
            if(bean.getEntries() != null){
                bean.getEntries().forEach(entry ->{
                    // Maps each loaded entry back to its link id through the (head id, entry id)
                    // key recorded while reading rows.
                    successPkIds.add(entryStatusTable.get(pkId,entry.getLong("id")));
                });
            }
        });
        AdjustClearServiceHelper.batchDeleteAutoAdjustGroup(orginSign,modelId,sceneId,fyId,periodId,newIdGroup);
        AdjustDynParserForAPI.updatePushStatus(IDUtils.toLong2(parameters.get("sceneId")),parameters.get("fbatchno"),successPkIds,null,false);
        return op;
    }

    @Override
    public Map<String, Object> continueEntry(Map<String, Object> parameters){
        OperationResult op = new OperationResult();
        UserParam userParam = new UserParam(parameters);
        AdjRecordLog periodLog = null;
        AdjustmentServiceHelper.checkPermission(userParam.getModel(),"bcm_rptadjust_list","13X65LZQ=RM/");
        Set<Long> continueOrgScope =  (Set<Long>)userParam.getProperty("continueOrgScope");
        AdjustOperationContext _ctx = new AdjustOperationContext(userParam.getModel(),userParam.getScenario(),userParam.getYear(),userParam.getPeriod());
        // Flags are compared with the string "1", so any other value, including null, means false.
        // The three extra save flags take effect only when autoaudit is "1".
        if("1".equals(userParam.getProperty("autoaudit"))){
            AdjustDataSaveParam dataSaveParam = new AdjustDataSaveParam();
            dataSaveParam.setAutoAudit(true);
            dataSaveParam.setResetGmSeq("1".equals(userParam.getProperty("resetgmseq")));
            dataSaveParam.setRebuildLinkMap("1".equals(userParam.getProperty("rebuildlinkmap")));
            dataSaveParam.setAutoCreateRiff("1".equals(userParam.getProperty("autocreateriff")));
            _ctx.setDataSaveParam(dataSaveParam);
        }
        try {
            // Only the period task gets the special first period, last period and last scene
            // values; the year task gets an empty map.
            Map<String, Object> userDefineParam = MapInitHelper.ofMap("specialFirstPeriod", userParam.getProperty("specialFirstPeriod"), "specialLastPeriod",
                    userParam.getProperty("specialLastPeriod"), "specialLastScene", userParam.getProperty("specialLastScene"));

            periodLog = AdjustOperTaskSchedulePlan.dispatchContinueTaskSync(_ctx, AdjustOperTypeEnum.PERIODCONTINUEOPERATION,
                    continueOrgScope, userDefineParam);
        }catch (Throwable t){
            // If both tasks fail, the year task's message set below replaces this one.
            op.setMessage("" + AdjustmentServiceHelper.toString_Adj(t));
            op.setSuccess(false);
        }finally {
            // A log exists only when dispatch returned, so a throwing dispatch contributes just
            // the message set in the catch.
            if(periodLog != null){
                periodLog.endLog();
                op.mergeOperateResult(periodLog.toOperationResult());
            }
        }
        AdjRecordLog yearLog = null;
        try{
            yearLog = AdjustOperTaskSchedulePlan.dispatchContinueTaskSync(_ctx, AdjustOperTypeEnum.YEARCONTINUEOPERATION,
                    continueOrgScope,Maps.newHashMap());
        }catch (Throwable t){
            op.setMessage(AdjustmentServiceHelper.toString_Adj(t));
            op.setSuccess(false);
        }finally {
            if(yearLog != null){
                yearLog.endLog();
                op.mergeOperateResult(yearLog.toOperationResult());
            }
        }
        return createReturnMap(op);
    }

    @Override
    public Map<String, Object>  audit(Map<String, Object> parameters) {

        OperationResult op = null;
        UserParam userParam = new UserParam(parameters);

        try {
            AdjustmentServiceHelper.checkPermission(userParam.getModel(),"bcm_rptadjust_list","47162f66000000ac");
            String sceneNum = MemberReader.findScenaMemberById(userParam.getModel(),userParam.getScenario()).getNumber();
            String yearNum = MemberReader.findFyMemberById(userParam.getModel(),userParam.getYear()).getNumber();
            String periodNum =  MemberReader.findPeriodMemberById(userParam.getModel(),userParam.getPeriod()).getNumber();
            if(LockScopeServiceHelper.isExistArchiving(userParam.getModel(), sceneNum, yearNum, periodNum)) {
                throw new KDBizException(String.format(
                        ResManager.loadKDString("当前情景%1$s、财年%2$s、期间%3$s的分阶段锁定已在智能合并归档，请反归档后再操作。","AdjustMsServiceImpl_2",
                                "fi-bcm-mservice", new Object[0]), sceneNum, yearNum, periodNum));
            }
            DynamicObject record = AdjustOperationThreadHelper.createAdjustOperRecord(AdjustOperTypeEnum.AUDITOPERATION,userParam.getModel(),userParam.getScenario()
                    ,userParam.getYear(),userParam.getPeriod(),userParam.getPkList().size());
            AdjustOperationContext ctx =new AdjustOperationContext(userParam.getModel(),userParam.getScenario(),userParam.getYear(),userParam.getPeriod());
            AdjustAutoAuditOperation flowOperation = new AdjustAutoAuditOperation(ctx,userParam.getPkList());
            flowOperation.getAdjLog().loadRecord(record, this.getClass().getName());
            flowOperation.excute();
            flowOperation.getAdjLog().endLog();
            op = flowOperation.getOperationResult();
        }catch (Throwable t){
            op = new OperationResult();
            op.setBillCount(userParam.getPkList().size());
            op.setMessage(AdjustmentServiceHelper.toString_Adj(t));
            op.setSuccess(false);
        }
        return createReturnMap(op);
    }

    @Override
    public Map<String, Object>  copy(Map<String, Object> parameters) {

        OperationResult op = null;
        UserParam userParam = new UserParam(parameters);
        try {

            AdjustmentServiceHelper.checkPermission(userParam.getModel(),"bcm_rptadjust_list","4730fc9f000020ae");
            DynamicObject record = AdjustOperationThreadHelper.createAdjustOperRecord(AdjustOperTypeEnum.COPYOPERATION,userParam.getModel(),userParam.getScenario()
                    ,userParam.getYear(),userParam.getPeriod(),userParam.getPkList().size());

            AdjustCopyOperation copyOperation = new AdjustCopyOperation(userParam.getModel(),userParam.getScenario(),
                    userParam.getYear(),userParam.getPeriod(),userParam.getPkList(),false);
            copyOperation.getAdjLog().loadRecord(record, this.getClass().getName());
            copyOperation.excute();
            copyOperation.getAdjLog().endLog();
            op = copyOperation.getOperationResult();
        }catch (Throwable t){
            op = new OperationResult();
            op.setBillCount(userParam.getPkList().size());
            op.setMessage(AdjustmentServiceHelper.toString_Adj(t));
            op.setSuccess(false);
        }
        return createReturnMap(op);
    }

    @Override
    public Map<String, Object>  deleteAutoEntry(Map<String, Object> parameters) {
        OperationResult op = null;
        UserParam userParam = new UserParam(parameters);
        try {
            String sceneNum = MemberReader.findScenaMemberById(userParam.getModel(),userParam.getScenario()).getNumber();
            String yearNum = MemberReader.findFyMemberById(userParam.getModel(),userParam.getYear()).getNumber();
            String periodNum =  MemberReader.findPeriodMemberById(userParam.getModel(),userParam.getPeriod()).getNumber();
            if(LockScopeServiceHelper.isExistArchiving(userParam.getModel(), sceneNum, yearNum, periodNum)) {
                throw new KDBizException(String.format(
                        ResManager.loadKDString("当前情景%1$s、财年%2$s、期间%3$s的分阶段锁定已在智能合并归档，请反归档后再操作。","AdjustMsServiceImpl_2",
                                "fi-bcm-mservice", new Object[0]), sceneNum, yearNum, periodNum));
            }
            AdjustmentServiceHelper.checkPermission(userParam.getModel(),"bcm_rptadjust_list","4715e1f1000000ac");
            op = AdjustClearServiceHelper.batchDeleteAutoAdjust(this.getClass().getName(),userParam.getModel(),userParam.getScenario(),userParam.getYear(),userParam.getPeriod(),userParam.getPkList());
        }catch (Throwable t){
            op = new OperationResult();
            op.setBillCount(userParam.getPkList().size());
            op.setMessage(AdjustmentServiceHelper.toString_Adj(t));
            op.setSuccess(false);
        }

        return createReturnMap(op);
    }

    @Override
    public Map<String, Object> createAutoAdjust(Map<String, Object> parameters) {

        OperationResult op = null;
        DynamicObject record = null;
        Set<String> orgNumSet = new HashSet<>(16);
        AdjRecordLog log = new AdjRecordLog();
        UserParam userParam = new UserParam(parameters);
        try {
            String sceneNum = MemberReader.findScenaMemberById(userParam.getModel(),userParam.getScenario()).getNumber();
            String yearNum = MemberReader.findFyMemberById(userParam.getModel(),userParam.getYear()).getNumber();
            String periodNum =  MemberReader.findPeriodMemberById(userParam.getModel(),userParam.getPeriod()).getNumber();
            if(LockScopeServiceHelper.isExistArchiving(userParam.getModel(), sceneNum, yearNum, periodNum)) {
                throw new KDBizException(String.format(
                        ResManager.loadKDString("当前情景%1$s、财年%2$s、期间%3$s的分阶段锁定已在智能合并归档，请反归档后再操作。","AdjustMsServiceImpl_2",
                                "fi-bcm-mservice", new Object[0]), sceneNum, yearNum, periodNum));
            }
            // scope must be present and be integer text; a missing or non-numeric value throws and
            // is returned as a failure.
            int scope = Integer.parseInt(userParam.getProperty("scope").toString());
            // String.valueOf(null) gives "null", which parseBoolean reads as false, so an absent
            // flag means false.
            boolean isCreateAdjust = Boolean.parseBoolean(String.valueOf(userParam.getProperty("isCreateAdjust")));
            boolean isCreateElim = Boolean.parseBoolean(String.valueOf(userParam.getProperty("isCreateElim")));

            // These two flags and id sets are read from the raw parameters rather than through
            // userParam. The sets must be java.util.Set instances, or the cast fails and the call
            // returns a failure.
            boolean isCommonPaperSelected = Boolean.parseBoolean(String.valueOf(parameters.get("isCommonPaperSelected")));
            Set<?> commonPaperIds = (Set<?>) parameters.get("commonpapers");
            boolean isInvestTempSelected = Boolean.parseBoolean(String.valueOf(parameters.get("isInvestTempSelected")));
            Set<?> investedTemplateIds = (Set<?>) parameters.get("investedtemplates");

            boolean isInvSheetPaperSelected = Boolean.parseBoolean(String.valueOf(userParam.getProperty("isInvSheetPaperSelected")));
            AdjustmentServiceHelper.checkPermission(userParam.getModel(),"bcm_rptadjust_list","13X65LZQ=RM/");
            IDNumberTreeNode checkNode = MemberReader.findEntityMemberById(userParam.getModel(),userParam.getOrg());
            // NotFoundTreeNode is a sentinel compared by identity; a missing organisation is not
            // reported as null.
            if(checkNode == IDNumberTreeNode.NotFoundTreeNode){
                throw new KDBizException(ResManager.loadKDString("组织不存在。","AdjustMsServiceImpl_1","fi-bcm-mservice", new Object[0]));
            }
            Long cslId = (Long)checkNode.getProperty("cslscheme.id"); // 组织方案

            AdjustBatchCreateParam param = new AdjustBatchCreateParam();
            param.setScope(scope);
            param.setCreateAdjust(isCreateAdjust);
            param.setCreateElim(isCreateElim);
            param.setCommonPaperSelected(isCommonPaperSelected);
            param.setCommonPaperIds(toLongSet(commonPaperIds));
            param.setInvestTempSelected(isInvestTempSelected);
            param.setInvestedTemplateIds(toLongSet(investedTemplateIds));
            param.setInvSheetPaperSelected(isInvSheetPaperSelected);
            AdjustOperationContext actx = new AdjustOperationContext(userParam.getModel(),userParam.getScenario(),userParam.getYear(),userParam.getPeriod());
            actx.setCslId(cslId);
            // The year is passed as its number while scene and period are passed as ids.
            OrgTreeNode node = buildTreeNode(userParam.getModel(),cslId,userParam.getScenario(),MemberReader.findFyMemberById(userParam.getModel(),userParam.getYear()).getNumber(),userParam.getPeriod(),userParam.getOrg());
            if(node == null){
                throw new KDBizException(ResManager.loadKDString("无可生成的组织，请检查传参。", "AdjustCreateAutoEntryServiceImpl_1","fi-bcm-mservice", new Object[0]));
            }
            Set<Long> orgSet = new HashSet<>(16);
            // Every visited node adds its id and its member number; orgNumSet is declared before
            // the try so the success path can use it afterwards.
            node.iterate(10,tree ->{
                orgSet.add(LongUtil.toLong(tree.getId()));
                orgNumSet.add(MemberReader.findEntityMemberById(userParam.getModel(),LongUtil.toLong(tree.getId())).getNumber());
            });
            // The record's count is the number of distinct organisation ids visited in the tree.
            record = AdjustOperationThreadHelper.createAdjustOperRecord(AdjustOperTypeEnum.CREATEAUTOOPERATION,userParam.getModel(),userParam.getScenario(),userParam.getYear(),userParam.getPeriod(),orgSet.size());
            log.loadRecord(record,this.getClass().getName());
            AdjustBatchOrgTreeNodeThreadExcute excutor = new AdjustBatchOrgTreeNodeThreadExcute(actx,userParam.getOrg(),param,log);
            excutor.setOrgTreeNode(node);
            excutor.excute();
        }catch (Throwable t){
            op = new OperationResult();
            op.setMessage(AdjustmentServiceHelper.toString_Adj(t));
            op.setSuccess(false);
        }finally {
            // Runs on both paths; the log is created before the try, so it is never null here.
            log.endLog();
        }
        // op is non-null only when the catch ran, so this branch is the failure path.
        if(op != null){
            return createReturnMap(op);
        }
        // Reached only after the try completed, so record is set. It is reloaded from cache by id
        // to read the failedlog written during execution.
        record = AdjustOperationThreadHelper.getAdjLogFromCache(record.getLong("id"));
        Map<String,Object> result =  new HashMap<>(4);
        // errorMsg and detailMsg carry the same failed-log text here.
        result.put(SUCCESSCOUNT,log.getSuccessConut().get());
        result.put(BILLCOUNT,log.getCount());
        result.put(ERRORMSG, record.getString("failedlog"));
        result.put(DETAILMSG, record.getString("failedlog"));
        result.put("InvSheetPaperResult",InvestServiceHelper.queryInvSheetPaperResult(userParam.getModel(), userParam.getScenario(),
                userParam.getYear(), userParam.getPeriod(), orgNumSet,null));
        return result;
    }

    /**
     * null stays null, and elements that are not Long are dropped without error: {1L, "2", 3}
     * becomes {1L}, because 3 is an Integer.
     */
    private Set<Long> toLongSet(Set<?> set) {
        if (set == null) {
            return null;
        } else {
            return set.stream().filter(id -> id instanceof Long).map(Long.class::cast).collect(Collectors.toSet());
        }
    }

    /**
     * Loads organisation nodes from cache, filtered by model, scheme, scene, year and period. It
     * computes the version-filtered node ids and returns null when the selected node is among
     * them. Otherwise it builds the tree rooted at the selected node with those ids listed for
     * removal, and config CM030 decides whether non-merging organisations are shown.
     */
    private OrgTreeNode buildTreeNode(Long modelId, Long cslShemeId, Long sceneId, String yearNum, Long periodId, Long selectedNodeId) {


        Map<String,List<Long>> need2RemoveNodes = new HashMap<>();



        //参数构造
        CslSchemeServiceHelper.QueryOrgParam param = CslSchemeServiceHelper.QueryOrgParam.of("model",modelId);
        param.setNeedSchemeFilter(true);
        param.setNeedSchemeModelFilter(true);
        param.setCslScheme(org.apache.commons.lang3.tuple.Pair.of(cslShemeId, ""));
        param.setSceneId(sceneId.toString());
        param.setYearNum(yearNum);
        param.setPeriodId(periodId.toString());



        Map<Long, IDNumberTreeNode> orgNodesFromCache = CslSchemeServiceHelper.getOrgNodesFromCache(param);


        List<Long> noMergeOrgNodes = new ArrayList<>();

        // 获取参与版本化的单位树
        List<Long> filterVersionNodes = EntityVersioningUtil.filterVersionOrgTreeNodes(orgNodesFromCache,modelId, sceneId, yearNum, periodId);

        // The removal map has two lists, and the no-merge list is passed in empty.
        need2RemoveNodes.put("filterVersionNodeIds", filterVersionNodes);
        need2RemoveNodes.put("noMergeNodeIds", noMergeOrgNodes);

        //  和所有剔除节点比对，如果选中的单位在剔除节点中，返回空
        if (filterVersionNodes.contains(selectedNodeId)){
            return null;
        }


        boolean showNoMergeOrg = ConfigServiceHelper.getBoolParam(modelId, "CM030");
        return TreeBuilder.createOrgTreeNode(modelId, showNoMergeOrg, need2RemoveNodes, MemberReader.findEntityMemberById(modelId, selectedNodeId),
                "2", cslShemeId, false, false, true);


    }

    @Override
    public Map<String,Object> buildAdjustWithNumMap(Map<String,Object> ctx, List<Map<String,Object>> adjusts){
        Map<String,Object> res = new HashMap<>(16);
        res.put("success",true);
        try {
            Pair<List<DynamicObject>,Map<Long,List<DynamicObject>>> pars = AdjustDynParserForAPI.convertNumMapForDynamic(ctx,adjusts);
            res = buildAdjustWithDynamic(ctx,pars.p1,pars.p2);
        }catch (Exception e){
            log.error(e);
            res.put("success",false);
            res.put("errorMsg",Collections.singletonList(e.getMessage()));
        }
        return res;
    }

    @Override
    public Map<String,Object> buildAdjustWithMap(Map<String,Object> ctx, List<Map<String,Object>> ajusts){
        Map<String,Object> res = new HashMap<>(16);
        res.put("success",true);
        try {
            Pair<List<DynamicObject>,Map<Long,List<DynamicObject>>> pars = AdjustModelParser.convertMapForDynamic(ajusts);
            res = buildAdjustWithDynamic(ctx,pars.p1,pars.p2);
        }catch (Exception e){
            log.error(e);
            res.put("success",false);
            res.put("errorMsg",Collections.singletonList(e.getMessage()));
        }
        return res;
    }


    @Override
    public Map<String,Object> buildAdjustWithDynamic(Map<String,Object> ctx, List<DynamicObject> adjustHeads, Map<Long,List<DynamicObject>> adjustDatas){
        Map<String,Object> res = new HashMap<>();
        res.put("success",true);
        res.put(BILLCOUNT,adjustHeads.size());
        try {
            AdjustOperationContext operationCtx = new AdjustOperationContext((long)ctx.getOrDefault("model",0l),
                    (long)ctx.getOrDefault("scenario",0l),
                    (long)ctx.getOrDefault("year",0l),
                    (long)ctx.getOrDefault("period",0l));
            // Defaults: isSysToMDD is true and isGenNum is false unless ctx supplies them.
            operationCtx.addUserObject("isSysToMDD", ctx.getOrDefault("isSysToMDD", true));
            operationCtx.addUserObject("isGenNum", ctx.getOrDefault("isGenNum", false));
            if(ctx.containsKey("isFromEmpCheckAPI")){
                operationCtx.setFromEmpCheckAPI(true);
            }
            // 判断是否锁定归档
            if(LockScopeServiceHelper.isExistArchiving(operationCtx.getModelId(), operationCtx.getScenariodNum(), operationCtx.getFyNum(), operationCtx.getPeriodNum())){
                throw new KDBizException(String.format(
                        ResManager.loadKDString("当前情景%1$s、财年%2$s、期间%3$s的分阶段锁定已在智能合并归档，请反归档后再操作。","AdjustMsServiceImpl_2",
                                "fi-bcm-mservice", new Object[0]), operationCtx.getScenariodNum(), operationCtx.getFyNum(), operationCtx.getPeriodNum()));
            }
            // Heads with id 0 get a global id first, and pk2DyMap keyed by those ids later maps
            // success and error pk values back to bill numbers. Collectors.toMap throws on two
            // heads sharing an id, e.g. two with id 5, and the catch returns that as a failure.
            Map<Long,DynamicObject> pk2DyMap = adjustHeads.parallelStream().peek(p -> {
                if(p.getLong("id") == 0){
                    p.set("id", GlobalIdUtil.genGlobalLongId());
                }
            }).collect(Collectors.toMap(p -> p.getLong("id"), p->p));
            OperationResult op = AdjustOperationHelper.saveDataWithCheck(operationCtx,adjustHeads,adjustDatas);
            res.put(SUCCESSCOUNT,op.getSuccessPkIds().size());
            res.put("successId",op.getSuccessPkIds());
            // Each successful pk becomes a map with its id and bill number; the number is null
            // when the pk is not a key of pk2DyMap.
            res.put("billList",op.getSuccessPkIds().stream().map(pkId -> MapInitHelper.ofMap("id",pkId,"number",pk2DyMap.get(pkId) == null ? null
                    :pk2DyMap.get(LongUtil.toLong(pkId)).getString("number"))).collect(Collectors.toList()));
            // With no overall message, success stays true even if individual bills failed; their
            // errors are listed as msg and number pairs.
            if(StringUtils.isEmpty(op.getMessage())){
                res.put(ERRORMSG, op.getAllErrorInfo().stream().map(errorInfo -> MapInitHelper.ofMap("msg",errorInfo.getMessage(),"number",pk2DyMap.get(LongUtil.toLong(errorInfo.getPkValue())) == null ? null
                : pk2DyMap.get(errorInfo.getPkValue()).getString("number"))).collect(Collectors.toList()));
            }else{
                // A non-empty overall message marks the whole call failed and replaces the
                // per-bill error list.
                res.put("success",false);
                res.put(ERRORMSG, Collections.singletonList(op.getMessage()));
            }
        }catch (Exception e){
            log.error(e);
            res.put("success",false);
            res.put(ERRORMSG, Collections.singletonList(e.getMessage()));
        }

        return res;
    }


}
