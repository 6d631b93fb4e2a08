/*
 * Runs reconciliation formulas against one adjustment bill by rebuilding that bill's cube data in
 * an OLAP sandbox and then evaluating the formulas. doCheck reads the bill header and its first
 * entry row. It opens a sandbox for the model, clears the bill's scenario, year and period data,
 * and regenerates it from this bill alone inside a new transaction that is marked for rollback.
 * When the entry's entity is not a leaf it also runs a merge sum. It then passes the entry row to
 * checkChkResult, which evaluates the formulas and hands the grouped results to dealDetails. The
 * outcome is returned as the toString of a BcmAdjustChkResult, and every early exit sets code
 * false with a localized message.
 */
package kd.fi.bcm.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.dataset.AbstractRow;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;
import kd.fi.bcm.business.adjust.check.AdjustCheckServiceHelper;
import kd.fi.bcm.business.adjust.servicehelper.AdjustQueryServiceHelper;
import kd.fi.bcm.business.allinone.OrgBuilder;
import kd.fi.bcm.business.allinone.model.ExecuteContext;
import kd.fi.bcm.business.allinone.model.OrgNode;
import kd.fi.bcm.business.allinone.service.report.MergeSumExecuteService;
import kd.fi.bcm.business.chkcheck.model.ChkFormulaModel;
import kd.fi.bcm.business.chkcheck.model.ChkResultModel;
import kd.fi.bcm.business.chkcheck.serviceHelper.ChkCheckServiceHelper;
import kd.fi.bcm.business.formula.calculate.CalculateService;
import kd.fi.bcm.business.formula.calculate.ctx.CalContext;
import kd.fi.bcm.business.mergecontrol.MergeCondition;
import kd.fi.bcm.business.mergecontrol.MergeControlService;
import kd.fi.bcm.business.model.FixedItem;
import kd.fi.bcm.business.model.SimpleItem;
import kd.fi.bcm.business.script.run.RunScriptBuilder;
import kd.fi.bcm.business.serviceHelper.ConfigServiceHelper;
import kd.fi.bcm.business.serviceHelper.OlapSandBoxContext;
import kd.fi.bcm.business.util.PlatUtil;
import kd.fi.bcm.common.PairList;
import kd.fi.bcm.common.api.chk.BcmAdjustChkDetail;
import kd.fi.bcm.common.api.chk.BcmAdjustChkResult;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.chkcheck.CHKTypeEnum;
import kd.fi.bcm.common.log.BcmLogFactory;
import kd.fi.bcm.common.log.WatchLogger;
import kd.fi.bcm.common.util.QFBuilder;

/**
 * 分录勾稽校验
 */
public class BcmAdjustChkServiceImpl implements BcmAdjustChkService {

    /**
     * Used only to log a failure of the data regeneration step.
     */
    private final WatchLogger logger = BcmLogFactory.getWatchLogInstance(this.getClass());

