/*
 * Stateless singleton for flow changes and merge guards. stageOp loads or creates each org's
 * status row in the chosen currency, sets flowstatus, and saves org by org. checkOnProcessing asks
 * bcm_mergeprogress whether a merge of the item's org is still open. The last two methods only
 * build fresh objects.
 */
package kd.fi.bcm.business.mergecontrol;

import java.util.Arrays;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bcm.business.allinone.model.ExecuteContext;
import kd.fi.bcm.business.allinone.model.McStatus;
import kd.fi.bcm.business.model.FixedItem;
import kd.fi.bcm.business.model.SimpleItem;
import kd.fi.bcm.common.enums.ProgressStatusEnum;
import kd.fi.bcm.common.enums.StageOpTypeEnum;
import kd.fi.bcm.common.model.ResultBox;

/**
 * The merge control: submits ("C") and sends back ("B") the orgs' flows on their status rows, and
 * watches the merge progress records (bcm_mergeprogress).
 */
public class MergeControlService {

    private static final MergeControlService INSTANCE = new MergeControlService();

    public static MergeControlService getInstance() {
        return INSTANCE;
    }

    /**
     * stageCondition: stageoptype (the operation code), isEc ("EC": the org's own currency, else the
     * conversion currency apiCallCurrency). A submitted flow cannot be submitted again, and only a
     * submitted one can be sent back; the first org refused ends the operation.
     */
    public ResultBox stageOp(FixedItem fixedItem, Map<String, Object> stageCondition) {
        // Any stageoptype other than the commit code, including none at all, is handled as a
        // send-back.
        boolean commit = StageOpTypeEnum.COMMIT.getCode().equals(stageCondition.get("stageoptype"));
        // MergeStatusHelper maps a conversion currency equal to the org's own currency to "EC", so
        // both reach the same row.
        String currency = "EC".equals(stageCondition.get("isEc")) ? "EC" : (String) stageCondition.get("apiCallCurrency");
        for (SimpleItem org : fixedItem.getOrgList()) {
            DynamicObject status = MergeStatusHelper.loadOrNew(fixedItem.getModelId(), fixedItem.getScenarioId(),
                    fixedItem.getFyId(), fixedItem.getPeriodId(), org.getId(), currency);
            if (commit && new McStatus(status.getString("flowstatus")).getFlow().isSubmit()) {
                return ResultBox.fail(String.format(ResManager.loadKDString("组织“%s”的流程已提交。",
                        "MergeControlService_0", "fi-bcm-business"), org.getNumber()));
            }
            // A send-back needs exactly "C", so a row that did not exist yet has no status and is
            // refused.
            if (!commit && !"C".equals(status.getString("flowstatus"))) {
                return ResultBox.fail(String.format(ResManager.loadKDString("组织“%s”的流程未提交，不能打回。",
                        "MergeControlService_1", "fi-bcm-business"), org.getNumber()));
            }
            status.set("flowstatus", commit ? "C" : "B");
            // Each org is saved on its own, so after a refusal the earlier orgs stay changed. For
            // example, sending back A ("C") and then B ("B") leaves A at "B" and fails on B.
            SaveServiceHelper.save(new DynamicObject[] {status});
        }
        return new ResultBox();
    }

    /** Fails while a merge of the same org, period and scope has a progress record in no end state. */
    public ResultBox checkOnProcessing(FixedItem fixedItem, int mergeScope) {
        // Uses getOrg, so the item must have its single org set through setOrg or the
        // five-argument newOne.
        QFilter filter = new QFilter("model", "=", fixedItem.getModelId()).and("scenario", "=", fixedItem.getScenarioId())
                .and("year", "=", fixedItem.getFyId()).and("period", "=", fixedItem.getPeriodId())
                .and("org", "=", fixedItem.getOrg().getId()).and("mergescope", "=", mergeScope)
                .and("fstatus", "not in", Arrays.asList(ProgressStatusEnum.SUCCESS.getCode(), ProgressStatusEnum.FAIL.getCode(),
                        ProgressStatusEnum.TERMINATION.getCode()));
        if (QueryServiceHelper.exists("bcm_mergeprogress", filter.toArray())) {
            return ResultBox.fail(String.format(ResManager.loadKDString("组织“%s”正在合并，请稍后再试。", "MergeControlService_2",
                    "fi-bcm-business"), fixedItem.getOrg().getNumber()));
        }
        return ResultBox.success();
    }

    /**
     * All options are 0, so a merge run with this condition fails when any direct child flow is
     * unsubmitted.
     */
    public MergeCondition defaultMergeCondition() {
        return new MergeCondition();
    }

    public ExecuteContext fillExecuteContextForTask(FixedItem fixedItem, MergeCondition mergeCondition) {
        return new ExecuteContext(fixedItem, mergeCondition);
    }
}
