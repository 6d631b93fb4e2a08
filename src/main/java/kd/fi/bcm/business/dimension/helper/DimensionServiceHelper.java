/*
 * Builds a model-and-scenario filter after confirming the scenario member belongs to the model,
 * and maps org ids to their currency id and number.
 */
package kd.fi.bcm.business.dimension.helper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.common.Pair;

public class DimensionServiceHelper {

    /** The filter of the model's data of a scenario; null when the scenario is not one of the model's. */
    public static QFilter getFilter(Long modelId, Long scenarioId) {
        QFilter filter = new QFilter("model", "=", modelId).and("id", "=", scenarioId);
        // Callers must handle null, which marks a scenario id not found among the model's scenario
        // members.
        if (!QueryServiceHelper.exists("bcm_scenemembertree", filter.toArray())) {
            return null;
        }
        return new QFilter("model", "=", modelId).and("scenario", "=", scenarioId);
    }

    /** Org id → (id, number) of the org's own currency. */
    public static Map<Long, Pair<Long, String>> getCurrencyDynaByOrgIds(Long modelId, Long[] orgIds) {
        Map<Long, Pair<Long, String>> currencies = new HashMap<>();
        // Orgs not found in the model are absent from the map, so a lookup of them yields null.
        QueryServiceHelper.query("bcm_entitymembertree", "id,currency,currency.number",
                new QFilter("model", "=", modelId).and("id", "in", orgIds).toArray())
                .forEach(org -> currencies.put(org.getLong("id"), Pair.onePair(org.getLong("currency"), org.getString("currency.number"))));
        return currencies;
    }
}
