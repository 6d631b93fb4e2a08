/*
 * Turns the stored JSON into a SpreadManager. Each area is added to the area set, and each cell's
 * dims are attached to the matching cell of sheet 0, which is created if needed.
 */
package kd.fi.bcm.spread.domain.view;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.fi.bcm.spread.domain.view.builder.PositionInfo;
import kd.fi.bcm.spread.model.DimMember;

/**
 * Reads a stored spreadsheet model: {"areas": [PositionInfo as JSON], "cells": [{"pos": "B2",
 * "dims": {"Account": "1001", "Period": "P1"}}]}. A cell's dims become its "KEY_DIM_FLAG" user
 * object, a list of DimMember in the order written.
 */
public class JsonSerializerUtil {

    public static final String KEY_DIM_FLAG = "KEY_DIM_FLAG";

    public static SpreadManager toSpreadManager(String json) {
        // OrderedField keeps the keys of each dims object in document order; without it the
        // DimMember list would not follow the JSON order.
        JSONObject data = JSON.parseObject(json, Feature.OrderedField);
        SpreadManager spread = new SpreadManager();
        JSONArray areas = data.getJSONArray("areas");
        // A missing areas or cells array is skipped, so "{}" yields a manager with no areas and an
        // empty sheet.
        if (areas != null) {
            spread.getAreaManager().getPostionInfoSet().addAll(areas.toJavaList(PositionInfo.class));
        }
        JSONArray cells = data.getJSONArray("cells");
        for (int i = 0; cells != null && i < cells.size(); i++) {
            JSONObject cell = cells.getJSONObject(i);
            List<DimMember> members = new ArrayList<>();
            // Each cell needs a dims object, and a cell without one fails here; values are turned
            // into text, so a number 1001 becomes "1001".
            for (Map.Entry<String, Object> dim : cell.getJSONObject("dims").entrySet()) {
                members.add(new DimMember(dim.getKey(), String.valueOf(dim.getValue())));
            }
            // Every cell lands in sheet 0, and a repeated pos replaces the earlier member list of
            // that cell.
            spread.getBook().getSheet(0).getCell(cell.getString("pos")).setUserObject(KEY_DIM_FLAG, members);
        }
        return spread;
    }
}
