package kd.fi.bcm.business.dimension.util;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.model.FilterOrgStructParam;
import kd.fi.bcm.common.cache.MemberReader;

/**
 * Org versioning: the merge structure of a scenario, year and period holds the orgs of its
 * bcm_mergestruct rows; a scope without rows is not versioned and holds every org.
 */
public class EntityVersioningUtil {

    /** Removes from orgs, in place, those the merge structure of the scope does not hold. */
    public static void filterOrgsByMergeStruct(FilterOrgStructParam param, List<DynamicObject> orgs) {
        Long yearId = MemberReader.findFyMemberByNum(MemberReader.findModelNumberById(param.getModelId()),
                param.getYearNumber()).getId();
        Set<Long> held = QueryServiceHelper.query("bcm_mergestruct", "org", new QFilter[] {
                new QFilter("model", "=", param.getModelId()), new QFilter("scenario", "=", param.getScenarioId()),
                new QFilter("year", "=", yearId), new QFilter("period", "=", param.getPeriodId())}).stream()
                .map(row -> row.getLong("org")).collect(Collectors.toSet());
        if (!held.isEmpty()) {
            orgs.removeIf(org -> !held.contains(org.getLong("id")));
        }
    }
}
