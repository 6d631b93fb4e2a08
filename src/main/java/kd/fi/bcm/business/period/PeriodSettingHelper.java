package kd.fi.bcm.business.period;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The period settings of the orgs (bcm_periodsetting): per org, scenario, year and period, whether
 * its data period (field datastatus) is open.
 */
public class PeriodSettingHelper {

    /** True when the org's period is open in statusField; a period without a setting is not open. */
    public static boolean checkPeriodStatus(long modelId, String orgNumber, long scenarioId, long yearId,
            long periodId, String statusField) {
        return QueryServiceHelper.queryOne("bcm_periodsetting", "id", new QFilter[] {
                new QFilter("model", "=", modelId), new QFilter("entity.number", "=", orgNumber),
                new QFilter("scenario", "=", scenarioId), new QFilter("year", "=", yearId),
                new QFilter("period", "=", periodId), new QFilter(statusField, "=", true)}) != null;
    }
}
