/*
 * Reads data-lock stages as (id, sort key, number) tuples, either all stages of a scenario or only
 * those listed in the plan for one year and period. Both paths build the sort key the same way, so
 * their tuples compare alike.
 */
package kd.fi.bcm.business.dimension.datalock;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.common.Pair;
import kd.fi.bcm.common.Tuple;

/**
 * The data-lock stages of a scenario (bcm_datalockstage) and the plan that makes some of them
 * effective for a year and period (bcm_datalockplan, its entry "stages").
 */
public class StageServiceHelper {

    /** (stage id, sort key, stage number) of each stage of the scenario. */
    public static List<Tuple<Long, String, String>> getDataLockStageItem(long modelId, long scenarioId) {
        // The sort key pads dseq to five digits, e.g. 7 becomes "00007" and 12 becomes "00012", so
        // string order matches numeric order for values up to 99999.
        return QueryServiceHelper.query("bcm_datalockstage", "id,number,dseq", new QFilter[] {
                new QFilter("model", "=", modelId), new QFilter("scenario", "=", scenarioId)}).stream()
                .map(stage -> new Tuple<>(stage.getLong("id"), String.format("%05d", stage.getInt("dseq")),
                        stage.getString("number"))).collect(Collectors.toList());
    }

    /** The plan id (0 without a plan) and the stages it makes effective. */
    public static Pair<Long, List<Tuple<Long, String, String>>> getDataLockPlanInfo(long modelId, long scenarioId,
            long yearId, long periodId) {
        QFilter[] scope = {new QFilter("model", "=", modelId), new QFilter("scenario", "=", scenarioId),
                new QFilter("year", "=", yearId), new QFilter("period", "=", periodId)};
        DynamicObject plan = QueryServiceHelper.queryOne("bcm_datalockplan", "id", scope);
        // Without a plan the id is 0 and the list is a fresh empty one.
        if (plan == null) {
            return Pair.onePair(0L, new ArrayList<>());
        }
        // Querying the plan's entry fields gives one row per stages entry, so each row becomes one
        // tuple.
        return Pair.onePair(plan.getLong("id"), QueryServiceHelper.query("bcm_datalockplan",
                "stages.stage,stages.stage.dseq,stages.stage.number", new QFilter("id", "=", plan.getLong("id")).toArray())
                .stream().map(row -> new Tuple<>(row.getLong("stages.stage"),
                        String.format("%05d", row.getInt("stages.stage.dseq")), row.getString("stages.stage.number")))
                .collect(Collectors.toList()));
    }
}
