package kd.fi.bcm.business.integrationnew.util;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class IntegrationUtil {

    /** The orgs whose default-currency flow (bcm_mergecontrolentity.flowstatus "C") is submitted. */
    public static Set<Long> getMergeECFlowstatusOfOrgs(Long modelId, Long sceneId, Long yearId, Long periodId, Long[] orgIds) {
        return QueryServiceHelper.query("bcm_mergecontrolentity", "org", new QFilter("model", "=", modelId)
                .and("scenario", "=", sceneId).and("year", "=", yearId).and("period", "=", periodId)
                .and("org", "in", orgIds).and("flowstatus", "=", "C").toArray())
                .stream().map(row -> row.getLong("org")).collect(Collectors.toSet());
    }
}
