package kd.fi.bcm.business.dimension.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.model.FilterOrgStructParam;
import kd.fi.bcm.common.cache.IDNumberTreeNode;

public class EntityVersioningUtil {

    /** The orgs not yet in force in the year: those whose effectyear (a year number) comes after it. */
    public static List<Long> filterVersionOrgTreeNodes(Map<Long, IDNumberTreeNode> nodes, Long modelId, Long sceneId, String yearNum, Long periodId) {
        return nodes.values().stream().filter(node -> {
            Object effectYear = node.getProperty("effectyear");
            return effectYear != null && yearNum != null && effectYear.toString().compareTo(yearNum) > 0;
        }).map(IDNumberTreeNode::getId).collect(Collectors.toList());
    }

    /**
     * 合并结构（bcm_mergestruct）在情景、财年、期间下包含的组织
     *
     * @return 有效组织id -> 合并结构行id
     */
    public static Map<Long, Long> filterEffectiveOrgByMergeStruct(FilterOrgStructParam param, Set<Long> orgIds) {
        QFilter filter = new QFilter("model", "=", param.getModelId());
        filter.and("scenario", "=", param.getScenarioId());
        filter.and("year", "=", param.getYearId());
        filter.and("period", "=", param.getPeriodId());
        filter.and("org", "in", orgIds);
        Map<Long, Long> effective = new HashMap<>(16);
        QueryServiceHelper.query("bcm_mergestruct", "id,org", filter.toArray())
                .forEach(row -> effective.put(row.getLong("org"), row.getLong("id")));
        return effective;
    }
}
