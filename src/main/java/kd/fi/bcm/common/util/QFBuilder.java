/*
 * Accumulates platform query filters for one query; toArray hands them to the query services in
 * the form they take.
 */
package kd.fi.bcm.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * A list of filters that all must hold.
 */
public class QFBuilder {

    private final List<QFilter> filters = new ArrayList<>();

    public QFBuilder() {
    }

    public QFBuilder(String property, String cp, Object value) {
        add(property, cp, value);
    }

    public QFBuilder add(String property, String cp, Object value) {
        return add(new QFilter(property, cp, value));
    }

    public QFBuilder add(QFilter filter) {
        filters.add(filter);
        return this;
    }

    /**
     * Appends every filter of the collection; a null collection throws NullPointerException.
     */
    public QFBuilder add(Collection<QFilter> filters) {
        this.filters.addAll(filters);
        return this;
    }

    /**
     * Same as add: it builds no combined QFilter and only appends another entry.
     */
    public QFBuilder and(String property, String cp, Object value) {
        return add(property, cp, value);
    }

    public void clear() {
        filters.clear();
    }

    public QFilter[] toArray() {
        // Returns a new array on each call, in the order the filters were added; an empty builder
        // gives an empty array.
        return filters.toArray(new QFilter[0]);
    }

    @Override
    public String toString() {
        return filters.toString();
    }
}
