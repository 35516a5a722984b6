// Stand-in for the Cosmic platform's JSON serialisation helpers (kd.bos), done with fastjson.
package kd.bos.dataentity.serialization;

import java.util.List;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {

    public static String toJsonString(Object object) {
        return JSON.toJSONString(object);
    }

    public static <T> T fromJsonString(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    @SuppressWarnings("rawtypes")
    public static List fromJsonStringToList(String json, Class<?> clazz) {
        return JSON.parseArray(json, clazz);
    }
}
