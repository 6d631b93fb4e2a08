/*
 * Answers a report query by walking every requested template number and, within each, every org,
 * building one result per pair in that order. For each pair, fillDims settles the page and
 * viewpoint members, which together form the fixed filter. Each area of the template's spread then
 * becomes either a dimension area, whose cells are read one by one from the OLAP cube, or an
 * extend area, whose rows come from the extension-data service.
 */
package kd.fi.bcm.formplugin.report.querydata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.extdata.ExtDataServiceHelper;
import kd.fi.bcm.business.extdata.sql.EdQueryComInfo;
import kd.fi.bcm.business.serviceHelper.OlapServiceHelper;
import kd.fi.bcm.business.sql.Row;
import kd.fi.bcm.business.sql.SQLBuilder;
import kd.fi.bcm.business.template.model.AreaRangeEntry;
import kd.fi.bcm.business.template.model.PageDimensionEntry;
import kd.fi.bcm.business.template.model.TemplateModel;
import kd.fi.bcm.business.template.model.ViewPointDimensionEntry;
import kd.fi.bcm.business.util.TemplateUtil;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.DimTypesEnum;
import kd.fi.bcm.common.reportenum.ReportAreaEnum;
import kd.fi.bcm.common.util.ExcelUtils;
import kd.fi.bcm.common.util.Point;
import kd.fi.bcm.spread.domain.view.JsonSerializerUtil;
import kd.fi.bcm.spread.domain.view.SpreadManager;
import kd.fi.bcm.spread.domain.view.builder.PositionInfo;
import kd.fi.bcm.spread.model.DimMember;

/**
 * Report data of templates for orgs. The cells of a dimension area take their values from the
 * model's cube at the page, viewpoint and cell members; an extend area's rows are the org's rows
 * of its extension model.
 */
public class ReportDataQueryService {

    private static final String FMONEY = "FMONEY";

    public List<ReportQueryRowResult> getReportRowData(ReportRowDataQueryParam param) {
        // The request names the model by its show number, while the cube itself is addressed by
        // the model number.
        Long modelId = MemberReader.findModelIdByShowNum(param.getModelNum());
        String cube = MemberReader.findModelNumberById(modelId);
        // Holds the model's dimension entries, keyed so that extendArea can tell dimension columns
        // from extension columns.
        Map<String, DynamicObject> dims = MemberReader.getDimDyoByModelId(modelId);
        List<ReportQueryRowResult> results = new ArrayList<>();
        for (String tmp : param.getTmps()) {
            // A template number missing from the model stops the whole query with an error, even
            // when earlier templates succeeded.
            DynamicObject row = QueryServiceHelper.queryOne("bcm_templateentity", "id",
                    new QFilter("model", "=", modelId).and("number", "=", tmp).toArray());
            if (row == null) {
                throw new KDBizException(String.format(ResManager.loadKDString("模板“%s”不存在。", "ReportDataQueryService_0",
                        "fi-bcm-formplugin"), tmp));
            }
            TemplateModel template = TemplateUtil.getTemplateModel(row.getLong("id"));
            // The spread is deserialized once per template and reused for all of its orgs.
            SpreadManager spread = JsonSerializerUtil.toSpreadManager(template.getRptData());
            for (String org : param.getOrgs()) {
                ReportQueryRowResult result = new ReportQueryRowResult(tmp, org);
                fillDims(result, param, template, org);
                // Page members go in first and viewpoint members over them, so a dimension in both
                // takes the viewpoint member.
                Map<String, String> fixed = new LinkedHashMap<>(result.getPageDims());
                fixed.putAll(result.getViewDims());
                for (PositionInfo position : spread.getAreaManager().getPostionInfoSet()) {
                    result.getAreaInfos().add(position.getExtendInfo() == null
                            ? dimArea(spread, template.findAreaByArea(position.getAreaRange()), cube, fixed)
                            : extendArea(position, param.getModelNum(), dims, fixed));
                }
                results.add(result);
            }
        }
        return results;
    }

