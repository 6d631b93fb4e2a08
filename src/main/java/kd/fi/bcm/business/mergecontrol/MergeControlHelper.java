package kd.fi.bcm.business.mergecontrol;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.common.cache.MemberReader;

public class MergeControlHelper {

    /**
     * True when the scenario is versioned (its member's isversioning) and the org has no versioned
     * merge-control row (bcm_mergecontrol.versioned) in the period.
     */
    public static boolean isQuoteLocked(Long model, Long scene, Long year, Long period, Long org) {
        Object versioning = MemberReader.findScenaMemberById(model, scene).getProperty("isversioning");
        return Boolean.TRUE.equals(versioning) && !QueryServiceHelper.exists("bcm_mergecontrol",
                new QFilter("model", "=", model).and("entity", "=", org).and("scenario", "=", scene)
                        .and("year", "=", year).and("period", "=", period).and("versioned", "=", true).toArray());
    }
}
