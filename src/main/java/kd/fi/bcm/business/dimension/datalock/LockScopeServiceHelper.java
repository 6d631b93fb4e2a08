package kd.fi.bcm.business.dimension.datalock;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Archiving of the data-lock stages.
 */
public class LockScopeServiceHelper {

    /** True when a stage of the scenario, year and period is archived ("D"), for any org. */
    public static boolean isExistArchiving(Long modelId, String sceneNum, String yearNum, String periodNum) {
        return QueryServiceHelper.queryOne("bcm_stagestatus", "id", new QFilter[] {
                new QFilter("model", "=", modelId), new QFilter("scenario.number", "=", sceneNum),
                new QFilter("year.number", "=", yearNum), new QFilter("period.number", "=", periodNum),
                new QFilter("status", "=", "D")}) != null;
    }
}
