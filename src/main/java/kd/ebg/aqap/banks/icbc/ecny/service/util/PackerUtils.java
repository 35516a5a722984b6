/*
 * Amount helpers that turn yuan BigDecimal values into cent values, as a string, a long or a
 * BigDecimal, and sum the amounts across a batch of payments. The class also holds a public table
 * from status codes to localized descriptions.
 */
package kd.ebg.aqap.banks.icbc.ecny.service.util;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.financing.FinancingInfo;

public class PackerUtils {
    /**
     * Scale 2 makes every product carry two extra decimal places, so 12.34 × 100.00 = 1234.0000.
     */
    public static final BigDecimal ONE_HUNDRED = new BigDecimal("100.00");
    public static final BigDecimal ZERO = new BigDecimal("0.00");

    public PackerUtils() {
    }


    /**
     * setScale(0) has no rounding mode, so leftover fractions of a cent throw ArithmeticException:
     * 12.34 gives "1234", but 12.345 becomes 1234.500 and throws. A null argument throws
     * NullPointerException.
     */
    public static String convertYuan2CentStr(BigDecimal yuan) {
        yuan = yuan.multiply(ONE_HUNDRED);
        yuan = yuan.setScale(0);
        return yuan.toString();
    }

    /**
     * Adds every payment amount, then rounds to two places with mode 4 (ROUND_HALF_UP): 0.125
     * gives "0.13", and an empty array gives "0.00".
     */
    public static String getTotalAmount(PaymentInfo[] paymentInfos) {
        BigDecimal bigDecimal = new BigDecimal("0.00");
        PaymentInfo[] infos = paymentInfos;
        int length = paymentInfos.length;

        for(int i = 0; i < length; ++i) {
            PaymentInfo paymentInfo = infos[i];
            bigDecimal = bigDecimal.add(paymentInfo.getAmount());
        }

        return bigDecimal.setScale(2, 4).toString();
    }

    /**
     * Returns false only for a non-null amount strictly above zero, so null, 0.00 and -5 all
     * return true.
     */
    public static boolean isBelowZero(BigDecimal amount) {
        boolean flag = true;
        if (null != amount && amount.compareTo(ZERO) > 0) {
            flag =false;
        }
        return flag;
    }

    /**
     * Converts to cents with no rounding; longValue drops any fraction, so a total of 1.005
     * becomes 100.500 and then 100.
     */
    public static Long getTotalAmountLong(PaymentInfo[] paymentInfos) {
        BigDecimal bigDecimal = new BigDecimal("0.00");
        PaymentInfo[] infos = paymentInfos;
        int length = paymentInfos.length;

        for(int i = 0; i < length; ++i) {
            PaymentInfo paymentInfo = infos[i];
            bigDecimal = bigDecimal.add(paymentInfo.getAmount());
        }

        bigDecimal = bigDecimal.multiply(ONE_HUNDRED);
        return bigDecimal.longValue();
    }

    public static Long getAmountLong(PaymentInfo paymentInfos) {
        BigDecimal bigDecimal = paymentInfos.getAmount();
        bigDecimal = bigDecimal.multiply(ONE_HUNDRED);
        // Also truncates: 3.999 yuan gives 399 cents.
        return bigDecimal.longValue();
    }

    public static BigDecimal getAmount(PaymentInfo paymentInfos) {
        BigDecimal bigDecimal = paymentInfos.getAmount();
        // Returns cents unrounded and keeps the extra scale, so 12.34 gives 1234.0000.
        return bigDecimal.multiply(ONE_HUNDRED);
    }

    public static BigDecimal getAmount(FinancingInfo financingInfo) {
        // Built with the BigDecimal constructor from the financing amount, then scaled to cents
        // the same way as the payment variant.
        BigDecimal bigDecimal = new BigDecimal(financingInfo.getAmount());
        return bigDecimal.multiply(ONE_HUNDRED);
    }

    //状态码对应中文信息
    public static Map<String, String> staMap = new HashMap(10);

    //交易状态关系
    static {
        staMap.put("0", ResManager.loadKDString("提交成功，等待银行答复","PackerUtils_0",  "ebg-aqap-banks-icbc-ecny",new Object[0]));
        staMap.put("1", ResManager.loadKDString("授权成功等待银行答复","PackerUtils_1",  "ebg-aqap-banks-icbc-ecny",new Object[0]));
        staMap.put("2", ResManager.loadKDString("等待授权","PackerUtils_2",  "ebg-aqap-banks-icbc-ecny",new Object[0]));
        staMap.put("3", ResManager.loadKDString("等待二次授权","PackerUtils_3",  "ebg-aqap-banks-icbc-ecny",new Object[0]));
        staMap.put("4", ResManager.loadKDString("等待银行答复","PackerUtils_4",  "ebg-aqap-banks-icbc-ecny",new Object[0]));
        staMap.put("5", ResManager.loadKDString("超期作废","PackerUtils_5",  "ebg-aqap-banks-icbc-ecny",new Object[0]));
        staMap.put("6", ResManager.loadKDString("被银行拒绝","PackerUtils_6",  "ebg-aqap-banks-icbc-ecny",new Object[0]));
        staMap.put("7", ResManager.loadKDString("处理成功","PackerUtils_7",  "ebg-aqap-banks-icbc-ecny",new Object[0]));
        staMap.put("8", ResManager.loadKDString("指令被授权拒绝","PackerUtils_8",  "ebg-aqap-banks-icbc-ecny",new Object[0]));
        staMap.put("9", ResManager.loadKDString("银行正在处理","PackerUtils_9",  "ebg-aqap-banks-icbc-ecny",new Object[0]));
    }
}
