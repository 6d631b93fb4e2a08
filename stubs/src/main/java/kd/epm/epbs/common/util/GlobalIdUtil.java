// Stand-in for the other application's module (epbs): new ids, from the entity store's id counter.
package kd.epm.epbs.common.util;

import host.EntityStore;

public class GlobalIdUtil {

    public static long genGlobalLongId() {
        return EntityStore.nextId();
    }
}
