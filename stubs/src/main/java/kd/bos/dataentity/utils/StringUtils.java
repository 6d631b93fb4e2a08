// Stand-in for the host platform: text helpers.
package kd.bos.dataentity.utils;

import java.util.Objects;

public class StringUtils {

    public static boolean equals(CharSequence a, CharSequence b) {
        return Objects.equals(a == null ? null : a.toString(), b == null ? null : b.toString());
    }

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
