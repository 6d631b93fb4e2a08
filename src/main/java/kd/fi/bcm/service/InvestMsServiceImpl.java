/*
 * Exposes the equity-investment module's operations as service entry points that other services
 * call. Most methods take a JSON string, cast it into a DTO, pass it to a helper or generation
 * service, and return that result's toString, turning any exception into a failed result rather
 * than throwing. createInvestPaperEntry and reCalculatePaperInvestPaperEntry instead take and
 * return property maps, and run permission, period and status checks before they generate or
 * recalculate elimination papers. invokeQueryMinCommonParentEntity is the exception: its failures
 * are rethrown as KDBizException. All methods share only the WatchLogger field, and most bracket
 * each request with startWatch at entry and infoEnd at exit.
 */
package kd.fi.bcm.service;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.JSONUtils;
import kd.epm.epbs.common.util.Pair;
import kd.fi.bcm.business.adjust.AdjustmentServiceHelper;
import kd.fi.bcm.business.allinone.model.McStatus;
import kd.fi.bcm.business.check.CheckUtil;
import kd.fi.bcm.business.dimension.api.MemberTreeNode;
import kd.fi.bcm.business.dimension.api.QueryMemberDTO;
import kd.fi.bcm.business.invest.InvestServiceHelper;
import kd.fi.bcm.business.invest.api.dto.InvCopyRatioRelaNumDTO;
import kd.fi.bcm.business.invest.api.dto.InvCopyRatioRelationDTO;
import kd.fi.bcm.business.invest.api.dto.InvGenerateInvestDTO;
import kd.fi.bcm.business.invest.api.dto.InvLoadOrgDTO;
import kd.fi.bcm.business.invest.api.dto.InvMsResult;
import kd.fi.bcm.business.invest.api.dto.InvRecalculateRatioRelaNumDTO;
import kd.fi.bcm.business.invest.api.dto.InvRecalculateRatioRelationDTO;
import kd.fi.bcm.business.invest.api.dto.InvResultDTO;
import kd.fi.bcm.business.invest.api.dto.InvShareRelaDTO;
import kd.fi.bcm.business.invest.api.helper.InvRelationSearchHelper;
import kd.fi.bcm.business.invest.api.helper.InvShareRelaHelper;
import kd.fi.bcm.business.invest.changecase.InvCasePageDimLoadOrgService;
import kd.fi.bcm.business.invest.helper.InvDynamicStockRatioHelper;
import kd.fi.bcm.business.invest.invratio.InvRelationSearchService;
import kd.fi.bcm.business.invest.invratio.model.InvRelationRadioDTO;
import kd.fi.bcm.business.invest.invstructuretable.model.OrgPathNode;
import kd.fi.bcm.business.invest.sheet.InvElimPaperGenerateService;
import kd.fi.bcm.business.invest.sheet.InvElimSpreadGenerateService;
import kd.fi.bcm.business.invest.sheet.InvPaperGenerateService;
import kd.fi.bcm.business.mergecontrol.MergeControlHelper;
import kd.fi.bcm.business.mergecontrol.MergeStatusHelper;
import kd.fi.bcm.business.period.PeriodSettingHelper;
import kd.fi.bcm.business.scheme.DimensionScope;
import kd.fi.bcm.business.scheme.SchemeContext;
import kd.fi.bcm.business.serviceHelper.ConfigServiceHelper;
import kd.fi.bcm.common.Tuple;
import kd.fi.bcm.common.cache.BcmThreadCache;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.constant.invest.invsheet.InvLimSheetLogConstant;
import kd.fi.bcm.common.enums.RangeEnum;
import kd.fi.bcm.common.enums.invest.SheetStatusEnum;
import kd.fi.bcm.common.log.BcmLogFactory;
import kd.fi.bcm.common.log.WatchLogger;
import kd.fi.bcm.common.model.ResultBox;
import kd.fi.bcm.common.util.CollectionUtil;
import kd.fi.bcm.common.util.LongUtil;
import kd.fi.bcm.common.util.MapInitHelper;
import kd.fi.bcm.common.util.ObjectSerialUtil;
import kd.fi.bcm.common.util.QFBuilder;
import kd.fi.bcm.common.util.ThrowableHelper;
import kd.fi.bcm.formplugin.invest.util.TreeBillPermUtil;

import org.apache.commons.collections.CollectionUtils;

/**
 * 股权投资模块提供对外服务接口
 */
public class InvestMsServiceImpl implements InvestMsService {

    /**
     * Shared by every request method on this instance; startWatch is called first in each
     * JSON-style method so the later infoEnd line covers that single request.
     */
    private final WatchLogger log = BcmLogFactory.getWatchLogInstance(this.getClass());

