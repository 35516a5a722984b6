/*
 * Detail query counterpart of PaymentImpl for salary batches. It targets the detail query endpoint
 * using the same URL-encoded password scheme, packs the request through QueryPayPacker and parses
 * the reply through QueryPayPaser. It returns the same payment list, with states updated in place.
 */
package kd.ebg.aqap.banks.zrc.dc.services.payment.salary;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public class QueryPaymentImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public void configFactory(ConnectionFactory factory) {
        String uri = "/eweb/eweb-query.BSAgentSalaryDetailQry.do?";
        String userPassword;
        try {
            // Encoding works as in PaymentImpl.configFactory, so a password containing characters
            // such as & or a space stays a single parameter.
            userPassword = URLEncoder.encode(RequestContextUtils.getParameter().getBankParameter("user_password"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        uri += "userPassword=" + userPassword + "&SIGDATA=1";
        factory.setUri(uri);
        factory.setHttpHeader("content-type", "text/xml; charset=UTF-8");
        super.configFactory(factory);
    }

    @Override
    public int getBatchSize() {
        // One payment per query batch; the request needs only the first payment's package id and
        // JnlNo, and the reply may still list up to 1000 records of that package.
        return 1;
    }


    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return QueryPayPacker.packQueryPay(bankPayRequest.getPaymentInfoAsArray(), "BSAgentSalaryDetailQry");
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        QueryPayPaser.parseQueryPay(bankPayRequest.getPaymentInfoAsArray(), rspStr);
        // The response wraps the same list whose entries QueryPayPaser has just modified.
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "BSAgentSalaryDetailQry";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发工资明细查询", "QueryPaymentImpl_1", "ebg-aqap-banks-zrc-dc", new Object[0]);
    }
}
