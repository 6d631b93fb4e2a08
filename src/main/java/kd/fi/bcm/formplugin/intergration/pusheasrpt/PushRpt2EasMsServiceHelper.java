/*
 * Expands one push request into a status table with one row per listed report.
 */
package kd.fi.bcm.formplugin.intergration.pusheasrpt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

/**
 * Stand-in for the push of report data to the outside ERP; nothing leaves the host. It reports
 * one row per report number of the map's "reports", with the map's other values and status
 * "pushed".
 */
public class PushRpt2EasMsServiceHelper {

    public List<Map<String, Object>> query(Map param) {
        Object reports = param.get("reports");
        // A missing, non-collection or empty reports value is rejected with a localized business
        // error.
        if (!(reports instanceof Collection) || ((Collection<?>) reports).isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("请指定要推送的报表。", "PushRpt2EasMsServiceHelper_0", "fi-bcm-formplugin"));
        }
        List<Map<String, Object>> table = new ArrayList<>();
        for (Object report : (Collection<?>) reports) {
            // Each row copies the request, so the caller's map is untouched. For example, {org: X,
            // reports: [R1, R2]} gives {org: X, report: R1, status: pushed} and a matching row for
            // R2.
            Map<String, Object> row = new LinkedHashMap<>(param);
            row.remove("reports");
            row.put("report", report);
            row.put("status", "pushed");
            table.add(row);
        }
        return table;
    }
}
