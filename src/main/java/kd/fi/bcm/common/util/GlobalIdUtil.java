package kd.fi.bcm.common.util;

import host.EntityStore;

public class GlobalIdUtil {

    public static long genGlobalLongId() {
        return EntityStore.nextId();
    }
}
