/*
 * Compares the bill head's scenario id with the context's; a mismatch yields a message with the
 * bill number and the context's scenario number.
 */
package kd.fi.bcm.business.adjust.validator.DynamicRowValidator;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.bcm.business.adjust.operation.AdjustOperationContext;
import kd.fi.bcm.business.adjust.validator.AbstractAdjustRowValidator;
import kd.fi.bcm.common.adjust.AdjustDataBean;
import kd.fi.bcm.common.dynamicObjectModel.IDynamicObjectModel;

/**
 * Refuses a bill of another scenario (version) than the one the operation works in.
 */
public class AdjustSceneVersionRowValidator extends AbstractAdjustRowValidator {

    @Override
    public String validate(AdjustOperationContext ctx, AdjustDataBean<IDynamicObjectModel> bean) {
        // Only the scenario is compared; the bill's year and period are not checked here.
        if (bean.getHead().getLong("scenario") != ctx.getScenarioId()) {
            return String.format(ResManager.loadKDString("分录%1$s不属于当前情景%2$s。", "AdjustSceneVersionRowValidator_0",
                    "fi-bcm-business", new Object[0]), bean.getHead().getString("number"), ctx.getScenariodNum());
        }
        return null;
    }
}
