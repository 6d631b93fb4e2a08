/*
 * Declares one call from a report parameter map to a map of string values.
 */
package kd.fi.bcm.service;

import java.util.Map;

public interface ReportPrintMsService {

    Map<String, String> getPrintUrls(Map<String, Object> reportParamObject);
}