    /**
     * Checks run in a fixed order: the bill exists, the bill has an entry row, then the formula
     * list is non-empty. The database lookups therefore happen even when no formulas are given.
     */
    @Override
    public String doCheck(Long adjustBillId, List<Long> formulaIds) {
        BcmAdjustChkResult result = new BcmAdjustChkResult(true);
        // 查询分录单据数据
        DynamicObject adjustDy = QueryServiceHelper.queryOne("bcm_rptadjust",
                "year.id,period.id,scenario.id,model.id",
                new QFilter[]{new QFilter("id", "=", adjustBillId)}
        );
        // A null header means no bill matches the id; the id is formatted into the message's
        // placeholder.
        if (adjustDy == null) {
            result.setCode(false);
            result.setMessage(String.format(ResManager.loadKDString("分录单据ID“%s”不存在。","BcmAdjustChkServiceImpl_1", "fi-bcm-mservice",new Object[0]),adjustBillId));
            return result.toString();
        }

        // 查询分录数据
        Row row = getAdjustRowData(adjustBillId);
        // getAdjustRowData returns null when the bill has no entries.
        if (row == null) {
            result.setCode(false);
            result.setMessage(String.format(ResManager.loadKDString("分录不存在明细数据。","BcmAdjustChkServiceImpl_2", "fi-bcm-mservice",new Object[0]),adjustBillId));
            return result.toString();
        }

        // 勾稽关系校验公式为空，快速返回
        if (formulaIds == null || formulaIds.isEmpty()) {
            // An empty or null formula list is reported as code false rather than as a pass.
            result.setCode(false);
            result.setMessage(ResManager.loadKDString("勾稽公式参数为空，跳过检查。", "BcmAdjustChkServiceImpl_3","fi-bcm-mservice", new Object[0]));
            return result.toString();
        }

        // 组织数据
        long orgId = row.getLong("adjust.entity");
        long modelId = adjustDy.getLong("model.id");
        long scenarioId = adjustDy.getLong("scenario.id");
        long yearId = adjustDy.getLong("year.id");
        long periodId = adjustDy.getLong("period.id");
        String modelNumber = MemberReader.findModelNumberById(modelId);
        try {
            // The sandbox is opened inside the try, so the finally at the end closes it on every
            // later path, including the early returns for failures.
            OlapSandBoxContext.get().openSandBoxEnv(modelNumber);
            // 清除老MDD数据并跑报表生成新MDD数据
            clearOlapData(modelId, scenarioId, yearId, periodId);
            // The callback runs in a new transaction, and its finally marks that transaction for
            // rollback. Database changes made here are therefore not committed, whether generation
            // succeeds or throws.
            PlatUtil.executeWithTXNew(tx -> {
                try {
                    ArrayList<Long> adjustIdList = Lists.newArrayList();
                    adjustIdList.add(adjustBillId);
                    // The thread cache flags are set before generation runs; only adjustOnlyOne is
                    // removed afterwards.
                    ThreadCache.put("adjustOnlyOne", true);
                    ThreadCache.put("all_in_one_thread", true);
                    // 执行报表生成新的mdd
                    AdjustCheckServiceHelper.doSysToMdd(modelId, scenarioId, yearId, periodId, adjustIdList, true);
                    ThreadCache.remove("adjustOnlyOne");
                } catch (Exception e) {
                    logger.error("adjust chk error", e);
                    // The exception is not rethrown. Failure leaves the lambda only through
                    // result's code and message.
                    result.setCode(false);
                    result.setMessage(String.format(ResManager.loadKDString("分录审核异常：%s", "BcmAdjustChkServiceImpl_5", "fi-bcm-mservice",new Object[0]), e.getMessage()));
                    return;
                } finally {
                    tx.markRollback();
                }
            });
            // The lambda cannot return from doCheck, so its failure is checked here before any
            // merge or formula work.
            if (!result.isCode()) return result.toString();

            // 分录维度为非叶子时需要单独执行合并，生成该维度的MDD数据
            IDNumberTreeNode orgNode =MemberReader.findEntityMemberById(modelId, orgId);
            // For a non-leaf entity, a merge sum is run on that node to produce its data before
            // the formulas read it.
            if (!orgNode.isLeaf()) {
                try {
                    OrgBuilder orgBuilder = OrgBuilder.build(modelId, scenarioId, yearId,periodId);
                    // Only the direct children are attached to the node, not deeper descendants.
                    OrgNode node = orgBuilder.genOrgNode(orgId);
                    // 扩展直接下级节点
                    orgBuilder.extendDirectChildren(node);
                    // 创建固定值对象
                    FixedItem fixedItem = FixedItem.newOne(
                            SimpleItem.newOne(modelId, modelNumber),
                            SimpleItem.newOne(scenarioId, MemberReader.findScenaMemberById(modelId, scenarioId).getNumber()),
                            SimpleItem.newOne(yearId, MemberReader.findFyMemberById(modelId, yearId).getNumber()),
                            SimpleItem.newOne(periodId, MemberReader.findPeriodMemberById(modelId, periodId).getNumber()),
                            SimpleItem.newOne(orgId, MemberReader.findEntityMemberById(modelId, orgId).getNumber()));
                    // The org is set to the same entity item already given as the last argument to
                    // newOne.
                    fixedItem.setOrg(SimpleItem.newOne(orgId, MemberReader.findEntityMemberById(modelId, orgId).getNumber()));
                    // The task context is built from the default merge condition and the fixed
                    // dimension items, then flagged as a merge sum.
                    MergeCondition mergeCondition = MergeControlService.getInstance().defaultMergeCondition();
                    ExecuteContext executeContext = MergeControlService.getInstance().fillExecuteContextForTask(fixedItem, mergeCondition);
                    executeContext.setMergeSum(true);
                    MergeSumExecuteService mergeSumExecuteService = new MergeSumExecuteService(node);
                    mergeSumExecuteService.setCheckStatus(false);
                    mergeSumExecuteService.executeService(executeContext);
                } catch (Exception e) {
                    // Unlike the generation step, this failure is not logged; only its message
                    // goes into the result.
                    result.setCode(false);
                    result.setMessage(String.format(ResManager.loadKDString("合并汇总异常：%s", "BcmAdjustChkServiceImpl_4", "fi-bcm-mservice",new Object[0]), e.getMessage()));
                    return result.toString();
                }
            }

            // 执行钩稽关系校验公式执行
            List<BcmAdjustChkDetail> details = checkChkResult(modelId, row, formulaIds);
            // allMatch is true on an empty list. If no formula yields any result, the detail list
            // is empty and the check reports a pass.
            boolean code = details.stream().allMatch(BcmAdjustChkDetail::isStatus);
            result.setCode(code);
            result.setMessage(code ? ResManager.loadKDString("勾稽检查通过。","BcmAdjustChkServiceImpl_7", "fi-bcm-mservice",new Object[0]) : ResManager.loadKDString("勾稽检查不通过。","BcmAdjustChkServiceImpl_8", "fi-bcm-mservice",new Object[0]));
            result.setDetail(details);
        } finally {
            OlapSandBoxContext.get().closeSandBoxEnv(modelNumber);
        }
        return result.toString();
    }

