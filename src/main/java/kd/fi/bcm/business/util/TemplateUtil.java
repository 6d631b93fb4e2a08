package kd.fi.bcm.business.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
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
 * Report templates (bcm_templateentity). A template row holds its spreadsheet in rptdata and its
 * layout in entries: areaentry {area, rowdims, coldims} (dimension numbers, comma separated),
 * viewpointentry {dimension, member} and pagedimentry {dimension, members, range}.
 */
public class TemplateUtil {

    /** The template of that id; null when there is none. */
    public static TemplateModel getTemplateModel(Long templateId) {
        DynamicObject row = BusinessDataServiceHelper.loadSingle("bcm_templateentity", null, new QFilter("id", "=", templateId).toArray());
        if (row == null) {
            return null;
        }
        Long modelId = row.getLong("model");
        String modelNumber = MemberReader.findModelNumberById(modelId);
        Map<String, DynamicObject> dims = MemberReader.getDimDyoByModelId(modelId);
        List<AreaRangeEntry> areas = new ArrayList<>();
        for (DynamicObject area : entries(row, "areaentry")) {
            areas.add(new AreaRangeEntry(area.getString("area"),
                    split(area.getString("rowdims")).stream().map(d -> new RowDimensionEntry(dimension(dims, d))).collect(Collectors.toList()),
                    split(area.getString("coldims")).stream().map(d -> new ColDimensionEntry(dimension(dims, d))).collect(Collectors.toList())));
        }
        List<ViewPointDimensionEntry> views = new ArrayList<>();
        for (DynamicObject view : entries(row, "viewpointentry")) {
            Dimension dimension = dimension(dims, view.getString("dimension"));
            String number = view.getString("member");
            views.add(new ViewPointDimensionEntry(number == null || number.isEmpty() ? null
                    : member(modelNumber, dimension, number, RangeEnum.VALUE_10.getValue())));
        }
        List<PageDimensionEntry> pages = new ArrayList<>();
        for (DynamicObject page : entries(row, "pagedimentry")) {
            Dimension dimension = dimension(dims, page.getString("dimension"));
            int range = page.get("range") == null ? RangeEnum.VALUE_10.getValue() : page.getInt("range");
            pages.add(new PageDimensionEntry(dimension, split(page.getString("members")).stream()
                    .map(n -> member(modelNumber, dimension, n, range)).collect(Collectors.toList())));
        }
        return new TemplateModel(row.getLong("id"), row.getString("number"), row.getString("name"), modelId,
                row.getString("rptdata"), areas, views, pages);
    }

    private static List<DynamicObject> entries(DynamicObject row, String entry) {
        Object rows = row.get(entry);
        return rows == null ? new ArrayList<>() : (List<DynamicObject>) rows;
    }

    private static List<String> split(String numbers) {
        return numbers == null || numbers.trim().isEmpty() ? new ArrayList<>()
                : Arrays.stream(numbers.split(",")).map(String::trim).collect(Collectors.toList());
    }

    private static Dimension dimension(Map<String, DynamicObject> dims, String number) {
        DynamicObject dim = dims.get(number);
        return dim == null ? new Dimension(0L, number, number, number, null) : new Dimension(dim.getLong("id"), number,
                dim.getString("name"), dim.getString("shortnumber"), dim.getString("membermodel"));
    }

    private static Member member(String modelNumber, Dimension dimension, String number, int range) {
        IDNumberTreeNode node = MemberReader.findMemberByNumber(modelNumber, dimension.getNumber(), number);
        return new Member(node.getId(), number, node.getName(), range, dimension);
    }
}
