// Stand-in for the host platform: a DataSet row over the values it was read with.
package kd.bos.algo.dataset;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.algo.Row;

public abstract class AbstractRow implements Row {

    private final Map<String, Object> values;

    protected AbstractRow(Map<String, Object> values) {
        this.values = values;
    }

    @Override
    public Object get(String column) {
        return values.get(column);
    }

    /** A copy that stays readable after its DataSet is closed. */
    public Object persist() {
        return new AbstractRow(new LinkedHashMap<>(values)) {
        };
    }

    /** The values by column, as the host prints a row. */
    public Map<String, Object> getValues() {
        return values;
    }
}
