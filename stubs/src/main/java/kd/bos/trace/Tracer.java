// Stand-in for the host platform: tracing spans, which record nothing here.
package kd.bos.trace;

public class Tracer {

    public static TraceSpan create(String type, String name) {
        return () -> {
        };
    }
}
