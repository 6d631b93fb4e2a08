/*
 * Base of the per-bill adjustment checks that AdjustValidatorExecute runs one after another
 * against a shared operation context.
 */
package kd.fi.bcm.business.adjust.validator;

import kd.fi.bcm.business.adjust.operation.AdjustOperationContext;
import kd.fi.bcm.common.adjust.AdjustDataBean;
import kd.fi.bcm.common.dynamicObjectModel.IDynamicObjectModel;

/**
 * A check of one adjustment bill: the reason it may not go on, or null when it may.
 */
public abstract class AbstractAdjustRowValidator {

    /**
     * Called once per bill with the run's context; a non-null message stops the later validators
     * for that bill.
     */
    public abstract String validate(AdjustOperationContext ctx, AdjustDataBean<IDynamicObjectModel> bean);
}
