/*
 * Applies a query reply to the batch. On a successful reply, each detail entry is matched to a
 * PaymentInfo by its uniBusiId, which PayPacker filled with the bank detail sequence ID. The
 * entry's result then maps to a state: "7" succeeds, "6" fails, "0" stays in process, and anything
 * else is unknown. A non-success reply marks every record unknown instead of failed. Records that
 * no entry matches keep their previous state.
 */
package kd.ebg.aqap.banks.icbc.ecny.service.payment.etoe;

import com.icbc.api.response.MybankEnterprisePayQdcpayResponseV1;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * 工行>>数币转数币>>支付查询结果解析
 */
public class QueryPayParser {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayParser.class);

    public static void parse(PaymentInfo[] paymentInfos, MybankEnterprisePayQdcpayResponseV1 response) {
        int code = response.getReturnCode();
        String msg = response.getReturnMsg();
        if (response.isSuccess()) {
            List<MybankEnterprisePayQdcpayResponseV1.MybankEnterprisePayQdcpayResponseRdV1> rds = response.getRd();
            for (MybankEnterprisePayQdcpayResponseV1.MybankEnterprisePayQdcpayResponseRdV1 rd : rds) {
                String seqno = rd.getUniBusiId();

                // If more than one entry carries the same ID, the later entry overwrites the state
                // set by the earlier one.
                PaymentInfo paymentInfo = EBGBusinessUtils.selectPaymentInfo(paymentInfos, seqno);
                // Entries whose ID matches no record in this batch are skipped without any state
                // change.
                if(null != paymentInfo) {
                    String result = rd.getResult();
                    String retmsg = rd.getiRetMsg();
                    String retcode = rd.getiRetCode();

                    // States here use the entry's own retcode and retmsg rather than the top-level
                    // return code and message.
                    if ("7".equals(result)) {
                        EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS,
                                ResManager.loadKDString("交易成功", "QueryPayParser_0",
                                        "ebg-aqap-banks-icbc-ecny"), retcode, retmsg);
                    } else if ("6".equals(result)) {
                        EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL,
                                ResManager.loadKDString("交易失败", "QueryPayParser_1",
                                        "ebg-aqap-banks-icbc-ecny"), retcode, retmsg);
                    } else if ("0".equals(result)) {
                        EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED,
                                ResManager.loadKDString("银行处理中", "QueryPayParser_2",
                                        "ebg-aqap-banks-icbc-ecny"), retcode, retmsg);
                    } else {
                        // Concatenating with "" turns a null retcode into the text "null".
                        EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                                ResManager.loadKDString("状态未知", "QueryPayParser_3",
                                        "ebg-aqap-banks-icbc-ecny"), retcode + "", retmsg);
                    }
                }
            }
        } else {
            // Sets the whole batch to unknown, not failed, using the top-level return code and
            // message.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("状态未知", "QueryPayParser_3",
                            "ebg-aqap-banks-icbc-ecny"), code + "", msg);
        }


    }
}
