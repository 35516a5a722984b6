package kd.ebg.aqap.business.payment.utils;

/**
 * 付款信息系统扩展字段的键
 */
public class PaymentInfoSysFieldConstants {

    /** 银行返回的批次号（与银企打包的银行批次号不同时记录） */
    public static final String BANK_BATCH_SEQ_ID = "bankBatchSeqID";
}