    /**
     * For each pair of entity numbers, finds the nearest merge node above both within one
     * consolidation scheme and returns them as JSON keyed result[first][second]. The parameter is
     * a serialized map rather than plain JSON: it holds "queryMemberDTO" as a JSON string and
     * "orgNums" as a collection of Pair<String,String>.
     */
    @Override
    public String invokeQueryMinCommonParentEntity(String paramJson) {
        log.startWatch();
        // Deserialization happens before the try, so a failure here propagates unchanged instead
        // of being wrapped in KDBizException like the failures below.
        Map<String, Object> paramMap = (Map<String, Object>) ObjectSerialUtil.deSerializedBytes(paramJson);
        try {
            // 最小公共合并节点
            Map<String,Map<String,MemberTreeNode>> resultTable=new HashMap<>();
            // The DTO arrives as a nested JSON string inside the map, so it is cast on its own.
            QueryMemberDTO queryMemberDTO=JSONUtils.cast((String) paramMap.get("queryMemberDTO"), QueryMemberDTO.class);
            Collection<Pair<String,String>> orgNumPair = (Collection<Pair<String,String>>) paramMap.get("orgNums");
            // Model, scenario, year and period numbers are turned into ids because
            // queryEffectiveOrgNode below works on ids, not numbers.
            long modelId=MemberReader.findModelIdByNum(queryMemberDTO.getModelNum());
            long sceneId=MemberReader.findScenaMemberByNum(queryMemberDTO.getModelNum(), queryMemberDTO.getScenarioNum()).getId();
            long fyId=MemberReader.findFyMemberByNum(queryMemberDTO.getModelNum(), queryMemberDTO.getYearNum()).getId();
            long periodId=MemberReader.findPeriodMemberByNum(queryMemberDTO.getModelNum(), queryMemberDTO.getPeriodNum()).getId();
            IDNumberTreeNode root = BcmThreadCache.findMemberByNum(queryMemberDTO.getModelNum(), "Entity", "Entity");
            // The scheme root is the first child of the Entity root whose cslscheme.number matches
            // the requested scheme; if none matches, the loop is skipped and the method returns an
            // empty JSON object.
            Optional<IDNumberTreeNode> schemeRootOp=root.getChildren().stream().filter(p-> StringUtils.equals(queryMemberDTO.getSchemeNum(), (CharSequence) p.getProperty("cslscheme.number"))).findFirst();
            if(schemeRootOp.isPresent()){
                for (Pair<String, String> orgPair : orgNumPair) {
                    // A pair naming the same entity twice is skipped, so it gets no entry in the
                    // result.
                    if(StringUtils.equals(orgPair.p1,orgPair.p2))
                        continue;
                    // Each entity is resolved to its node effective in this period under the
                    // scheme root, then wrapped in an OrgPathNode so the two ancestor paths can be
                    // compared.
                    OrgPathNode myorg = new OrgPathNode().mergeOrgNode(InvestServiceHelper.queryEffectiveOrgNode(modelId,sceneId, fyId, periodId, schemeRootOp.get().getId(), orgPair.p1));
                    OrgPathNode icorg =new OrgPathNode().mergeOrgNode(InvestServiceHelper.queryEffectiveOrgNode(modelId,sceneId, fyId, periodId, schemeRootOp.get().getId(), orgPair.p2));
                    // getCommonPathList returns shared paths keyed by scheme id; only the entry
                    // for this root's cslscheme.id is passed to findHighLevel.
                    Set<IDNumberTreeNode>  highLevelMergeSets=InvDynamicStockRatioHelper.findHighLevel(myorg.getCommonPathList(icorg).get(LongUtil.toLong2(schemeRootOp.get().getProperty("cslscheme.id"))));
                    // An empty set means no common merge node was found, and the pair is left out
                    // of the result.
                    if(!CollectionUtil.isEmpty(highLevelMergeSets)) {
                        // Only the first node the set's iterator yields is used as the merge node
                        // for the pair.
                        IDNumberTreeNode mergeNode = highLevelMergeSets.iterator().next();
                        // The MemberTreeNode is built through ThreadCache keyed by the tree node,
                        // so pairs sharing one merge node reuse the same built node on this
                        // thread.
                        resultTable.computeIfAbsent(orgPair.p1,k->new HashMap<>()).put(orgPair.p2, ThreadCache.get(mergeNode, () -> {
                            // A root merge node has no parent, so its parent id is null; the data
                            // map carries only the currency.
                            MemberTreeNode node=new MemberTreeNode(mergeNode.getId(), mergeNode.getNumber(), mergeNode.getName(),mergeNode.getParent()==null? null : mergeNode.getParent().getId());
                            Map<String, Object> data =new HashMap<>(16);
                            data.put("currency",mergeNode.getCurrency());
                            node.setData(data);
                            return node;
                        }));
                    }
                }
            }
            // For example, pairs (A,B) and (A,C) whose merge nodes are P and Q give
            // {"A":{"B":P,"C":Q}}.
            return JSONUtils.toString(resultTable);
        }catch (Exception e){
            // The error is logged, then rethrown with the full throwable text, so callers get an
            // exception rather than a failure payload.
            log.error(String.format("InvestMsServiceImpl.invokeQueryMinCommonParentEntity request error:%s", e));
            throw new KDBizException(ThrowableHelper.toString(e));
        }
    }

