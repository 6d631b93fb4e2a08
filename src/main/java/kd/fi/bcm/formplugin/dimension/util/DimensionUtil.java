/*
 * Collects each org's default currency of type "DC" within a model into a map keyed by org id,
 * making one lookup per org.
 */
package kd.fi.bcm.formplugin.dimension.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.bcm.business.dimension.helper.OrgCurrencyServiceHelper;

public class DimensionUtil {

    /** Org id -> the org's currency row, for the orgs that have one. */
    public static Map<Long, DynamicObject> getCurrencyDynasByModelId(Long modelId, Set<Long> orgIds, Long yearId,
            Long periodId) {
        Map<Long, DynamicObject> currencies = new HashMap<>();
        for (Long orgId : orgIds) {
            DynamicObject currency = OrgCurrencyServiceHelper.getOrgDefaultCurrency(modelId, orgId, "DC");
            // Orgs with no default currency are left out, so callers must expect absent keys
            // rather than null values.
            if (currency != null) {
                currencies.put(orgId, currency);
            }
        }
        return currencies;
    }
}
