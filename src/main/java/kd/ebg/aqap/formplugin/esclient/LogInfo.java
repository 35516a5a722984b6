/*
 * Holds one log record read from a search result, which fastjson fills in; the @JSONField names
 * map keys such as "@timestamp", "_id" and "level_value" onto camelCase fields. Several setters
 * change their input instead of just storing it: setLogtags also parses the string into a LogTags
 * object, setInsertTime turns an ISO UTC timestamp into local display form, and setClassName
 * shortens package segments. getMessage joins message with message2 into one string.
 */
package kd.ebg.aqap.formplugin.esclient;

import com.alibaba.fastjson.annotation.JSONField;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import kd.ebg.aqap.formplugin.util.JsonUtil;
import kd.ebg.aqap.formplugin.util.StringUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class LogInfo {
    /**
     * Derived data that setLogtags replaces each time the raw logtags string is set.
     */
    LogTags logTag;
    String logtags;
    String customerID;
    String account;
    String bankVersionID;
    String bankLoginID;
    String bizName;
    String host;
    String level;
    @JSONField(name = "level_value")
    String levelValue;
    @JSONField(name = "logger_name")
    String loggerName;
    String className;
    String message;
    String message2;
    String pid;
    @JSONField(name = "port")
    String port;
    String springAppName;
    @JSONField(name = "thread_name")
    String threadName;
    String type;
    String requestSeqID;
    String bizSeqID;
    @JSONField(name = "stack_trace")
    String stackTrace;
    @JSONField(name = "@timestamp")
    String insertTime;
    @JSONField(name = "_id")
    String esId;
    @JSONField(name = "_index")
    String esIndex;
    @JSONField(name = "_type")
    String esType;

    /**
     * These snake_case fields need no annotation because their setter names already match the JSON
     * keys.
     */
    String logger_batch_no;

    String logger_detail_no;

    String logger_bank_no;

    String bussiness_type;


    public void setInsertTime(String time) {

        // The expected input has date and time split by a literal T, three millisecond digits and
        // a literal trailing Z.
        String DATE_FORMAT_YMDHMS_WITH_T = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_YMDHMS_WITH_T);
        // Because 'Z' is quoted as literal text, the parser would read the time in the JVM default
        // zone unless GMT were set here.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));

        try {
            Date date1 = format.parse(time);

            // This formatter keeps the JVM default zone, so the stored text is the UTC instant
            // shown in local time, with T and Z removed.
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

            this.insertTime = format1.format(date1);
        } catch (ParseException e) {
            // On a parse failure insertTime is not assigned, so it keeps its earlier value, which
            // is null if it was never set.
            EBExceiptionUtil.serviceException(e);
        }
    }

    public LogTags getLogTag() {
        return logTag;
    }

    public void setLogTag(LogTags logTag) {
        this.logTag = logTag;
    }

    public String getLogtags() {
        return logtags;
    }

    public void setLogtags(String logtags) {
        this.logtags = logtags;
        // The string is parsed on every call, and the result overwrites any LogTags set before
        // through setLogTag.
        LogTags logTags = JsonUtil.fromJson(this.logtags, LogTags.class);
        this.setLogTag(logTags);
    }

    public String getCustomerID() {
        return customerID;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankLoginID() {
        return bankLoginID;
    }

    public void setBankLoginID(String bankLoginID) {
        this.bankLoginID = bankLoginID;
    }

    public String getBizName() {
        return bizName;
    }

    public void setBizName(String bizName) {
        this.bizName = bizName;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLevelValue() {
        return levelValue;
    }

    public void setLevelValue(String levelValue) {
        this.levelValue = levelValue;
    }

    public String getLoggerName() {
        return loggerName;
    }

    public void setLoggerName(String loggerName) {
        this.loggerName = loggerName;
    }

    public String getMessage() {
        // getMessage2 turns an empty message2 into "", so only message is returned when there is
        // no second part.
        return message + getMessage2();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage2() {
        if (StringUtils.isEmpty(message2)) {
            return "";
        }
        return message2;
    }

    public void setMessage2(String message2) {
        this.message2 = message2;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getSpringAppName() {
        return springAppName;
    }

    public void setSpringAppName(String springAppName) {
        this.springAppName = springAppName;
    }

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRequestSeqID() {
        return requestSeqID;
    }

    public void setRequestSeqID(String requestSeqID) {
        this.requestSeqID = requestSeqID;
    }

    public String getBizSeqID() {
        return bizSeqID;
    }

    public void setBizSeqID(String bizSeqID) {
        this.bizSeqID = bizSeqID;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public String getEsId() {
        return esId;
    }

    public void setEsId(String esId) {
        this.esId = esId;
    }

    public String getEsIndex() {
        return esIndex;
    }

    public void setEsIndex(String esIndex) {
        this.esIndex = esIndex;
    }

    public String getEsType() {
        return esType;
    }

    public void setEsType(String esType) {
        this.esType = esType;
    }


    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        // Only the shortened form is stored, so getClassName never returns the full name passed
        // in.
        this.className = getAbbreviateClassName(className);
    }

    /**
     * 对于java包, 除去最后一段只显示第一个字母.
     */
    private String getAbbreviateClassName(String className) {
        // The dot is escaped because split takes a regex, and split drops trailing empty strings,
        // so "a.b." gives two segments. className must not be null.
        final List<String> srcList = Arrays.asList(className.split("\\."));
        int len = srcList.size();
        // A name without dots has a single segment and is returned unchanged.
        if (len > 1) {
            List<String> dstList = new LinkedList<>();
            // Each segment before the last becomes its first character, for example
            // "kd.ebg.aqap.LogInfo" becomes "k.e.a.LogInfo"; every such segment must be non-empty
            // for substring(0, 1).
            srcList.stream().limit(srcList.size() - 1).forEach(item -> dstList.add(item.substring(0, 1)));
            // The last segment, the simple class name, is kept whole.
            dstList.add(srcList.get(len-1));
            return String.join(".", dstList);
        } else {
            return className;
        }
    }

    public String getLogger_batch_no() {
        return logger_batch_no;
    }

    public void setLogger_batch_no(String logger_batch_no) {
        this.logger_batch_no = logger_batch_no;
    }

    public String getLogger_detail_no() {
        return logger_detail_no;
    }

    public void setLogger_detail_no(String logger_detail_no) {
        this.logger_detail_no = logger_detail_no;
    }

    public String getBussiness_type() {
        return bussiness_type;
    }

    public void setBussiness_type(String bussiness_type) {
        this.bussiness_type = bussiness_type;
    }

    public String getLogger_bank_no() {
        return logger_bank_no;
    }

    public void setLogger_bank_no(String logger_bank_no) {
        this.logger_bank_no = logger_bank_no;
    }

}
