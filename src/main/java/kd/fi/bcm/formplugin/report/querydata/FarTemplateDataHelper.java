/*
 * Turns the row results of ReportDataQueryService into nested lists and maps ready for export.
 * There is one entry per template-and-org pair the query returns, each listing its areas in the
 * order the query produced them.
 */
package kd.fi.bcm.formplugin.report.querydata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.fi.bcm.business.template.model.TemplateModel;

/**
 * A template's report data in the export format: one entry per org with its page and viewpoint
 * members and, per area, the column headers and rows.
 */
public class FarTemplateDataHelper {

    /**
     * The template argument only supplies the number written on every entry; all the data comes
     * from the query run with param.
     */
    public static Object getResult(ReportExportParam param, TemplateModel template) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (ReportQueryRowResult row : new ReportDataQueryService().getReportRowData(param)) {
            Map<String, Object> org = new LinkedHashMap<>();
            org.put("template", template.getNumber());
            org.put("org", row.getOrg());
            org.put("pageDims", row.getPageDims());
            org.put("viewDims", row.getViewDims());
            List<Map<String, Object>> areas = new ArrayList<>();
            for (ReportQueryRowResult.PositionRowDataInfo info : row.getAreaInfos()) {
                Map<String, Object> area = new LinkedHashMap<>();
                area.put("area", info.getAreaRange());
                area.put("type", info.getAreaType());
                area.put("extModel", info.getExtModel());
                area.put("rowDims", info.getRowDims());
                area.put("colDims", info.getColDims());
                area.put("columns", info.getDataColFields());
                // Columns and rows are passed on as the lists the query built, not copied.
                area.put("rows", info.getAllDatas());
                areas.add(area);
            }
            org.put("areas", areas);
            result.add(org);
        }
        return result;
    }
}
