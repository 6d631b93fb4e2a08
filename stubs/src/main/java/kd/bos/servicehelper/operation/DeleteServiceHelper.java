// Stand-in for the host platform: deletes the rows that meet the filters from host.EntityStore.
package kd.bos.servicehelper.operation;

import host.EntityStore;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(String entity, QFilter[] filters) {
        return EntityStore.delete(entity, filters);
    }
}
