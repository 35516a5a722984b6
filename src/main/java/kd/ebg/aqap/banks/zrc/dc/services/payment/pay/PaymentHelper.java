/*
 * Builds the flag string that carries a bank detail sequence id, by appending BizNoUtil.PREFIX to
 * that id.
 */
package kd.ebg.aqap.banks.zrc.dc.services.payment.pay;

import kd.ebg.aqap.common.core.utils.BizNoUtil;

/**
 * 直联流水标识：银行在明细摘要中带回，DetailHelper.parseKDDetailNo 取 "KD_" 之前的部分即为银行明细流水号
 */
public class PaymentHelper {

    public static String getKDFlag(String bankDetailSeqId) {
        return bankDetailSeqId + BizNoUtil.PREFIX;
    }
}
