/*
 * Treats null and the zero-length string as empty; a string of spaces counts as content.
 */
package kd.fi.bcm.spread.common.util;

public class StringUtil {

    public static boolean isEmptyString(String text) {
        return text == null || text.isEmpty();
    }
}
