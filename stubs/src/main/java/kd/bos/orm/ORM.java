// Stand-in for the host platform: the ORM's paged queries and counts over host.EntityStore.
package kd.bos.orm;

import java.util.Iterator;

import host.EntityStore;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    /** start: the row to start from (0 is the first row); length: the number of rows (0: all). */
    public DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters, String orderBy,
            int start, int length) {
        Iterator<DynamicObject> rows = EntityStore.query(entity, fields, filters, orderBy, start, length).iterator();
        return new DataSet() {
            @Override
            public boolean hasNext() {
                return rows.hasNext();
            }

            @Override
            public Row next() {
                return rows.next()::get;
            }

            @Override
            public void close() {
            }
        };
    }

    public DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters, String orderBy) {
        return queryDataSet(algoKey, entity, fields, filters, orderBy, 0, 0);
    }

    public int count(String algoKey, String entity, QFilter[] filters) {
        return EntityStore.query(entity, "id", filters, null, 0, 0).size();
    }
}
