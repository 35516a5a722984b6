/*
 * Collects illegal payments as a map from detail sequence id to error message, and sets a flag
 * whenever one is added; toString renders the map as JSON only when the flag is set.
 */
package kd.ebg.aqap.business.payment.exception;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

/**
 * 不合法付款结果：付款明细号与错误信息
 *
 */
public class IllegalPaymentResult {

    private boolean isHasIllegal;
    private Map<String, String> IllegalPayments = new HashMap<>(16);


    public boolean isHasIllegal() {
        return isHasIllegal;
    }

    public void setHasIllegal(boolean hasIllegal) {
        isHasIllegal = hasIllegal;
    }

    public Map<String, String> getIllegalPayments() {
        return IllegalPayments;
    }

    public void addIllegalPayment(String detailSeqID, String errorMessage) {
        setHasIllegal(true);
        if (IllegalPayments == null) {
            IllegalPayments = new HashMap<>(16);
        } else {
            IllegalPayments.put(detailSeqID, errorMessage);
        }
    }

    @Override
    public String toString() {
        // The flag decides the output, not the map size, so a result with nothing recorded returns
        // an empty string.
        if (isHasIllegal) {
            return JSON.toJSONString(IllegalPayments);
        }
        return "";
    }

}
