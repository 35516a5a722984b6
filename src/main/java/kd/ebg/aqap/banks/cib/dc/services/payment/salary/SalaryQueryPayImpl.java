/*
 * Queries the status of each item in a salary batch: pack builds the query message from the
 * request's payment infos with QueryPayPacker, and parse passes the same array and the reply to
 * QueryPayParser, then wraps the request's payment infos in the response.
 */
package kd.ebg.aqap.banks.cib.dc.services.payment.salary;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;

/**
 * 代发工资查询(RPAYOFFINQTRNRQ)：按批次查询每笔明细的状态
 */
public class SalaryQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        return 100;
    }

    @Override
    public String pack(BankPayRequest request) {
        return new QueryPayPacker().packQueryPay(request.getPaymentInfoAsArray());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String response) {
        // The parser's return value is not kept. Whatever it records must land on the payment info
        // objects, because the response is built from the request right after.
        new QueryPayParser().parseQueryPay(request.getPaymentInfoAsArray(), response);
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "RPAYOFFINQTRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发工资查询", "SalaryQueryPayImpl_0", "ebg-aqap-banks-cib-dc");
    }
}
