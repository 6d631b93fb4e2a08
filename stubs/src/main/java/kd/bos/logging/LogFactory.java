// Stand-in for the host platform: loggers that write to standard error; "{}" in a format takes the next argument.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new Log() {
            @Override
            public void info(String message) {
                System.err.println("INFO " + type.getSimpleName() + ": " + message);
            }

            @Override
            public void info(String format, Object... args) {
                info(fill(format, args));
            }

            @Override
            public void error(String message) {
                System.err.println("ERROR " + type.getSimpleName() + ": " + message);
            }

            // In this stub the throwable is printed only through its toString, with no stack
            // trace, whereas a platform logger's error with a throwable records the stack trace.
            @Override
            public void error(String message, Throwable e) {
                error(message + ": " + e);
            }

            @Override
            public void error(String format, Object... args) {
                error(fill(format, args));
            }
        };
    }

    private static String fill(String format, Object... args) {
        StringBuilder text = new StringBuilder(format);
        for (Object arg : args) {
            int at = text.indexOf("{}");
            if (at < 0) {
                break;
            }
            text.replace(at, at + 2, String.valueOf(arg));
        }
        return text.toString();
    }
}
