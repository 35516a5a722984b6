/*
 * Sends one outbound corporate payment to the bank. doBiz may run two extra steps for payments
 * flagged as foreign-user, then builds the request through PayPacker, posts it, and lets PayParser
 * write the outcome back into the PaymentInfo objects. Errors before sending are raised as payment
 * failures. Errors after sending are stored in the EBContext, and the method returns a response
 * that may be null. getBatchSize returns 1 and PayPacker rejects more than one payment. Status
 * follow-up is handed to CompanyPaymentQueryImpl.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.company;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * 对外对公支付
 */
public class CompanyPaymentImpl extends AbstractPayImpl implements IPay {


    public String getDeveloper() {
        return ResManager.loadKDString("张三","CompanyPaymentImpl_0","ebg-aqap-banks-cmb-opa",new Object[0]);
    }

    public String getBizCode() {
        return "BB1PAYOP";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("对外对公支付","CompanyPaymentImpl_1","ebg-aqap-banks-cmb-opa",new Object[0]);
    }

    private PayPacker payPacker = new PayPacker();
    private PayParser payParser = new PayParser();

    /**
     * 如果一个批次里，多笔付款单就分别实现该类
     * 如果一个批次里只能是一笔付款单，将getBatchSize() 返回1
     */
    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        boolean isNeedReport = false;
        String requestStr = null;
        EBBankPayResponse response = null;
        try {
            // Only the first payment is inspected. The flag is compared as a string, so any value
            // other than exactly "true" skips both extra steps.
            String flag = PaymentInfoSysFiled.get(paymentInfos[0], "cmbForeignUser");
            if("true".equals(flag)){
                // Only a result of exactly "Y" turns on the reporting step. Any other value,
                // including null, leaves it off.
                String result =  new BB1FAMCKUtil().dobussiness(paymentInfos[0]);
                if("Y".equals(result)){
                    isNeedReport = true;
                }
            }
            if (isNeedReport){
                // The object returned by the reporting step replaces the first entry of the local
                // array before packing starts.
                paymentInfos[0] = new BB1REMQYUtil().dobussiness(paymentInfos[0]);
            }
            //业务处理完成 发送交易请求
            requestStr = pack(request);
        } catch (Exception ex) {
            // Any exception up to and including packing is wrapped as a payment failure that
            // carries the original message, because nothing has been posted yet.
            throw EBExceiptionUtil.payFailException(String.format(ResManager.loadKDString("付款请求连接银行前异常:%s","CompanyPaymentImpl_10","ebg-aqap-banks-cmb-opa",new Object[0]), ex.getMessage()),ex);
        }

        try {
            String rspStr = PostUtil.sendMsgForPay(requestStr);
            response = parse(request, rspStr);
            return response;
        } catch (Throwable t) {
            // 发送后的异常交由上下文记录，不直接抛出
            EBContext.getContext().setThrowableAfterSend(t);
            EBExceiptionUtil.serviceException(t);
            return response;
        }
    }


    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo[] paymentInfos = bankPayRequest.getPaymentInfoAsArray();
        String packed = payPacker.packPay(paymentInfos);
        return packed;
    }

    /**
     * 一个批次一笔付款单返回1
     * 否则返回其他
     */
    public int getBatchSize() {
        // Must stay 1, because PayPacker throws when given more than one payment.
        return 1;
    }

    public Class<? extends IQueryPay> defaultQueryClass() {
        return CompanyPaymentQueryImpl.class;
    }

    /**
     * 返回给EBG框架EBBankPayResponse对象
     */
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        // The parser writes status into the payment objects, and the response then wraps the
        // request's payment list.
        payParser.parsePay(bankPayRequest.getPaymentInfoAsArray(), rspStr);
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }


    /**
     *
     * @param paymentInfo
     * @return true :支持同行
     *         false: 不支持同行  表明该业务可能并不是同行 也可能 不支持同行
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Always false, so this implementation never reports same-bank support through match.
        return false;
    }
}
