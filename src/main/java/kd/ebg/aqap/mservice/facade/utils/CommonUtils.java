/*
 * Reformats a JSON string with indentation, keeping null map values, for logging; any input
 * fastjson cannot parse comes back unchanged.
 */
package kd.ebg.aqap.mservice.facade.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class CommonUtils {

    /**
     * 格式化 JSON 以便记录日志；不是 JSON 的内容原样返回
     */
    public static String prettyJson(String json) {
        try {
            return JSON.toJSONString(JSON.parse(json), SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue);
        } catch (RuntimeException e) {
            return json;
        }
    }
}
