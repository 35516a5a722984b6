/*
 * Applies a PAYENT submission response to every payment in the batch, giving all of them the same
 * state. On success it also stores the bank's serial number in each payment's "serial_no" system
 * field, which QueryPayPacker reads to build the status query. A return code that PayStatus treats
 * as a failure marks every payment FAIL. Otherwise the response's result string decides between
 * FAIL, SUBMITED and UNKNOWN.
 */
package kd.ebg.aqap.banks.icbc.opa.service.payment.company;

import com.icbc.api.response.MybankEnterprisePayPayentResponseV2;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.opa.service.util.PayStatus;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * 解析报文
 *
 */
class PayParser {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(PayParser.class);

    public static void parse(PaymentInfo[] paymentInfos,MybankEnterprisePayPayentResponseV2 response) {
        int code = response.getReturnCode();
        String msg = response.getReturnMsg();
        // Success here only means the bank accepted the batch, so the state is SUBMITED rather
        // than SUCCESS. The final outcome comes from a later QPAYENT query.
        if (response.isSuccess()) {
            String serial_no = response.getSerialNo();
            String result = response.getResult();
            logger.info("银行返回的code:"+code+"---msg:"+msg+"----result"+result);
            // The serial number must be stored here, because the query request takes its
            // qrySerialNo from this field.
            PaymentInfoSysFiled.set(paymentInfos, "serial_no", serial_no);
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("工行接收了批量付款，请稍后查询状态", "PayParser_0", "ebg-aqap-banks-icbc-opa"),
                    code+"", msg);
        } else if (PayStatus.INSTANCE.isFail(code)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                    String.format(ResManager.loadKDString("交易失败,%s", "PayParser_4", "ebg-aqap-banks-icbc-opa"), PayStatus.INSTANCE.convertTrans(code)),
                    code+"", msg);
        } else {
            String result = response.getResult();
            String returnMsg = response.getReturnMsg();
            // Result "6" gives FAIL and "0" gives SUBMITED; any other value, including null, gives
            // UNKNOWN. Only the FAIL branch records the result string and returnMsg as its code
            // and message; the other two record the return code and msg.
            if ("6".equals(result)){
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "PayParser_1", "ebg-aqap-banks-icbc-opa"),
                        result, returnMsg);
            }else if("0".equals(result)){
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("工行接收了代发请求，请稍后查询状态", "PayParser_2", "ebg-aqap-banks-icbc-opa"),
                        code+"", msg);
            }else {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("状态未知", "PayParser_3", "ebg-aqap-banks-icbc-opa"),
                        code+"", msg);
            }
        }
    }
}