    /**
     * Casts the JSON array into InvShareRelaDTO items, saves them through InvShareRelaHelper, and
     * returns that helper's result as a string.
     */
    @Override
    public String addInvShareRela(String paramJson) {
        log.startWatch();
        List<InvShareRelaDTO> dto = null;
        InvResultDTO result = InvResultDTO.success("");
        try {
            log.info(String.format("InvestMsServiceImpl.addInvShareRela request param: %s", paramJson));
            // The list type and element class are both given so each array element becomes an
            // InvShareRelaDTO.
            dto = JSONUtils.cast(paramJson, java.util.List.class, InvShareRelaDTO.class);
            result=InvShareRelaHelper.save(dto);
        }catch (Exception e){
            // Any exception in the try, whether from casting or from saving, produces this same
            // conversion-failure message.
            result = InvResultDTO.fail(String.format("convert Json [%s] to List<InvShareRelaDTO> error!", paramJson));
            log.error(String.format("InvestMsServiceImpl.addInvShareRela request error:%s", e));
        }
        String res = result.toString();
        log.infoEnd(String.format("InvestMsServiceImpl.addInvShareRela request finish:%s", res));
        return res;
    }

    /**
     * Generates elimination entries from the chosen elimination papers of one organization. The
     * property map carries model, scenario, year, period and org ids, plus the paper ids as a
     * Set<Long> under investPaperPks. The returned map always has successCount, billCount,
     * errorMsg, detailMsg and InvSheetPaperResult.
     */
    @Override
    public Map<String, Object> createInvestPaperEntry(Map<String, Object> properties) {
        long modelId = LongUtil.toLong(properties.get("model"));
        long sceneId = LongUtil.toLong(properties.get("scenario"));
        long yearId = LongUtil.toLong(properties.get("year"));
        long periodId = LongUtil.toLong(properties.get("period"));
        long orgId = LongUtil.toLong(properties.get("org"));
        Set<Long> investPaperPks = (Set<Long>) properties.get("investPaperPks");
        Map<String, Object> returnMap = new HashMap<>(4);
        // The permission check and the three status checks below abort by throwing; the catch
        // turns any Throwable into a result with zero successes for all requested papers.
        try{
            AdjustmentServiceHelper.checkPermission(modelId, "bcm_rptadjust_list", "13X65LZQ=RM/");
            // The org node is needed for its number, which both the period-status check and the
            // list refresh use.
            IDNumberTreeNode selectedOrgNode = MemberReader.findEntityMemberById(modelId, orgId);

            // 数据期间关闭不可编辑
            if(ConfigServiceHelper.getBoolParam(modelId, "CM012")
                    && !PeriodSettingHelper.checkPeriodStatus(modelId,selectedOrgNode.getNumber(), sceneId, yearId, periodId, "datastatus")){
                // Reached only when the boolean config parameter CM012 is on and the
                // organization's period fails the datastatus check.
                throw new KDBizException(ResManager.loadKDString("当前组织数据期间已关闭或未开启，无法进行操作。",
                        "InvestServiceHelper_6", "fi-bcm-business", new Object[0]));
            }

            // A quote-locked organization is rejected before any paper is read.
            if(MergeControlHelper.isQuoteLocked(modelId, sceneId, yearId, periodId, orgId)){
                throw new KDBizException(ResManager.loadKDString("当前组织未开启版本化。",
                        "InvestServiceHelper_7", "fi-bcm-business", new Object[0]));
            }

            McStatus mcStatus = MergeStatusHelper.getMcStatus(modelId, sceneId, yearId, periodId, orgId);
            // Work stops if the organization's merge flow for this period is already in the
            // submitted state.
            if(mcStatus.getFlow().isSubmit()){
                throw new KDBizException(ResManager.loadKDString("当前组织默认币报表状态为“已提交”或者“已归档”，无法进行操作。",
                        "InvestServiceHelper_8", "fi-bcm-business", new Object[0]));
            }

            // Only template.id and data are fetched, which is what the generation service reads
            // from each sheet.
            List<DynamicObject> sheetList=new ArrayList<>(investPaperPks.size());
            sheetList.addAll(QueryServiceHelper.query("bcm_invlimsheetentity", "template.id,data", new QFBuilder("id", "in", investPaperPks).toArray()));
            InvElimSpreadGenerateService elimCreateService=new InvElimSpreadGenerateService(modelId, sceneId, yearId, periodId, orgId,sheetList);
            // In the returned Tuple, p1 is the number of entries generated (shown in the success
            // message), p2 holds the template ids that succeeded, and p3 holds any error text.
            Tuple<Integer,Set<Long>,String> result = elimCreateService.generate();
            String errMsg = result.p3;
            // When there is an error message, no sheet is reloaded or saved, and every requested
            // paper counts as failed.
            if(StringUtils.isNotEmpty(errMsg)) {
                returnMap.put("successCount", 0);
                returnMap.put("billCount", investPaperPks.size());
                returnMap.put("errorMsg", errMsg);
                returnMap.put("detailMsg", errMsg);
            }else {
                Set<Long> successIds = result.p2;

                // The query rows carry only two fields, so the full sheet objects are loaded
                // before they are changed and saved.
                sheetList = new ArrayList<>(Arrays.asList(BusinessDataServiceHelper.load(investPaperPks.toArray(), BusinessDataServiceHelper.newDynamicObject("bcm_invlimsheetentity").getDynamicObjectType())));
                // Only sheets whose template succeeded and whose from value is STORAGE are
                // switched to HAND; for example, a successful sheet already marked HAND, or a
                // sheet whose template failed, is saved unchanged.
                sheetList.stream().filter(sheet -> successIds.contains(sheet.getLong("template.id")) && SheetStatusEnum.STORAGE.status().equals(sheet.getString("from"))).forEach(e -> e.set("from", SheetStatusEnum.HAND.status()));

                SaveServiceHelper.save(sheetList.toArray(new DynamicObject[0]));

                returnMap.put("successCount", successIds.size());
                returnMap.put("billCount", investPaperPks.size());
                returnMap.put("errorMsg", null);
                // Math.max keeps the count shown from going negative; a p1 of -1 is reported as 0
                // entries.
                returnMap.put("detailMsg", String.format(ResManager.loadKDString("生成%s个抵销分录,请进入调整抵销分录界面查看。",
                        "InvestMsServiceImpl_1", "fi-bcm-mservice", new Object[0]), Math.max(result.p1, 0)));
            }
            // Template ids come from every sheet held in the service context, not just the
            // successful ones, and this runs in both branches, so the refreshed list always covers
            // all sheets involved.
            Set<Long> templateIds = new HashSet<>();
            elimCreateService.getCtx().getSheets().forEach(template -> {
                templateIds.add(template.getLong("template.id"));
            });
            // 刷新列表数据
            returnMap.put("InvSheetPaperResult", InvestServiceHelper.queryInvSheetPaperResult(modelId, sceneId, yearId, periodId, Collections.singleton(selectedOrgNode.getNumber()), templateIds));
        }catch (Throwable  t){
            // The failure map keeps the same keys as the success case, so callers can read it the
            // same way; InvSheetPaperResult becomes an empty list.
            returnMap.put("successCount", 0);
            returnMap.put("billCount", investPaperPks.size());
            returnMap.put("errorMsg", AdjustmentServiceHelper.toString_Adj(t));
            returnMap.put("detailMsg", AdjustmentServiceHelper.toString_Adj(t));
            returnMap.put("InvSheetPaperResult", Collections.emptyList());
        }
        return returnMap;
    }

