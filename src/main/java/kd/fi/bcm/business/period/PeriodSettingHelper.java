package kd.fi.bcm.business.period;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Period status of orgs, rows of bcm_periodsetting {model, entity, scenario, year, period, and a status
 * field such as datastatus}; no row means the period is not opened.
 */
public class PeriodSettingHelper {

    /** True when the org's period is open in the status field. */
    public static boolean checkPeriodStatus(long modelId, String orgNumber, long scenarioId, long yearId, long periodId,
            String statusField) {
        return QueryServiceHelper.exists("bcm_periodsetting", new QFilter("model", "=", modelId)
                .and("entity.number", "=", orgNumber).and("scenario", "=", scenarioId).and("year", "=", yearId)
                .and("period", "=", periodId).and(statusField, "=", true).toArray());
    }
}
