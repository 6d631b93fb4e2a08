// Stand-in for the host platform: saves objects into host.EntityStore.
package kd.bos.servicehelper.operation;

import host.EntityStore;
import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            EntityStore.store(object);
        }
        return objects;
    }
}
