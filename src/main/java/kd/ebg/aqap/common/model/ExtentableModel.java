/*
 * Keeps extension data as JSON text. getSys, setSys and delSys work on reversedSysField, and
 * getBiz and setBiz work on reversedBizField. Each call parses the stored text through parse,
 * reads or changes one key, and writes the whole object back as text. No parsed object is cached,
 * so the String fields are the only state, and their direct setters replace everything the key
 * methods wrote.
 */
package kd.ebg.aqap.common.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 可扩展模型：系统扩展字段、业务扩展字段各以 JSON 对象存于一个字段（reversedSysField / reversedBizField），另有四个预留字段
 */
public class ExtentableModel implements Serializable {

    private String reversedSysField;

    private String reversedBizField;

    private String reversed1;

    private String reversed2;

    private String reversed3;

    private String reversed4;

    public String getSys(String key) {
        return parse(reversedSysField).getString(key);
    }

    /**
     * Read-modify-write: on a null field, setSys("a","1") stores {"a":"1"}, and a later
     * setSys("b","2") stores an object holding both keys. A repeated key overwrites its value.
     */
    public void setSys(String key, String value) {
        JSONObject fields = parse(reversedSysField);
        fields.put(key, value);
        reversedSysField = fields.toJSONString();
    }

    public void delSys(String key) {
        JSONObject fields = parse(reversedSysField);
        fields.remove(key);
        reversedSysField = fields.toJSONString();
    }

    public String getBiz(String key) {
        return parse(reversedBizField).getString(key);
    }

    public void setBiz(String key, String value) {
        JSONObject fields = parse(reversedBizField);
        fields.put(key, value);
        reversedBizField = fields.toJSONString();
    }

    /**
     * Null or blank text gives an empty insertion-ordered object, so reads return null and writes
     * start fresh. Other text goes to fastjson, which throws when the text cannot be parsed into
     * an object.
     */
    private static JSONObject parse(String json) {
        if (json == null || json.trim().isEmpty()) {
            return new JSONObject(true);
        }
        return JSON.parseObject(json);
    }

    public String getReversedSysField() {
        return reversedSysField;
    }

    public void setReversedSysField(String reversedSysField) {
        this.reversedSysField = reversedSysField;
    }

    public String getReversedBizField() {
        return reversedBizField;
    }

    public void setReversedBizField(String reversedBizField) {
        this.reversedBizField = reversedBizField;
    }

    public String getReversed1() {
        return reversed1;
    }

    public void setReversed1(String reversed1) {
        this.reversed1 = reversed1;
    }

    public String getReversed2() {
        return reversed2;
    }

    public void setReversed2(String reversed2) {
        this.reversed2 = reversed2;
    }

    public String getReversed3() {
        return reversed3;
    }

    public void setReversed3(String reversed3) {
        this.reversed3 = reversed3;
    }

    public String getReversed4() {
        return reversed4;
    }

    public void setReversed4(String reversed4) {
        this.reversed4 = reversed4;
    }
}
