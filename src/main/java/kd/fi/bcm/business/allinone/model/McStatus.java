/*
 * Reads consolidation flow status rows for sets of orgs, scenarios, years and periods in one
 * query, and wraps each row's flowstatus in a McStatus whose Flow answers whether it counts as
 * submitted. The single-period lookup builds one-element sets, calls the batch query and unwraps
 * its one entry. The EC lookup hands off to MergeStatusHelper.
 */
package kd.fi.bcm.business.allinone.model;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.mergecontrol.MergeStatusHelper;
import kd.fi.bcm.common.util.QFBuilder;

/**
 * The consolidation flow status of an org for a scenario, year and period: the merge-control rows of
 * bcm_mergecontrolentity, whose flowstatus is "C" when submitted and "D" when archived. An org with no
 * row has not submitted.
 */
public class McStatus {

    private final Flow flow;

    public McStatus(String flowStatus) {
        flow = new Flow(flowStatus);
    }

    public static McStatus getMcStatus(Long modelId, long entityId, Long scenarioId, long yearId, long periodId) {
        Map<String, McStatus> statuses = batchGetMcStatus4Periods(modelId, Collections.singleton(entityId),
                Collections.singleton(scenarioId), Collections.singleton(yearId), Collections.singleton(periodId));
        // With every set holding one id, at most one key can occur, so the first value is the
        // match. No row yields a status with a null flowstatus, which isSubmit treats as not
        // submitted.
        return statuses.isEmpty() ? new McStatus(null) : statuses.values().iterator().next();
    }

    /** The stored statuses, keyed scenarioId_yearId_periodId_entityId. */
    public static Map<String, McStatus> batchGetMcStatus4Periods(Long modelId, Set<Long> entityIds, Set<Long> scenarioIds,
            Collection<Long> yearIds, Collection<Long> periodIds) {
        QFBuilder filter = new QFBuilder("model", "=", modelId).add("org", "in", entityIds).add("scenario", "in", scenarioIds)
                .add("year", "in", yearIds).add("period", "in", periodIds);
        Map<String, McStatus> statuses = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("bcm_mergecontrolentity", "org, scenario, year, period, flowstatus", filter.toArray())) {
            // The key joins the ids as strings in the order scenario, year, period, org; for
            // example, scenario 11, year 22, period 33 and org 44 give 11_22_33_44.
            String key = String.join("_", row.getString("scenario"), row.getString("year"), row.getString("period"), row.getString("org"));
            // If two rows share a key, the later one in the query result replaces the earlier one.
            statuses.put(key, new McStatus(row.getString("flowstatus")));
        }
        return statuses;
    }

    public Flow getFlow() {
        return flow;
    }

    @Override
    public String toString() {
        return "McStatus{flowstatus=" + flow.status + "}";
    }

    public static class Flow {

        private final String status;

        /**
         * Package-private, so only code of this package builds a Flow.
         */
        Flow(String status) {
            this.status = status;
        }

        public boolean isSubmit() {
            // The constant comes first in equals, so a null status gives false rather than a
            // NullPointerException.
            return "C".equals(status) || "D".equals(status);
        }
    }

    /** Org id -> the status of its own-currency (EC) flow. */
    public static Map<Long, McStatus> batchGetMcStatus(Long modelId, Set<Long> orgIds, Long scenarioId, Long yearId,
            Long periodId) {
        // Takes a single scenario, year and period, and passes the org set as given.
        return MergeStatusHelper.batchGetMcStatus(modelId, scenarioId, yearId, periodId, orgIds, "EC");
    }
}
