package kd.fi.bcm.business.allinone.model;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The merge-control status of an org in a period, read from bcm_mergecontrol
 * {model, entity, scenario, year, period, flowstatus}; no row means not submitted.
 */
public class McStatus {

    private final Flow flow;

    private McStatus(Flow flow) {
        this.flow = flow;
    }

    public static McStatus getMcStatus(Long modelId, long entityId, Long scenarioId, long yearId, long periodId) {
        DynamicObject row = QueryServiceHelper.queryOne("bcm_mergecontrol", "flowstatus", new QFilter("model", "=", modelId)
                .and("entity", "=", entityId).and("scenario", "=", scenarioId).and("year", "=", yearId)
                .and("period", "=", periodId).toArray());
        return new McStatus(new Flow(row == null ? Flow.EDITING : row.getString("flowstatus")));
    }

    public Flow getFlow() {
        return flow;
    }

    @Override
    public String toString() {
        return "McStatus{flow=" + flow.status + "}";
    }

    /** The report flow: A editing, B submitted, C archived. */
    public static class Flow {

        static final String EDITING = "A";

        private final String status;

        Flow(String status) {
            this.status = status;
        }

        public boolean isSubmit() {
            return "B".equals(status) || "C".equals(status);
        }
    }
}
