// Stand-in for the host platform: saves objects into host.EntityStore (a new object gets an id).
package kd.bos.servicehelper.operation;

import java.util.Arrays;

import host.EntityStore;
import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] objects) {
        return Arrays.stream(objects).map(EntityStore::persist).toArray();
    }
}