    /**
     * Recalculates the given elimination papers of one organization, with the excuteCalculate and
     * excuteRule flags deciding which steps run. It returns success and dealCount, plus error and
     * message only when some papers failed.
     */
    @Override
    public Map<String, Object> reCalculatePaperInvestPaperEntry(Map<String, Object> properties) {
        long modelId = LongUtil.toLong(properties.get("model"));
        long sceneId = LongUtil.toLong(properties.get("scenario"));
        long yearId = LongUtil.toLong(properties.get("year"));
        long periodId = LongUtil.toLong(properties.get("period"));
        long orgId = LongUtil.toLong(properties.get("org"));
        boolean excuteCalculate = (Boolean) properties.get("excuteCalculate");
        boolean excuteRule = (Boolean) properties.get("excuteRule");
        Set<Long> investPaperPks = (Set<Long>) properties.get("investPaperPks");
        Map<String, Object> returnMap = new HashMap<>(4);
        try{
            // Both checks run before the service is built, so a missing permission or an
            // inaccessible org ends in the catch without touching any paper.
            AdjustmentServiceHelper.checkPermission(modelId, "bcm_invlimsheetlist", "3JTIBXGGCVPY");
            InvestServiceHelper.checkOrgAccessible(modelId, sceneId, yearId, periodId, orgId);

            // The ACCESS operation constant is passed to the service along with the period and org
            // coordinates.
            InvElimPaperGenerateService elimCreateService=new InvElimPaperGenerateService(modelId, sceneId, yearId, periodId, orgId, InvLimSheetLogConstant.Operation.ACCESS);
            // In the returned pair, p1 becomes the success value, p2.p1 holds message texts, and
            // p2.p2 maps paper ids to error text.
            kd.fi.bcm.common.Pair<Integer, kd.fi.bcm.common.Pair<List<String>, Map<Long, String>>> result = elimCreateService.reCalculatePaperById(investPaperPks, excuteCalculate, excuteRule);
            returnMap.put("success",result.p1);
            returnMap.put("dealCount",investPaperPks.size());
            // error and message are added only when the id-to-error map is non-empty; for a fully
            // successful run the map holds just success and dealCount.
            if(result.p2 != null && !result.p2.p2.isEmpty()){
                returnMap.put("error",result.p2.p2);
                returnMap.put("message", String.join(",", result.p2.p1));
            }
        }catch (Throwable t){
            returnMap.put("success",0);
            returnMap.put("dealCount",0);
            // No single paper can be blamed here, so the error map uses key 0L, and dealCount is
            // reported as 0.
            returnMap.put("error",MapInitHelper.ofMap(0L,AdjustmentServiceHelper.toString_Adj(t)));
            returnMap.put("message", AdjustmentServiceHelper.toString_Adj(t));
        }
        return returnMap;
    }

