/*
 * An immutable, serializable pair of a dimension's id and number. It is built by SchemeContext and
 * read by DimensionScope users.
 */
package kd.fi.bcm.business.scheme;

import java.io.Serializable;

/**
 * A dimension of a model's scheme: its id and number.
 */
public class Dimension implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final String number;

    public Dimension(Long id, String number) {
        this.id = id;
        this.number = number;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }
}
