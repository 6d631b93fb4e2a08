/*
 * Finds and creates the merge-control status rows in bcm_mergecontrolentity. Every lookup passes
 * the currency through ecOr first, so the org's own currency code and "EC" reach the same row.
 * loadOrNew hands back rows unsaved and leaves the save to its callers.
 */
package kd.fi.bcm.business.mergecontrol;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.bcm.business.allinone.model.McStatus;
import kd.fi.bcm.common.cache.MemberReader;

public class MergeStatusHelper {

    public static McStatus getMcStatus(long model, long scene, long year, long period, long org) {
        // The argument order differs here: McStatus takes the org second.
        return McStatus.getMcStatus(model, org, scene, year, period);
    }

    /**
     * Org id -> the status of its flow in that currency, from the merge-control status rows
     * (bcm_mergecontrolentity, one per org, scenario, year, period and currency: "EC" for the org's
     * own currency, a row without one being an "EC" row, any other code a conversion currency).
     */
    public static Map<Long, McStatus> batchGetMcStatus(Long modelId, Long scenarioId, Long yearId, Long periodId,
            Set<Long> orgIds, String currencyNumber) {
        // Every org asked for gets an entry, at one query per org. An org with no row gets a
        // McStatus built from null.
        Map<Long, McStatus> statuses = new HashMap<>();
        for (Long orgId : orgIds) {
            DynamicObject row = loadStatus(modelId, scenarioId, yearId, periodId, orgId, currencyNumber);
            statuses.put(orgId, new McStatus(row == null ? null : row.getString("flowstatus")));
        }
        return statuses;
    }

    /** The org's status row for that currency (its own currency counts as "EC"), or a new one, unsaved. */
    static DynamicObject loadOrNew(long modelId, long scenarioId, long yearId, long periodId, long orgId, String currency) {
        DynamicObject row = loadStatus(modelId, scenarioId, yearId, periodId, orgId, currency);
        if (row == null) {
            // A new row stores "EC" for the org's own currency, never the currency code itself.
            row = BusinessDataServiceHelper.newDynamicObject("bcm_mergecontrolentity");
            row.set("model", modelId);
            row.set("scenario", scenarioId);
            row.set("year", yearId);
            row.set("period", periodId);
            row.set("org", orgId);
            row.set("currency", ecOr(modelId, orgId, currency));
        }
        return row;
    }

    private static DynamicObject loadStatus(long modelId, long scenarioId, long yearId, long periodId, long orgId,
            String currency) {
        return BusinessDataServiceHelper.loadSingle("bcm_mergecontrolentity", new QFilter[] {
                new QFilter("model", "=", modelId), new QFilter("scenario", "=", scenarioId),
                new QFilter("year", "=", yearId), new QFilter("period", "=", periodId), new QFilter("org", "=", orgId),
                currencyFilter(ecOr(modelId, orgId, currency))});
    }

    private static QFilter currencyFilter(String currency) {
        // Any other code must match exactly, so the filter for one conversion currency never finds
        // another currency's row.
        return "EC".equals(currency) ? new QFilter("currency", "in", Arrays.asList("EC", null))
                : new QFilter("currency", "=", currency);
    }

    private static String ecOr(long modelId, long orgId, String currency) {
        // Example: for an org whose currency is CNY, "CNY" becomes "EC" and "USD" stays "USD". The
        // currency must not be null, because equals is called on it.
        return currency.equals(MemberReader.findEntityMemberById(modelId, orgId).getCurrency()) ? "EC" : currency;
    }
}
