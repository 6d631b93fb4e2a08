/*
 * Checks whether the current user may use a model, through the platform's data-permission service
 * over bcm_model objects.
 */
package kd.fi.bcm.business.serviceHelper;

import kd.bos.context.RequestContext;
import kd.bos.permission.api.HasPermDimObjResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class ModelPermHelper {

    /** True when the current user may use the model. */
    public static boolean hasModelPerm(Long modelId) {
        HasPermDimObjResult models = PermissionServiceHelper.getUserHasPermDimObjs(RequestContext.get().getCurrUserId(), "bcm_model");
        // A user with permission on all bcm_model objects passes without the id lookup; otherwise
        // the model id must be in the listed objects.
        return models.hasAllDimObjPerm() || models.getHasPermDimObjs().contains(modelId);
    }
}
