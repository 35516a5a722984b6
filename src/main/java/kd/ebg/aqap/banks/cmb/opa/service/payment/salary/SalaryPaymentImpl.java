/*
 * Submits a salary batch under biz code NTAGCSAL. doBiz packs the payment infos with PayPacker and
 * posts them through PostUtil.sendMsgForPay. PayParser then records the bank's answer on the
 * payment infos, and the request's payment infos are returned in an EBBankPayResponse.
 * SalaryPaymentQueryImpl is named as the default query class that follows up on results.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.salary;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * 代发工资付款
 */
public class SalaryPaymentImpl extends AbstractPayImpl implements IPay {

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {

        EBBankPayResponse response = null;
        String rsqt = null;
        // A failure while packing becomes a pay-fail exception before anything is posted, keeping
        // it apart from failures after sending.
        try {
            rsqt = pack(request);
        } catch (Exception ex) {
            throw EBExceiptionUtil.payFailException(String.format(ResManager.loadKDString("付款请求连接银行前异常:%s", "SalaryPaymentImpl_2", "ebg-aqap-banks-cmb-opa", new Object[0]), ex.getMessage()), ex);
        }
        // Anything thrown once posting starts, parse errors included, is stored in EBContext
        // through setThrowableAfterSend, because the bank may already have the batch. It is then
        // rethrown as a service exception.
        try {
            String rspStr = PostUtil.sendMsgForPay(rsqt);
            response = this.parse(request, rspStr);
        } catch (Throwable e) {
            //标识：已发送银行
            EBContext.getContext().setThrowableAfterSend(e);
            throw EBExceiptionUtil.serviceException(e);
        }
        return response;
    }

    @Override
    public int getBatchSize() {
        // At most 1000 payment infos go into one salary batch message.
        return 1000;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return SalaryPaymentQueryImpl.class;
    }

    @Override
    public String getDeveloper() {
        return ResManager.loadKDString("李明", "SalaryPaymentImpl_0", "ebg-aqap-banks-cmb-opa", new Object[0]);
    }

    @Override
    public String getBizCode() {
        return "NTAGCSAL";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发工资经办", "SalaryPaymentImpl_1", "ebg-aqap-banks-cmb-opa", new Object[0]);
    }

    private PayPacker payPacker = new PayPacker();
    private PayParser payParser = new PayParser();

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo[] paymentInfos = bankPayRequest.getPaymentInfoAsArray();
        String rsqt = payPacker.packPay(paymentInfos);
        return rsqt;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        // parsePay runs on the array form of the request's payments. The response is then built
        // from the request's payment info list after that parsing.
        payParser.parsePay(bankPayRequest.getPaymentInfoAsArray(), rspStr);
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }
}
