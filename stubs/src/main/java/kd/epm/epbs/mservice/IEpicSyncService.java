// Stand-in for the other application's module (epbs): the sync service it calls: model, dimensions, templates and change checks.
package kd.epm.epbs.mservice;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface IEpicSyncService extends IEpmModelService, IEpmDimensionService, ISemanticService {

    Map<Long, Boolean> batchHasDataChanges(List<Long> modelIds, Map<Long, Date> sinceTimeMap);
}
