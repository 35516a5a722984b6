/*
 * Holds the outcome of a duplicate-payment check as a flag plus a map. The map goes from payment
 * detail sequence id to a localized message naming the current date and the existing batch id.
 * toString renders the map as JSON through fastjson only when the flag is set, and that string is
 * what the checker hands to its duplicate exception.
 */
package kd.ebg.aqap.business.payment.duplication;

import com.alibaba.fastjson.JSON;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 业务单据防重付款验证结果
 *
 */
public class DuplicationPaymentResult {
    /**
     * 是否有重复付款
     */
    private boolean isHasDuplication;
    /**
     * 重复付款单据集合(子单据编号, 提示信息)
     */
    private Map<String, String> duplicationPayments = new HashMap<>(16);

    public DuplicationPaymentResult() {
    }

    public boolean isHasDuplication() {
        return isHasDuplication;
    }

    public void setHasDuplication(boolean hasDuplication) {
        isHasDuplication = hasDuplication;
    }

    /**
     * 添加重复付款单据
     *
     * @param paymentInfo   付款信息
     * @param existBatchSeqID 业务批次号
     */
    public void addDuplicationPayment(PaymentInfo paymentInfo, String existBatchSeqID) {
        if (duplicationPayments == null) {
            duplicationPayments = new HashMap<>(16);
        } else {
            // The date is taken when the entry is added, as yyyy-MM-dd, not from the matched
            // payment's insert time. In the message, %1$s receives this date and %2$s the existing
            // batch id, for example B1.
            String date = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            String msg = String.format(ResManager.loadKDString("%1$s日期已存在批次号为%2$s付款记录的付款账号，付款币别，付款金额，收款账号，付款摘要都相同，疑似重复付款",
                    "DuplicationPaymentResult_1", "ebg-aqap-business", new Object[0]), date, existBatchSeqID);
            // Entries are keyed by detail sequence id, so two payments with the same id keep only
            // the later message.
            duplicationPayments.put(paymentInfo.getDetailSeqID(), msg);
        }
    }

    /**
     * 重复付款单据集合
     *
     * @return 重复付款单据集合
     */
    public Map<String, String> getDuplicationPayments() {
        return duplicationPayments;
    }

    @Override
    public String toString() {
        // Map content is ignored while the flag is false. setHasDuplication must be called with
        // true after entries are added for the JSON to appear.
        if (isHasDuplication) {
            return JSON.toJSONString(duplicationPayments);
        } else {
            return "";
        }
    }
}
