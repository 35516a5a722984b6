// Stand-in for the EBG framework's (kd.ebg.egf) JSON helper, over fastjson (bad input throws com.alibaba.fastjson.JSONException).
package kd.ebg.egf.common.utils;

import com.alibaba.fastjson.JSON;

public class JsonUtil {

    public static <T> T json2Obj(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static String toJson(Object obj) {
        return JSON.toJSONString(obj);
    }

    public static String toJsonLine(Object obj) {
        return JSON.toJSONString(obj);
    }
}
