/*
 * Copies adjustment bills by primary key into the scenario, year and period given at construction,
 * and records each outcome. The constructor turns the ids into an AdjustOperationContext. excute
 * loads each head, refuses those that are missing or belong to another model, and passes the rest
 * to the static copyBill. The continuation task also calls copyBill, with its own context and
 * number. All outcomes go into one AdjRecordLog, read through getAdjLog or getOperationResult, so
 * excute must run first.
 */
package kd.fi.bcm.business.adjust.operation;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bcm.business.adjust.util.AdjustOperationHelper;
import kd.fi.bcm.common.adjust.AdjustModelParser;
import kd.fi.bcm.common.util.GlobalIdUtil;

/**
 * Copies bills, entries included, as new saved bills of the given scenario, year and period.
 */
public class AdjustCopyOperation {

    private final AdjustOperationContext ctx;
    private final List<Long> pks;
    private final boolean isSysToMDD;
    /**
     * One log per instance: a second excute call appends to the same successes and failures.
     */
    private final AdjRecordLog adjLog = new AdjRecordLog();

    public AdjustCopyOperation(Long modelId, Long sceneId, Long yearId, Long periodId, List<Long> pks, boolean isSysToMDD) {
        this.ctx = new AdjustOperationContext(modelId, sceneId, yearId, periodId);
        this.pks = pks;
        this.isSysToMDD = isSysToMDD;
    }

    public AdjRecordLog getAdjLog() {
        return adjLog;
    }

    public void excute() {
        for (Long pk : pks) {
            DynamicObject source = BusinessDataServiceHelper.loadSingle(pk, AdjustModelParser.HEAD);
            // A head of another model is refused like a missing one, so a copy never crosses
            // models.
            if (source == null || source.getLong("model") != ctx.getModelId()) {
                adjLog.fail(pk, String.format(ResManager.loadKDString("分录%s不存在。", "AdjustCopyOperation_0", "fi-bcm-business", new Object[0]), pk));
                continue;
            }
            // The new number is the source number, an underscore and a generated string id.
            // Success is logged under the new copy's id, not under pk.
            DynamicObject copy = copyBill(source, ctx, source.getString("number") + "_" + GlobalIdUtil.genStringId(), isSysToMDD);
            adjLog.success(copy.getLong("id"));
        }
    }

    public OperationResult getOperationResult() {
        return adjLog.toOperationResult();
    }

    /** Saves a copy of the bill and its entries into the context's scenario, year and period; synced to the cube when asked. */
    public static DynamicObject copyBill(DynamicObject source, AdjustOperationContext ctx, String number, boolean isSysToMDD) {
        DynamicObject head = BusinessDataServiceHelper.newDynamicObject(AdjustModelParser.HEAD);
        // Every source value is copied first. The sets below then replace identity, target
        // dimensions, status and lineage.
        source.getValues().forEach(head::set);
        head.getValues().keySet().removeAll(java.util.Arrays.asList("auditor", "audittime"));
        long headId = GlobalIdUtil.genGlobalLongId();
        head.set("id", headId);
        head.set("number", number);
        head.set("scenario", ctx.getScenarioId());
        head.set("year", ctx.getFyId());
        head.set("period", ctx.getPeriodId());
        head.set("status", "A");
        head.set("syncstatus", isSysToMDD);
        // copyfrom keeps the source id. The continuation task looks it up to skip a bill already
        // carried into a period.
        head.set("copyfrom", source.getLong("id"));
        DynamicObject[] entries = BusinessDataServiceHelper.load(AdjustModelParser.ENTRY, null, new QFilter("adjust", "=", source.getLong("id")).toArray(), "id");
        for (int i = 0; i < entries.length; i++) {
            DynamicObject entry = BusinessDataServiceHelper.newDynamicObject(AdjustModelParser.ENTRY);
            entries[i].getValues().forEach(entry::set);
            entry.set("id", GlobalIdUtil.genGlobalLongId());
            entry.set("adjust", headId);
            entries[i] = entry;
        }
        // Entries are saved before the head. The cube sync must follow both saves, because cellsOf
        // reads the stored entries of synced heads in the context's period. The new head matches
        // that once it is saved with syncstatus true.
        SaveServiceHelper.save(entries);
        SaveServiceHelper.save(new DynamicObject[] {head});
        if (isSysToMDD) {
            AdjustOperationHelper.sysToMDD(ctx, AdjustOperationHelper.cellsOf(ctx, Collections.singleton(headId)));
        }
        return head;
    }
}
