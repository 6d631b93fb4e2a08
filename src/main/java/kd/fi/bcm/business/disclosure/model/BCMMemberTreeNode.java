/*
 * Immutable value holder for one dimension member; BCMMemberHelper fills it from a MemberReader
 * node, and every field is fixed at construction.
 */
package kd.fi.bcm.business.disclosure.model;

/**
 * A dimension member as disclosure callers receive it (serialized to JSON by its getters).
 */
public class BCMMemberTreeNode {

    private final Long id;
    private final String number;
    private final String name;
    /**
     * 0 for a top-level member, as BCMMemberHelper sets it.
     */
    private final Long parentId;
    private final Long dimId;
    /**
     * The dimension number the lookup was made with, kept alongside the numeric dimension id.
     */
    private final String dimNumber;
    private final boolean leaf;

    public BCMMemberTreeNode(Long id, String number, String name, Long parentId, Long dimId, String dimNumber, boolean leaf) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.parentId = parentId;
        this.dimId = dimId;
        this.dimNumber = dimNumber;
        this.leaf = leaf;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public Long getParentId() {
        return parentId;
    }

    public Long getDimId() {
        return dimId;
    }

    public String getDimNumber() {
        return dimNumber;
    }

    public boolean isLeaf() {
        return leaf;
    }
}
