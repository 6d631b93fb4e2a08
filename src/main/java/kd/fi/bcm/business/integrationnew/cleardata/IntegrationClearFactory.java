/*
 * Creates a new IntegrationClear around the given context on each call; nothing is cached or
 * shared between calls.
 */
package kd.fi.bcm.business.integrationnew.cleardata;

import kd.epm.epbs.business.mservice.bean.CleanDataContext;

public class IntegrationClearFactory {

    public static IntegrationClear getInstance(CleanDataContext context) {
        return new IntegrationClear(context);
    }
}
