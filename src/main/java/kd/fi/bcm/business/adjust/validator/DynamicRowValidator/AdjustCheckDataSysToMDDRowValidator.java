/*
 * Reads the head's syncstatus text and lets the bill through only when it parses as true.
 */
package kd.fi.bcm.business.adjust.validator.DynamicRowValidator;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.bcm.business.adjust.operation.AdjustOperationContext;
import kd.fi.bcm.business.adjust.validator.AbstractAdjustRowValidator;
import kd.fi.bcm.common.adjust.AdjustDataBean;
import kd.fi.bcm.common.dynamicObjectModel.IDynamicObjectModel;

/**
 * Refuses a bill whose data are not in the cube (its head's syncstatus is not set): changing it
 * would leave the cube out of step with the bill.
 */
public class AdjustCheckDataSysToMDDRowValidator extends AbstractAdjustRowValidator {

    @Override
    public String validate(AdjustOperationContext ctx, AdjustDataBean<IDynamicObjectModel> bean) {
        // Boolean.parseBoolean is true only for "true" in any letter case, so null, an empty value
        // or "1" all refuse the bill.
        if (!Boolean.parseBoolean(bean.getHead().getString("syncstatus"))) {
            return String.format(ResManager.loadKDString("分录%s的数据尚未同步到多维数据库。", "AdjustCheckDataSysToMDDRowValidator_0",
                    "fi-bcm-business", new Object[0]), bean.getHead().getString("number"));
        }
        return null;
    }
}
