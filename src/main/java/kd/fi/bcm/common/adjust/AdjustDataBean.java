/*
 * Keeps one bill's head and its entries together, both of type T. The entries collection is stored
 * as passed, not copied.
 */
package kd.fi.bcm.common.adjust;

import java.util.Collection;

/**
 * One adjustment bill: its head and its entries.
 */
public class AdjustDataBean<T> {

    private final T head;
    private final Collection<T> entries;

    public AdjustDataBean(T head, Collection<T> entries) {
        this.head = head;
        this.entries = entries;
    }

    public T getHead() {
        return head;
    }

    public Collection<T> getEntries() {
        return entries;
    }
}
