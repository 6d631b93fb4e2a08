// Stand-in for the other application's module (epbs): object helpers.
package kd.epm.epbs.common.util;

import java.util.Objects;

public class ObjectUtils {

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
