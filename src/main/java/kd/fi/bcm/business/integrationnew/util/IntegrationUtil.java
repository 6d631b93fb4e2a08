/*
 * Queries that prepare an integration run. Nothing is saved to storage; the two void methods
 * change only the list or entity they are given, so callers see the result in their own objects.
 */
package kd.fi.bcm.business.integrationnew.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.integrationnew.service.IntegrateEntity;
import kd.fi.bcm.common.Pair;
import kd.fi.bcm.fel.common.StringUtils;

public class IntegrationUtil {

    /** The orgs whose default-currency flow (bcm_mergecontrolentity.flowstatus "C") is submitted. */
    public static Set<Long> getMergeECFlowstatusOfOrgs(Long modelId, Long sceneId, Long yearId, Long periodId, Long[] orgIds) {
        // Each org appears once however many control rows match, and only orgs from orgIds can be
        // returned.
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
        // Only digits are kept: "FY2024" gives "2024" and "M03" gives "03".
        String year = yearNum.replaceAll("\\D", "");
        String month = periodNum.replaceAll("\\D", "");
        // date takes the form "yyyy-MM" when the year has four digits and the month is 1 to 12:
        // "2024" and "3" give "2024-03", and a period "Q1" gives "1", read as January. "M13" or a
        // three-digit year leaves date null.
        String date = year.length() == 4 && month.matches("0?[1-9]|1[0-2]") ? year + "-" + (month.length() == 1 ? "0" : "") + month : null;
        for (DynamicObject scheme : QueryServiceHelper.query("bcm_isscheme", "id,scenario.number,effectivedate,expiringdate",
                new QFilter("model", "=", modelId).and("id", "in", schemeIds).toArray())) {
            String scenario = scheme.getString("scenario.number");
            String from = scheme.getString("effectivedate");
            String to = scheme.getString("expiringdate");
            // && binds tighter than ||. A scheme is dropped when it names another scenario, or
            // when date is set and lies before its start month or after its end month. A scheme
            // without a scenario passes the first test. The first seven characters of each stored
            // date are compared as text with date, which orders correctly only when they read
            // "yyyy-MM".
            if (scenario != null && !scenario.equals(scenarioNum) || date != null
                    && (from != null && date.compareTo(from.substring(0, 7)) < 0 || to != null && date.compareTo(to.substring(0, 7)) > 0)) {
                // Removes by value, not by index, hence Long.valueOf. The caller's list changes in
                // place, and ids the query does not return stay in it.
                schemeIds.remove(Long.valueOf(scheme.getLong("id")));
            }
        }
    }

    /**
     * The single maps of the dimension onto the members: p1 member number -> schemes that take it
     * in, p2 member number -> schemes that leave it out (exclude).
     */
    public static Pair<Map<String, List<Long>>, Map<String, List<Long>>> filterSingleMapMems(Long dimId, Collection<Long> schemeIds, List<String> memberNumbers) {
        // Only maps whose target is one of the given numbers are read; a number that no scheme
        // maps appears in neither map.
        Pair<Map<String, List<Long>>, Map<String, List<Long>>> result = new Pair<>(new HashMap<>(), new HashMap<>());
        // A scheme id is appended once per matching map row, so a scheme with two rows for the
        // same target is listed twice.
        for (DynamicObject map : QueryServiceHelper.query("bcm_issinglemap", "schemeid,targmembnumber,exclude",
                new QFilter("dimension", "=", dimId).and("schemeid", "in", schemeIds).and("targmembnumber", "in", memberNumbers).toArray())) {
            (map.getBoolean("exclude") ? result.p2 : result.p1).computeIfAbsent(map.getString("targmembnumber"), k -> new ArrayList<>())
                    .add(map.getLong("schemeid"));
        }
        return result;
    }

    /** The model's orgs that carry exchange rates (israteorg). */
    public static Collection<Long> getRateOrgIdList(Long modelId) {
        // Ids come in query order; the list is empty when the model has no rate orgs.
        return QueryServiceHelper.query("bcm_entitymembertree", "id", new QFilter("model", "=", modelId).and("israteorg", "=", true).toArray())
                .stream().map(org -> org.getLong("id")).collect(Collectors.toList());
    }

    /**
     * Adds the currencies of a rate scheme to the run: the targets of the scheme's Currency single
     * maps, or else the org's own currency.
     */
    public static void saveRateSchemeCurrency2IntEntity(IntegrateEntity entity, long schemeId, String orgNumber) {
        Long modelId = entity.getModel().p1;
        // Target member numbers of the scheme's Currency-dimension maps. The filter names only the
        // scheme, not the model.
        List<Object> numbers = QueryServiceHelper.query("bcm_issinglemap", "targmembnumber",
                new QFilter("schemeid", "=", schemeId).and("dimension.number", "=", "Currency").toArray())
                .stream().map(map -> map.get("targmembnumber")).collect(Collectors.toList());
        // With no Currency maps, the org's own currency is used. An org number not found in the
        // model makes queryOne give null, and the get call then throws.
        if (numbers.isEmpty()) {
            numbers.add(QueryServiceHelper.queryOne("bcm_entitymembertree", "currency.number",
                    new QFilter("model", "=", modelId).and("number", "=", orgNumber).toArray()).get("currency.number"));
        }
        // Numbers are turned back into (id, number) pairs within the model; numbers with no
        // currency member are dropped without notice.
        for (DynamicObject currency : QueryServiceHelper.query("bcm_currencymembertree", "id,number",
                new QFilter("model", "=", modelId).and("number", "in", numbers).toArray())) {
            Pair<Long, String> pair = new Pair<>(currency.getLong("id"), currency.getString("number"));
            // Checks the list with contains before adding, which compares pairs with Pair's
            // equals, so a currency named by several rate schemes is added once.
            if (!entity.getCurrency4Rate().contains(pair)) {
                entity.getCurrency4Rate().add(pair);
            }
        }
    }
}
