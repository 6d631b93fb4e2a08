/*
 * Declares template lookups by model numbers, or by org numbers grouped per model, returning
 * nested maps.
 */
package kd.fi.bcm.service;

import java.util.List;
import java.util.Map;

public interface BIReportTemplateService {

    Map<String, Object> getTemplates(List<String> modelNumbers);

    Map<String, Map<String, Map<String, String>>> getOrgTemplates(Map<String, List<String>> modelOrgNumbers);
}
