/*
 * Reads the bank's reply to a status query. The header is checked first. If it succeeds, main_data
 * is parsed into results keyed by batch sequence id, and each payment is set to SUCCESS, FAIL or
 * UNKNOWN from its own entry. If the header fails, every payment is set to UNKNOWN and no
 * per-payment data is read.
 */
package kd.ebg.aqap.banks.gzrcb.dc.service.payment.inner;

import java.util.Arrays;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gzrcb.dc.service.utils.ParserUtil;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.BankResponseResult;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPayParser {
    public EBBankPayResponse parseQueryPay(PaymentInfo[] paymentInfos, String rsp) throws EBServiceException {
        Element content = JDomUtils.string2Root(rsp, RequestContextUtils.getCharset());
        Element rspHead = JDomUtils.getChildElement(content, "comm_head");
        BankResponseResult headResult = ParserUtil.paserHeadResponse(rspHead);
        if (headResult.isSuccess()) {
            Element mainDate = JDomUtils.getChildElement(content, "main_data");
            // Keys are matched against getBankBatchSeqId, the same id PackPay put on the request
            // root.
            Map<String, BankResponseResult> parsedResult = ParserUtil.getParsedResult(mainDate);
            for (PaymentInfo paymentInfo : paymentInfos) {
                BankResponseResult bankResponseResult = parsedResult.get(paymentInfo.getBankBatchSeqId());
                // A payment with no entry in the map keeps whatever state it had before, and
                // nothing is written for it.
                if (null != bankResponseResult) {
                    // Success is checked before failure, and any result that is neither becomes
                    // UNKNOWN. Each branch stores that entry's own code and message.
                    if (bankResponseResult.isSuccess()) {
                        EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS, ResManager.loadKDString("交易成功","QueryPayParser_0", "ebg-aqap-banks-gzrcb-dc", new Object[0])
                                , bankResponseResult.getResponseCode(), bankResponseResult.getBankMessage());
                    } else if (bankResponseResult.isFailed()) {
                        EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, ResManager.loadKDString("交易失败","QueryPayParser_1", "ebg-aqap-banks-gzrcb-dc", new Object[0])
                                , bankResponseResult.getResponseCode(), bankResponseResult.getBankMessage());
                    } else {
                        EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知请稍后再查或联系银行确认结果","QueryPayParser_2", "ebg-aqap-banks-gzrcb-dc", new Object[0])
                                , bankResponseResult.getResponseCode(), bankResponseResult.getBankMessage());
                    }
                }
            }
        } else {
            // The header failure applies to the whole array, using the header's code and message
            // rather than per-payment data.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易未知","QueryPayParser_3", "ebg-aqap-banks-gzrcb-dc", new Object[0])
                    , headResult.getResponseCode(), headResult.getBankMessage());
        }
        // The caller's PaymentInfo objects are returned as a list, with states set in place.
        return new EBBankPayResponse(Arrays.asList(paymentInfos));
    }
}
