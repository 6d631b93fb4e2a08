/*
 * Reads a model's adjustment business types from bcm_adjbusinesstype in one query and returns them
 * as an ordered map from number to name.
 */
package kd.fi.bcm.business.adjust.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The adjustment business types of a model, rows of bcm_adjbusinesstype {model, number, name, enable}.
 */
public class AdjustBusinessTypeUtil {

    /** Business type number to name, in number order; only the enabled ones when onlyEnable. */
    public static Map<String, String> getBizType(long modelId, boolean onlyEnable) {
        QFilter filter = new QFilter("model", "=", modelId);
        if (onlyEnable) {
            filter.and("enable", "=", true);
        }
        Map<String, String> types = new LinkedHashMap<>();
        // The query sorts by number and the LinkedHashMap keeps that order. A repeated number
        // keeps the last name read.
        QueryServiceHelper.query("bcm_adjbusinesstype", "number,name", filter.toArray(), "number")
                .forEach(row -> types.put(row.getString("number"), row.getString("name")));
        return types;
    }
}
