/*
 * A mutable org tree node whose children list is returned live for TreeBuilder to fill. iterate
 * visits nodes depth first, each parent before its children.
 */
package kd.fi.bcm.business.tree.dimension;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * An org in an org tree built for an operation.
 */
public class OrgTreeNode {

    private final Long id;
    private final String number;
    private final List<OrgTreeNode> children = new ArrayList<>();

    public OrgTreeNode(Long id, String number) {
        this.id = id;
        this.number = number;
    }

    public Object getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public List<OrgTreeNode> getChildren() {
        return children;
    }

    /** Calls fn on this node and its descendants, down to maxDepth levels below it. */
    public void iterate(int maxDepth, Consumer<OrgTreeNode> fn) {
        // A maxDepth of 0 visits only this node, and a negative value acts the same. Example:
        // iterate(1, fn) on a root with two children calls fn three times, root first.
        fn.accept(this);
        if (maxDepth > 0) {
            children.forEach(child -> child.iterate(maxDepth - 1, fn));
        }
    }
}
