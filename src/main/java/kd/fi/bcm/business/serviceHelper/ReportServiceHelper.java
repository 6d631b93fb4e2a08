/*
 * Gathers data for report checks: exempt-org year and period limits, template-to-stage
 * distribution, and locked or archived stages per org and currency. Each method reads one entity
 * or row list and folds it into a map or table keyed the way callers look it up. Missing data
 * gives empty collections rather than nulls.
 */
package kd.fi.bcm.business.serviceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.dimension.datalock.LockScopeServiceHelper;
import kd.fi.bcm.common.Pair;
import kd.fi.bcm.common.util.LongUtil;

public class ReportServiceHelper {

    /**
     * For each exempt-org row (dentity) of the check settings, by its id: the year member ids and the
     * period member ids its exemption is limited to (dentity.year / dentity.period, ids separated by
     * commas). An empty list limits nothing.
     */
    public static Map<Long, Pair<List<Long>, List<Long>>> collectEntity2YearPeriods(Map<Long, List<DynamicObject>> cm018RowsByModel) {
        Map<Long, Pair<List<Long>, List<Long>>> yearPeriods = new HashMap<>();
        // Rows from all models go into one map. A later row with the same dentity.id replaces an
        // earlier one.
        cm018RowsByModel.values().forEach(rows -> rows.forEach(row -> yearPeriods.put(row.getLong("dentity.id"),
                Pair.onePair(ids(row.getString("dentity.year")), ids(row.getString("dentity.period"))))));
        return yearPeriods;
    }

    private static List<Long> ids(String text) {
        List<Long> ids = new ArrayList<>();
        // Null text gives an empty list. Blank pieces are skipped, so "101, ,102" gives [101,
        // 102].
        if (text != null) {
            for (String id : text.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(LongUtil.toLong(id.trim()));
                }
            }
        }
        return ids;
    }

    /** Template number -> the stage (bcm_templatestage) it is distributed to in the scenario; tmpNums null: all. */
    public static Map<String, Long> getTmpDisStages(Long modelId, Long scenarioId, Set<String> tmpNums) {
        QFilter filter = new QFilter("model", "=", modelId).and("scenario", "=", scenarioId);
        // A null tmpNums adds no template filter. An empty set still adds an "in" filter.
        if (tmpNums != null) {
            filter.and("template.number", "in", tmpNums);
        }
        Map<String, Long> stages = new HashMap<>();
        QueryServiceHelper.query("bcm_templatestage", "template.number,stage", filter.toArray())
                .forEach(row -> stages.put(row.getString("template.number"), row.getLong("stage")));
        return stages;
    }

    /** Org number x currency number -> the stages locked or archived for the scope (bcm_lockscope). */
    public static Table<String, String, Set<Long>> getCommitOrAchiveStages(Long modelId, Long scenarioId, Long yearId,
            Long periodId, Set<String> orgNums) {
        Table<String, String, Set<Long>> stages = HashBasedTable.create();
        // Only scopes whose status is LOCKED or ARCHIVED are read, for the given model, scenario,
        // year, period and orgs.
        QueryServiceHelper.query(LockScopeServiceHelper.ENTITY, "entity.number,currency,stage", new QFilter[] {
                new QFilter("model", "=", modelId), new QFilter("scenario", "=", scenarioId),
                new QFilter("year", "=", yearId), new QFilter("period", "=", periodId),
                new QFilter("entity.number", "in", orgNums), new QFilter("status", "in",
                        new String[] {LockScopeServiceHelper.LOCKED, LockScopeServiceHelper.ARCHIVED})})
                .forEach(row -> {
                    String org = row.getString("entity.number");
                    String currency = row.getString("currency");
                    // A set is created on the first row for an org and currency. Later rows add to
                    // it, so stages for the pair collect without repeats, for example rows with
                    // stage 3, 3 and 4 give {3, 4}.
                    if (!stages.contains(org, currency)) {
                        stages.put(org, currency, new HashSet<>());
                    }
                    stages.get(org, currency).add(row.getLong("stage"));
                });
        return stages;
    }
}
