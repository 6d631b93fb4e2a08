/*
 * Checks whether a scenario, year and period of a model have been archived, matching the scenario,
 * year and period by number.
 */
package kd.fi.bcm.business.dimension.datalock;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Staged data locks, rows of bcm_lockscope {model, scenario, year, period, entity, status}; status
 * "locked" locks the org's data, "archived" means the stage is archived.
 */
public class LockScopeServiceHelper {

    public static final String ENTITY = "bcm_lockscope";
    public static final String LOCKED = "locked";
    public static final String ARCHIVED = "archived";

    public static boolean isExistArchiving(Long modelId, String sceneNum, String yearNum, String periodNum) {
        // Any archived row of that scope counts, whatever its entity; rows with status locked are
        // not considered.
        return QueryServiceHelper.exists(ENTITY, new QFilter("model", "=", modelId).and("scenario.number", "=", sceneNum)
                .and("year.number", "=", yearNum).and("period.number", "=", periodNum).and("status", "=", ARCHIVED).toArray());
    }
}
