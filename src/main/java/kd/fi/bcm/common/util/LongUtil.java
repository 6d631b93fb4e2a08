package kd.fi.bcm.common.util;

public class LongUtil {

    /** The value as a Long; 0 for null. */
    public static Long toLong(Object value) {
        if (value == null) {
            return 0L;
        }
        return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : Long.valueOf(value.toString().trim());
    }
}
