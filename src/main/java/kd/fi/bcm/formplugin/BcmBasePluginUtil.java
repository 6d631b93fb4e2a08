/*
 * Turns a function-permission check into an int flag by asking BcmFunPermissionHelper whether the
 * user holds the item within the model.
 */
package kd.fi.bcm.formplugin;

import kd.fi.bcm.business.permission.BcmFunPermissionHelper;

public class BcmBasePluginUtil {

    /** 1 when the user holds the function permission item in the model, else 0. */
    public static int checkPermission(Long userId, long modelId, String appId, String formId, String permItemId) {
        return BcmFunPermissionHelper.hasPermItem(userId, modelId, permItemId) ? 1 : 0;
    }
}
