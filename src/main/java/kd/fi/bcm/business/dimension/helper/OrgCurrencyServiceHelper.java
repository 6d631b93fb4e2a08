/*
 * Reads an org's own currency from the entity member cache and returns it only when the stored
 * property is a row object.
 */
package kd.fi.bcm.business.dimension.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.bcm.common.cache.MemberReader;

/**
 * The currencies of the orgs.
 */
public class OrgCurrencyServiceHelper {

    /** The org's own currency (a bcm_currencymembertree row); null for an unknown org or one without. */
    public static DynamicObject getOrgDefaultCurrency(long modelId, long orgId, String currencyType) {
        Object currency = MemberReader.findEntityMemberById(modelId, orgId).getProperty("currency");
        // Any other value of the property, including null, gives null.
        return currency instanceof DynamicObject ? (DynamicObject) currency : null;
    }
}
