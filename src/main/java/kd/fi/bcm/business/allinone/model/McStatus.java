package kd.fi.bcm.business.allinone.model;

import java.util.Map;
import java.util.Set;

import kd.fi.bcm.business.mergecontrol.MergeStatusHelper;

/**
 * The merge-control status of an org: its flow status ("C" submitted, "D" archived, "B" sent back,
 * none while never submitted).
 */
public class McStatus {

    private final Flow flow;

    public McStatus(String flowStatus) {
        this.flow = new Flow(flowStatus);
    }

    /** Org id -> the status of its own-currency (EC) flow. */
    public static Map<Long, McStatus> batchGetMcStatus(Long modelId, Set<Long> orgIds, Long scenarioId, Long yearId,
            Long periodId) {
        return MergeStatusHelper.batchGetMcStatus(modelId, scenarioId, yearId, periodId, orgIds, "EC");
    }

    public Flow getFlow() {
        return flow;
    }

    @Override
    public String toString() {
        return "McStatus{flow=" + flow.status + "}";
    }

    public static class Flow {
        private final String status;

        Flow(String status) {
            this.status = status;
        }

        /** Submitted or archived. */
        public boolean isSubmit() {
            return "C".equals(status) || "D".equals(status);
        }
    }
}
