/*
 * Serves report templates to clients: it lists a model's templates, rebuilds one template's layout
 * from its dimentry rows, and checks members against that layout. Both the layout and the
 * membership check load the template through the same lookup by model number and template number.
 * They then split each row's comma-separated member string into a list.
 */
package kd.fi.bcm.api.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Report templates for the AI and BI clients. Parameters: "model" (model number), "template"
 * (template number), "members" (dimension number to member number). A template's structure is
 * its entry dimentry: one row per dimension with its location (row, col or page) and its member
 * numbers (comma separated).
 */
public class CmAiTemplateService {

    /** The template's number and name, and for each location the members of each dimension. */
    public Object buildTemplateDataMap(Map<String, Object> params) {
        DynamicObject template = template(params);
        // No template with that model and number gives null rather than an empty structure.
        if (template == null) {
            return null;
        }
        Map<String, Object> structure = new LinkedHashMap<>();
        structure.put("number", template.getString("number"));
        structure.put("name", template.getString("name"));
        // All three locations are present even when the template has no dimension there, so an
        // empty location shows as an empty map.
        for (String location : Arrays.asList("row", "col", "page")) {
            structure.put(location, new LinkedHashMap<String, List<String>>());
        }
        for (DynamicObject dim : (List<DynamicObject>) template.get("dimentry")) {
            ((Map<String, List<String>>) structure.get(dim.getString("location"))).put(dim.getString("dimnumber"),
                    Arrays.asList(dim.getString("members").split(",")));
        }
        return structure;
    }

    /** The model's templates: id, number and name. */
    public Object queryTemplates(Map<String, Object> params) {
        List<Map<String, Object>> templates = new ArrayList<>();
        for (DynamicObject template : QueryServiceHelper.query("bcm_templateentity", "id,number,name",
                new QFilter("model.number", "=", params.get("model")).toArray(), "number")) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", template.getLong("id"));
            row.put("number", template.getString("number"));
            row.put("name", template.getString("name"));
            templates.add(row);
        }
        return templates;
    }

    /** Whether every given member is among the template's members of its dimension. */
    public Object isMemsInTemplate(Map<String, Object> params) {
        DynamicObject template = template(params);
        if (template == null) {
            // An unknown template makes every check false.
            return false;
        }
        Map<String, List<String>> membersByDim = new LinkedHashMap<>();
        for (DynamicObject dim : (List<DynamicObject>) template.get("dimentry")) {
            membersByDim.put(dim.getString("dimnumber"), Arrays.asList(dim.getString("members").split(",")));
        }
        // An empty members map yields true, since allMatch holds on no elements. A dimension
        // absent from the template counts as having no members, so any member there fails.
        // Example: template Entity=[E1,E2]; {Entity:E2} gives true, {Account:A1} gives false.
        return ((Map<?, ?>) params.get("members")).entrySet().stream().allMatch(e -> membersByDim
                .getOrDefault(String.valueOf(e.getKey()), new ArrayList<>()).contains(String.valueOf(e.getValue())));
    }

    private static DynamicObject template(Map<String, Object> params) {
        // The filter needs both the model number and the template number; dimentry is loaded so
        // the callers can read the layout rows.
        return BusinessDataServiceHelper.loadSingle("bcm_templateentity", "id,number,name,dimentry",
                new QFilter("model.number", "=", params.get("model")).and("number", "=", params.get("template")).toArray());
    }
}