    /**
     * Copies ratio relations from another period by casting the JSON to InvCopyRatioRelationDTO
     * and passing it to InvRelationSearchHelper. Any exception, including one raised during the
     * copy, is reported as PARAM_ERROR with the conversion message.
     */
    @Override
    public String copyFromAnotherPeriod(String paramJson) {
        log.startWatch();
        InvMsResult invMsResult;
        try {
            log.info(String.format("InvestMsServiceImpl.copyFromAnotherPeriod request param: %s", paramJson));
            InvCopyRatioRelationDTO dto = JSONUtils.cast(paramJson, InvCopyRatioRelationDTO.class);
            invMsResult= InvRelationSearchHelper.copyFromAnotherPeriod(dto);
        }catch (Exception e){
            log.error(String.format("InvestMsServiceImpl.copyFromAnotherPeriod request error:%s", e.getMessage()),e);
            invMsResult =InvMsResult.fail(InvMsResult.ResultEnum.PARAM_ERROR).setData(String.format("convert Json [%s] to InvCopyRatioRelationDTO error!", paramJson));
        }
        String res = invMsResult.toString();
        log.infoEnd(String.format("InvestMsServiceImpl.copyFromAnotherPeriod request finish:%s", res));
        return res;
    }

    /**
     * Same flow as copyFromAnotherPeriod, but the DTO identifies its members by number rather than
     * id.
     */
    @Override
    public String copyFromAnotherPeriodByNum(String paramJson) {
        log.startWatch();
        InvMsResult invMsResult;
        try {
            log.info(String.format("InvestMsServiceImpl.copyFromAnotherPeriodByNum request param: %s", paramJson));
            InvCopyRatioRelaNumDTO dto = JSONUtils.cast(paramJson, InvCopyRatioRelaNumDTO.class);
            invMsResult= InvRelationSearchHelper.copyFromAnotherPeriodByNum(dto);
        }catch (Exception e){
            log.error(String.format("InvestMsServiceImpl.copyFromAnotherPeriodByNum request error:%s", e.getMessage()),e);
            invMsResult =InvMsResult.fail(InvMsResult.ResultEnum.PARAM_ERROR).setData(String.format("convert Json [%s] to InvCopyRatioRelaNumDTO error!", paramJson));
        }
        String res = invMsResult.toString();
        log.infoEnd(String.format("InvestMsServiceImpl.copyFromAnotherPeriodByNum request finish:%s", res));
        return res;
    }

