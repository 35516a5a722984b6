// Stand-in for the fastjson JSON object shaded into ICBC's open-platform SDK (com.icbc.api): a map parsed by fastjson.
package com.icbc.api.internal.util.internal.util.fastjson;

import java.util.LinkedHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

public class JSONObject extends LinkedHashMap<String, Object> {

    public static JSONObject parseObject(String text) {
        JSONObject object = new JSONObject();
        object.putAll(JSON.parseObject(text, Feature.OrderedField));
        return object;
    }
}