    /**
     * Entity is set to the org before the page entries are read, so a template page entry for
     * entity is skipped. A page dimension takes the request's member from dim2Mems if given, or
     * else its first template member, and is left out when it has neither. For example, page
     * Account with [A1, A2] and dim2Mems {Account: A9, Audit: X} gives Account = A9, while Audit
     * ends up in the viewpoint.
     */
    private static void fillDims(ReportQueryRowResult result, ReportRowDataQueryParam param, TemplateModel template, String org) {
        Map<String, String> others = new LinkedHashMap<>(param.getDim2Mems());
        result.getPageDims().put(DimTypesEnum.ENTITY.getNumber(), org);
        for (PageDimensionEntry page : template.getPageDimensionEntries()) {
            String dim = page.getDimension().getNumber();
            if (!result.getPageDims().containsKey(dim) && (others.containsKey(dim) || !page.getMembers().isEmpty())) {
                // Removing the used override keeps it from being written again as a viewpoint
                // member.
                String chosen = others.remove(dim);
                result.getPageDims().put(dim, chosen != null ? chosen : page.getMembers().get(0).getNumber());
            }
        }
        for (ViewPointDimensionEntry view : template.getViewPointDimensionEntries()) {
            if (view.getMember() != null) {
                result.getViewDims().put(view.getMember().getDimension().getNumber(), view.getMember().getNumber());
            }
        }
        // Request values override the template's viewpoint members, and leftover dim2Mems entries
        // are applied last, overriding even these.
        putIfSet(result.getViewDims(), DimTypesEnum.SCENARIO.getNumber(), param.getSceneNum());
        putIfSet(result.getViewDims(), DimTypesEnum.YEAR.getNumber(), param.getYear());
        putIfSet(result.getViewDims(), DimTypesEnum.PERIOD.getNumber(), param.getPeriod());
        putIfSet(result.getViewDims(), DimTypesEnum.CURRENCY.getNumber(), param.getCurrency());
        others.forEach((dim, member) -> putIfSet(result.getViewDims(), dim, member));
    }

    /**
     * Null means unset, so the template's member stays.
     */
    private static void putIfSet(Map<String, String> map, String dim, String member) {
        if (member != null) {
            map.put(dim, member);
        }
    }

    /**
     * Reads the area's tagged cells into a row-by-column grid with one header per column. For area
     * B2:D3 with row dimension Account and tagged cells C2, D2, C3 and D3, the headers are
     * [Account] followed by the column members of C and D. Each of rows 2 and 3 becomes [Account
     * as number|name, value at C, value at D].
     */
    private static ReportQueryRowResult.PositionRowDataInfo dimArea(SpreadManager spread, AreaRangeEntry entry, String cube,
                                                                  Map<String, String> fixed) {
        List<String> rowDims = entry.getRowDimEntries().stream().map(e -> e.getDimension().getNumber()).collect(Collectors.toList());
        List<String> colDims = entry.getColDimEntries().stream().map(e -> e.getDimension().getNumber()).collect(Collectors.toList());
        ReportQueryRowResult.PositionRowDataInfo info = new ReportQueryRowResult.PositionRowDataInfo(entry.getAreaRange(),
                ReportAreaEnum.DIM.getNumber(), null, rowDims, colDims);
        // The range is split into two corners at the colon, and the scan bounds come from their
        // rows (y) and columns (x).
        String[] corners = entry.getAreaRange().split(":");
        Point start = ExcelUtils.pos2Point(corners[0]);
        Point end = ExcelUtils.pos2Point(corners[1]);
        // The TreeMaps keep lines ordered by row and columns by column index, whatever order the
        // scan visits cells in.
        Map<Integer, Map<Integer, Map<String, String>>> cells = new TreeMap<>();
        Map<Integer, Map<String, String>> columns = new TreeMap<>();
        spread.getBook().getSheet(0).iteratorRangeCells(start.y, end.y, start.x, end.x, cell -> {
            Object dims = cell.getUserObject(JsonSerializerUtil.KEY_DIM_FLAG);
            if (dims instanceof List) {
                Map<String, String> members = new LinkedHashMap<>();
                ((List<DimMember>) dims).forEach(m -> members.put(m.getDimension().getNumber(), m.getNumber()));
                Point point = ExcelUtils.pos2Point(cell.getPos());
                cells.computeIfAbsent(point.y, y -> new TreeMap<>()).put(point.x, members);
                // A column's header comes from the first tagged cell the scan reports in that
                // column.
                columns.putIfAbsent(point.x, members);
            }
        });
        rowDims.forEach(d -> info.getDataColFields().add(new ArrayList<>(Collections.singletonList(d))));
        columns.values().forEach(members -> info.getDataColFields().add(colDims.stream().map(members::get).collect(Collectors.toList())));
        for (Map<Integer, Map<String, String>> line : cells.values()) {
            // Row-dimension members are read from the leftmost tagged cell of the line.
            Map<String, String> first = line.values().iterator().next();
            List<Object> data = new ArrayList<>();
            for (String dim : rowDims) {
                String number = first.get(dim);
                // The name is looked up in the cube once per row and dimension.
                data.add(number + "|" + MemberReader.findMemberByNumber(cube, dim, number).getName());
            }
            for (Integer x : columns.keySet()) {
                // Every column seen anywhere in the area gets a slot. A line without a tagged cell
                // in that column gets null, and each present cell costs one cube query.
                data.add(line.containsKey(x) ? value(cube, fixed, line.get(x)) : null);
            }
            info.getAllDatas().add(data);
        }
        return info;
    }

