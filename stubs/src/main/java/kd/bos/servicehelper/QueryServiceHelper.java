// Stand-in for the host platform: flat queries over host.EntityStore.
package kd.bos.servicehelper;

import host.EntityStore;
import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        return EntityStore.query(entity, fields, filters, null, 0, 0);
    }

    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = EntityStore.query(entity, fields, filters, null, 0, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters, String orderBy) {
        return ORM.create().queryDataSet(algoKey, entity, fields, filters, orderBy, 0, 0);
    }
}
