/*
 * Turns throwables into text for logs and messages, either as the full trace or as a short one cut
 * to a set number of frames.
 */
package kd.fi.bcm.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class ThrowableHelper {

    /** The throwable with its stack trace, as text. */
    public static String toString(Throwable e) {
        StringWriter text = new StringWriter();
        e.printStackTrace(new PrintWriter(text));
        return text.toString();
    }

    /** The root cause's message and at most maxLines lines of its stack trace. */
    public static String generateFirstThreadCauseMessageInfo(Throwable e, int maxLines) {
        return generatekernelMessageInfo(ExceptionUtils.getRootCause(e), maxLines);
    }

    /** The throwable and at most maxLines lines of its stack trace. */
    public static String generatekernelMessageInfo(Throwable e, int maxLines) {
        // Starts with the throwable's toString, which gives its class and message, then adds one
        // "\n\tat " line per frame. With maxLines of 2, at most two frame lines follow.
        return e + Arrays.stream(e.getStackTrace()).limit(maxLines).map(line -> "\n\tat " + line)
                .collect(Collectors.joining());
    }
}
