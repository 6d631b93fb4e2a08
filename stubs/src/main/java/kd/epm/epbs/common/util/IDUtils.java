// Stand-in for the other application's module (epbs): id helpers.
package kd.epm.epbs.common.util;

public class IDUtils {

    /** The id as a Long, 0 for null or empty text. */
    public static Long toLong(Object value) {
        if (value == null || value.toString().trim().isEmpty()) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
    }

    public static long toLong2(Object value) {
        return toLong(value);
    }

    /** True for an id that is set: not null and not 0. */
    public static boolean isNotNull(Long id) {
        return id != null && id != 0L;
    }

    public static boolean isNull(Long id) {
        return !isNotNull(id);
    }

    public static String toString(Long id) {
        return String.valueOf(id);
    }
}