    /**
     * Resolves the member numbers and builds a script that assigns null to the given Scenario
     * member, scoped to one year and one period, then runs it against the model's cube.
     */
    public void clearOlapData(long modelId, long scenarioId, long yearId, long periodId) {
        String modelNumber = MemberReader.findModelNumberById(modelId);
        String sceneNumber = MemberReader.findScenaMemberById(modelId, scenarioId).getNumber();
        String yearNumber = MemberReader.findFyMemberById(modelId, yearId).getNumber();
        String periodNumber = MemberReader.findPeriodMemberById(modelId, periodId).getNumber();
        RunScriptBuilder run = new RunScriptBuilder(modelNumber);
        run.appendV(PairList.newWithParam("Scenario", sceneNumber));
        run.appendEqualSign();
        // A null string is the right-hand side of the assignment, which clears the matching cells.
        run.appendStr(null);
        run.endRunExpress();
        run.addDimensionScope("Year", new String[]{yearNumber});
        run.addDimensionScope("Period", new String[]{periodNumber});
        run.runScript();
    }

    /**
     * Loads the formula settings and builds their models. It then builds a calculation context
     * from the entry row's dimension numbers, runs all formulas in one calculation, groups the
     * results by formula id, and passes them to dealDetails.
     */
    public List<BcmAdjustChkDetail> checkChkResult(long modelId, Row adjustRow, List<Long> formulaList) {
        // The array follows the loaded map's value order. The order of details is taken from
        // formulaList in dealDetails instead.
        DynamicObject[] formulaArray = BusinessDataServiceHelper.loadFromCache(formulaList.toArray(), BusinessDataServiceHelper.newDynamicObject("bcm_chkformulasetting").getDynamicObjectType()).values().toArray(new DynamicObject[0]);
        List<ChkFormulaModel> chkFormulaModelList = new ArrayList<>(formulaArray.length);
        Map<String, Map<Long, DynamicObject>> memberMap = ChkCheckServiceHelper.getMemberData(formulaArray);
        Map<Long, String> formulaNumberMap = new HashMap<>(formulaArray.length);
        for (DynamicObject formula : formulaArray) {
            ChkFormulaModel chkFormulaModel = new ChkFormulaModel();
            chkFormulaModel.loadDynaObj2Model(formula, memberMap, false);
            chkFormulaModelList.add(chkFormulaModel);
            // The id-to-number map supplies the formula numbers shown in detail texts and failure
            // messages.
            formulaNumberMap.put(chkFormulaModel.getId(), chkFormulaModel.getNumber());
        }
        String modelNumber = MemberReader.findModelNumberById(modelId);
        long orgId = adjustRow.getLong("adjust.entity");
        String orgNumber = adjustRow.getString("adjust.entity.number");
        String sceneNumber = adjustRow.getString("scenario.number");
        String yearNumber = adjustRow.getString("year.number");
        String periodNumber = adjustRow.getString("period.number");
        String currencyNumber = adjustRow.getString("currency.number");
        // The one list with only "Rpt" is shared as the process list for every formula id and for
        // the context.
        List<String> processList = Lists.newArrayList("Rpt");
        Map<Long, List<String>> processListMap = new HashMap<>(16);
        for (Long formulaID : formulaList) {
            processListMap.put(formulaID, processList);
        }
        CalContext ctx = new CalContext(modelNumber, orgNumber, yearNumber, periodNumber, sceneNumber, currencyNumber);
        ctx.setProcessList(processList);
        ctx.setProperty("originalOrgId", orgId);
        ctx.setProperty("report_process", processListMap);
        CalculateService service = new CalculateService(ctx);
        List<ChkResultModel> chkResultModels = new ArrayList<>(chkFormulaModelList.size());
        ChkCheckServiceHelper.addFormulaResultModel(service, chkFormulaModelList, chkResultModels);
        // A true isSingleChkCheck parameter for the cube turns batch calculation off.
        boolean isBatch = !ConfigServiceHelper.getBoolParam(ctx.getCubeNumber(),"isSingleChkCheck");
        Map<Long, List<ChkResultModel>> formulaResMap;
        // The trace span covers only the batch calculation.
        try (TraceSpan span = Tracer.create("chkCheck-api", "ChkCheckCalculate")) {
            service.batchCalculate(isBatch);
        }
        // Results are grouped by set id, which dealDetails looks up by formula id.
        formulaResMap = chkResultModels.stream().collect(Collectors.groupingBy(ChkResultModel::getSetid));
        return dealDetails(formulaList, formulaResMap, service, ctx, formulaNumberMap);
    }

