/*
 * Re-serializes a JSON object string with indentation, keeping null-valued fields and writing
 * dates in a date format, using the fastjson classes bundled with the gateway SDK; the input must
 * parse as a JSON object.
 */
package kd.ebg.aqap.banks.icbc.ecny.service.util;

import com.icbc.api.internal.util.fastjson.serializer.SerializerFeature;
import com.icbc.api.internal.util.internal.util.fastjson.JSON;
import com.icbc.api.internal.util.internal.util.fastjson.JSONObject;

public class JsonFormat {

    public static String formatJson(String res){
        JSONObject object = JSONObject.parseObject( res );
        String resul = JSON.toJSONString(object, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue, SerializerFeature.WriteDateUseDateFormat);
        return resul;
    }
}
