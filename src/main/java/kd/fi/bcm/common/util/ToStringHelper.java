/*
 * Renders an object as text: object arrays through Arrays.deepToString, and anything else,
 * including null, through String.valueOf.
 */
package kd.fi.bcm.common.util;

import java.util.Arrays;

public class ToStringHelper {

    /** The object as text, arrays (nested ones too) element by element. */
    public static String deepToString(Object object) {
        return object instanceof Object[] ? Arrays.deepToString((Object[]) object) : String.valueOf(object);
    }
}
