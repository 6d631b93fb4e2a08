/*
 * Copies a cached member tree into a new OrgTreeNode tree, dropping every child whose id is to be
 * removed or whose consolidation scheme differs from the one asked for. createOrgTreeNode gathers
 * the ids to drop, and build walks the tree depth first.
 */
package kd.fi.bcm.business.tree;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.fi.bcm.business.tree.dimension.OrgTreeNode;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.util.LongUtil;

public class TreeBuilder {

    /**
     * The org tree under root of the consolidation scheme, without the removed orgs
     * (filterVersionNodeIds; noMergeNodeIds too unless showNoMergeOrg).
     */
    public static OrgTreeNode createOrgTreeNode(Long modelId, boolean showNoMergeOrg, Map<String, List<Long>> removeNodes, IDNumberTreeNode root,
            String kind, Long cslSchemeId, boolean onlyLeaf, boolean withShare, boolean withChildren) {
        // A missing key counts as no ids.
        Set<Long> removed = new HashSet<>(removeNodes.getOrDefault("filterVersionNodeIds", Collections.emptyList()));
        if (!showNoMergeOrg) {
            removed.addAll(removeNodes.getOrDefault("noMergeNodeIds", Collections.emptyList()));
        }
        return build(root, cslSchemeId, removed);
    }

    private static OrgTreeNode build(IDNumberTreeNode member, Long cslSchemeId, Set<Long> removed) {
        // The node passed in is always kept, whatever its id or scheme; a dropped child takes its
        // whole subtree with it.
        OrgTreeNode node = new OrgTreeNode(member.getId(), member.getNumber());
        for (IDNumberTreeNode child : member.getChildren()) {
            // Objects.equals lets a null cslSchemeId match only children whose converted
            // cslscheme.id is null too.
            if (!removed.contains(child.getId()) && Objects.equals(cslSchemeId, LongUtil.toLong(child.getProperty("cslscheme.id")))) {
                node.getChildren().add(build(child, cslSchemeId, removed));
            }
        }
        return node;
    }
}
