package kd.fi.bcm.business.mergecontrol;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bcm.business.allinone.model.McStatus;
import kd.fi.bcm.business.model.FixedItem;
import kd.fi.bcm.business.model.SimpleItem;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.model.ResultBox;

public class MergeControlHelper {

    /** Under a versioned scenario (isversioned), an org not versioned in the period (bcm_mergecontrolentity.versioned) is locked. */
    public static boolean isQuoteLocked(Long modelId, Long sceneId, Long yearId, Long periodId, Long orgId) {
        if (!Boolean.parseBoolean(String.valueOf(MemberReader.findScenaMemberById(modelId, sceneId).getProperty("isversioned")))) {
            return false;
        }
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
            if (new McStatus(status.getString("flowstatus")).getFlow().isSubmit()) {
                return MergeControlService.failed(String.format(ResManager.loadKDString("组织“%s”的流程已提交，不能执行。",
                        "MergeControlHelper_0", "fi-bcm-business"), org.getNumber()));
            }
            status.set(statusField, "1");
            SaveServiceHelper.save(new DynamicObject[] {status});
        }
        return new ResultBox();
    }
}