    /** The sum of the cube's cells at the members; null when there is none. */
    private static Object value(String cube, Map<String, String> fixed, Map<String, String> members) {
        // Page and viewpoint filters go on first, then the cell's members, and only the first
        // row's FMONEY is returned.
        SQLBuilder sql = new SQLBuilder(cube);
        sql.addMeasures(FMONEY);
        fixed.forEach(sql::addFilter);
        members.forEach(sql::addFilter);
        Row[] rows = OlapServiceHelper.queryData(sql).getRows();
        return rows.length == 0 ? null : rows[0].getOriginalValue(FMONEY);
    }

    private static ReportQueryRowResult.PositionRowDataInfo extendArea(PositionInfo position, String modelShowNumber,
                                                                     Map<String, DynamicObject> dims, Map<String, String> fixed) {
        String extModel = position.getExtendInfo().getExtModelNumber();
        List<String> cols = position.getExtendInfo().getCols();
        ReportQueryRowResult.PositionRowDataInfo info = new ReportQueryRowResult.PositionRowDataInfo(position.getAreaRange(),
                ReportAreaEnum.EXTEND.getNumber(), extModel, new ArrayList<>(), new ArrayList<>());
        cols.forEach(c -> info.getDataColFields().add(new ArrayList<>(Collections.singletonList(c))));
        EdQueryComInfo query = new EdQueryComInfo(modelShowNumber, null, extModel);
        // A column named like a model dimension is selected as a dimension and any other as an
        // extension field, with both lists keeping the column order.
        query.setDimselects(cols.stream().filter(dims::containsKey).toArray(String[]::new));
        query.setExtselects(cols.stream().filter(c -> !dims.containsKey(c)).toArray(String[]::new));
        // Only the entity member from the fixed filter narrows the rows; the other page and
        // viewpoint members are not applied here.
        query.addDimFilter(DimTypesEnum.ENTITY.getNumber(), new String[] {fixed.get(DimTypesEnum.ENTITY.getNumber())});
        // Each returned row becomes its values as strings, in the same column order as the
        // headers.
        ExtDataServiceHelper.queryData(query).iteratorRows(row -> info.getAllDatas().add(cols.stream()
                .map(c -> (Object) row.getString(c)).collect(Collectors.toList())));
        return info;
    }
}
