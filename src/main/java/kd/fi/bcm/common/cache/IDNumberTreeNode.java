/*
 * Wraps one member row with its dimension id and the id-keyed map of all nodes loaded with it.
 * MemberReader builds the nodes first and then links the parents, which fills each parent's
 * children list. getBaseTreeNode uses the shared map to jump from a copy to its source.
 */
package kd.fi.bcm.common.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A dimension member in its tree, read by MemberReader from a member-tree entity. A lookup that
 * finds nothing gives NotFoundTreeNode, never null.
 */
public class IDNumberTreeNode {

    /**
     * A shared sentinel with no dimension and no tree; callers compare against it by identity.
     */
    public static final IDNumberTreeNode NotFoundTreeNode = new IDNumberTreeNode(null, null, new DynamicObject(null));

    private final Long dimId;
    private final Map<Long, IDNumberTreeNode> tree;
    private final DynamicObject row;
    private IDNumberTreeNode parent;
    private final List<IDNumberTreeNode> children = new ArrayList<>();

    IDNumberTreeNode(Long dimId, Map<Long, IDNumberTreeNode> tree, DynamicObject row) {
        this.dimId = dimId;
        this.tree = tree;
        this.row = row;
    }

    /**
     * Also appends this node to the parent's children list, which is what isLeaf and
     * getAllChildrenIds read.
     */
    void setParent(IDNumberTreeNode parent) {
        this.parent = parent;
        parent.children.add(this);
    }

    public Long getId() {
        return row.getLong("id");
    }

    public String getNumber() {
        // The sentinel's row is empty, so it reports fixed text instead of reading number.
        return this == NotFoundTreeNode ? "not found" : row.getString("number");
    }

    public String getName() {
        return row.getString("name");
    }

    public int getLevel() {
        return row.getInt("level");
    }

    public boolean isLeaf() {
        // Leaf status comes from the linked children, not from any row field.
        return children.isEmpty();
    }

    public Long getDimId() {
        return dimId;
    }

    public IDNumberTreeNode getParent() {
        return parent;
    }

    public List<IDNumberTreeNode> getChildren() {
        return children;
    }

    /** The ids of all members below this one. */
    public Collection<Long> getAllChildrenIds() {
        // Depth-first, each child followed by its own descendants: for A with children B (which
        // has child C) and D, the result is B, C, D.
        List<Long> ids = new ArrayList<>();
        for (IDNumberTreeNode child : children) {
            ids.add(child.getId());
            ids.addAll(child.getAllChildrenIds());
        }
        return ids;
    }

    /** A field of the member row, dotted paths through references included (e.g. cslscheme.id); whole numbers as Long. */
    public Object getProperty(String name) {
        Object value = row.get(name);
        return value instanceof Integer ? Long.valueOf((Integer) value) : value;
    }

    /** The number of the org's currency. */
    public String getCurrency() {
        return row.getString("currency.number");
    }

    /** The org this one is a shared copy of; 0 when it is not a copy. */
    public long getCopyfromId() {
        return row.getLong("copyfrom");
    }

    /** The member a shared copy stands for; the member itself when it is not a copy. */
    public IDNumberTreeNode getBaseTreeNode() {
        // A copy id missing from the loaded map also falls back to this node.
        IDNumberTreeNode base = getCopyfromId() == 0 ? null : tree.get(getCopyfromId());
        return base == null ? this : base;
    }
}