    /**
     * Builds one detail per id in formulaList, in that order, but only for ids with at least one
     * result. Formulas without results add no detail, and a duplicated id adds a duplicate detail.
     */
    public List<BcmAdjustChkDetail> dealDetails(List<Long> formulaList, Map<Long, List<ChkResultModel>> formulaResMap, CalculateService service, CalContext ctx, Map<Long, String> formulaNumberMap) {
        List<BcmAdjustChkDetail> details = new ArrayList<>(10);
        for (Long formulaId : formulaList) {
            List<ChkResultModel> formulaResultList = formulaResMap.get(formulaId);
            if (formulaResultList != null && !formulaResultList.isEmpty()) {
                BcmAdjustChkDetail detail = new BcmAdjustChkDetail(formulaId);
                boolean isPass = true;
                // 最终的提示信息
                StringBuilder msg = new StringBuilder();
                StringBuilder fullFormulaText = new StringBuilder();
                StringBuilder valueFormulaText = new StringBuilder();
                // The first failing result model of each formula, else its first one, decides the
                // pass state and the texts of that formula's detail.
                ChkResultModel resultModel = formulaResultList.stream().filter(result -> result != null && !result.isPass())
                        .findFirst().orElse(formulaResultList.get(0));
                // A null chosen entry still adds a detail with empty texts and status pass.
                if (null != resultModel) {
                    // The full formula texts are resolved before the left and right results are
                    // set on the model.
                    String fullLeftFormula = ChkCheckServiceHelper.getFulllformula(service, ctx, resultModel);
                    String fullRightFormula = ChkCheckServiceHelper.getFullrformula(service, ctx, resultModel);
                    resultModel.setLeftresult(service);
                    // Text results are shown as their text. Numeric results use toPlainString, so
                    // a value of 1E+3 is shown as "1000".
                    String leftRs = resultModel.isText() ? resultModel.getLeftText() : resultModel.getLeftresult().toPlainString();
                    resultModel.setRightresult(service);
                    String rightRs = resultModel.isText() ? resultModel.getRightText() : resultModel.getRightresult().toPlainString();
                    CHKTypeEnum opera = resultModel.getOpera();
                    fullFormulaText.append(fullLeftFormula);
                    valueFormulaText.append(leftRs);
                    // Without an operator, both texts hold only the left side.
                    if (opera != null) {
                        fullFormulaText.append(opera.getName()).append(fullRightFormula);
                        valueFormulaText.append(opera.getName()).append(rightRs);
                    }
                    detail.setFullFormulaText(fullFormulaText.toString());
                    detail.setValueFormulaText(valueFormulaText.toString());
                    // The number is null for an id that the formula map does not hold.
                    detail.setNumber(formulaNumberMap.get(formulaId));
                    if (!resultModel.isPass()) {
                        isPass = false;
                        msg.append(String.format(ResManager.loadKDString("勾稽公式%s检查结果不通过。","BcmAdjustChkServiceImpl_6", "fi-bcm-mservice",new Object[0]),formulaNumberMap.get(formulaId)));
                    }
                }
                // The message stays empty when the chosen result passes.
                detail.setMessage(msg.toString());
                detail.setStatus(isPass);
                details.add(detail);
            }
        }
        return details;
    }

    /**
     * 查询分录明细数据
     */
    public Row getAdjustRowData(long adjustId) {
        // 查询字段
        Set<String> selectFields = Sets.newHashSet(
                "adjust.entity",
                "adjust.entity.number",
                "scenario.number",
                "year.number",
                "period.number",
                "process.number",
                "currency.number");
        // 查询数据集
        try (DataSet ds = AdjustQueryServiceHelper.queryAdjustEntryDataSet(selectFields, new QFBuilder("adjust", "=", adjustId), null, 1)) {
            // An empty data set makes the method return null, which doCheck reports as a bill
            // without entry data.
            if (ds.hasNext()) {
                // The persisted form of the row is returned, since ds is closed when the try block
                // ends.
                return (Row) ((AbstractRow) ds.next()).persist();
            }
        }
        return null;
    }
}
