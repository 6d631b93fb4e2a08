/*
 * Groups the bcm_sceneperiod rows of one model, limited to the given scenario numbers, by scenario
 * number. Each scenario lists its period ids in the order the query returns them.
 */
package kd.fi.bcm.business.serviceHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.common.util.QFBuilder;

public class ScenePeriodServiceHelper {

    /** Scenario number to the ids of the periods enabled for it in the model (bcm_sceneperiod rows). */
    public static Map<String, List<Long>> getScenePeriodByModel(long modelId, List<String> sceneNumbers) {
        QFBuilder filter = new QFBuilder("model", "=", modelId).add("scene.number", "in", sceneNumbers);
        Map<String, List<Long>> periods = new LinkedHashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("bcm_sceneperiod", "scene.number, period", filter.toArray())) {
            // The list is made on a scenario's first row, so a requested scenario with no rows is
            // absent from the map rather than mapped to an empty list.
            periods.computeIfAbsent(row.getString("scene.number"), k -> new ArrayList<>()).add(row.getLong("period"));
        }
        return periods;
    }
}
