package kd.fi.bcm.business.integrationnew.util;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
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

    /**
     * Drops from schemeIds the schemes bound to another scenario (scenario), and those whose validity
     * (effectivedate, expiringdate, both optional) misses the month of the year and period numbers
     * ("FY2024", "M03"); numbers that name no month are not date-checked.
     */
    public static void filterSchemeByScenarioAndDate(Long modelId, String scenarioNum, String periodNum, String yearNum, List<Long> schemeIds) {
        String year = yearNum.replaceAll("\\D", "");
        String month = periodNum.replaceAll("\\D", "");
        String date = year.length() == 4 && month.matches("0?[1-9]|1[0-2]") ? year + "-" + (month.length() == 1 ? "0" : "") + month : null;
        for (DynamicObject scheme : QueryServiceHelper.query("bcm_isscheme", "id,scenario.number,effectivedate,expiringdate",
                new QFilter("model", "=", modelId).and("id", "in", schemeIds).toArray())) {
            String scenario = scheme.getString("scenario.number");
            String from = scheme.getString("effectivedate");
            String to = scheme.getString("expiringdate");
            if (scenario != null && !scenario.equals(scenarioNum) || date != null
                    && (from != null && date.compareTo(from.substring(0, 7)) < 0 || to != null && date.compareTo(to.substring(0, 7)) > 0)) {
                schemeIds.remove(Long.valueOf(scheme.getLong("id")));
            }
        }
    }
}
