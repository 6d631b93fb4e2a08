package kd.fi.bcm.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 过滤条件（and）列表
 */
public class QFBuilder {

    private final List<QFilter> filters = new ArrayList<>(16);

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

    public QFBuilder add(Collection<QFilter> filters) {
        this.filters.addAll(filters);
        return this;
    }

    public QFilter[] toArray() {
        return filters.toArray(new QFilter[0]);
    }

    @Override
    public String toString() {
        return filters.toString();
    }
}
