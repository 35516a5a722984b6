/*
 * Spring component that verifies a payment's optional signature with PaySignature over its
 * business number and normalised amount.
 */
package kd.ebg.aqap.common.framework.utils;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.security.utils.PaySignature;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.springframework.stereotype.Component;

/**
 * 付款信息的签名校验：接入方可在付款明细的 verifyField 中给出对 "detailBizNo|amount" 的签名（amount 为去掉末尾 0 的金额），
 * 用付款验签公钥（aqap_bd_cert 中的 pay_unsign.jks）校验；未签名的付款不做校验
 */
@Component
public class PaymentSigner {

    public boolean validate(PaymentInfo paymentInfo) {
        String sign = paymentInfo.getVerifyField();
        // An absent or empty signature counts as valid.
        if (StringUtils.isEmpty(sign)) {
            return true;
        }
        // Trailing zeros are stripped and plain notation is kept, so 100.00 becomes "100" and
        // 12.50 becomes "12.5"; a null amount signs as an empty string.
        String amount = paymentInfo.getAmount() == null ? "" : paymentInfo.getAmount().stripTrailingZeros().toPlainString();
        // The signed text is the detail business number, a pipe, then the amount, such as
        // "B001|12.5"; a null business number becomes "null".
        return PaySignature.getInstance().verify(sign, paymentInfo.getDetailBizNo() + "|" + amount);
    }
}
