package kd.fi.bcm.common.util;

import host.EntityStore;

/**
 * New ids, from the entity store's id counter.
 */
public class GlobalIdUtil {

    public static long genGlobalLongId() {
        return EntityStore.nextId();
    }

    public static String genStringId() {
        return String.valueOf(genGlobalLongId());
    }
}
