/*
 * Narrows org sets by versioning: one method lists cache nodes whose effective year lies after a
 * given year, and the others keep only orgs that have a bcm_mergestruct row for a model, scenario,
 * year and period.
 */
package kd.fi.bcm.business.dimension.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.model.FilterOrgStructParam;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;

public class EntityVersioningUtil {

    /** The orgs not yet in force in the year: those whose effectyear (a year number) comes after it. */
    public static List<Long> filterVersionOrgTreeNodes(Map<Long, IDNumberTreeNode> nodes, Long modelId, Long sceneId, String yearNum, Long periodId) {
        return nodes.values().stream().filter(node -> {
            Object effectYear = node.getProperty("effectyear");
            // Compares as strings, so "2025" after "2024" is listed, while numbers of different
            // lengths order character by character; a null effectyear or yearNum never lists the
            // node.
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
        // An org with several rows in the scope keeps the id of the last row returned.
        QueryServiceHelper.query("bcm_mergestruct", "id,org", filter.toArray())
                .forEach(row -> effective.put(row.getLong("org"), row.getLong("id")));
        return effective;
    }

    /**
     * Removes from orgs, in place, those the merge structure of the scope does not hold: the orgs of
     * its bcm_mergestruct rows; a scope without rows is not versioned and holds every org.
     */
    public static void filterOrgsByMergeStruct(FilterOrgStructParam param, List<DynamicObject> orgs) {
        // The param carries a year number, so it is first turned into the year member id through
        // the model number.
        Long yearId = MemberReader.findFyMemberByNum(MemberReader.findModelNumberById(param.getModelId()),
                param.getYearNumber()).getId();
        Set<Long> held = QueryServiceHelper.query("bcm_mergestruct", "org", new QFilter[] {
                new QFilter("model", "=", param.getModelId()), new QFilter("scenario", "=", param.getScenarioId()),
                new QFilter("year", "=", yearId), new QFilter("period", "=", param.getPeriodId())}).stream()
                .map(row -> row.getLong("org")).collect(Collectors.toSet());
        // An empty result leaves the list as it is instead of removing every org.
        if (!held.isEmpty()) {
            orgs.removeIf(org -> !held.contains(org.getLong("id")));
        }
    }
}
