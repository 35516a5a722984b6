/*
 * Salary payout service for payments whose sub-business type is pay_for_salary. It reports a batch
 * size of 100 and YQ271 as its business code. It names SalaryQueryPayImpl as the class that
 * follows up on submitted batches. pack and parse turn the request's payment list into an array
 * and hand it to PayPacker and PayParser respectively.
 */
package kd.ebg.aqap.banks.gzrcb.dc.service.payment.salary;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.log.EBGLogger;

public class SalaryPayImpl extends AbstractPayImpl implements IPay {

    private static EBGLogger log = EBGLogger.getInstance().getLogger(SalaryPayImpl.class);

    PayPacker payPacker = new PayPacker();
    PayParser payParser = new PayParser();

    public SalaryPayImpl() {
    }


    @Override
    public int getBatchSize() {
        return 100;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // The parser only reaches SUBMITED or UNKNOWN, so this query class is what brings payments
        // to SUCCESS or FAIL.
        return SalaryQueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "devuser";
    }

    @Override
    public String getBizCode() {
        return "YQ271";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发业务", "SalaryPayImpl_0", "ebg-aqap-banks-gzrcb-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Only this sub-business type is routed here; any other payment, including one with a null
        // type, does not match.
        return "pay_for_salary".equals(paymentInfo.getSubBizType());
    }

    @Override
    public String pack(BankPayRequest request) {
        String bizSeqId = request.getHeader().getBizSeqID();
        int size = request.getPaymentInfos().size();
        // The array keeps the request's list order, so element 0 is the payment that supplies the
        // batch-level fields in PayPacker.
        return payPacker.packPay(request.getPaymentInfos().toArray(new PaymentInfo[size]), bizSeqId);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        int size = request.getPaymentInfos().size();
        return payParser.parsePay(request.getPaymentInfos().toArray(new PaymentInfo[size]), responseStr);
    }


}
