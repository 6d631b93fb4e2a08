/*
 * A node of a merge tree, holding an org's id, number and currency plus a mutable child list.
 */
package kd.fi.bcm.business.allinone.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An org of a merge tree with the children added to it.
 */
public class OrgNode {

    private final long id;
    private final String number;
    private final String currency;
    /**
     * Returned as is by getChildren, so OrgBuilder.extendDirectChildren fills it by adding to the
     * returned list.
     */
    private final List<OrgNode> children = new ArrayList<>();

    public OrgNode(long id, String number, String currency) {
        this.id = id;
        this.number = number;
        this.currency = currency;
    }

    public long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getCurrency() {
        return currency;
    }

    public List<OrgNode> getChildren() {
        return children;
    }
}
