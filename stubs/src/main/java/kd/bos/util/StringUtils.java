// Stand-in for the host platform: text helpers.
package kd.bos.util;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /** The value as text; "" for null. */
    public static String getStringValue(Object value) {
        return value == null ? "" : value.toString();
    }
}
