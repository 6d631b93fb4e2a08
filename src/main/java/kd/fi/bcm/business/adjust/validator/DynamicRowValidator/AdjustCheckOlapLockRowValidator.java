/*
 * Queries the lock-scope entity for a row with the operation's model, the bill head's scenario,
 * year, period and entity, and the locked status. If such a row exists, the bill is refused with a
 * message naming its number.
 */
package kd.fi.bcm.business.adjust.validator.DynamicRowValidator;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.adjust.operation.AdjustOperationContext;
import kd.fi.bcm.business.adjust.validator.AbstractAdjustRowValidator;
import kd.fi.bcm.business.dimension.datalock.LockScopeServiceHelper;
import kd.fi.bcm.common.adjust.AdjustDataBean;
import kd.fi.bcm.common.dynamicObjectModel.IDynamicObjectModel;

/**
 * When the check is on, refuses a bill whose org has locked data in the bill's scenario, year and
 * period.
 */
public class AdjustCheckOlapLockRowValidator extends AbstractAdjustRowValidator {

    /**
     * False until setCheck(true) is called, so by default every bill passes this validator.
     */
    private boolean check;

    /**
     * Returns this, so the call can be chained straight into AdjustValidatorExecute.addValidator.
     */
    public AdjustCheckOlapLockRowValidator setCheck(boolean check) {
        this.check = check;
        return this;
    }

    @Override
    public String validate(AdjustOperationContext ctx, AdjustDataBean<IDynamicObjectModel> bean) {
        IDynamicObjectModel head = bean.getHead();
        // The flag is tested first in the &&, so no query runs while the check is off.
        if (check && QueryServiceHelper.exists(LockScopeServiceHelper.ENTITY, new QFilter("model", "=", ctx.getModelId())
                .and("scenario", "=", head.getLong("scenario")).and("year", "=", head.getLong("year"))
                .and("period", "=", head.getLong("period")).and("entity", "=", head.getLong("entity"))
                .and("status", "=", LockScopeServiceHelper.LOCKED).toArray())) {
            return String.format(ResManager.loadKDString("分录%s的组织数据已锁定。", "AdjustCheckOlapLockRowValidator_0",
                    "fi-bcm-business", new Object[0]), head.getString("number"));
        }
        return null;
    }
}
