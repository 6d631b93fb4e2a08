/*
 * Collects tree paths for an org's nodes and compares two such collections to find where the orgs
 * meet in each org view. mergeOrgNode may be called repeatedly to add more nodes;
 * getCommonPathList then compares every path of this object with every path of the other.
 */
package kd.fi.bcm.business.invest.invstructuretable.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.util.LongUtil;

/**
 * The paths of an org's nodes, each from the top node of its org view down to the node.
 */
public class OrgPathNode {

    private final List<List<IDNumberTreeNode>> paths = new ArrayList<>();

    /**
     * Walks parent links upward and stops before the node with no parent, so the tree's root never
     * enters a path and a root node itself adds an empty path. Reversing then puts the topmost
     * kept node first, and the method returns this for chaining.
     */
    public OrgPathNode mergeOrgNode(List<IDNumberTreeNode> nodes) {
        for (IDNumberTreeNode node : nodes) {
            List<IDNumberTreeNode> path = new ArrayList<>();
            for (IDNumberTreeNode n = node; n != null && n.getParent() != null; n = n.getParent()) {
                path.add(n);
            }
            Collections.reverse(path);
            paths.add(path);
        }
        return this;
    }

    /** By the org view (cslscheme id of the top node): the longest path part the two orgs share. */
    public Map<Long, List<IDNumberTreeNode>> getCommonPathList(OrgPathNode other) {
        Map<Long, List<IDNumberTreeNode>> common = new HashMap<>();
        for (List<IDNumberTreeNode> mine : paths) {
            for (List<IDNumberTreeNode> theirs : other.paths) {
                int size = 0;
                // Measures the common prefix by node id: [X, Y, Z] and [X, Y, W] share a size of
                // 2, giving [X, Y].
                while (size < mine.size() && size < theirs.size()
                        && Objects.equals(mine.get(size).getId(), theirs.get(size).getId())) {
                    size++;
                }
                if (size > 0) {
                    // Keyed by the cslscheme id of the first node. When several pairs hit the same
                    // view, the longer prefix wins and a tie keeps the one found first; the stored
                    // list is a subList view of this object's path.
                    common.merge(LongUtil.toLong2(mine.get(0).getProperty("cslscheme.id")), mine.subList(0, size),
                            (a, b) -> a.size() >= b.size() ? a : b);
                }
            }
        }
        return common;
    }
}
