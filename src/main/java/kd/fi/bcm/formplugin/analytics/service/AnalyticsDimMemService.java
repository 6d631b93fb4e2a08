/*
 * Expands a comma-separated list of member selections into tree nodes of one dimension. Every node
 * of that dimension's entity is read from the member cache, and each selection's range is applied
 * to the nodes it picks.
 */
package kd.fi.bcm.formplugin.analytics.service;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.RangeEnum;

/**
 * 轻分析维度成员
 */
public class AnalyticsDimMemService {

    /**
     * 按范围展开成员
     *
     * @param memberStr "id;scope[;isProp],..."：isProp 的 id 是属性值，展开带该属性值的成员
     * @return 展开后的成员（去重，按出现顺序）
     */
    public static List<IDNumberTreeNode> getDimInfoFromDB(String key, long modelId, Object x, boolean flag, String memberStr, String dimNumber) {
        String memberEntity = MemberReader.getEntityNumberByDim(MemberReader.findModelNumberById(modelId), dimNumber);
        Map<Long, IDNumberTreeNode> nodes = MemberReader.getAllNodeFromCache(memberEntity, modelId);
        // This is an insertion-ordered set, so a node reached by two selections is kept only once,
        // at its first position.
        Set<IDNumberTreeNode> result = new LinkedHashSet<>();
        for (String member : memberStr.split(",")) {
            String[] parts = member.split(";");
            long id = Long.parseLong(parts[0].trim());
            // An unknown scope code gives null, which falls back to VALUE_10 when the nodes are
            // expanded.
            RangeEnum range = RangeEnum.getRangeByVal(Integer.parseInt(parts[1].trim()));
            // With isProp, the id is matched against each node's propertyvalue_id, so
            // "5;10;isProp" picks every node whose property value is 5. Otherwise the id picks one
            // node, or none when the cache lacks it.
            List<IDNumberTreeNode> selected = parts.length > 2 && "isProp".equals(parts[2])
                    ? nodes.values().stream().filter(node -> Objects.equals(node.getProperty("propertyvalue_id"), id)).collect(Collectors.toList())
                    : nodes.containsKey(id) ? List.of(nodes.get(id)) : List.of();
            selected.forEach(node -> result.addAll((range == null ? RangeEnum.VALUE_10 : range).expand(node)));
        }
        return new ArrayList<>(result);
    }
}
