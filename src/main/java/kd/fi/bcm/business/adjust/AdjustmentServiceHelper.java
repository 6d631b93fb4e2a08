/*
 * Helpers shared by adjustment operations: a permission gate for the current request's user that
 * throws a business error naming the form and item, and a way to turn any error into text for
 * display.
 */
package kd.fi.bcm.business.adjust;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.fi.bcm.common.util.ThrowableHelper;
import kd.fi.bcm.business.permission.BcmFunPermissionHelper;

public class AdjustmentServiceHelper {

    /** Throws unless the current user holds the permission item (or is the model's administrator). */
    public static void checkPermission(Long modelId, String formId, String permItemId) {
        if (!BcmFunPermissionHelper.hasPermItem(RequestContext.get().getCurrUserId(), modelId, permItemId)) {
            // The message is filled with the form id first and the permission item id second.
            throw new KDBizException(String.format(ResManager.loadKDString("无“%1$s”的功能权限（%2$s）。", "AdjustmentServiceHelper_0",
                    "fi-bcm-business", new Object[0]), formId, permItemId));
        }
    }

    /** The message of a business error; the error with its stack for anything else. */
    public static String toString_Adj(Throwable t) {
        // A business error shows only its message; any other throwable is rendered by
        // ThrowableHelper.
        return t instanceof KDBizException ? t.getMessage() : ThrowableHelper.toString(t);
    }
}
