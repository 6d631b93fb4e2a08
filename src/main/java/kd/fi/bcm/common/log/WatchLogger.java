package kd.fi.bcm.common.log;

/**
 * A logger that also tells the time passed since it was made, written to standard error.
 */
public class WatchLogger {

    private final String name;
    private final long start = System.currentTimeMillis();

    WatchLogger(String name) {
        this.name = name;
    }

    public void infoEnd(String message) {
        System.err.println(name + " INFO " + message + " " + (System.currentTimeMillis() - start) + "ms");
    }

    public void error(String message, Throwable e) {
        System.err.println(name + " ERROR " + message + " " + e);
    }
}
