package kd.fi.bcm.common.util;

import com.alibaba.fastjson.JSON;

public class ObjectSerialUtil {

    public static <T> T parseObject(String json, Class<T> type) {
        return json == null || json.isEmpty() ? null : JSON.parseObject(json, type);
    }
}
