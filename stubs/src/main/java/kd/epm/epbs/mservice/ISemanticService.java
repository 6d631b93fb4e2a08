// Stand-in for the other application's module (epbs): the semantic (template) service it calls.
package kd.epm.epbs.mservice;

import java.util.List;
import java.util.Map;

public interface ISemanticService {

    List<Map<String, Object>> getTemplateData(long modelId);

    List<Map<String, Object>> getTemplateCatalogData(long modelId);
}
