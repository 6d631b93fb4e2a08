// Stand-in for the host platform: beans to JSON and back.
package kd.bos.util;

import java.io.IOException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class JSONUtils {

    public static String toString(Object object) throws IOException {
        return JSON.toJSONString(object, SerializerFeature.WriteNonStringKeyAsString);
    }

    public static <T> T cast(String json, Class<T> type) throws IOException {
        return JSON.parseObject(json, type);
    }

    /**
     * In this stub collectionType is ignored and the result is always the List that fastjson's
     * parseArray builds from elementType, whereas the platform method builds the named collection
     * type.
     */
    public static <T> T cast(String json, Class<?> collectionType, Class<?> elementType) throws IOException {
        @SuppressWarnings("unchecked")
        T list = (T) JSON.parseArray(json, elementType);
        return list;
    }
}
