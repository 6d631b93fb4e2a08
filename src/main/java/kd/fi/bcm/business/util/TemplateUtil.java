/*
 * Reads report templates, picks the version of each template in force at a given year and period
 * (for one period or many), and loads one template with its layout into a TemplateModel. Version
 * choice reads all versions in a template's group in versionnumber order and keeps the last one
 * that has started. The loader turns stored dimension and member numbers into Dimension and Member
 * objects through MemberReader.
 */
package kd.fi.bcm.business.util;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.template.model.AreaRangeEntry;
import kd.fi.bcm.business.template.model.ColDimensionEntry;
import kd.fi.bcm.business.template.model.Dimension;
import kd.fi.bcm.business.template.model.Member;
import kd.fi.bcm.business.template.model.PageDimensionEntry;
import kd.fi.bcm.business.template.model.RowDimensionEntry;
import kd.fi.bcm.business.template.model.TemplateModel;
import kd.fi.bcm.business.template.model.ViewPointDimensionEntry;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.RangeEnum;

/**
 * Report templates (bcm_templateentity). The versions of a template share its group and count up
 * in versionnumber; a version is in force from its effective year and period (effectiveyear,
 * effectiveperiod; none: always) until a later version starts.
 */
public class TemplateUtil {

    private static final String TEMPLATE = "bcm_templateentity";

    /** (period id, template id) to the version in force then; no cell where none is. */
    public static Table<Long, Long, Long> getRightTplIdByVBatchPeriod(Long modelId, Long yearId, List<Long> periodIds,
            List<Long> templateIds, boolean flag) {
        // Calls getRightTplIdByVersioned once per period with a fresh copy of the ids. Example:
        // periods P1, P2 and template 5, alone in its group and starting at P2, give only the cell
        // (P2, 5) = 5.
        Table<Long, Long, Long> versions = HashBasedTable.create();
        for (Long periodId : periodIds) {
            getRightTplIdByVersioned(modelId, yearId, periodId, new HashSet<>(templateIds))
                    .forEach((templateId, versionId) -> versions.put(periodId, templateId, versionId));
        }
        return versions;
    }

    public static DynamicObjectCollection getTempByNumber(List<String> numbers, long modelId, String fields) {
        // Gives the raw rows with the fields asked for; numbers not found in the model yield no
        // row.
        return QueryServiceHelper.query(TEMPLATE, fields, new QFilter("model", "=", modelId).and("number", "in", numbers).toArray());
    }

    /** Template id to the id of its version in force in that year and period; a template with none is left out. */
    public static Map<Long, Long> getRightTplIdByVersioned(long modelId, Long fyId, Long periodId, Set<Long> templateIds) {
        // Year and period are compared below by their member numbers as text, so the choice is
        // right only where text order is time order.
        String fy = MemberReader.findFyMemberById(modelId, fyId).getNumber();
        String period = MemberReader.findPeriodMemberById(modelId, periodId).getNumber();
        Map<Long, Long> versions = new HashMap<>();
        String fields = "id,group,versionnumber,effectiveyear.number,effectiveperiod.number";
        for (DynamicObject template : QueryServiceHelper.query(TEMPLATE, fields, new QFilter("id", "in", templateIds).toArray())) {
            // A template with group 0 is its own only version. Otherwise every template of the
            // model in that group is a candidate, including ones not in templateIds.
            QFilter sameGroup = template.getLong("group") == 0 ? new QFilter("id", "=", template.getLong("id"))
                    : new QFilter("model", "=", modelId).and("group", "=", template.getLong("group"));
            DynamicObject inForce = null;
            // Rows come in ascending versionnumber and each started version overwrites inForce, so
            // the highest started version wins.
            for (DynamicObject version : QueryServiceHelper.query(TEMPLATE, fields, sameGroup.toArray(), "versionnumber")) {
                String from = version.getString("effectiveyear.number");
                String fromPeriod = version.getString("effectiveperiod.number");
                // Because && binds tighter than ||, a version counts as started when it has no
                // start year, a start year before fy, or year fy with either no start period or
                // one at or before the target. Example: for target year 2024, period M03, versions
                // 1 (no start), 2 (2024, M02) and 3 (2024, M05) leave version 2.
                if (from == null || from.compareTo(fy) < 0
                        || from.equals(fy) && (fromPeriod == null || fromPeriod.compareTo(period) <= 0)) {
                    inForce = version;
                }
            }
            // If no version has started, the template is left out rather than mapped to itself.
            if (inForce != null) {
                versions.put(template.getLong("id"), inForce.getLong("id"));
            }
        }
        return versions;
    }

