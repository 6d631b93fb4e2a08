/*
 * Declares two report calls on a parameter map: a query returning a list of maps, and an untyped
 * result.
 */
package kd.fi.bcm.service.report;

import java.util.List;
import java.util.Map;

public interface ReportService {

    List<Map<String, Object>> queryAndTraceData(Map<String, Object> params);

    Object doChatBi(Map<String, Object> params);
}
