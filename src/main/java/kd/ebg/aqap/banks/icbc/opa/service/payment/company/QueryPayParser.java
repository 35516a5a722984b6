/*
 * Applies a QPAYENT query response to the payments that were queried. On a successful response,
 * each returned record is matched to a payment by uniBusiId, which PayPacker set from the detail
 * sequence id, and the record's result string picks the new state. Payments with no matching
 * record keep their current state. An unsuccessful response marks every payment UNKNOWN, so a
 * failed query never marks a payment FAIL.
 */
package kd.ebg.aqap.banks.icbc.opa.service.payment.company;

import com.icbc.api.response.MybankEnterprisePayQpayentResponseV1;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * 解析报文
 *
 */
public class QueryPayParser {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayParser.class);

    public static void parse(PaymentInfo[] paymentInfos,MybankEnterprisePayQpayentResponseV1 response) {
        int code = response.getReturnCode();
        String msg = response.getReturnMsg();
        if (response.isSuccess()) {
            //rd集合
            List<MybankEnterprisePayQpayentResponseV1.MybankEnterprisePayQpayentResponseRdV1> rds = response.getRd();
            for (MybankEnterprisePayQpayentResponseV1.MybankEnterprisePayQpayentResponseRdV1 rd : rds) {
                String seqno = rd.getUniBusiId();
                PaymentInfo paymentInfo = EBGBusinessUtils.selectPaymentInfo(paymentInfos, seqno);
                // A record whose uniBusiId matches none of the payments is skipped instead of
                // raising an error.
                if (null == paymentInfo)
                    continue;
                String result = rd.getResult();
                String retmsg = rd.getInstrRetMsg();
                // 交易成功
                if ("7".equals(result)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "QueryPayParser_0", "ebg-aqap-banks-icbc-opa"),
                            result, retmsg);
                    // 交易失败
                } else if ("6".equals(result)
                        || "8".equals(result)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayParser_1", "ebg-aqap-banks-icbc-opa"),
                            result, retmsg);
                    // 银行处理中
                } else if ("9".equals(result)
                        || "0".equals(result)
                        || "1".equals(result)
                        || "2".equals(result)
                        || "3".equals(result)
                        || "4".equals(result)
                        || "5".equals(result)
                        || "13".equals(result)){
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "QueryPayParser_2", "ebg-aqap-banks-icbc-opa"),
                            result, retmsg);
                    // 未知原因
                } else {
                    // Because of result+"", a null result is recorded as the code "null".
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, ResManager.loadKDString("状态未知", "QueryPayParser_3", "ebg-aqap-banks-icbc-opa"),
                            result+"", retmsg);
                }
            }
        } else {
            // When the response is not a success, the whole batch gets the response-level return
            // code and message, and no record results are read.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("状态未知", "QueryPayParser_3", "ebg-aqap-banks-icbc-opa"),
                    code+"", msg);
        }

    }

}
