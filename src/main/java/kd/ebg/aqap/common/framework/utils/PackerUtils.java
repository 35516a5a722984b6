/*
 * Batch-packing helpers: a two-decimal zero constant and the sum of a batch's payment amounts as a
 * plain string.
 */
package kd.ebg.aqap.common.framework.utils;

import java.math.BigDecimal;

import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 提供常用的组包逻辑方法
 */
public class PackerUtils {

    /** 零金额（两位小数） */
    public static final BigDecimal ZERO = new BigDecimal("0.00");

    /**
     * 一批付款的总金额（元，普通写法）
     */
    public static String getTotalAmount(PaymentInfo[] paymentInfos) {
        // The result's scale follows the amounts: 1.5 plus 2.25 gives "3.75", and an empty array
        // gives "0", not ZERO's "0.00".
        BigDecimal total = BigDecimal.ZERO;
        for (PaymentInfo paymentInfo : paymentInfos) {
            total = total.add(paymentInfo.getAmount());
        }
        return total.toPlainString();
    }
}
