/*
 * Opens and closes a model's sandbox through CubeStore. Each thread gets its own context object
 * from a ThreadLocal, but the object holds no state, so the sandbox is named only by the model
 * number. Each open should be paired with a close for the same model.
 */
package kd.fi.bcm.business.serviceHelper;

import host.CubeStore;

/**
 * Stand-in for the OLAP server's sandboxes: while a model's sandbox is open, this thread reads and
 * writes a copy of the model's cube, and closing it drops the copy.
 */
public class OlapSandBoxContext {

    private static final ThreadLocal<OlapSandBoxContext> CONTEXT = ThreadLocal.withInitial(OlapSandBoxContext::new);

    public static OlapSandBoxContext get() {
        return CONTEXT.get();
    }

    public void openSandBoxEnv(String modelNumber) {
        CubeStore.openSandbox(modelNumber);
    }

    public void closeSandBoxEnv(String modelNumber) {
        CubeStore.closeSandbox(modelNumber);
    }
}
