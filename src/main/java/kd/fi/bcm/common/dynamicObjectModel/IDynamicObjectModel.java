/*
 * Implementers supply only get. getLong and getString convert that raw value, and a null value
 * gives a null string.
 */
package kd.fi.bcm.common.dynamicObjectModel;

import kd.fi.bcm.common.util.LongUtil;

/**
 * One view over a loaded object and a query row.
 */
public interface IDynamicObjectModel {

    Object get(String name);

    default long getLong(String name) {
        return LongUtil.toLong(get(name));
    }

    default String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }
}
