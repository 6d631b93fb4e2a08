/*
 * Converts a member found by number in a model's dimension into a BCMMemberTreeNode for disclosure
 * callers, or null when MemberReader does not know it.
 */
package kd.fi.bcm.business.disclosure;

import kd.fi.bcm.business.disclosure.model.BCMMemberTreeNode;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;

/**
 * Member lookups for disclosure callers.
 */
public class BCMMemberHelper {

    /** The member of that number in the model's dimension; null when there is none. */
    public static BCMMemberTreeNode findMemberByNumber(String modelNum, String dimNum, String number) {
        IDNumberTreeNode node = MemberReader.findMemberByNumber(modelNum, dimNum, number);
        // MemberReader marks a miss with the shared NotFoundTreeNode instance, so an identity
        // check is enough to spot it.
        if (node == IDNumberTreeNode.NotFoundTreeNode) {
            return null;
        }
        // A member without a parent gets parent id 0 rather than null, so callers can always unbox
        // it.
        Long parentId = node.getParent() == null ? 0L : node.getParent().getId();
        // The dimension number is taken from the caller's argument, not read from the node.
        return new BCMMemberTreeNode(node.getId(), node.getNumber(), node.getName(), parentId, node.getDimId(), dimNum, node.isLeaf());
    }
}
