// Stand-in for the fastjson writer shaded into ICBC's open-platform SDK (com.icbc.api): writes with fastjson and its
// features of the same names.
package com.icbc.api.internal.util.internal.util.fastjson;

import java.util.Arrays;

import com.icbc.api.internal.util.fastjson.serializer.SerializerFeature;

public class JSON {

    /**
     * Accepts only a JSONObject, where fastjson's toJSONString takes any Object.
     */
    public static String toJSONString(JSONObject object, SerializerFeature... features) {
        return com.alibaba.fastjson.JSON.toJSONString(object, Arrays.stream(features)
                .map(f -> com.alibaba.fastjson.serializer.SerializerFeature.valueOf(f.name()))
                .toArray(com.alibaba.fastjson.serializer.SerializerFeature[]::new));
    }
}
