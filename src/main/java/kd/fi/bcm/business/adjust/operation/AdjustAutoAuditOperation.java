/*
 * Audits bills one by one. Each id is loaded and checked against the context's model, scenario,
 * year and period and against its current status; passing bills are saved with the audit fields
 * set. Every outcome goes into the operation's AdjRecordLog, which getOperationResult then copies
 * out.
 */
package kd.fi.bcm.business.adjust.operation;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bcm.common.adjust.AdjustModelParser;

/**
 * Audits saved bills of the context's scenario, year and period: status "C", with auditor and
 * audit time. Unknown, other-period or already audited bills fail.
 */
public class AdjustAutoAuditOperation {

    private final AdjustOperationContext ctx;
    private final List<Long> pks;
    /**
     * One log per operation, so each instance reports only its own ids.
     */
    private final AdjRecordLog adjLog = new AdjRecordLog();

    public AdjustAutoAuditOperation(AdjustOperationContext ctx, List<Long> pks) {
        this.ctx = ctx;
        this.pks = pks;
    }

    public AdjRecordLog getAdjLog() {
        return adjLog;
    }

    public void excute() {
        for (Long pk : pks) {
            DynamicObject head = BusinessDataServiceHelper.loadSingle(pk, AdjustModelParser.HEAD);
            // A bill of another model, scenario, year or period is reported as not existing,
            // exactly like a missing one.
            if (head == null || head.getLong("model") != ctx.getModelId() || head.getLong("scenario") != ctx.getScenarioId()
                    || head.getLong("year") != ctx.getFyId() || head.getLong("period") != ctx.getPeriodId()) {
                adjLog.fail(pk, String.format(ResManager.loadKDString("分录%s不存在。", "AdjustAutoAuditOperation_0", "fi-bcm-business", new Object[0]), pk));
            } else if ("C".equals(head.getString("status"))) {
                adjLog.fail(pk, String.format(ResManager.loadKDString("分录%s已审核。", "AdjustAutoAuditOperation_1", "fi-bcm-business", new Object[0]), head.getString("number")));
            } else {
                head.set("status", "C");
                head.set("auditor", RequestContext.get().getCurrUserId());
                head.set("audittime", new Date());
                // Each bill is saved on its own, so bills audited before a failing save stay
                // audited.
                SaveServiceHelper.save(new DynamicObject[] {head});
                adjLog.success(pk);
            }
        }
    }

    public OperationResult getOperationResult() {
        return adjLog.toOperationResult();
    }
}
