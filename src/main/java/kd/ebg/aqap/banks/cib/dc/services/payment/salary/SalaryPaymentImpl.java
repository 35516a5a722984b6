/*
 * Sends a payroll batch of up to 100 details as one message. PayPacker builds the message and
 * PayParser reads the reply, and the results of each detail are then checked through
 * SalaryQueryPayImpl.
 */
package kd.ebg.aqap.banks.cib.dc.services.payment.salary;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 代发工资(工资发放 RPAYOFFTRNRQ)：明细随报文提交
 */
public class SalaryPaymentImpl extends AbstractPayImpl implements IPay {

    @Override
    public int getBatchSize() {
        // One request carries at most 100 details.
        return 100;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return SalaryQueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest request) {
        return new PayPacker().packPay(request.getPaymentInfoAsArray());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String response) {
        // PayParser handles the reply for all the details together; this method returns the
        // request's own detail list.
        new PayParser().parsePay(request.getPaymentInfoAsArray(), response);
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "RPAYOFFTRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发工资", "SalaryPaymentImpl_0", "ebg-aqap-banks-cib-dc");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Returning false means match never selects this class for a payment.
        return false;
    }
}
