package kd.fi.bcm.common.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 维度成员树节点
 */
public class IDNumberTreeNode {

    /** 未找到成员时返回的节点 */
    public static final IDNumberTreeNode NotFoundTreeNode = new IDNumberTreeNode(null);

    private final DynamicObject row;
    private IDNumberTreeNode parent;
    private final List<IDNumberTreeNode> children = new ArrayList<>();

    IDNumberTreeNode(DynamicObject row) {
        this.row = row;
    }

    void addChild(IDNumberTreeNode child) {
        child.parent = this;
        children.add(child);
    }

    public Long getId() {
        return row == null ? 0L : row.getLong("id");
    }

    public String getNumber() {
        return row == null ? "not found" : row.getString("number");
    }

    public String getName() {
        return row == null ? null : row.getString("name");
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public IDNumberTreeNode getParent() {
        return parent;
    }

    public List<IDNumberTreeNode> getChildren() {
        return children;
    }

    /** 所有下级成员id */
    public Collection<Long> getAllChildrenIds() {
        List<Long> ids = new ArrayList<>();
        for (IDNumberTreeNode child : children) {
            ids.add(child.getId());
            ids.addAll(child.getAllChildrenIds());
        }
        return ids;
    }

    /** 成员属性，如 cslscheme.id；整数值按 Long 返回 */
    public Object getProperty(String name) {
        Object value = row == null ? null : row.get(name);
        return value instanceof Integer ? Long.valueOf((Integer) value) : value;
    }
}
