/*
 * Wraps the platform log for a class and times work. The clock starts at construction and restarts
 * at each startWatch.
 */
package kd.fi.bcm.common.log;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * A logger with a stopwatch: infoEnd logs the time since startWatch.
 */
public class WatchLogger {

    private final Log log;
    /**
     * Set at construction so that infoEnd has a start time even if startWatch is never called.
     */
    private long start = System.currentTimeMillis();

    WatchLogger(Class<?> type) {
        log = LogFactory.getLog(type);
    }

    public void startWatch() {
        start = System.currentTimeMillis();
    }

    public void info(String message) {
        log.info(message);
    }

    public void infoEnd(String message) {
        // Appends the elapsed milliseconds: for a watch started 1500 ms ago, "done" is logged as
        // "done (1500 ms)". The clock is not reset.
        log.info(message + " (" + (System.currentTimeMillis() - start) + " ms)");
    }

    public void error(String message) {
        log.error(message);
    }

    public void debug(String message) {
        log.info(message);
    }

    public void error(Throwable e) {
        // String.valueOf turns a null message into "null".
        log.error(String.valueOf(e.getMessage()), e);
    }

    public void error(String message, Throwable e) {
        log.error(message, e);
    }
}