    /**
     * Runs the org-loading step of organization change cases for one entity and period. Model,
     * scenario, year, period and entity numbers are resolved to tree nodes, the consolidation
     * scheme is looked up by number, and any requested change cases are narrowed to valid ids. The
     * result message reports what changed.
     */
    @Override
    public String doHandleLoadOrg(String paramJson) {
        log.startWatch();
        InvMsResult invMsResult;
        try {
            log.info(String.format("InvestMsServiceImpl.doHandleLoadOrg request param: %s", paramJson));
            InvLoadOrgDTO dto = JSONUtils.cast(paramJson, InvLoadOrgDTO.class);
            Long modelId=MemberReader.findModelIdByNum(dto.getModelNum());
            QFilter filter=new QFilter("model","=",modelId);
            filter.and(new QFilter("number","=",dto.getCslschemeNum()));
            // The scheme must belong to this model and match the given number; if there is no such
            // row, queryOne gives null and the exception below is raised.
            DynamicObject cslschemeDyn=QueryServiceHelper.queryOne("bcm_cslscheme","id,number",new QFilter[]{filter});
            if(cslschemeDyn==null){
                throw new KDBizException(String.format(ResManager.loadKDString("系统中找不到组织视图编码为%s的数据",
                        "InvestMsServiceImpl_3", "fi-bcm-mservice", new Object[0]),dto.getCslschemeNum()));
            }
            IDNumberTreeNode sceneNode=MemberReader.findScenaMemberByNum(dto.getModelNum(), dto.getScenarioNum());
            IDNumberTreeNode yearNode=MemberReader.findFyMemberByNum(dto.getModelNum(), dto.getYearNum());
            IDNumberTreeNode periodNode=MemberReader.findPeriodMemberByNum(dto.getModelNum(), dto.getPeriodNum());
            IDNumberTreeNode entityNode=MemberReader.findEntityMemberByNum(dto.getModelNum(), dto.getEntityNum());
            List<Long> caseIds=new ArrayList<>(16);
            // Change-case numbers are optional. When given, they are narrowed to cases of this
            // model that apply to the scenario, are distributed to this scheme, and match one of
            // the numbers.
            if(!CollectionUtil.isEmpty(dto.getInvCaseNums())) {
                QFilter caseFilter = new QFilter("model", "=", modelId);
                caseFilter.and("id", "in",
                        CheckUtil.getApplySceneTmpls(modelId, sceneNode.getId(), "bcm_invchangecaseentity"));
                caseFilter.and("distributeentry.cslscheme","=",cslschemeDyn.getLong("id"));
                caseFilter.and("number", "in", dto.getInvCaseNums());
                QueryServiceHelper.query("bcm_invchangecaseentity", "id", caseFilter.toArray()).
                        forEach(row -> {
                            caseIds.add(row.getLong("id"));
                        });
                // When numbers were given but none survive the filters, a failure is returned
                // instead of falling back to all cases.
                if(CollectionUtil.isEmpty(caseIds)){
                    return InvMsResult.fail(InvMsResult.ResultEnum.PARAM_ERROR).
                            setData(ResManager.loadKDString("请选择合法的组织变更方案", "InvestMsServiceImpl_4", "fi-bcm-mservice", new Object[0])).toString();
                }
            }
            SchemeContext schemeContext = SchemeContext.getInstanceThreadCahce(modelId);
            // The period scope holds just the one period member with range VALUE_10, and it is
            // serialized to Base64 because doHandleLoadOrg takes it as a string.
            DimensionScope periodDs = new DimensionScope(modelId + "", schemeContext.getDimensionByNumber("Period"));
            periodDs.addDimeMemRange(periodNode.getId(), RangeEnum.VALUE_10.getValue());
            String periodStr = SerializationUtils.serializeToBase64(periodDs);
            InvCasePageDimLoadOrgService loadOrgService = new InvCasePageDimLoadOrgService(modelId, cslschemeDyn.getLong("id"), sceneNode.getId(), yearNode.getId());
            // With no case ids, an empty set and ALL_CASE are passed; otherwise the ids and
            // SELECTED are passed. In both cases the ids from getNoPermCase go along too.
            ResultBox resultBox = loadOrgService.doHandleLoadOrg(periodStr, Collections.singleton(entityNode.getNumber()),
                    CollectionUtil.isEmpty(caseIds)?Collections.emptySet():new HashSet<>(caseIds),
                    CollectionUtil.isEmpty(caseIds) ? InvCasePageDimLoadOrgService.CaseScopeEnum.ALL_CASE.getCode() : InvCasePageDimLoadOrgService.CaseScopeEnum.SELECTED.getCode(), getNoPermCase(modelId));
            String messageText = resultBox.getMessageText();
            // A blank message from the service is replaced by the localized "no change records"
            // text, so a successful result always carries a message.
            if (org.apache.commons.lang.StringUtils.isBlank(messageText)) {
                messageText = ResManager.loadKDString("无变动记录", "InvCaseHandleListPlugin_43", "fi-bcm-formplugin", new Object[0]);
            }
            invMsResult= InvMsResult.success();
            invMsResult.setMessage(messageText);
        }catch (Exception e){
            log.error(String.format("InvestMsServiceImpl.doHandleLoadOrg request error:%s",e.getMessage()),e);
            // Callers receive only a fixed error text; the exception detail goes to the log alone.
            invMsResult =InvMsResult.fail(InvMsResult.ResultEnum.PARAM_ERROR).setData("InvestMsServiceImpl.doHandleLoadOrg request error!");
        }
        String res = invMsResult.toString();
        log.infoEnd(String.format("InvestMsServiceImpl.doHandleLoadOrg request finish:%s", res));
        return res;
    }
    /**
     * Returns the ids from noPermEntryIds of a TreeBillPermUtil set up for this model, with
     * bcm_templatecatalog as the tree entity and bcm_invchangecaseentity as the bill entity.
     */
    private List<Long> getNoPermCase(Long modelId) {
        return new TreeBillPermUtil(null).setModelId(String.valueOf(modelId))
                .setEntityNameLTree("bcm_templatecatalog")
                .setEntityNameRBill("bcm_invchangecaseentity").noPermEntryIds();
    }

