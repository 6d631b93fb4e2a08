/*
 * Removes adjustment data in two ways. Entry groups can be removed per head, and a head is dropped
 * once it has no entries left. Whole automatic bills can also be removed, but only after each one
 * is checked against the period and its source type. Both paths collect the affected cube cells
 * before deleting, then rewrite those cells and write one bcm_adjustdellog row per head.
 */
package kd.fi.bcm.business.adjust.check;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.common.collect.HashMultimap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bcm.business.adjust.operation.AdjustOperationContext;
import kd.fi.bcm.business.adjust.util.AdjustOperationHelper;
import kd.fi.bcm.common.adjust.AdjustModelParser;

/**
 * Deletes adjustment entries and bills, takes their amounts out of the cube and records each
 * deletion with its sign in bcm_adjustdellog.
 */
public class AdjustClearServiceHelper {

    /**
     * Source type the batch generator stamps on the bills it writes; only such bills pass
     * batchDeleteAutoAdjust.
     */
    public static final String AUTO = "auto";

    /** Deletes the entry groups of each head; a head left without entries is deleted too. */
    public static void batchDeleteAutoAdjustGroup(String sign, long modelId, long sceneId, long fyId, long periodId, HashMultimap<Long, String> idGroup) {
        // No heads: nothing is deleted, logged or resynced.
        if (idGroup.isEmpty()) {
            return;
        }
        AdjustOperationContext ctx = new AdjustOperationContext(modelId, sceneId, fyId, periodId);
        // Cells are gathered while the entries still exist and rewritten after all deletions.
        Set<Map<String, String>> cells = AdjustOperationHelper.cellsOf(ctx, idGroup.keySet());
        idGroup.asMap().forEach((headId, groups) -> {
            DeleteServiceHelper.delete(AdjustModelParser.ENTRY, new QFilter("adjust", "=", headId).and("groupnum", "in", groups).toArray());
            // The head is checked after its groups are gone, so deleting its last group deletes
            // the head as well.
            if (!QueryServiceHelper.exists(AdjustModelParser.ENTRY, new QFilter("adjust", "=", headId).toArray())) {
                DeleteServiceHelper.delete(AdjustModelParser.HEAD, new QFilter("id", "=", headId).toArray());
            }
            // Groups are logged comma-joined, e.g. "1,3"; their order follows the multimap's set.
            log(sign, headId, String.join(",", groups));
        });
        AdjustOperationHelper.sysToMDD(ctx, cells);
    }

    private static void log(String sign, Long headId, String groups) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("bcm_adjustdellog");
        row.set("adjust", headId);
        row.set("groupnum", groups);
        row.set("sign", sign);
        // Each log row is saved on its own.
        SaveServiceHelper.save(new DynamicObject[] {row});
    }

    /** Deletes the automatic bills among the given ones of the scenario, year and period; any other id fails. */
    public static OperationResult batchDeleteAutoAdjust(String callerClass, Long modelId, Long sceneId, Long fyId, Long periodId, List<Long> pkIds) {
        AdjustOperationContext ctx = new AdjustOperationContext(modelId, sceneId, fyId, periodId);
        OperationResult op = new OperationResult();
        // The bill count covers every requested id, failed ones included.
        op.setBillCount(pkIds.size());
        for (Long pk : pkIds) {
            DynamicObject head = QueryServiceHelper.queryOne(AdjustModelParser.HEAD, "id,number,sourcetype", new QFilter("id", "=", pk)
                    .and("model", "=", modelId).and("scenario", "=", sceneId).and("year", "=", fyId).and("period", "=", periodId).toArray());
            // A bill that is missing or outside the model, scenario, year and period fails like a
            // manual bill; the message shows the id when there is no number to show.
            if (head == null || !AUTO.equals(head.getString("sourcetype"))) {
                op.addErrorInfo(new OperateErrorInfo(pk, String.format(ResManager.loadKDString("分录%s不是本期间自动生成的分录，不能删除。",
                        "AdjustClearServiceHelper_0", "fi-bcm-business", new Object[0]), head == null ? pk : head.getString("number"))));
            } else {
                op.getSuccessPkIds().add(pk);
            }
        }
        if (!op.getSuccessPkIds().isEmpty()) {
            // Cells are collected before the entries and heads are deleted, then rewritten once at
            // the end.
            Set<Map<String, String>> cells = AdjustOperationHelper.cellsOf(ctx, (List) op.getSuccessPkIds());
            DeleteServiceHelper.delete(AdjustModelParser.ENTRY, new QFilter("adjust", "in", op.getSuccessPkIds()).toArray());
            DeleteServiceHelper.delete(AdjustModelParser.HEAD, new QFilter("id", "in", op.getSuccessPkIds()).toArray());
            // The caller's class is logged as the sign, with no groups.
            op.getSuccessPkIds().forEach(pk -> log(callerClass, (Long) pk, null));
            AdjustOperationHelper.sysToMDD(ctx, cells);
        }
        return op;
    }
}
