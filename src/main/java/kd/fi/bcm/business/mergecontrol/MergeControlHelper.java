package kd.fi.bcm.business.mergecontrol;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.common.cache.MemberReader;

public class MergeControlHelper {

    /** Under a versioned scenario (isversioned), an org not versioned in the period (bcm_mergecontrolentity.versioned) is locked. */
    public static boolean isQuoteLocked(Long modelId, Long sceneId, Long yearId, Long periodId, Long orgId) {
        if (!Boolean.parseBoolean(String.valueOf(MemberReader.findScenaMemberById(modelId, sceneId).getProperty("isversioned")))) {
            return false;
        }
        return !QueryServiceHelper.exists("bcm_mergecontrolentity", new QFilter("model", "=", modelId).and("scenario", "=", sceneId)
                .and("year", "=", yearId).and("period", "=", periodId).and("org", "=", orgId).and("versioned", "=", true).toArray());
    }
}
