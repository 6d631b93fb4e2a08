/*
 * Finds the bills of a model that the current user may not see because their catalog node has no
 * grant. Callers chain the setters for the model id, the tree entity and the bill entity, then
 * call noPermEntryIds, which reads all three.
 */
package kd.fi.bcm.formplugin.invest.util;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.serviceHelper.MemberPermHelper;

/**
 * Bills (right) filed under the nodes of a catalog tree (left, the bill's templatecatalog): a user reaches a
 * catalog node through a grant whose item is the tree entity and whose target is the node.
 */
public class TreeBillPermUtil {

    /**
     * Held as text and parsed when queried, so it must be a decimal long; null or any other text
     * throws NumberFormatException.
     */
    private String modelId;
    private String entityNameLTree;
    private String entityNameRBill;

    public TreeBillPermUtil(Object view) {
    }

    public TreeBillPermUtil setModelId(String modelId) {
        this.modelId = modelId;
        return this;
    }

    public TreeBillPermUtil setEntityNameLTree(String entityNameLTree) {
        this.entityNameLTree = entityNameLTree;
        return this;
    }

    public TreeBillPermUtil setEntityNameRBill(String entityNameRBill) {
        this.entityNameRBill = entityNameRBill;
        return this;
    }

    /** The model's bills under a catalog node the user has no grant for. */
    public List<Long> noPermEntryIds() {
        long model = Long.parseLong(modelId);
        // A model admin sees every bill, so nothing is withheld.
        if (MemberPermHelper.isModelAdmin(model)) {
            return Collections.emptyList();
        }
        // The grant targets are the catalog node ids the user may open in this model, with the
        // tree entity as the item.
        Set<Long> granted = QueryServiceHelper.query("perm_grant", "target", new QFilter("user", "=",
                RequestContext.get().getCurrUserId()).and("model", "=", model).and("item", "=", entityNameLTree).toArray())
                .stream().map(g -> g.getLong("target")).collect(Collectors.toSet());
        // Bills with catalog 0 sit under no node and are never withheld. For example, with grants
        // {11}, bills in catalogs 11, 12 and 0 yield only the id of the bill in 12.
        return QueryServiceHelper.query(entityNameRBill, "id,templatecatalog", new QFilter("model", "=", model).toArray())
                .stream().filter(bill -> bill.getLong("templatecatalog") != 0 && !granted.contains(bill.getLong("templatecatalog")))
                .map(bill -> bill.getLong("id")).collect(Collectors.toList());
    }
}
