/*
 * Turns entity members of one model, read through MemberReader, into OrgNode objects for a merge
 * tree. A caller gets a childless root from genOrgNode and grows the tree one level at a time with
 * extendDirectChildren.
 */
package kd.fi.bcm.business.allinone;

import kd.fi.bcm.business.allinone.model.OrgNode;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;

/**
 * Builds merge-tree nodes from the model's entity members.
 */
public class OrgBuilder {

    private final long modelId;

    private OrgBuilder(long modelId) {
        this.modelId = modelId;
    }

    public static OrgBuilder build(long modelId, long scenarioId, long yearId, long periodId) {
        return new OrgBuilder(modelId);
    }

    public OrgNode genOrgNode(long orgId) {
        return node(MemberReader.findEntityMemberById(modelId, orgId));
    }

    /**
     * Looks the member up again by the node's id and appends one new node per direct child;
     * calling it twice on the same node appends the children twice.
     */
    public void extendDirectChildren(OrgNode node) {
        for (IDNumberTreeNode child : MemberReader.findEntityMemberById(modelId, node.getId()).getChildren()) {
            node.getChildren().add(node(child));
        }
    }

    /**
     * Copies only the id, number and currency, so the new node starts with no children.
     */
    private static OrgNode node(IDNumberTreeNode member) {
        return new OrgNode(member.getId(), member.getNumber(), member.getCurrency());
    }
}
