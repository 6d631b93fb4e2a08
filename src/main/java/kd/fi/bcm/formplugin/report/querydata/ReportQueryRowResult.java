/*
 * Holds the result of one template-and-org query as mutable containers that ReportDataQueryService
 * fills after construction. The getters hand out the live maps and lists, and all of them keep
 * insertion order. That order fixes the order of dimensions, areas, headers and rows in the
 * export.
 */
package kd.fi.bcm.formplugin.report.querydata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The report data of one template for one org: the page and viewpoint members and each area's
 * rows.
 */
public class ReportQueryRowResult {

    private final String template;
    private final String org;
    /**
     * Maps dimension number to member number, with Entity first, set to the org.
     */
    private final Map<String, String> pageDims = new LinkedHashMap<>();
    /**
     * Maps dimension number to member number, starting from the template's viewpoint and then
     * taking the request's values.
     */
    private final Map<String, String> viewDims = new LinkedHashMap<>();
    private final List<PositionRowDataInfo> areaInfos = new ArrayList<>();

    public ReportQueryRowResult(String template, String org) {
        this.template = template;
        this.org = org;
    }

    public String getTemplate() {
        return template;
    }

    public String getOrg() {
        return org;
    }

    public Map<String, String> getPageDims() {
        return pageDims;
    }

    public Map<String, String> getViewDims() {
        return viewDims;
    }

    public List<PositionRowDataInfo> getAreaInfos() {
        return areaInfos;
    }

    /**
     * One area's data. A dimension area's columns are its row dimensions, then one column per data
     * column whose header holds the column-dimension members; its rows start with the row-dimension
     * members as "number|name". An extend area's columns are its model's columns, one header each.
     */
    public static class PositionRowDataInfo {

        /**
         * Two cell references joined by a colon, as the template stores the range.
         */
        private final String areaRange;
        /**
         * A ReportAreaEnum number that tells dimension areas from extend areas.
         */
        private final String areaType;
        /**
         * The extension model number for an extend area; null for a dimension area.
         */
        private final String extModel;
        private final List<String> rowDims;
        private final List<String> colDims;
        private final List<List<Object>> dataColFields = new ArrayList<>();
        private final List<List<Object>> allDatas = new ArrayList<>();

        /**
         * The dimension lists are stored as passed, so later changes by the caller show through;
         * extend areas pass empty lists.
         */
        public PositionRowDataInfo(String areaRange, String areaType, String extModel, List<String> rowDims, List<String> colDims) {
            this.areaRange = areaRange;
            this.areaType = areaType;
            this.extModel = extModel;
            this.rowDims = rowDims;
            this.colDims = colDims;
        }

        public String getAreaRange() {
            return areaRange;
        }

        public String getAreaType() {
            return areaType;
        }

        public String getExtModel() {
            return extModel;
        }

        public List<String> getRowDims() {
            return rowDims;
        }

        public List<String> getColDims() {
            return colDims;
        }

        public List<List<Object>> getDataColFields() {
            return dataColFields;
        }

        public List<List<Object>> getAllDatas() {
            return allDatas;
        }
    }
}
