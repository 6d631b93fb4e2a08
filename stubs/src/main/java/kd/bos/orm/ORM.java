// Stand-in for the host platform: counts over host.EntityStore.
package kd.bos.orm;

import host.EntityStore;
import kd.bos.orm.query.QFilter;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public int count(String algoKey, String entity, QFilter[] filters) {
        return EntityStore.load(entity, filters, null, 0, 0).length;
    }
}
