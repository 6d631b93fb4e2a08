/*
 * Reads a template by id and scans the tagged cells of its first sheet to answer two requests: the
 * cube value of every tagged cell, or a layout made of area ranges and a member key per cell. Both
 * requests resolve the template through one helper that throws when it is missing. Both walk the
 * cells through forEachCell, which hands each cell's position and dimension members to a callback.
 */
package kd.fi.bcm.formplugin.disclosure.calculate.reportSection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.fi.bcm.business.serviceHelper.OlapServiceHelper;
import kd.fi.bcm.business.sql.Row;
import kd.fi.bcm.business.sql.SQLBuilder;
import kd.fi.bcm.business.template.model.TemplateModel;
import kd.fi.bcm.business.util.TemplateUtil;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.util.LongUtil;
import kd.fi.bcm.spread.domain.view.JsonSerializerUtil;
import kd.fi.bcm.spread.domain.view.SpreadManager;
import kd.fi.bcm.spread.domain.view.builder.PositionInfo;
import kd.fi.bcm.spread.model.DimMember;

/**
 * Stand-in for the report-section calculation (formula engine and Excel export). It reads the
 * template the input names ("templateId") and answers with the template's areas and tagged cells;
 * a cell's data is the cube's value at the input's "dimMap" members and the cell's own members.
 */
public class ReportSectionExportService {

    /**
     * One OLAP query runs per tagged cell, so the cost grows with the number of tagged cells.
     */
    public Map<String, Object> getExcelDataByInvoke(Map<String, Object> params) {
        TemplateModel template = template(params);
        // Without a dimMap, every cell is filtered only by its own members.
        Map<String, String> fixed = params.get("dimMap") == null ? new LinkedHashMap<>() : (Map<String, String>) params.get("dimMap");
        // The cube is addressed by the model number found from the template's model id.
        String cube = MemberReader.findModelNumberById(template.getModelId());
        Map<String, Object> cells = new LinkedHashMap<>();
        forEachCell(template, (pos, members) -> {
            SQLBuilder sql = new SQLBuilder(cube);
            sql.addMeasures("FMONEY");
            fixed.forEach(sql::addFilter);
            members.forEach(m -> sql.addFilter(m.getDimension().getNumber(), m.getNumber()));
            Row[] rows = OlapServiceHelper.queryData(sql).getRows();
            // Only the first returned row's FMONEY is used. A cell with no data maps to null, so
            // every tagged position still appears in data.
            cells.put(pos, rows.length == 0 ? null : rows[0].getOriginalValue("FMONEY"));
        });
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("number", template.getNumber());
        result.put("data", cells);
        return result;
    }

    public Map<String, Object> getTemplateExcelByInvoke(Map<String, Object> params) {
        TemplateModel template = template(params);
        List<String> areas = new ArrayList<>();
        // The spread is deserialized here for the area list and again inside forEachCell for the
        // cells.
        JsonSerializerUtil.toSpreadManager(template.getRptData()).getAreaManager().getPostionInfoSet()
                .forEach(p -> areas.add(p.getAreaRange()));
        Map<String, Object> cells = new LinkedHashMap<>();
        forEachCell(template, (pos, members) -> {
            StringBuilder sb = new StringBuilder();
            // Each member number is followed by "#", so members A and B give the key "A#B#", and a
            // cell with an empty member list gives "".
            members.forEach(m -> sb.append(m.getNumber()).append("#"));
            cells.put(pos, sb.toString());
        });
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("number", template.getNumber());
        result.put("name", template.getName());
        result.put("areas", areas);
        result.put("cells", cells);
        return result;
    }

    /**
     * Throws a localized business error instead of returning null, so both callers can use the
     * template directly.
     */
    private static TemplateModel template(Map<String, Object> params) {
        TemplateModel template = TemplateUtil.getTemplateModel(LongUtil.toLong(params.get("templateId")));
        if (template == null) {
            throw new KDBizException(ResManager.loadKDString("未获取到模板信息。", "ReportSectionExportService_0", "fi-bcm-formplugin"));
        }
        return template;
    }

    private static void forEachCell(TemplateModel template, BiConsumer<String, List<DimMember>> fn) {
        SpreadManager spread = JsonSerializerUtil.toSpreadManager(template.getRptData());
        // The Integer.MAX_VALUE bounds make the scan cover every row and column of the first
        // sheet. Only cells whose dimension flag holds a List reach the callback.
        spread.getBook().getSheet(0).iteratorRangeCells(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE, cell -> {
            Object members = cell.getUserObject(JsonSerializerUtil.KEY_DIM_FLAG);
            if (members instanceof List) {
                fn.accept(cell.getPos(), (List<DimMember>) members);
            }
        });
    }
}
