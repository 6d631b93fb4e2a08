// Stand-in for the host platform: loggers write to standard error, "{}" taking the arguments in turn.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return (format, args) -> {
            StringBuilder sb = new StringBuilder(type.getSimpleName()).append(": ");
            int from = 0;
            for (Object arg : args) {
                int at = format.indexOf("{}", from);
                if (at < 0) {
                    break;
                }
                sb.append(format, from, at).append(arg);
                from = at + 2;
            }
            System.err.println(sb.append(format.substring(from)));
        };
    }
}
