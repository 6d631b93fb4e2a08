/*
 * Picks the non-leaf nodes out of a common org path and orders them from the bottom of the path
 * up.
 */
package kd.fi.bcm.business.invest.helper;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.fi.bcm.common.cache.IDNumberTreeNode;

public class InvDynamicStockRatioHelper {

    /** The merge (non-leaf) nodes of a common path, the lowest first. */
    public static Set<IDNumberTreeNode> findHighLevel(List<IDNumberTreeNode> commonPath) {
        Set<IDNumberTreeNode> merges = new LinkedHashSet<>();
        // A null path gives an empty set rather than an error.
        if (commonPath != null) {
            // Walks from the end because paths run top-down, and the LinkedHashSet keeps the walk
            // order; for [T, M, L] with only L a leaf, the result is {M, T}.
            for (int i = commonPath.size() - 1; i >= 0; i--) {
                if (!commonPath.get(i).isLeaf()) {
                    merges.add(commonPath.get(i));
                }
            }
        }
        return merges;
    }
}
