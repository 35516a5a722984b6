/*
 * Queries the outcome of a transfer sent by PaymentImpl, using business code 200205. pack
 * delegates to QueryPayPacker and parse delegates to QueryPayParser, which then sets each
 * payment's final or pending state.
 */
package kd.ebg.aqap.banks.jshb.dc.transfer.otherbank;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;

/**
 * @description 查询付款交易
 */
public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {
    @Override
    public int getBatchSize() {
        // Sends one payment per query, since QueryPayPacker reads only the first array element.
        return 1;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return new QueryPayPacker().packQueryPay(bankPayRequest.getPaymentInfoAsArray());
    }

    /**
     * Follows the same order as PaymentImpl.parse: states are set on the payments before the
     * response is built from the request's payment list.
     */
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        new QueryPayParser().parseQueryPay(bankPayRequest.getPaymentInfoAsArray(), rspStr);

        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return "jd";
    }

    @Override
    public String getBizCode() {
        return "200205";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询行内对私转账结果", "QueryPayImpl_0", "ebg-aqap-banks-jshb-dc",
            new Object[0]);
    }
}
