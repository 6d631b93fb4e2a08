/*
 * Lists the leaf period numbers a scenario may use, after checking that the scenario belongs to
 * the model.
 */
package kd.fi.bcm.common.util;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PeriodUtils {

    /** 情景可用的期间编码：情景所在体系的明细期间；情景不在该体系时为空 */
    public static List<String> getPeriodByScene(Long modelId, Long scenarioId) {
        QFilter sceneFilter = new QFilter("model", "=", modelId).and("id", "=", scenarioId);
        // An id that is not a scenario of this model ends the call with an empty, immutable list.
        if (QueryServiceHelper.queryOne("bcm_scenemembertree", "id", sceneFilter.toArray()) == null) {
            return Collections.emptyList();
        }
        // Leaf periods are those with isleaf true; the scenario itself does not narrow this query.
        QFilter periodFilter = new QFilter("model", "=", modelId).and("isleaf", "=", true);
        return QueryServiceHelper.query("bcm_periodmembertree", "number", periodFilter.toArray()).stream()
                .map(row -> row.getString("number")).collect(Collectors.toList());
    }
}
