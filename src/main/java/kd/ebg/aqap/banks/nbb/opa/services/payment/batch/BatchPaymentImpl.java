/*
 * Submits a batch of payments to the bank in one "batchTransfer" request and sets every payment in
 * the batch to the state implied by the bank's immediate reply. doBiz reads custId and corpCode
 * from the bank parameters after initialising the SDK for the request's customer. It then builds a
 * "Data" object holding the batch header and one transfer detail per payment, sends it, and maps
 * the returned retCode. The final result of each payment is left to QryBatchPayImpl, which
 * defaultQueryClass names. match routes salary payments, and plain "pay" payments whose total
 * count is above one, to this class. pack and parse return null because doBiz builds and reads the
 * messages itself.
 */
package kd.ebg.aqap.banks.nbb.opa.services.payment.batch;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.nbb.opa.services.utils.NBBUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class BatchPaymentImpl extends AbstractPayImpl implements IPay {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(BatchPaymentImpl.class);


    @Override
    public int getBatchSize() {
        // Same batch size as QryBatchPayImpl.getBatchSize.
        return 1000;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QryBatchPayImpl.class;
    }


    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // The first payment supplies the batch-level fields, the batch serial number and the
        // sub-business type, so the request must hold at least one payment or get(0) throws.
        PaymentInfo paymentInfo = paymentInfos.get(0);

        String ret;
        try {
            NBBUtil.initSdk(request.getHeader().getCustomerID());
            String custId = RequestContextUtils.getBankParameterValue("custId");
            String corpCode = RequestContextUtils.getBankParameterValue("corpCode");

            JSONObject reqStr = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("custId", custId);
            data.put("batchSerialNo", paymentInfo.getBankBatchSeqId());


            JSONArray infoA = new JSONArray();


            // Only the first payment's sub-business type chooses the business code for the whole
            // batch. Salary details are sent without a "purpose" field, while other batches
            // include one.
            if ("pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType())) {
                data.put("businessCode", "nis_smart_wage");
                for (PaymentInfo info : paymentInfos) {
                    JSONObject dtls = new JSONObject();
                    dtls.put("dtlSerialNo", info.getBankDetailSeqID());
                    dtls.put("payAcc", info.getAccNo());
                    dtls.put("rcvAcc", info.getIncomeAccNo());
                    dtls.put("corpCode", corpCode);
                    dtls.put("rcvBank", info.getIncomeBankName());
                    dtls.put("rcvName", info.getIncomeAccName());
                    dtls.put("amt", info.getAmount());
                    infoA.add(dtls);
                }
            } else {
                data.put("businessCode", "nis_batch_transfer");
                for (PaymentInfo info : paymentInfos) {
                    JSONObject dtls = new JSONObject();
                    dtls.put("dtlSerialNo", info.getBankDetailSeqID());
                    dtls.put("payAcc", info.getAccNo());
                    dtls.put("rcvAcc", info.getIncomeAccNo());
                    dtls.put("corpCode", corpCode);
                    dtls.put("rcvBank", info.getIncomeBankName());
                    dtls.put("rcvName", info.getIncomeAccName());
                    dtls.put("amt", info.getAmount());
                    // An empty explanation falls back to the localized text under key
                    // BatchPaymentImpl_0, so every non-salary detail carries a purpose.
                    dtls.put("purpose", StringUtils.isEmpty(info.getExplanation()) ?
                            ResManager.loadKDString("批量转账","BatchPaymentImpl_0","ebg-aqap-banks-nbb-opa",new Object[]{}) : info.getExplanation());
                    infoA.add(dtls);
                }
            }

            // The totals come from the same list that filled transferDtls, so totalNumber always
            // equals the number of details. For example, three payments give totalNumber 3.
            data.put("totalAmt", NBBUtil.getTotalAmt(paymentInfos));
            data.put("totalNumber", paymentInfos.size());
            data.put("transferDtls", infoA);
            reqStr.put("Data", data);
            ret = NBBUtil.send("batchTransfer", "batchTransfer", reqStr.toJSONString(), getBizDesc());
        } catch (Exception e) {
            logger.error(e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }

        // The reply is expected to carry a "Data" object with retCode and retMsg, and the chosen
        // state is applied to all payments together.
        JSONObject retJson = JSONObject.parseObject(ret);
        JSONObject retData = retJson.getJSONObject("Data");
        String code = retData.getString("retCode");
        String msg = retData.getString("retMsg");
        // "0000" only means the batch was accepted, so payments become SUBMITED and wait for the
        // query. "9999" gives UNKNOWN, and any other code gives FAIL; in both cases retMsg is
        // passed as the last argument.
        if ("0000".equalsIgnoreCase(code)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, msg, "", "");
        } else if ("9999".equalsIgnoreCase(code)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("服务器异常,交易状态未知","BatchPaymentImpl_1","ebg-aqap-banks-nbb-opa",new Object[]{}), "", msg);
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("服务器异常,交易状态未知","BatchPaymentImpl_1","ebg-aqap-banks-nbb-opa",new Object[]{}), "", msg);
        }

        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return null;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String s) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("批量支付","BatchPaymentImpl_2","ebg-aqap-banks-nbb-opa",new Object[]{});
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // For example, a salary payment matches even with a count of 1. A "pay" payment with a
        // total count of 1 does not match, while one with a count of 2 does.
        return "pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType()) ||
                ("pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && paymentInfo.getTotalCount() > 1);
    }
}
