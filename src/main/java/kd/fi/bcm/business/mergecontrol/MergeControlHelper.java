/*
 * Runs the merge operations on the merge-control tables. execCalculate and execConvert both go
 * through exec, which walks the item's org list in order, loads or creates each org's own-currency
 * status row, and stamps one flag on it. execMerge works on the item's single org: it reads every
 * flow status of the period, checks the org and its direct children, and writes one progress
 * record. isQuoteLocked only reads the scenario property and the status rows.
 */
package kd.fi.bcm.business.mergecontrol;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bcm.business.allinone.model.McStatus;
import kd.fi.bcm.business.model.FixedItem;
import kd.fi.bcm.business.model.SimpleItem;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.ProgressStatusEnum;
import kd.fi.bcm.common.model.ResultBox;

public class MergeControlHelper {

    /** Under a versioned scenario (isversioned), an org not versioned in the period (bcm_mergecontrolentity.versioned) is locked. */
    public static boolean isQuoteLocked(Long modelId, Long sceneId, Long yearId, Long periodId, Long orgId) {
        // The property is turned into text and parsed, so only a value reading "true" (in any
        // case) enables the lock. A missing property counts as unversioned, and nothing is locked.
        if (!Boolean.parseBoolean(String.valueOf(MemberReader.findScenaMemberById(modelId, sceneId).getProperty("isversioned")))) {
            return false;
        }
        // Locked means no row of this org and period has versioned true, whatever the row's
        // currency.
        return !QueryServiceHelper.exists("bcm_mergecontrolentity", new QFilter("model", "=", modelId).and("scenario", "=", sceneId)
                .and("year", "=", yearId).and("period", "=", periodId).and("org", "=", orgId).and("versioned", "=", true).toArray());
    }

    /**
     * Stand-in for the merge calculation engine (formulas over the cube): it runs no formula; it
     * records the run on each org's own-currency merge status row (calcstatus "1") and refuses an org
     * whose flow is submitted.
     */
    public static ResultBox execCalculate(FixedItem fixedItem, MergeCondition condition) {
        return exec(fixedItem, "calcstatus");
    }

    /** Stand-in for the currency conversion engine, as execCalculate (convertstatus "1"). */
    public static ResultBox execConvert(FixedItem fixedItem, MergeCondition condition) {
        return exec(fixedItem, "convertstatus");
    }

    private static ResultBox exec(FixedItem fixedItem, String statusField) {
        for (SimpleItem org : fixedItem.getOrgList()) {
            DynamicObject status = MergeStatusHelper.loadOrNew(fixedItem.getModelId(), fixedItem.getScenarioId(),
                    fixedItem.getFyId(), fixedItem.getPeriodId(), org.getId(), "EC");
            // The first org refused ends the loop, but each org is saved on its own, so earlier
            // orgs keep their flag. For example, orgs A, B, C with B submitted leave A stamped and
            // C untouched.
            if (new McStatus(status.getString("flowstatus")).getFlow().isSubmit()) {
                return ResultBox.fail(String.format(ResManager.loadKDString("组织“%s”的流程已提交，不能执行。",
                        "MergeControlHelper_0", "fi-bcm-business"), org.getNumber()));
            }
            status.set(statusField, "1");
            SaveServiceHelper.save(new DynamicObject[] {status});
        }
        return new ResultBox();
    }

    /**
     * Stand-in for the consolidation engine (calculate, convert and eliminate on the cube): refuses an
     * org whose flow (bcm_mergecontrolentity.flowstatus "C") is submitted in the period; else records the
     * run in bcm_mergeprogress and ends it, failed when a direct child org's flow is not submitted and the
     * run is not forced (merge condition 2), else successful. The data is the progress record's id.
     */
    public static ResultBox execMerge(FixedItem fixedItem, MergeCondition condition) {
        SimpleItem org = fixedItem.getOrg();
        IDNumberTreeNode orgNode = MemberReader.findEntityMemberById(fixedItem.getModelId(), org.getId());
        // Builds one map for all orgs of the period, across every currency row. When an org has
        // several rows the last one read wins, and a null status becomes the text "null".
        Map<Long, String> flows = QueryServiceHelper.query("bcm_mergecontrolentity", "org,flowstatus", new QFilter("model", "=", fixedItem.getModelId())
                .and("scenario", "=", fixedItem.getScenarioId()).and("year", "=", fixedItem.getFyId()).and("period", "=", fixedItem.getPeriodId()).toArray())
                .stream().collect(Collectors.toMap(row -> row.getLong("org"), row -> String.valueOf(row.getString("flowstatus")), (a, b) -> b));
        // Here only the exact status "C" counts as submitted.
        if ("C".equals(flows.get(org.getId()))) {
            return ResultBox.fail(String.format(ResManager.loadKDString("组织“%s”的流程已提交，不能合并。", "MergeControlHelper_1",
                    "fi-bcm-business"), org.getNumber()));
        }
        // Only direct children are checked, and a child with no status row counts as unsubmitted.
        // The TreeSet sorts the numbers, so unsubmitted B02 and A01 are logged as "A01 B02".
        Set<String> notSubmitted = orgNode.getChildren().stream().filter(child -> !"C".equals(flows.get(child.getId())))
                .map(IDNumberTreeNode::getNumber).collect(Collectors.toCollection(TreeSet::new));
        // Example: one unsubmitted child with merge condition 0 gives FAIL and a log. Condition 2
        // gives SUCCESS and a null log, and no unsubmitted child gives SUCCESS either way.
        boolean failed = !notSubmitted.isEmpty() && condition.getMergeCondition() != 2;
        DynamicObject progress = BusinessDataServiceHelper.newDynamicObject("bcm_mergeprogress");
        progress.set("model", fixedItem.getModelId());
        progress.set("scenario", fixedItem.getScenarioId());
        progress.set("year", fixedItem.getFyId());
        progress.set("period", fixedItem.getPeriodId());
        progress.set("org", org.getId());
        progress.set("mergescope", condition.getMergeScope());
        // The record is created already in an end state, so checkOnProcessing never treats it as
        // running.
        progress.set("fstatus", (failed ? ProgressStatusEnum.FAIL : ProgressStatusEnum.SUCCESS).getCode());
        progress.set("failedlog", failed ? String.format(ResManager.loadKDString("下级组织%s的流程未提交，合并失败。", "MergeControlHelper_2",
                "fi-bcm-business"), String.join(" ", notSubmitted)) : null);
        // The box is a success even when the record says FAIL, so callers learn the outcome only
        // from fstatus.
        ResultBox result = ResultBox.success();
        result.setData(SaveServiceHelper.save(new DynamicObject[] {progress})[0]);
        return result;
    }
}
