/*
 * A list of string pairs, each read as dimension number then member number. newWithParam starts a
 * list holding one pair.
 */
package kd.fi.bcm.common;

import java.util.ArrayList;

/**
 * (dimension number, member number) pairs, as in a V(...) cube expression.
 */
public class PairList extends ArrayList<Pair<String, String>> {

    private static final long serialVersionUID = 1L;

    public static PairList newWithParam(String dim, String member) {
        PairList list = new PairList();
        list.add(Pair.onePair(dim, member));
        return list;
    }
}
