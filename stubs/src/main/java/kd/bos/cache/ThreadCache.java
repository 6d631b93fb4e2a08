// Stand-in for the host platform: values kept for the current thread.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class ThreadCache {

    private static final ThreadLocal<Map<Object, Object>> VALUES = ThreadLocal.withInitial(HashMap::new);

    public static void put(Object key, Object value) {
        VALUES.get().put(key, value);
    }

    public static void remove(Object key) {
        VALUES.get().remove(key);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Object key, Supplier<T> loader) {
        return (T) VALUES.get().computeIfAbsent(key, k -> loader.get());
    }
}
