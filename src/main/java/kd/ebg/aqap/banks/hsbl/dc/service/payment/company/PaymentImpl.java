/*
 * Registers ordinary batch payment with the framework. pack delegates to PayPacker, and parse runs
 * PayParser over the request's payments and returns them. CompanyQueryPayImpl is named as the
 * query class for these payments.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.payment.company;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.BankBusinessConfig;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

public class PaymentImpl extends AbstractPayImpl {

    public int getBatchSize() {
        // The batch size is configurable, unlike the fixed 10 used by CompanyQueryPayImpl.
        return BankBusinessConfig.getBatchNumber();
    }

    public Class<? extends IQueryPay> defaultQueryClass() {
        return CompanyQueryPayImpl.class;
    }

    /**
     * 构建请求报文
     */
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        String packed = new PayPacker().packPay(paymentInfos.toArray(new PaymentInfo[paymentInfos.size()]));
        return packed;
    }

    /**
     * 解析返回报文
     */
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // These are the same objects as in the request, so the parser's updates appear in the
        // returned response.
        PaymentInfo[] infos = paymentInfos.toArray(new PaymentInfo[paymentInfos.size()]);
        new PayParser().parsePay(infos, rspStr);
        return new EBBankPayResponse(Arrays.asList(infos));
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return ResManager.loadKDString("普通付款", "PaymentImpl_11", "ebg-aqap-banks-hsbl-dc", new Object[0]);
    }


    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Returns false for every payment, whatever it contains.
        return false;
    }

    public String getDeveloper() {
        return "dev_b";
    }

}
