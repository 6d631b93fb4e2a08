// Stand-in for the other application's module (epbs): id parsing; a missing id reads as 0.
package kd.epm.epbs.common.util;

public class IDUtils {

    public static Long toLong(Object value) {
        return toLong2(value);
    }

    public static long toLong2(Object value) {
        if (value == null || value.toString().trim().isEmpty()) {
            return 0L;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return Long.parseLong(value.toString().trim());
    }

    public static boolean isNull(Long id) {
        return id == null || id == 0L;
    }

    public static boolean isNotNull(Long id) {
        return !isNull(id);
    }
}
