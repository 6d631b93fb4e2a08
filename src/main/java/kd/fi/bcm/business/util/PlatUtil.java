/*
 * Runs a callback and, when it throws a RuntimeException or calls markRollback on its handle, puts
 * EntityStore back to a snapshot taken before the callback ran.
 */
package kd.fi.bcm.business.util;

import java.util.function.Consumer;

import com.alibaba.fastjson.JSONObject;

import host.EntityStore;

public class PlatUtil {

    /** Runs the body in a new transaction: the stored rows go back to where they were when it fails or is marked for rollback. */
    public static void executeWithTXNew(Consumer<TxHandle> body) {
        JSONObject before = EntityStore.snapshot();
        TxHandle tx = new TxHandle();
        try {
            body.accept(tx);
        } catch (RuntimeException e) {
            // The exception is marked and then rethrown, so callers still see it after the restore
            // in finally.
            tx.markRollback();
            throw e;
        } finally {
            if (tx.rollback) {
                EntityStore.restore(before);
            }
        }
    }

    public static class TxHandle {

        private boolean rollback;

        public void markRollback() {
            rollback = true;
        }
    }
}
