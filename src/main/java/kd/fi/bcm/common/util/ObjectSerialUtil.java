/*
 * Converts objects to and from text for passing between services: either Java serialization
 * wrapped in Base64, or JSON through fastjson.
 */
package kd.fi.bcm.common.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.UncheckedIOException;
import java.util.Base64;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.serialization.SerializationUtils;

/**
 * Objects to text and back: Java serialization in Base64 for objects passed between services,
 * JSON for parameters.
 */
public class ObjectSerialUtil {

    public static String toByteSerialized(Object object) {
        return SerializationUtils.serializeToBase64(object);
    }

    /**
     * Reverses toByteSerialized: it decodes the Base64, then reads one object, which the caller
     * must cast.
     */
    public static Object deSerializedBytes(String text) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
            return in.readObject();
        } catch (IOException e) {
            // Checked failures become unchecked ones: a corrupt stream surfaces as
            // UncheckedIOException and a class missing from this classpath as
            // IllegalArgumentException. Bad Base64 throws IllegalArgumentException from the
            // decoder.
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static <T> T parseObject(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
