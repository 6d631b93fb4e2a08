// Stand-in for the host platform: an entity row. Rows of a full load resolve their reference
// fields and entry collections on first access through host.EntityStore; flat query rows hold
// the selected names (dotted paths included) as keys. A missing X_id reads the id of reference X,
// a missing Xid reads reference X.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

import host.EntityStore;

public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            Object value = values.get(name);
            Object resolved = EntityStore.resolve(type, name, value);
            if (resolved != value) {
                values.put(name, resolved);
            }
            return resolved;
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        if (name.endsWith("_id")) {
            Object ref = get(name.substring(0, name.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).get("id") : ref;
        }
        if (name.length() > 2 && name.endsWith("id")) {
            return get(name.substring(0, name.length() - 2));
        }
        return null;
    }

    public void set(String name, Object value) {
        int dot = name.indexOf('.');
        if (dot > 0 && !values.containsKey(name) && get(name.substring(0, dot)) instanceof DynamicObject) {
            ((DynamicObject) get(name.substring(0, dot))).set(name.substring(dot + 1), value);
        } else {
            values.put(name, value);
        }
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        BigDecimal value = EntityStore.toNumber(get(name));
        return value == null ? 0L : value.longValue();
    }

    public int getInt(String name) {
        BigDecimal value = EntityStore.toNumber(get(name));
        return value == null ? 0 : value.intValue();
    }

    public boolean getBoolean(String name) {
        BigDecimal value = EntityStore.toNumber(get(name));
        return value != null ? value.signum() != 0 : Boolean.parseBoolean(getString(name));
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        return value == null || value instanceof ILocaleString ? (ILocaleString) value : new LocaleString(value.toString());
    }

    public BigDecimal getBigDecimal(String name) {
        BigDecimal value = EntityStore.toNumber(get(name));
        return value == null ? BigDecimal.ZERO : value;
    }
}
