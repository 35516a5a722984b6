/*
 * Turns the bank's reply to a payment status query into final payment states. The common header is
 * checked first, and only if it succeeds are per-transaction results read from main_data into a
 * map keyed by batch sequence id and matched to each payment. Each matched result yields success,
 * failure or unknown. A failed header marks the whole array unknown.
 */
package kd.ebg.aqap.banks.gzrcb.dc.service.payment.income;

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

    public EBBankPayResponse parseQueryPay(PaymentInfo[] payInfos, String str) throws EBServiceException {
        Element root = JDomUtils.string2Root(str, RequestContextUtils.getCharset());

        //////////////////////////////////////comm_head/////////////////////////////////////////////
        Element childElement = JDomUtils.getChildElement(root, "comm_head");
        BankResponseResult bankResponseResult = ParserUtil.paserHeadResponse(childElement);
        if (bankResponseResult.isSuccess()) {
            Element main_data = JDomUtils.getChildElement(root, "main_data");
            // Results are keyed by bank batch sequence id, the same id PayPacker places on the
            // submitted message's root.
            Map<String, BankResponseResult> parsedResultMap = ParserUtil.getParsedResult(main_data);

            for (PaymentInfo payInfo : payInfos) {
                BankResponseResult result = parsedResultMap.get(payInfo.getBankBatchSeqId());

                // A payment with no entry in the map is left untouched and keeps whatever state it
                // had before this query.
                if (null != result) {
                    if (result.isSuccess()) {
                        EBGBusinessUtils.setPaymentState(payInfo, PaymentState.SUCCESS, ResManager.loadKDString("交易成功",
                                "QueryPayParser_0", "ebg-aqap-banks-gzrcb-dc", new Object[0]), result.getResponseCode(), result.getBankMessage());
                    } else if (result.isFailed()) {
                        EBGBusinessUtils.setPaymentState(payInfo, PaymentState.FAIL, ResManager.loadKDString("交易失败",
                                "QueryPayParser_1", "ebg-aqap-banks-gzrcb-dc", new Object[0]), result.getResponseCode(), result.getBankMessage());
                    } else {
                        // A result that reports neither success nor failure leaves the payment
                        // UNKNOWN, together with the bank's code and message.
                        EBGBusinessUtils.setPaymentState(payInfo, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知请稍后再查或联系银行确认结果",
                                "QueryPayParser_2", "ebg-aqap-banks-gzrcb-dc", new Object[0]), result.getResponseCode(), result.getBankMessage());
                    }
                }
            }
        } else {
            // A header failure says nothing about single transactions, so every payment becomes
            // UNKNOWN rather than FAIL. Unlike PayParser, this path passes the response code
            // rather than the message twice.
            EBGBusinessUtils.setPaymentState(payInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易未知",
                    "QueryPayParser_3", "ebg-aqap-banks-gzrcb-dc", new Object[0]), bankResponseResult.getResponseCode(), bankResponseResult.getBankMessage());
        }

        // The payments are updated in place and returned in their original order.
        return new EBBankPayResponse(Arrays.asList(payInfos));
    }
}
