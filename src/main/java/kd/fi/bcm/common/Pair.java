/*
 * Holds two values in a mutable, serializable object whose equality and hash use both values.
 * Pairs can therefore serve as map keys or set members as long as their public fields are not
 * changed afterwards.
 */
package kd.fi.bcm.common;

import java.io.Serializable;
import java.util.Objects;

public class Pair<A, B> implements Serializable {

    private static final long serialVersionUID = 1L;

    public A p1;
    public B p2;

    public Pair(A p1, B p2) {
        this.p1 = p1;
        this.p2 = p2;
    }

    public static <A, B> Pair<A, B> onePair(A p1, B p2) {
        return new Pair<>(p1, p2);
    }

    @Override
    public boolean equals(Object o) {
        // Both components are compared with Objects.equals, so two nulls match.
        return o instanceof Pair && Objects.equals(p1, ((Pair<?, ?>) o).p1) && Objects.equals(p2, ((Pair<?, ?>) o).p2);
    }

    @Override
    public int hashCode() {
        return Objects.hash(p1, p2);
    }

    @Override
    public String toString() {
        return "(" + p1 + ", " + p2 + ")";
    }
}
