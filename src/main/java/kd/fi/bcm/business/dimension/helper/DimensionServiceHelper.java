package kd.fi.bcm.business.dimension.helper;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class DimensionServiceHelper {

    /** The filter of the model's data of a scenario; null when the scenario is not one of the model's. */
    public static QFilter getFilter(Long modelId, Long scenarioId) {
        QFilter filter = new QFilter("model", "=", modelId).and("id", "=", scenarioId);
        if (!QueryServiceHelper.exists("bcm_scenemembertree", filter.toArray())) {
            return null;
        }
        return new QFilter("model", "=", modelId).and("scenario", "=", scenarioId);
    }
}
