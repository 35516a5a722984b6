/*
 * Sums the amounts of a list of payment rows with BigDecimal, so no rounding occurs; an empty list
 * gives ZERO.
 */
package kd.ebg.aqap.business.payment.utils;

import java.math.BigDecimal;
import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;

public class PaymentAmountUtils {

    /**
     * 一批付款的金额合计
     */
    public static BigDecimal getTotalAmount(List<PaymentInfo> paymentInfos) {
        BigDecimal total = BigDecimal.ZERO;
        for (PaymentInfo info : paymentInfos) {
            total = total.add(info.getAmount());
        }
        return total;
    }
}
