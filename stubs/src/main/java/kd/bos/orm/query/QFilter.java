// Stand-in for the host platform: a query condition, evaluated by host.EntityStore against each row.
// and() and or() add to this filter and return it.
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
    private final List<QFilter> ands = new ArrayList<>();
    private final List<QFilter> ors = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property.trim();
        this.cp = cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** True when the row, whose values a path gives, meets this filter and its and parts, or one of its or parts. */
    public boolean test(Function<String, List<Object>> row) {
        List<Object> actual = property.matches("\\d+") ? Arrays.asList(property) : row.apply(property);
        return actual.stream().anyMatch(this::matches) && ands.stream().allMatch(f -> f.test(row))
                || ors.stream().anyMatch(f -> f.test(row));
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

    public QFilter or(QFilter filter) {
        ors.add(filter);
        return this;
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value) + (ands.isEmpty() ? "" : " and " + ands) + (ors.isEmpty() ? "" : " or " + ors);
    }
}