    /**
     * Casts the JSON to InvRecalculateRatioRelationDTO and lets InvRelationSearchHelper
     * recalculate the ratio relations. Any exception becomes a PARAM_ERROR carrying the conversion
     * message.
     */
    @Override
    public String recalculateRatioRelation(String paramJson) {
        log.startWatch();
        InvMsResult invMsResult;
        try {
            log.info(String.format("InvestMsServiceImpl.recalculateRatioRelation request param: %s", paramJson));
            InvRecalculateRatioRelationDTO dto = JSONUtils.cast(paramJson, InvRecalculateRatioRelationDTO.class);
            invMsResult= InvRelationSearchHelper.recalculateRatioRelation(dto);
        }catch (Exception e){
            log.error(String.format("InvestMsServiceImpl.recalculateRatioRelation request error:%s", e.getMessage()),e);
            invMsResult =InvMsResult.fail(InvMsResult.ResultEnum.PARAM_ERROR).setData(String.format("convert Json [%s] to InvCopyRatioRelationDTO error!", paramJson));
        }
        String res = invMsResult.toString();
        log.infoEnd(String.format("InvestMsServiceImpl.recalculateRatioRelation request finish:%s", res));
        return res;
    }

    /**
     * Same flow as recalculateRatioRelation, but with the number-based DTO.
     */
    @Override
    public String recalculateRatioRelationByNum(String paramJson) {
        log.startWatch();
        InvMsResult invMsResult;
        try {
            log.info(String.format("InvestMsServiceImpl.recalculateRatioRelationByNum request param: %s", paramJson));
            InvRecalculateRatioRelaNumDTO dto = JSONUtils.cast(paramJson, InvRecalculateRatioRelaNumDTO.class);
            invMsResult= InvRelationSearchHelper.recalculateRatioRelationByNum(dto);
        }catch (Exception e){
            log.error(String.format("InvestMsServiceImpl.recalculateRatioRelationByNum request error:%s", e.getMessage()),e);
            invMsResult =InvMsResult.fail(InvMsResult.ResultEnum.PARAM_ERROR).setData(String.format("convert Json [%s] to InvCopyRatioRelationDTO error!", paramJson));
        }
        String res = invMsResult.toString();
        log.infoEnd(String.format("InvestMsServiceImpl.recalculateRatioRelationByNum request finish:%s", res));
        return res;
    }

