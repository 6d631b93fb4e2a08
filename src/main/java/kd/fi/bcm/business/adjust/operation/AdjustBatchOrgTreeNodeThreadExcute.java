/*
 * Writes automatic adjustment bills for an org tree. It first turns the run's choices into a list
 * of source keys, then visits the tree's nodes and writes, for each node and each source, one bill
 * head without amounts in the context's scenario, year and period. It removes any earlier bill for
 * the same node and source, and reports each new bill id to the shared log.
 */
package kd.fi.bcm.business.adjust.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bcm.business.adjust.check.AdjustClearServiceHelper;
import kd.fi.bcm.business.adjust.model.AdjustBatchCreateParam;
import kd.fi.bcm.business.tree.dimension.OrgTreeNode;
import kd.fi.bcm.common.adjust.AdjustModelParser;
import kd.fi.bcm.common.enums.BusinessTypeEnum;
import kd.fi.bcm.common.util.GlobalIdUtil;
import kd.fi.bcm.common.util.LongUtil;

/**
 * Stand-in for the automatic adjustment generation engine, which computes the bills' amounts from
 * templates, papers and the cube with the formula engine. It writes, for each org of the tree and
 * each selected source (adjust templates, elimination templates, each common paper, each invest
 * template, invest-sheet papers), one automatic bill without amounts in the context's scenario,
 * year and period, replacing the one an earlier run wrote, and logs each bill.
 */
public class AdjustBatchOrgTreeNodeThreadExcute {

    private final AdjustOperationContext ctx;
    private final Long orgId;
    private final AdjustBatchCreateParam param;
    private final AdjRecordLog log;
    /**
     * Must be set before excute, which reads it without a check.
     */
    private OrgTreeNode orgTreeNode;

    public AdjustBatchOrgTreeNodeThreadExcute(AdjustOperationContext ctx, Long orgId, AdjustBatchCreateParam param, AdjRecordLog log) {
        this.ctx = ctx;
        this.orgId = orgId;
        this.param = param;
        this.log = log;
    }

    public void setOrgTreeNode(OrgTreeNode orgTreeNode) {
        this.orgTreeNode = orgTreeNode;
    }

    public void excute() {
        // Source keys also name the bills and identify them for replacement, e.g. paper ids {5, 7}
        // give "paper5" and "paper7".
        List<String> sources = new ArrayList<>();
        if (param.isCreateAdjust()) {
            sources.add("adjust");
        }
        if (param.isCreateElim()) {
            sources.add("elim");
        }
        if (param.isCommonPaperSelected() && param.getCommonPaperIds() != null) {
            param.getCommonPaperIds().forEach(id -> sources.add("paper" + id));
        }
        if (param.isInvestTempSelected() && param.getInvestedTemplateIds() != null) {
            param.getInvestedTemplateIds().forEach(id -> sources.add("invtemp" + id));
        }
        if (param.isInvSheetPaperSelected()) {
            sources.add("invsheet");
        }
        // Each node the tree's iterate visits gets one bill per source.
        orgTreeNode.iterate(10, node -> sources.forEach(source -> create(node, source)));
    }

    private void create(OrgTreeNode node, String source) {
        // The filter includes the source key, so a rerun replaces only the same node's bill for
        // that source and period.
        QFilter old = new QFilter("model", "=", ctx.getModelId()).and("scenario", "=", ctx.getScenarioId()).and("year", "=", ctx.getFyId())
                .and("period", "=", ctx.getPeriodId()).and("entity", "=", node.getId()).and("autosource", "=", source);
        DeleteServiceHelper.delete(AdjustModelParser.HEAD, old.toArray());
        DynamicObject head = BusinessDataServiceHelper.newDynamicObject(AdjustModelParser.HEAD);
        head.set("id", GlobalIdUtil.genGlobalLongId());
        // For example, node E01, source elim and period number M03 give "AUTO-E01-elim-M03".
        head.set("number", "AUTO-" + node.getNumber() + "-" + source + "-" + ctx.getPeriodNum());
        head.set("model", ctx.getModelId());
        head.set("scenario", ctx.getScenarioId());
        head.set("year", ctx.getFyId());
        head.set("period", ctx.getPeriodId());
        head.set("entity", LongUtil.toLong(node.getId()));
        // Only the elimination source is typed ELIM; every other source, papers included, is
        // RPTADJ.
        head.set("businesstype", ("elim".equals(source) ? BusinessTypeEnum.ELIM : BusinessTypeEnum.RPTADJ).name());
        // This source type is what lets batchDeleteAutoAdjust delete the bill later.
        head.set("sourcetype", AdjustClearServiceHelper.AUTO);
        head.set("autosource", source);
        // The creating org is the one the run was started for, not the node the bill belongs to.
        head.set("createorg", orgId);
        // Status "A" is not "C", so the auto audit will accept the bill.
        head.set("status", "A");
        // The bill stays unsynced until doSysToMdd marks it.
        head.set("syncstatus", false);
        SaveServiceHelper.save(new DynamicObject[] {head});
        // Bills are logged by their new id as soon as each one is saved.
        log.success(head.getLong("id"));
    }
}
