package kd.ebg.aqap.formplugin.esclient;

/**
 * 日志记录的标签（logtags 的 JSON）：批次号、明细号、银行流水号与业务
 */
public class LogTags {

    private String loggerBatchNo;
    private String loggerDetailNo;
    private String loggerBankNo;
    private String bizName;

    public String getLoggerBatchNo() {
        return loggerBatchNo;
    }

    public void setLoggerBatchNo(String loggerBatchNo) {
        this.loggerBatchNo = loggerBatchNo;
    }

    public String getLoggerDetailNo() {
        return loggerDetailNo;
    }

    public void setLoggerDetailNo(String loggerDetailNo) {
        this.loggerDetailNo = loggerDetailNo;
    }

    public String getLoggerBankNo() {
        return loggerBankNo;
    }

    public void setLoggerBankNo(String loggerBankNo) {
        this.loggerBankNo = loggerBankNo;
    }

    public String getBizName() {
        return bizName;
    }

    public void setBizName(String bizName) {
        this.bizName = bizName;
    }
}
