/*
 * Submits cross-bank payments under business code CBE004 and records the bank's answer on the
 * request's PaymentInfo entries. The reply header must carry "0000" or the call throws. The
 * decoded XML's errorCode then decides between SUBMITED and UNKNOWN. QueryPayImpl is named as the
 * query class for these payments.
 */
package kd.ebg.aqap.banks.gxnx.cmp.services.payment.diffbank;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gxnx.cmp.services.payment.querypay.QueryPayImpl;
import kd.ebg.aqap.banks.gxnx.cmp.services.utils.Packer;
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
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayImpl extends AbstractPayImpl implements IPay {
    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/corporbank/httpAccess");
        factory.setHttpHeader("Content-Type", "text/xml; charset=UTF-8");
    }

    @Override
    public int getBatchSize() {
        // Returns 1 as the batch size, while parse still sets the state on every PaymentInfo in
        // the request's list.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // Names QueryPayImpl as the status-query class used with payments sent by this service.
        return QueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        String diffBankPay = Packer.packDiffBankPay(bankPayRequest);
        // Uses the same "code|#body" framing as the balance and detail services, with CBE004 as
        // the code.
        return "CBE004|#"+diffBankPay;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {

        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        int index = rspStr.indexOf("#");
        // A header code other than "0000" throws before any state is set, so parse leaves the
        // payments' states unchanged.
        String[] split = rspStr.substring(0, index).split("\\|");
        String responseCode = split[0];
        if (!"0000".equalsIgnoreCase(responseCode)){
            String responseMsg = split[1];
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("付款异常，银行返回错误码:%1$s 错误信息:%2$s","PayImpl_0","ebg-aqap-banks-gxnx-cmp"),responseCode,responseMsg));
        }
        String body = rspStr.substring(index + 1);
        body = Packer.decodeResponse(body);
        Element root = JDomUtils.string2Root(body, RequestContextUtils.getCharset());
        Element opRep = root.getChild("opRep");
        Element opResult = opRep.getChild("opResult");

        String errorCode = JDomUtils.getChildText(opResult, "errorCode");
        String errorMessage = JDomUtils.getChildText(opResult, "errorMessage");

        // Beyond the header check, acceptance is judged by the six-digit errorCode. "000000" marks
        // every payment SUBMITED (in processing) rather than successful, and stores the bank's
        // code and message.
        if ("000000".equalsIgnoreCase(errorCode)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中","PayImpl_2","ebg-aqap-banks-gxnx-cmp"), errorCode, errorMessage);
        }else {
            // Any other errorCode, including a missing one, yields UNKNOWN rather than failed; the
            // bank's code and message are still recorded.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知","PayImpl_3","ebg-aqap-banks-gxnx-cmp"), errorCode, errorMessage);
        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "CBE004";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("跨行转账", "PayImpl_4", "ebg-aqap-banks-gxnx-cmp");
    }


    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Claims only payments whose sub-business type is "pay" in any letter case and for which
        // is2SameBank is false.
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && !paymentInfo.is2SameBank();
    }

}
