/*
 * Converts values to Long through IDUtils.toLong; toLong2 unboxes that result into a primitive
 * long.
 */
package kd.fi.bcm.common.util;

import kd.epm.epbs.common.util.IDUtils;

public class LongUtil {

    /** The value as a Long: a number, or the text of one; 0 for null or empty text. */
    public static Long toLong(Object value) {
        return IDUtils.toLong(value);
    }

    public static long toLong2(Object value) {
        // Unboxing throws NullPointerException if toLong returns null.
        return toLong(value);
    }
}
