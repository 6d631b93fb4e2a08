/*
 * Reads a model's cube cells for a set of member filters and returns each cell with a trace of
 * where its value came from. The member filter is first normalised into
 * dimension-to-list-of-strings form and handed to CubeStore. traceDataDetail reuses the same query
 * and keeps only the first trace, while queryModelList reads the model list straight from
 * bcm_model.
 */
package kd.fi.bcm.api.report;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.CubeStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Stand-in for the cube queries and data trace of the AI and BI clients. Parameters: "model" (the
 * model number) and "members" (dimension number to a member number or a list of them). A value's
 * trace names where it was read: the cube of the model and the members of its cell.
 */
public class CmAiDataQueryService {

    /** The cube cells at the members, each with its trace. */
    public List<Map<String, Object>> doQueryAndTrace(Map<String, Object> params) {
        String model = (String) params.get("model");
        // Each dimension's filter becomes a list of strings: a collection is converted element by
        // element, and a single value becomes a one-element list, e.g. {"Entity": "E01"} gives
        // Entity -> ["E01"].
        Map<String, Collection<String>> scope = new HashMap<>();
        ((Map<?, ?>) params.get("members")).forEach((dim, members) -> scope.put(String.valueOf(dim), members instanceof Collection
                ? ((Collection<?>) members).stream().map(String::valueOf).collect(java.util.stream.Collectors.toList())
                : Collections.singletonList(String.valueOf(members))));
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, Object> cell : CubeStore.query(model, scope)) {
            // The row is a new map copied from the cell, so adding "trace" leaves the map
            // CubeStore returned unchanged.
            Map<String, Object> row = new LinkedHashMap<>(cell);
            Map<String, Object> trace = new LinkedHashMap<>();
            trace.put("source", "cube");
            trace.put("model", model);
            // The trace's members are the cell's entries minus its value key, i.e. what is left of
            // the cell once the value is removed.
            Map<String, Object> members = new LinkedHashMap<>(cell);
            members.remove(CubeStore.VALUE);
            trace.put("members", members);
            row.put("trace", trace);
            data.add(row);
        }
        return data;
    }

    /** The trace of the one value at the members; null when the cube has none there. */
    public Object traceDataDetail(Map<String, Object> params) {
        List<Map<String, Object>> data = doQueryAndTrace(params);
        // When several cells match, only the first row's trace is returned.
        return data.isEmpty() ? null : data.get(0).get("trace");
    }

    /** The models: id, number, show number and name. */
    public Object queryModelList(Map<String, Object> params) {
        List<Map<String, Object>> models = new ArrayList<>();
        // A null filter selects every model; rows come back ordered by number.
        for (DynamicObject model : QueryServiceHelper.query("bcm_model", "id,number,shownumber,name", null, "number")) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", model.getLong("id"));
            row.put("number", model.getString("number"));
            row.put("shownumber", model.getString("shownumber"));
            row.put("name", model.getString("name"));
            models.add(row);
        }
        return models;
    }
}
