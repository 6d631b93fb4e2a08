/*
 * Immutable, serializable pair of an id and a number, made only through newOne. No equals or
 * hashCode is defined, so two items with the same id are different keys in sets and maps.
 */
package kd.fi.bcm.business.model;

import java.io.Serializable;

/**
 * An id with its number.
 */
public class SimpleItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final String number;

    private SimpleItem(Long id, String number) {
        this.id = id;
        this.number = number;
    }

    public static SimpleItem newOne(Long id, String number) {
        return new SimpleItem(id, number);
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }
}
