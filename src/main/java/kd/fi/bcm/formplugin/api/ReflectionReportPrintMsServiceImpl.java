/*
 * Builds a map from report id to print path out of the ids alone, as fixed paths under
 * /bcm/print/report/.
 */
package kd.fi.bcm.formplugin.api;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the print server: gives the print address of each report whose id the "reportIds"
 * entry of the map lists.
 */
public class ReflectionReportPrintMsServiceImpl {

    public Map<String, String> getPrintUrls(Map<String, Object> reportParamObject) {
        Map<String, String> urls = new LinkedHashMap<>();
        // A missing reportIds entry fails here. Ids keep their input order, and id 7 yields
        // "/bcm/print/report/7.pdf".
        for (Object reportId : (Collection<?>) reportParamObject.get("reportIds")) {
            urls.put(String.valueOf(reportId), "/bcm/print/report/" + reportId + ".pdf");
        }
        return urls;
    }
}
