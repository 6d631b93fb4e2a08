// Stand-in for the other application's module: the data-integration service-provider interface.
package kd.epm.epbs.business.di.spi;

import java.util.Map;

public interface IDISpiService {

    Map<Long, Map<String, Object>> getAllDimenNumberByModel(Long modelId, Long busModelId);
}
