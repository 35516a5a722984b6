package kd.ebg.aqap.banks.ccb.dc.services.payment;

/**
 * 建行外联版批次号：与数字人民币外联版相同的16位数字序列（REQUEST_SN）
 */
public class CCB_DC_BankBatchSeqIdCreator extends kd.ebg.aqap.banks.ccb.ecny.services.payment.CCB_DC_BankBatchSeqIdCreator {
}
