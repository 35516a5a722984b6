/*
 * Sends one outgoing payment to the bank's singletrans endpoint and reports it as submitted. doBiz
 * builds the URL from the configured base address and calls pack, which turns the request's first
 * PaymentInfo into a JSON body started by PackerUtil.getBody. PostUtil.sendMsgForPay posts that
 * body, and parse decrypts the reply through MsgParser. It then marks the payments SUBMITED
 * without reading any result field, leaving the final outcome to QueryPaymentImpl, the class named
 * by defaultQueryClass. match and getBatchSize together restrict this class to single "pay" items.
 */
package kd.ebg.aqap.banks.wzb.opa.services.payment.single;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.wzb.opa.WzbOpaBankBusinessConfig;
import kd.ebg.aqap.banks.wzb.opa.util.GetStore;
import kd.ebg.aqap.banks.wzb.opa.util.MsgParser;
import kd.ebg.aqap.banks.wzb.opa.util.PackerUtil;
import kd.ebg.aqap.banks.wzb.opa.util.PostUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class PaymentImpl extends AbstractPayImpl implements IPay {

    @Override
    public int getBatchSize() {
        // One item per batch agrees with match requiring a total count of one, so pack only ever
        // needs index 0.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPaymentImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // The list must not be empty, because an empty list makes get(0) throw, and doBiz wraps
        // that throw as a service exception.
        PaymentInfo info = paymentInfos.get(0);
        JSONObject body = PackerUtil.getBody();
        body.put("payAcctNo", info.getAccNo());
        // The amount goes out as the string form of the amount object, not as a JSON number.
        body.put("transAmt", info.getAmount().toString());
        body.put("payAcctName", info.getAccName());
        body.put("rcvAcctNo", info.getIncomeAccNo());
        body.put("rcvAcctName", info.getIncomeAccName());
        body.put("inbankname", info.getIncomeBankName());
        body.put("inbankno", info.getIncomeCnaps());
        body.put("curCode", "1");
        body.put("curType", "0");
        String exp = info.getExplanation();
        // When the config flag is on, BizNoUtil.cont combines the bank detail sequence id with the
        // original explanation before it is stored as remark, and setKdFlagIDByBankDetailSeqID
        // records the flag on the PaymentInfo itself.
        if (WzbOpaBankBusinessConfig.isAddKDFlagToPay()) {
            exp = BizNoUtil.cont(info.getBankDetailSeqId(), exp);
            PaymentUtil.setKdFlagIDByBankDetailSeqID(info);
        }
        body.put("remark", exp);
        // The same bank batch sequence id is sent as orderNo by QueryPaymentImpl.pack, which is
        // how the later status query points at this payment.
        body.put("orderNo", info.getBankBatchSeqID());
        body.put("reserve2", "");
        return JSONObject.toJSONString(body);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseStr) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // MsgParser.getReceMsg decrypts the reply's bizContent field and throws a service
        // exception if decryption fails.
        String result = MsgParser.getReceMsg(responseStr);
        // A malformed JSON reply makes parseObject throw, and doBiz's inner catch records that as
        // a failure after sending.
        JSONObject jsonObject = JSONObject.parseObject(result);
        // The state is only SUBMITED, never SUCCESS or FAIL, so the result has to be settled by
        // the query class.
        EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                ResManager.loadKDString("银行已发送 银行处理状态", "PaymentImpl_1", "ebg-aqap-banks-wzb-opa", new Object[0]), "", "");
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return "ht";
    }

    @Override
    public String getBizCode() {
        return "singletrans";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("单笔支付", "PaymentImpl_2", "ebg-aqap-banks-wzb-opa", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Both conditions must hold, so a "pay" item that belongs to a batch of two or more is
        // left to other implementations.
        return "pay".equals(paymentInfo.getSubBizType()) && paymentInfo.getTotalCount() == 1;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        String url = GetStore.getBaseUrl() + "/V1/P01506/S01/singletrans";
        // Records in the shared EBContext that work is at the pack stage before anything is sent.
        EBContext.getContext().setProcessFlag(PROCESS_PACK);
        try {
            String rqstStr = pack(request);
            String rspStr = "";
            rspStr = PostUtil.sendMsgForPay(rqstStr, url);
            // A null reply makes the method return null rather than throw, and nothing is parsed.
            if (rspStr == null) {
                return null;
            }
            // Once the message has gone out, a parse failure is kept through setThrowableAfterSend
            // and null is returned, so the failure is recorded as happening after the send instead
            // of being raised.
            try {
                return parse(request, rspStr);
            } catch (Exception e) {
                EBContext.getContext().setThrowableAfterSend(e);
                return null;
            }
        } catch (Throwable t) {
            // Any other throwable, such as one from pack or the send itself, is wrapped as a
            // service exception.
            throw EBExceiptionUtil.serviceException(t);
        }
    }
}
