// Stand-in for the host platform: loads full entity objects from host.EntityStore. Every field of
// a row is loaded, whatever the field list names.
package kd.bos.servicehelper;

import host.EntityStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return load(entity, fields, filters, null);
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters, String orderBy) {
        return load(entity, fields, filters, orderBy, 0, 0);
    }

    /** start: the row to start from (0 is the first row); limit: the number of rows (0: all). */
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters, String orderBy, int start, int limit) {
        return EntityStore.load(entity, filters, orderBy, start, limit);
    }

    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        DynamicObject[] rows = load(entity, fields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject loadSingle(String entity, QFilter[] filters) {
        return loadSingle(entity, null, filters);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return loadSingle(entity, null, new QFilter[] {new QFilter("id", "=", pk)});
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(EntityStore.type(entity));
    }
}
