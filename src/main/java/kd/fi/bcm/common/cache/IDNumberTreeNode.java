package kd.fi.bcm.common.cache;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A dimension member as the member lookups give it. A lookup that finds nothing gives the shared
 * NotFoundTreeNode (id 0).
 */
public class IDNumberTreeNode {

    public static final IDNumberTreeNode NotFoundTreeNode = new IDNumberTreeNode(null);

    private final DynamicObject member;

    IDNumberTreeNode(DynamicObject member) {
        this.member = member;
    }

    public Long getId() {
        return member == null ? 0L : member.getLong("id");
    }

    public String getNumber() {
        return member == null ? "not found" : member.getString("number");
    }

    /** A field of the member, dotted paths through its references included; whole numbers as Long. */
    public Object getProperty(String name) {
        Object value = member == null ? null : member.get(name);
        return value instanceof Integer ? Long.valueOf((Integer) value) : value;
    }

    /** The number of the org's currency. */
    public String getCurrency() {
        return member == null ? null : member.getString("currency.number");
    }

    /** The org this one is a copy of; 0 when it is no copy. */
    public long getCopyfromId() {
        return member == null ? 0L : member.getLong("copyfrom");
    }
}
