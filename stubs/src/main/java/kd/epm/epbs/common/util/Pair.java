// Stand-in for the other application's module (epbs): a pair of values that survives Java serialization.
package kd.epm.epbs.common.util;

import java.io.Serializable;

public class Pair<A, B> implements Serializable {

    private static final long serialVersionUID = 1L;

    public A p1;
    public B p2;

    public Pair(A p1, B p2) {
        this.p1 = p1;
        this.p2 = p2;
    }
}
