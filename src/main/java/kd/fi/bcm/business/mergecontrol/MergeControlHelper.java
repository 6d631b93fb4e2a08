// Stand-in for the merge calculation engine (formulas over the cube) and the currency conversion
// engine: it runs no formula and converts nothing, it records the run on each org's own-currency
// merge status row (calcstatus / convertstatus "1") and refuses an org whose flow is submitted.
package kd.fi.bcm.business.mergecontrol;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bcm.business.allinone.model.McStatus;
import kd.fi.bcm.business.model.FixedItem;
import kd.fi.bcm.business.model.SimpleItem;
import kd.fi.bcm.common.model.ResultBox;

public class MergeControlHelper {

    public static ResultBox execCalculate(FixedItem fixedItem, MergeCondition condition) {
        return exec(fixedItem, "calcstatus");
    }

    public static ResultBox execConvert(FixedItem fixedItem, MergeCondition condition) {
        return exec(fixedItem, "convertstatus");
    }

    private static ResultBox exec(FixedItem fixedItem, String statusField) {
        for (SimpleItem org : fixedItem.getOrgList()) {
            DynamicObject status = MergeStatusHelper.loadOrNew(fixedItem.getModelId(), fixedItem.getScenarioId(),
                    fixedItem.getFyId(), fixedItem.getPeriodId(), org.getId(), "EC");
            if (new McStatus(status.getString("flowstatus")).getFlow().isSubmit()) {
                return ResultBox.fail(String.format(ResManager.loadKDString("组织“%s”的流程已提交，不能执行。",
                        "MergeControlHelper_0", "fi-bcm-business"), org.getNumber()));
            }
            status.set(statusField, "1");
            SaveServiceHelper.save(new DynamicObject[] {status});
        }
        return ResultBox.success();
    }
}
