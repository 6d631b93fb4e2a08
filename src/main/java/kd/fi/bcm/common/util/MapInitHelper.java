/*
 * Builds a HashMap from a list of alternating keys and values.
 */
package kd.fi.bcm.common.util;

import java.util.HashMap;
import java.util.Map;

public class MapInitHelper {

    /** A map of alternating keys and values; null values are kept. */
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> ofMap(Object... keyValues) {
        Map<K, V> map = new HashMap<>(keyValues.length);
        // The i + 1 bound skips a trailing key that has no value, and a repeated key keeps its
        // last value.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put((K) keyValues[i], (V) keyValues[i + 1]);
        }
        return map;
    }
}
