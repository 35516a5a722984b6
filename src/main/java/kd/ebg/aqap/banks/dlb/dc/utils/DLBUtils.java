/*
 * Helpers for the bank message format: one frames a body with "00" and a ten-digit byte-length
 * header, one counts bytes in the request's charset, and one finds the payment that matches a
 * batch, account number, account name and amount.
 */
package kd.ebg.aqap.banks.dlb.dc.utils;

import java.io.UnsupportedEncodingException;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class DLBUtils {

    /**
     * 在内容前补"00"，按字节长度左补零至10位作为长度头，拼接在内容之前。
     *
     * @param content msg的内容
     *
     * @return 长度头加内容
     */
    public static String forStringLengthByte(String content) {
        String temp = "00" + content;
        // The length counts the bytes of the "00"-prefixed text, not just content: "abc" in a
        // single-byte charset gives 5, header "0000000005", result "000000000500abc".
        String headerLengthString = String.valueOf(getStringAbusolteLength(temp));
        int headerLength = headerLengthString.length();
        // A length that already has 10 or more digits is used as is, with no padding or
        // truncation.
        if (headerLength < 10) {
            for (int i = 0; i < (10 - headerLength); i++) {
                headerLengthString = '0' + headerLengthString;
            }
        }
        return headerLengthString + temp;
    }

    public static int getStringAbusolteLength(String text) {

        try {
            // Counts bytes in the current request's charset, so multi-byte characters add more
            // than one each; an unsupported charset becomes a service exception.
            return text.getBytes(RequestContextUtils.getCharset()).length;
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("不支持的编码类型", "DLBUtils_0", "ebg-aqap-banks-dlb-dc", new Object[0]), e);
        }
    }

    public static PaymentInfo findPaymentInfo(List<PaymentInfo> paymentInfos, String BATCH_NO, String CARD_NO, String ACNAME,
                                              String AMT) {

        // Batch number is checked against the first entry's package id; an empty list throws
        // IndexOutOfBoundsException here.
        String packageId = paymentInfos.get(0).getPackageId();
        for (int i = 0; i < paymentInfos.size(); i++) {
            PaymentInfo pay = paymentInfos.get(i);
            // Amount is compared by its toString text, so AMT must match that text exactly; the
            // first match wins.
            if (pay.getIncomeAccNo().equals(CARD_NO) && pay.getIncomeAccName().equals(ACNAME)
                    && pay.getAmount().toString().equals(AMT)
                    && packageId.equals(BATCH_NO))
                return pay;
        }
        // Null when no entry matches.
        return null;

    }
}
