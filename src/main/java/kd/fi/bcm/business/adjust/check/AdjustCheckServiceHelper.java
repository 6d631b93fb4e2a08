/*
 * Syncs adjustment bills into the cube. It loads the bills' data beans, runs the org lock
 * validator over them, and stops at the first error. Only then does it mark the loaded heads
 * synced and push their cells into the cube. A thread-scoped flag picks whether cells get just
 * these bills or the totals of all synced bills.
 */
package kd.fi.bcm.business.adjust.check;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bcm.business.adjust.operation.AdjustOperationContext;
import kd.fi.bcm.business.adjust.servicehelper.AdjustQueryServiceHelper;
import kd.fi.bcm.business.adjust.util.AdjustOperationHelper;
import kd.fi.bcm.business.adjust.validator.AdjustValidatorExecute;
import kd.fi.bcm.business.adjust.validator.DynamicRowValidator.AdjustCheckOlapLockRowValidator;
import kd.fi.bcm.common.adjust.AdjustDataBean;
import kd.fi.bcm.common.adjust.AdjustModelParser;
import kd.fi.bcm.common.adjust.AdjustQueryParam;
import kd.fi.bcm.common.dynamicObjectModel.IDynamicObjectModel;
import kd.fi.bcm.common.util.QFBuilder;

public class AdjustCheckServiceHelper {

    /**
     * Marks the model's given bills synced and writes their cells into the cube; with checkLock a
     * bill whose org has locked data stops the sync. With the thread's "adjustOnlyOne" flag the
     * cells get these bills' amounts alone, otherwise the sums of all synced bills.
     */
    public static void doSysToMdd(long model, long scene, long year, long period, List<Long> adjustIds, boolean checkLock) {
        AdjustOperationContext ctx = new AdjustOperationContext(model, scene, year, period);
        // Ids are put in a set, so a duplicated id loads its bill once.
        Map<Long, AdjustDataBean<IDynamicObjectModel>> beans = AdjustQueryServiceHelper.loadAdjustDataBeans(
                new AdjustQueryParam(model), new HashSet<>(adjustIds), new QFBuilder(), false, true);
        AdjustValidatorExecute<Map<Long, AdjustDataBean<IDynamicObjectModel>>> validatorExecute = new AdjustValidatorExecute<>(ctx);
        // With checkLock false the lock validator is added but told not to check.
        validatorExecute.addValidator(new AdjustCheckOlapLockRowValidator().setCheck(checkLock));
        OperationResult op = validatorExecute.excute(beans);
        // Validation runs before any save, so one locked org leaves every bill unsynced; only the
        // first error's message is thrown.
        if (!op.getAllErrorInfo().isEmpty()) {
            throw new KDBizException(op.getAllErrorInfo().get(0).getMessage());
        }
        // Only heads of bills that were loaded as beans are marked.
        DynamicObject[] heads = BusinessDataServiceHelper.load(AdjustModelParser.HEAD, "id,syncstatus",
                new QFilter("id", "in", beans.keySet()).toArray());
        for (DynamicObject head : heads) {
            head.set("syncstatus", true);
        }
        SaveServiceHelper.save(heads);
        // The supplier yields null when the flag was never set, which takes the else branch.
        if (Boolean.TRUE.equals(ThreadCache.get("adjustOnlyOne", () -> null))) {
            AdjustOperationHelper.sysBillsToMDD(ctx, beans.keySet());
        } else {
            AdjustOperationHelper.sysToMDD(ctx, AdjustOperationHelper.cellsOf(ctx, beans.keySet()));
        }
    }
}
