// Stand-in for the host platform: the ORM's paged queries and counts over host.EntityStore.
package kd.bos.orm;

import host.EntityStore;
import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    /** start: the row to start from (0 is the first row); length: the number of rows (0: all). */
    public DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters, String orderBy,
            int start, int length) {
        DataSet dataSet = QueryServiceHelper.queryDataSet(algoKey, entity, fields, filters, orderBy, length > 0 ? start + length : -1);
        for (int i = 0; i < start && dataSet.hasNext(); i++) {
            dataSet.next();
        }
        return dataSet;
    }

    public DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters, String orderBy) {
        return QueryServiceHelper.queryDataSet(algoKey, entity, fields, filters, orderBy);
    }

    public int count(String algoKey, String entity, QFilter[] filters) {
        return EntityStore.query(entity, "id", filters, null, 0, 0).size();
    }
}
