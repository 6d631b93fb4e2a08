/*
 * Holds one member of the tree built by QueryDimensionServiceHelper.queryMemberTree, with its id,
 * number, name and parent id.
 */
package kd.fi.bcm.business.dimension.api;

import java.util.Map;

public class MemberTreeNode {

    private final Long id;
    private final String number;
    private final String name;
    /**
     * Id of the parent member as stored; it may name a member that is not in the returned tree.
     */
    private final Long parentId;

    public MemberTreeNode(Long id, String number, String name, Long parentId) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.parentId = parentId;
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

    private Map<String, Object> data;

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
