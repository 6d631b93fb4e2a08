/*
 * Thin entry points for data integration. One checks a permission item for the current request's
 * user. The other delegates to IntegrateServiceHelper.collect and reshapes its list of skipped
 * pairs into a result map.
 */
package kd.fi.bcm.business.integration.di.servicehelper;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.fi.bcm.business.integrationnew.servicehelper.IntegrateServiceHelper;
import kd.fi.bcm.business.permission.BcmFunPermissionHelper;

public class DIIntegrateServiceHelper {

    /** A model administrator, or a user granted the permission item in the model. */
    public static boolean checkOpPermission(Long modelId, String formId, String permItemId) {
        // The user comes from the current RequestContext, so the check always applies to whoever
        // is making this call.
        return BcmFunPermissionHelper.hasPermItem(RequestContext.get().getCurrUserId(), modelId, permItemId);
    }

    /**
     * Stand-in for the data-integration collect: runs through the collect stand-in
     * (IntegrateServiceHelper.collect); the org × scheme pairs left out are the unableRecord.
     */
    public static Map<String, Object> doCollect(Long mark, Long modelId, List<Long> orgIds, Long sceneId, Long yearId, Long periodId,
            Long currencyId, List<Long> schemeIds, Set<String> targetCollectStatus, String addParam) {
        List<String> unable = IntegrateServiceHelper.collect(mark, modelId, orgIds, sceneId, yearId, periodId, currencyId, schemeIds, targetCollectStatus);
        // Returns null, not an empty map, when every pair was collected, so callers must
        // null-check. Otherwise the single key holds the "org;scheme" strings.
        return unable.isEmpty() ? null : Collections.singletonMap("unableRecord", unable);
    }
}
