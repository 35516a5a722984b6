/*
 * Queries the result of payments that CompanyPayImpl sent, one payment per query. NorincoPacker
 * builds the query XML, and NorincoParser reads the reply together with the original payment
 * request. The connection targets the same servlet as the other services. Its PackageID is taken
 * from NorincoPacker.getPackageId instead of from the running parameters.
 */
package kd.ebg.aqap.banks.norinco.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.norinco.NorincoMetaDataImpl;
import kd.ebg.aqap.banks.norinco.utils.NorincoPacker;
import kd.ebg.aqap.banks.norinco.utils.NorincoParser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public class CompanyQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {
    /**
     * One payment is checked per request, matching the single-payment batches of CompanyPayImpl.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return NorincoPacker.packQueryTransactionPay(bankPayRequest);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseData) {
        return NorincoParser.parseQueryTransactionPay(bankPayRequest, responseData);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "query.transaction.pay";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询对外支付","CompanyQueryPayImpl_0","ebg-aqap-banks-norinco");
    }

    @Override
    public void configFactory(ConnectionFactory connectionFactory) {
        // Base setup first; the text/xml header and the URI written next are the values the
        // connection keeps.
        super.configFactory(connectionFactory);
        connectionFactory.setHttpHeader("Content-Type", "text/xml");

        StringBuilder sb = new StringBuilder();
        String userID = RequestContextUtils.getBankParameterValue(NorincoMetaDataImpl.USER_ID);
        // Unlike the other services, the PackageID here comes from NorincoPacker.getPackageId.
        // With userID U1, package ID P9 and clock 1000 the URI is
        // /com.norfico.directAPIservlet?userID=U1&PackageID=P9&SendTime=1000.
        sb.append("/com.norfico.directAPIservlet?userID=")
                .append(userID).append("&PackageID=")
                .append(NorincoPacker.getPackageId()).append("&SendTime=")
                .append(System.currentTimeMillis());

        connectionFactory.setUri(sb.toString());
    }
}
