/*
 * Thin wrappers over PaymentInfo.setSys and getSys for system extension fields. The array and list
 * overloads write the same key and value into each element in turn, and get returns whatever
 * getSys holds for the key.
 */
package kd.ebg.aqap.business.payment.utils;

import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 付款信息的系统扩展字段（存于 reversedSysField）
 */
public class PaymentInfoSysFiled {

    public static void set(PaymentInfo paymentInfo, String key, String value) {
        paymentInfo.setSys(key, value);
    }

    public static void set(PaymentInfo[] paymentInfos, String key, String value) {
        for (PaymentInfo paymentInfo : paymentInfos) {
            paymentInfo.setSys(key, value);
        }
    }

    public static void set(List<PaymentInfo> paymentInfos, String key, String value) {
        for (PaymentInfo paymentInfo : paymentInfos) {
            paymentInfo.setSys(key, value);
        }
    }

    public static String get(PaymentInfo paymentInfo, String key) {
        return paymentInfo.getSys(key);
    }
}
