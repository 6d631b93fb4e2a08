// Stand-in for the host platform: a query condition, evaluated by host.EntityStore against each row.
// and()/or() add to this filter and return it; the parts are taken left to right.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import host.EntityStore;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> parts = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property.trim();
        this.cp = cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        parts.add(new Object[] {Boolean.TRUE, filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        parts.add(new Object[] {Boolean.FALSE, filter});
        return this;
    }

    /** A filter written as "property operator ?", the value given after it. */
    public static QFilter of(String expression, Object... params) {
        // Only one condition is read here: the first word is the property, everything after it
        // (less the ?) is the operator, and only params[0] is used, whereas the platform's
        // QFilter.of also parses an expression that joins several conditions with and/or and binds
        // one parameter to each ?.
        String[] words = expression.trim().split("\\s+", 2);
        return new QFilter(words[0], words[1].replace("?", ""), params[0]);
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** True when the row, whose values a path gives, meets this filter and its and/or parts. */
    public boolean test(Function<String, List<Object>> row) {
        boolean result = row.apply(property).stream().anyMatch(this::matches);
        for (Object[] part : parts) {
            result = (Boolean) part[0] ? result && ((QFilter) part[1]).test(row) : result || ((QFilter) part[1]).test(row);
        }
        return result;
    }

    private boolean matches(Object actual) {
        switch (cp) {
            case "=":
                return EntityStore.same(actual, value);
            case "!=":
            case "<>":
                return !EntityStore.same(actual, value);
            case ">":
                return actual != null && EntityStore.compare(actual, value) > 0;
            case ">=":
                return actual != null && EntityStore.compare(actual, value) >= 0;
            case "<":
                return actual != null && EntityStore.compare(actual, value) < 0;
            case "<=":
                return actual != null && EntityStore.compare(actual, value) <= 0;
            case "in":
                return inValues().stream().anyMatch(v -> EntityStore.same(actual, v));
            case "not in":
                return inValues().stream().noneMatch(v -> EntityStore.same(actual, v));
            case "like":
                return actual != null && actual.toString().matches(
                        ("\\Q" + value + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"));
            case "is null":
                return actual == null || actual.toString().isEmpty();
            case "is not null":
                return actual != null && !actual.toString().isEmpty();
            default:
                throw new IllegalArgumentException("unsupported compare type " + cp);
        }
    }

    private Collection<?> inValues() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        return value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
    }

    /**
     * A filter sent as text: {"property": p, "cp": op, "value": v, "and": [filters], "or": [filters]},
     * the "and" parts taken before the "or" parts.
     */
    public static QFilter fromSerializedString(String text) {
        return fromJson(com.alibaba.fastjson.JSON.parseObject(text));
    }

    private static QFilter fromJson(com.alibaba.fastjson.JSONObject json) {
        QFilter filter = new QFilter(json.getString("property"), json.getString("cp"), json.get("value"));
        for (String join : new String[] {"and", "or"}) {
            com.alibaba.fastjson.JSONArray parts = json.getJSONArray(join);
            for (int i = 0; parts != null && i < parts.size(); i++) {
                QFilter part = fromJson(parts.getJSONObject(i));
                filter = "and".equals(join) ? filter.and(part) : filter.or(part);
            }
        }
        return filter;
    }
}
