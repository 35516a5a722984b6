/*
 * Applies a batch status query reply to the payments it lists, one detail record at a time. Each
 * record is matched to a payment by its uniBusiId, and its result code is mapped to a state.
 * Payments with no matching record are left unchanged.
 */
package kd.ebg.aqap.banks.icbc.ecny.service.payment.salary;

import com.icbc.api.response.MybankEnterprisePayQdcpayrollcreditResponseV1;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;

public class QueryPayParser {
    public static void parse(PaymentInfo[] paymentInfos, MybankEnterprisePayQdcpayrollcreditResponseV1 response) {
        int code = response.getReturnCode();
        String msg = response.getReturnMsg();
        // Only an overall success is read record by record. Any other reply marks the whole batch
        // UNKNOWN rather than FAIL, so a failed query never ends a payment.
        if (response.isSuccess()) {
            List<MybankEnterprisePayQdcpayrollcreditResponseV1.MybankEnterprisePayQdcpayrollcreditResponseRdV1> rds = response.getRd();
            for (MybankEnterprisePayQdcpayrollcreditResponseV1.MybankEnterprisePayQdcpayrollcreditResponseRdV1 rd : rds) {
                String seqno = rd.getUniBusiId();//唯一业务要素

                // A record whose id matches none of the given payments is skipped, so a reply can
                // mention payments outside this array.
                PaymentInfo paymentInfo = EBGBusinessUtils.selectPaymentInfo(paymentInfos, seqno);

                if (null == paymentInfo)
                    continue;
                String result = rd.getResult();//交易结果
                String retmsg = rd.getiRetMsg();//内部返回信息
                String retcode = rd.getiRetCode();//内部返回码

                // The result codes map as follows. "7" gives SUCCESS and "6" gives FAIL, as the
                // inline notes say. "9" or "0" gives SUBMITED so it is queried again, and any
                // other value gives UNKNOWN. The record's internal code and message are passed on
                // each time.
                if ("7".equals(result)) { //交易成功
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "QueryPayParser_0", "ebg-aqap-banks-icbc-ecny", new Object[0]), retcode, retmsg);
                } else if ("6".equals(result)) { //交易失败
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayParser_1", "ebg-aqap-banks-icbc-ecny", new Object[0]), retcode, retmsg);
                } else if ("9".equals(result) || "0".equals(result)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "QueryPayParser_2", "ebg-aqap-banks-icbc-ecny", new Object[0]), retcode, retmsg);
                } else {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, ResManager.loadKDString("状态未知", "QueryPayParser_3", "ebg-aqap-banks-icbc-ecny", new Object[0]), retcode + "", retmsg);
                }
            }
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("状态未知", "QueryPayParser_3", "ebg-aqap-banks-icbc-ecny", new Object[0]), code + "", msg);
        }
    }
}
