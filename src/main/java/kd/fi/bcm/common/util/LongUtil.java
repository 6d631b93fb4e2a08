package kd.fi.bcm.common.util;

public class LongUtil {

    /** The value as a Long: a number, or the text of one; 0 for null or empty text. */
    public static Long toLong(Object value) {
        if (value == null || value.toString().trim().isEmpty()) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
    }

    public static long toLong2(Object value) {
        return toLong(value);
    }
}
