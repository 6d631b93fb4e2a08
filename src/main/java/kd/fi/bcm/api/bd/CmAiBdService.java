/*
 * Flattens every node of a dimension's member tree into an ordered map per member, so a client
 * gets a plain list where each member points to its parent by number instead of by node.
 */
package kd.fi.bcm.api.bd;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;

/**
 * Dimension members for the AI and BI clients. Parameters: "model" (model number) and
 * "dimension" (dimension number).
 */
public class CmAiBdService {

    /** The dimension's members: id, number, name, parent number and level. */
    public Object queryDimensionMembers(Map<String, Object> params) {
        List<Map<String, Object>> members = new ArrayList<>();
        // Both parameters are cast to String, so a value of any other type fails with
        // ClassCastException.
        for (IDNumberTreeNode node : MemberReader.getAllNodeByDimNum((String) params.get("dimension"), (String) params.get("model"))) {
            Map<String, Object> member = new LinkedHashMap<>();
            member.put("id", node.getId());
            member.put("number", node.getNumber());
            member.put("name", node.getName());
            // A root node has no parent, so its parent entry is null rather than a number.
            member.put("parent", node.getParent() == null ? null : node.getParent().getNumber());
            member.put("level", node.getLevel());
            members.add(member);
        }
        return members;
    }
}
