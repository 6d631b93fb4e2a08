/*
 * Turns a JSON request into the reports of an org, year and period of a model, each with its cube
 * cells, as JSON text. The model, org, year and period are required, and the model number is
 * resolved to an id. Report rows are then filtered by the numbers given, sorted by template
 * number. For each report the cube is queried under one member each of entity, scenario, year,
 * period and currency. The reports are built in that order and serialised.
 */
package kd.fi.bcm.business.serviceHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import host.CubeStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.DimTypesEnum;
import kd.fi.bcm.common.util.QFBuilder;
import kd.fi.bcm.fel.common.StringUtils;

public class ReportToVoucherServiceHelper {

    /**
     * The reports of an org, year and period of a model (numbers in the JSON: model, org, year, period,
     * and optionally scenario and template), each with the cube cells of its org, scenario, year,
     * period and currency, as a JSON array.
     */
    public static String query(String json) {
        JSONObject param = JSON.parseObject(json);
        String model = param == null ? null : param.getString("model");
        // A blank model, org, year or period fails before any lookup.
        if (StringUtils.isEmpty(model) || StringUtils.isEmpty(param.getString("org"))
                || StringUtils.isEmpty(param.getString("year")) || StringUtils.isEmpty(param.getString("period"))) {
            throw new KDBizException(ResManager.loadKDString("参数model、org、year、period不能为空。", "ReportToVoucherServiceHelper_0", "fi-bcm-business"));
        }
        Long modelId = MemberReader.findModelIdByNum(model);
        // findModelIdByNum returns 0 when no model has the number, which is reported with the
        // number given.
        if (modelId == 0L) {
            throw new KDBizException(String.format(ResManager.loadKDString("体系“%s”不存在。", "ReportToVoucherServiceHelper_1", "fi-bcm-business"), model));
        }
        QFBuilder filter = new QFBuilder("model", "=", modelId).add("entity.number", "=", param.getString("org"))
                .add("fyear.number", "=", param.getString("year")).add("period.number", "=", param.getString("period"));
        // scenario and template narrow the reports only when their keys are present; otherwise
        // every scenario and template of the period is returned.
        if (param.containsKey("scenario")) {
            filter.add("scene.number", "=", param.getString("scenario"));
        }
        if (param.containsKey("template")) {
            filter.add("template.number", "=", param.getString("template"));
        }
        JSONArray reports = new JSONArray();
        for (DynamicObject row : QueryServiceHelper.query("bcm_reportentity",
                "id, template.number, entity.number, scene.number, fyear.number, period.number, currency.number, reportstatus",
                filter.toArray(), "template.number")) {
            // The scope pins exactly one member for each of the five dimensions, so data holds
            // only that report's cells for its currency.
            Map<String, Collection<String>> scope = new HashMap<>();
            scope.put(DimTypesEnum.ENTITY.getNumber(), Collections.singleton(row.getString("entity.number")));
            scope.put(DimTypesEnum.SCENARIO.getNumber(), Collections.singleton(row.getString("scene.number")));
            scope.put(DimTypesEnum.YEAR.getNumber(), Collections.singleton(row.getString("fyear.number")));
            scope.put(DimTypesEnum.PERIOD.getNumber(), Collections.singleton(row.getString("period.number")));
            scope.put(DimTypesEnum.CURRENCY.getNumber(), Collections.singleton(row.getString("currency.number")));
            // The ordered JSONObject keeps the fields in the order they are put, so the output
            // keys read id, template, org and onward.
            JSONObject report = new JSONObject(true);
            report.put("id", row.getLong("id"));
            report.put("template", row.getString("template.number"));
            report.put("org", row.getString("entity.number"));
            report.put("scenario", row.getString("scene.number"));
            report.put("year", row.getString("fyear.number"));
            report.put("period", row.getString("period.number"));
            report.put("currency", row.getString("currency.number"));
            report.put("reportstatus", row.getString("reportstatus"));
            report.put("data", CubeStore.query(model, scope));
            reports.add(report);
        }
        // Circular-reference detection is off, so objects that repeat are written out in full
        // instead of as "$ref" links.
        return JSON.toJSONString(reports, SerializerFeature.DisableCircularReferenceDetect);
    }
}