    /**
     * Generates investment papers for the given organizations and, optionally, a chosen set of
     * templates. Model, scenario, year and period ids must all be present and orgNodes must be
     * non-empty, otherwise a PARAM_ERROR is returned. The result data joins the generator's
     * messages with notes on organizations that lack permission or have a closed period.
     */
    @Override
    public String generateInvestPaper(String paramJson) {
        log.startWatch();
        InvMsResult result=InvMsResult.success();
        try {
            log.info(String.format("InvestMsServiceImpl.generateInvestPaper request param: %s", paramJson));
            InvGenerateInvestDTO dto = JSONUtils.cast(paramJson,InvGenerateInvestDTO.class);
            Long modelId = dto.getModelId();
            Long sceneId = dto.getScenarioId();
            Long yearId = dto.getYearId();
            Long periodId = dto.getPeriodId();
            Set<Long> orgNodes = dto.getOrgNodes();
            Set<String> templationSet = dto.getTemplationSet();
            if (!Objects.isNull(modelId) && !Objects.isNull(sceneId) && !Objects.isNull(yearId)
                    && !Objects.isNull(periodId) && !CollectionUtils.isEmpty(orgNodes)){
                // The copy is taken before the two filtering calls, so the differences below are
                // measured against the input set as received.
                HashSet<Long> allOrgNodes = Sets.newHashSet(orgNodes);

                // These two filtered sets feed only the messages built below; generatePaper itself
                // receives the full orgNodes set.
                Set<Long> hasPermOrg = InvRelationSearchService.dealNoPermOrg(orgNodes,modelId);
                Set<Long> periodOpenOrg = InvRelationSearchService.dealPeriodOpen(modelId,orgNodes,sceneId,yearId,periodId);

                InvPaperGenerateService invPaperGenerateService = new InvPaperGenerateService(modelId, sceneId, yearId, periodId);
                // An explicit template set switches the generator off its default generation mode
                // by calling setInvestGenWay(false).
                if (CollectionUtils.isNotEmpty(templationSet)){
                    invPaperGenerateService.setInvestGenWay(false);
                }
                // resultMsg has lines appended below, so the list returned by generatePaper has to
                // accept additions.
                List<String> resultMsg = invPaperGenerateService.generatePaper(orgNodes, templationSet);
                String msg = ResManager.loadKDString("合并节点%s无权或只读不能生成底稿。","InvelimSheetListPlugin_40",
                        "fi-bcm-formplugin", new Object[0]);
                String periodMsg = ResManager.loadKDString("组织%s数据期间已关闭或未开启，无法进行操作。",
                        "InvRelationSearchHelper_16", "fi-bcm-business", new Object[0]);
                // For example, with orgNodes {1,2,3} and hasPermOrg {1,3}, the difference is {2},
                // and organization 2's number is added with the no-permission message.
                Sets.SetView<Long> difference = Sets.difference(allOrgNodes, hasPermOrg);

                if(CollectionUtils.isNotEmpty(difference)){
                    difference.forEach(t->{
                        IDNumberTreeNode member = MemberReader.findEntityMemberById(modelId, LongUtil.toLong(t));
                        resultMsg.add(String.format(msg,member.getNumber()));
                    });
                }
                // An organization that lacks permission and also has a closed period gets both
                // messages.
                Sets.SetView<Long> periodDifference = Sets.difference(allOrgNodes, periodOpenOrg);
                if (CollectionUtils.isNotEmpty(periodDifference)){
                    periodDifference.forEach(t->{
                        IDNumberTreeNode member = MemberReader.findEntityMemberById(modelId, LongUtil.toLong(t));
                        resultMsg.add(String.format(periodMsg,member.getNumber()));
                    });
                }
                // All messages are joined with newlines into the result data; the result stays a
                // success even when some organizations were reported.
                result.setData(String.join("\n",resultMsg));
            } else {
                String msg = ResManager.loadKDString("参数不能为空","InvestMsServiceImpl_2",
                        "fi-bcm-mservice",new Object[0]);
                result=InvMsResult.fail(InvMsResult.ResultEnum.PARAM_ERROR).setMessage(msg);
            }

        }catch (Exception e){
            // Unlike the copy and recalculate wrappers, failures here are reported as
            // BUSINESS_EXCEPTION carrying the exception's own message.
            result = InvMsResult.fail(InvMsResult.ResultEnum.BUSINESS_EXCEPTION);
            result.setMessage(e.getMessage());
            log.error(String.format("InvestMsServiceImpl.generateInvestPaper request error:%s", e));
        }
        String res = result.toString();
        log.infoEnd(String.format("InvestMsServiceImpl.generateInvestPaper request finish:%s", res));
        return res;
    }

    /**
     * Casts the JSON to InvRelationRadioDTO and adds the relation through InvRelationSearchHelper.
     * Any exception becomes a BUSINESS_EXCEPTION carrying the exception message, and both request
     * and outcome are logged.
     */
    @Override
    public String addInvRelation(String paramJson) {
        log.startWatch();
        InvMsResult result =InvMsResult.success();
        try {
            log.info(String.format("InvestMsServiceImpl.addInvRelation request param: %s", paramJson));
            InvRelationRadioDTO dto = JSONUtils.cast(paramJson,InvRelationRadioDTO.class);
            result = InvRelationSearchHelper.addInvRelation(dto);
        }catch (Exception e){
            result = InvMsResult.fail(InvMsResult.ResultEnum.BUSINESS_EXCEPTION);
            result.setMessage(e.getMessage());
            log.error(String.format("InvestMsServiceImpl.addInvRelation request error:%s", e));
        }
        String res = result.toString();
        log.infoEnd(String.format("InvestMsServiceImpl.addInvRelation request finish:%s", res));
        return res;
    }
}
