/*
 * Applies a status-query reply to individual records. On a successful reply, each returned row is
 * matched to a PaymentInfo by its ErpSerialNo, the detail sequence id PayPacker sent, and only
 * that record is updated according to the row's result code. Rows with no matching record are
 * skipped, and records with no row keep their previous state. A reply that is not successful marks
 * the whole batch unknown.
 */
package kd.ebg.aqap.banks.icbc.opa.service.payment.salary;

import com.icbc.api.response.MybankEnterpriseSalaryFinancialofficeMesfinstrqryResponseV1;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 查询请求数据解析并处理
 *
 */
public class QueryPayParser {

    public static void parse(PaymentInfo[] paymentInfos, MybankEnterpriseSalaryFinancialofficeMesfinstrqryResponseV1 response) {
        int code = response.getReturnCode();
        String msg = response.getReturnMsg();
        if (response.isSuccess()) {
            List<MybankEnterpriseSalaryFinancialofficeMesfinstrqryResponseV1.MybankEnterpriseSalaryFinancialofficeMesfinstrqryResponseRdV1> rds = response.getRd();
            for (MybankEnterpriseSalaryFinancialofficeMesfinstrqryResponseV1.MybankEnterpriseSalaryFinancialofficeMesfinstrqryResponseRdV1 rd : rds) {
                // ErpSerialNo echoes the detail sequence id PayPacker sent, which is what
                // selectPaymentInfo uses to find the record.
                String seqno = rd.getErpSerialNo();
                rd.getQryOrderNo();
                PaymentInfo paymentInfo = EBGBusinessUtils.selectPaymentInfo(paymentInfos, seqno);
                if (null == paymentInfo) {
                    continue;
                }
                String result = rd.getResult();
                String retmsg = rd.getInstrRetMsg();
                String retcode = rd.getInstrRetCode();
                // Per-row states carry the row's instruction return code and message, not the
                // reply-level code.
                if ("7".equals(result)) {//7:交易成功
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS
                            , ResManager.loadKDString("交易成功", "QueryPayParser_0", "ebg-aqap-banks-icbc-opa", new Object[0])
                            , retcode, retmsg);
                } else if ("6".equals(result) || "8".equals(result)) {//6:交易失败,8:待复核
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL
                            , ResManager.loadKDString("交易失败", "QueryPayParser_1", "ebg-aqap-banks-icbc-opa", new Object[0])
                            , retcode, retmsg);
                } else if ("9".equals(result) || "0".equals(result) || "1".equals(result) || "2".equals(result)
                        || "3".equals(result) || "4".equals(result) || "5".equals(result) || "13".equals(result)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED
                            , ResManager.loadKDString("银行处理中", "QueryPayParser_2", "ebg-aqap-banks-icbc-opa", new Object[0])
                            , retcode, retmsg);
                } else {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                            ResManager.loadKDString("状态未知", "QueryPayParser_3", "ebg-aqap-banks-icbc-opa", new Object[0])
                            , retcode + "", retmsg);
                }
            }
        } else {
            // Without a successful reply no row can be trusted, so every record in the batch is
            // set to unknown using the reply-level code and message.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("状态未知", "QueryPayParser_3", "ebg-aqap-banks-icbc-opa", new Object[0])
                    , code + "", msg);
        }
    }
}
