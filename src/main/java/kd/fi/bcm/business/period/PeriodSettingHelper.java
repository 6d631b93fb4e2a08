/*
 * Reads open flags from the orgs' period settings in bcm_periodsetting. The flag column is passed
 * by name, so one query serves any status field, and the single-org check reuses the batch query.
 */
package kd.fi.bcm.business.period;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PeriodSettingHelper {

    /** The org numbers whose period setting (bcm_periodsetting) has the status field open. */
    public static Set<String> batchSelectPeriodStatusOpen(Long modelId, Set<String> orgNumbers, Long sceneId, Long yearId, Long periodId, String statusField) {
        // Orgs with no setting row, or with the flag off, are simply absent from the result. For
        // example, asking for A01 and A02 when only A01 is open gives {A01}.
        return QueryServiceHelper.query("bcm_periodsetting", "entity.number", new QFilter("model", "=", modelId)
                .and("entity.number", "in", orgNumbers).and("scenario", "=", sceneId).and("year", "=", yearId)
                .and("period", "=", periodId).and(statusField, "=", true).toArray())
                .stream().map(row -> row.getString("entity.number")).collect(Collectors.toSet());
    }

    /** True when the org's period setting has the status field open. */
    public static boolean checkPeriodStatus(long modelId, String orgNumber, long scenarioId, long yearId, long periodId,
            String statusField) {
        return batchSelectPeriodStatusOpen(modelId, Collections.singleton(orgNumber), scenarioId, yearId, periodId, statusField)
                .contains(orgNumber);
    }
}
