package kd.fi.bcm.business.dimension.util;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.fi.bcm.common.cache.IDNumberTreeNode;

public class EntityVersioningUtil {

    /** The orgs not yet in force in the year: those whose effectyear (a year number) comes after it. */
    public static List<Long> filterVersionOrgTreeNodes(Map<Long, IDNumberTreeNode> nodes, Long modelId, Long sceneId, String yearNum, Long periodId) {
        return nodes.values().stream().filter(node -> {
            Object effectYear = node.getProperty("effectyear");
            return effectYear != null && yearNum != null && effectYear.toString().compareTo(yearNum) > 0;
        }).map(IDNumberTreeNode::getId).collect(Collectors.toList());
    }
}
