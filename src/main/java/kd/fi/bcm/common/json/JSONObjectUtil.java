/*
 * Parses JSON text with fastjson into an object whose key order follows the text.
 */
package kd.fi.bcm.common.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

public class JSONObjectUtil {

    /** The JSON object with its keys in text order; null for empty text or text that is not a JSON object. */
    public static JSONObject parseObjectOrder(String text) {
        // Blank text returns null before any parsing is tried, and text that fails to parse as an
        // object returns null too.
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            // Feature.OrderedField keeps the keys in insertion order, so iterating the result
            // follows the order of the text.
            return JSON.parseObject(text, Feature.OrderedField);
        } catch (JSONException | ClassCastException e) {
            return null;
        }
    }
}