    /**
     * The template of that id with its spreadsheet (rptdata) and layout entries: areaentry {area,
     * rowdims, coldims} (dimension numbers, comma separated), viewpointentry {dimension, member} and
     * pagedimentry {dimension, members, range}; null when there is none.
     */
    public static TemplateModel getTemplateModel(Long templateId) {
        DynamicObject row = BusinessDataServiceHelper.loadSingle(TEMPLATE, null, new QFilter("id", "=", templateId).toArray());
        if (row == null) {
            return null;
        }
        Long modelId = row.getLong("model");
        // The model number and the dimensions keyed by number are fetched once and shared by every
        // entry below.
        String modelNumber = MemberReader.findModelNumberById(modelId);
        Map<String, DynamicObject> dims = MemberReader.getDimDyoByModelId(modelId);
        List<AreaRangeEntry> areas = new ArrayList<>();
        for (DynamicObject area : entries(row, "areaentry")) {
            // Row and column dimensions keep their comma-list order. An unknown number still gives
            // a Dimension with id 0, so an area keeps every axis it lists.
            areas.add(new AreaRangeEntry(area.getString("area"),
                    split(area.getString("rowdims")).stream().map(d -> new RowDimensionEntry(dimension(dims, d))).collect(Collectors.toList()),
                    split(area.getString("coldims")).stream().map(d -> new ColDimensionEntry(dimension(dims, d))).collect(Collectors.toList())));
        }
        List<ViewPointDimensionEntry> views = new ArrayList<>();
        for (DynamicObject view : entries(row, "viewpointentry")) {
            Dimension dimension = dimension(dims, view.getString("dimension"));
            String number = view.getString("member");
            // A null or empty member leaves the viewpoint unfixed; a named member is looked up
            // with scope RangeEnum.VALUE_10.
            views.add(new ViewPointDimensionEntry(number == null || number.isEmpty() ? null
                    : member(modelNumber, dimension, number, RangeEnum.VALUE_10.getValue())));
        }
        List<PageDimensionEntry> pages = new ArrayList<>();
        for (DynamicObject page : entries(row, "pagedimentry")) {
            Dimension dimension = dimension(dims, page.getString("dimension"));
            // get is checked for null first, so a missing range falls back to RangeEnum.VALUE_10
            // before getInt is called.
            int range = page.get("range") == null ? RangeEnum.VALUE_10.getValue() : page.getInt("range");
            pages.add(new PageDimensionEntry(dimension, split(page.getString("members")).stream()
                    .map(n -> member(modelNumber, dimension, n, range)).collect(Collectors.toList())));
        }
        return new TemplateModel(row.getLong("id"), row.getString("number"), row.getString("name"), modelId,
                row.getString("rptdata"), areas, views, pages);
    }

    @SuppressWarnings("unchecked")
    private static List<DynamicObject> entries(DynamicObject row, String entry) {
        // A null entry field gives a new empty list, so the loops above run zero times; any other
        // value is cast to a list unchecked.
        Object rows = row.get(entry);
        return rows == null ? new ArrayList<>() : (List<DynamicObject>) rows;
    }

    private static List<String> split(String numbers) {
        // Null or blank input gives an empty list; otherwise the pieces are trimmed, so "A, B"
        // gives A and B.
        return numbers == null || numbers.trim().isEmpty() ? new ArrayList<>()
                : Arrays.stream(numbers.split(",")).map(String::trim).collect(Collectors.toList());
    }

    private static Dimension dimension(Map<String, DynamicObject> dims, String number) {
        // Looks the dimension up by exact number; for a found dimension, the name, short number
        // and member model come from its row.
        DynamicObject dim = dims.get(number);
        return dim == null ? new Dimension(0L, number, number, number, null) : new Dimension(dim.getLong("id"), number,
                dim.getString("name"), dim.getString("shortnumber"), dim.getString("membermodel"));
    }

    private static Member member(String modelNumber, Dimension dimension, String number, int range) {
        // The number must exist in that dimension, since the found node is used without a null
        // check. The name comes from the node and the number from the template.
        IDNumberTreeNode node = MemberReader.findMemberByNumber(modelNumber, dimension.getNumber(), number);
        return new Member(node.getId(), number, node.getName(), range, dimension);
    }
}
