/*
 * Hands out a new WatchLogger for a class on each call; both overloads build the same kind of
 * logger.
 */
package kd.fi.bcm.common.log;

public class BcmLogFactory {

    public static WatchLogger getWatchLogInstance(Class<?> type) {
        return new WatchLogger(type);
    }

    public static WatchLogger getWatchLogInstance(boolean watch, Class<?> type) {
        return new WatchLogger(type);
    }
}
