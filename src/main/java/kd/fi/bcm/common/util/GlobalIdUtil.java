/*
 * Produces ids from the epbs id generator shifted up by 2^40, either as a long or as its decimal
 * text.
 */
package kd.fi.bcm.common.util;

/**
 * 64-bit global ids: the store's id counter, above the int range as the platform's ids are.
 */
public class GlobalIdUtil {

    private static final long ID_BASE = 1L << 40;

    public static long genGlobalLongId() {
        return ID_BASE + kd.epm.epbs.common.util.GlobalIdUtil.genGlobalLongId();
    }

    public static String genStringId() {
        // Each call draws a new id.
        return String.valueOf(genGlobalLongId());
    }
}
