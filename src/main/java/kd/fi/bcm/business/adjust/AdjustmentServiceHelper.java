package kd.fi.bcm.business.adjust;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.serviceHelper.MemberPermHelper;
import kd.fi.bcm.common.util.ThrowableHelper;

public class AdjustmentServiceHelper {

    /** Throws unless the current user administers the model or is granted the permission item in it. */
    public static void checkPermission(Long modelId, String formId, String permItemId) {
        if (MemberPermHelper.isModelAdmin(modelId) || QueryServiceHelper.exists("perm_grant",
                new QFilter("user", "=", RequestContext.get().getCurrUserId()).and("model", "=", modelId)
                        .and("item", "=", permItemId).toArray())) {
            return;
        }
        throw new KDBizException(String.format(ResManager.loadKDString("没有%s的操作权限。",
                "AdjustmentServiceHelper_1", "fi-bcm-business", new Object[0]), formId));
    }

    public static String toString_Adj(Throwable t) {
        return t instanceof KDBizException ? t.getMessage() : ThrowableHelper.toString(t);
    }
}
