// Stand-in for the host platform: one row of a DataSet.
package kd.bos.algo;

public interface Row {

    Object get(String column);

    default String getString(String column) {
        Object value = get(column);
        return value == null ? null : value.toString();
    }

    default Long getLong(String column) {
        java.math.BigDecimal value = host.EntityStore.toNumber(get(column));
        return value == null ? null : value.longValue();
    }
}
