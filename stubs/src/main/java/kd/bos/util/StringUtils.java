// Stand-in for the host platform: string helpers.
package kd.bos.util;

public class StringUtils {

    public static String getStringValue(Object value) {
        return value == null ? "" : value.toString();
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }
}
