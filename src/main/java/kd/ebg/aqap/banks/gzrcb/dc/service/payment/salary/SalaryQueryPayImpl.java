/*
 * Status query service for salary batches sent by SalaryPayImpl. It shares the YQ271 business code
 * and batch size 100, while the message it packs carries transaction code YQ273. pack builds the
 * query from the payments' batch id through QueryPayPacker. parse hands the reply, the payments
 * and the request's business sequence id to QueryPayParser, which sets the payment states.
 */
package kd.ebg.aqap.banks.gzrcb.dc.service.payment.salary;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * 代发工资查询
 */
public class SalaryQueryPayImpl
        extends AbstractQueryPayImpl
        implements IQueryPay {
    private static EBGLogger log = EBGLogger.getInstance().getLogger(SalaryQueryPayImpl.class);

    QueryPayPacker queryPayPacker = new QueryPayPacker();
    QueryPayParser queryPayParser = new QueryPayParser();

    public SalaryQueryPayImpl() {
    }

    @Override
    public int getBatchSize() {
        return 100;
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
        return ResManager.loadKDString("代发业务", "SalaryQueryPayImpl_0", "ebg-aqap-banks-gzrcb-dc", new Object[0]);
    }

    @Override
    public String pack(BankPayRequest request) {
        int size = request.getPaymentInfos().size();
        // The list order is kept, so the first payment's bank batch id identifies the batch being
        // queried.
        return queryPayPacker.packQueryPay(request.getPaymentInfos().toArray(new PaymentInfo[size]));
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        String bizSeqId = request.getHeader().getBizSeqID();
        int size = request.getPaymentInfos().size();
        return queryPayParser.parseQueryPay(request.getPaymentInfos().toArray(new PaymentInfo[size]), responseStr, bizSeqId);
    }
}
