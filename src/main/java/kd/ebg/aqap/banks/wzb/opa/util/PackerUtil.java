/*
 * Creates the header fields that every request body starts with: a 16-digit sequence as mesgId,
 * plus mesgDate and mesgTime. getBodyPage adds the paging fields nowPage and pageNum on top of the
 * same header.
 */
package kd.ebg.aqap.banks.wzb.opa.util;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.ebg.egf.common.utils.Sequence;

public class PackerUtil {

    public static JSONObject getBody() {
        // One Date feeds both formats, so mesgDate and mesgTime come from the same instant even if
        // the call straddles midnight.
        Date date = new Date();
        JSONObject body = new JSONObject();
        // Concatenating an empty string turns the generated sequence into a JSON string value.
        body.put("mesgId", Sequence.gen16NumSequence() + "");
        // Fresh SimpleDateFormat instances per call keep these non-thread-safe formatters from
        // being shared between threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String currentDate = dateFormat.format(date);
        body.put("mesgDate", currentDate);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
        String currentTime = timeFormat.format(date);
        body.put("mesgTime", currentTime);
        return body;
    }

    /**
     * The page argument is stored as given, and the page size is fixed at the string "100".
     */
    public static JSONObject getBodyPage(String page) {
        Date date = new Date();
        JSONObject body = new JSONObject();
        body.put("mesgId", Sequence.gen16NumSequence() + "");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String currentDate = dateFormat.format(date);
        body.put("mesgDate", currentDate);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
        String currentTime = timeFormat.format(date);
        body.put("mesgTime", currentTime);
        //补充页码
        body.put("nowPage", page);
        //当前页记录数
        body.put("pageNum", "100");
        return body;
    }
}
