/*
 * Lombok-generated accessors for a log record's batch, detail and bank numbers and business name.
 */
package kd.ebg.aqap.formplugin.esclient;

import lombok.Getter;
import lombok.Setter;

/**
 * 日志记录的标签（logtags 的 JSON）：批次号、明细号、银行流水号与业务
 */
@Getter
@Setter
public class LogTags {

    private String loggerBatchNo;
    private String loggerDetailNo;
    private String loggerBankNo;
    private String bizName;
}
