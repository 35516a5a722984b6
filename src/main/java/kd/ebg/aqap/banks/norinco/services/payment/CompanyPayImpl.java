/*
 * Sends outgoing payments for this bank, one payment per request. pack builds the XML through
 * NorincoPacker, and parse reads the bank's reply with NorincoParser, using the original request
 * for context. Results are followed up by CompanyQueryPayImpl, which defaultQueryClass names as
 * the query to run. match accepts every payment, so this class handles all payments routed to this
 * bank.
 */
package kd.ebg.aqap.banks.norinco.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.norinco.NorincoMetaDataImpl;
import kd.ebg.aqap.banks.norinco.utils.NorincoPacker;
import kd.ebg.aqap.banks.norinco.utils.NorincoParser;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public class CompanyPayImpl extends AbstractPayImpl implements IPay {
    /**
     * Each request carries exactly one payment.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    /**
     * Payment results are checked afterwards by CompanyQueryPayImpl, which is also registered in
     * the bank's service list.
     */
    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return CompanyQueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return NorincoPacker.packTransactionPay(bankPayRequest);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseData) {
        return NorincoParser.parseTransactionPay(bankPayRequest, responseData);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "transaction.pay";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("对外支付","CompanyPayImpl_0","ebg-aqap-banks-norinco");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return true;
    }

    @Override
    public void configFactory(ConnectionFactory connectionFactory) {
        // The base setup runs first, so the header and URI set below are the final values.
        super.configFactory(connectionFactory);
        connectionFactory.setHttpHeader("Content-Type", "text/xml");

        StringBuilder sb = new StringBuilder();
        String userID = RequestContextUtils.getBankParameterValue(NorincoMetaDataImpl.USER_ID);
        String PackageID = RequestContextUtils.getRunningParam("PackageID");

        // As in the query services, the URI carries the user ID, the PackageID running parameter
        // and the current millisecond clock. For example, U1, P9 and clock 1000 give
        // /com.norfico.directAPIservlet?userID=U1&PackageID=P9&SendTime=1000.
        sb.append("/com.norfico.directAPIservlet?userID=")
                .append(userID).append("&PackageID=")
                .append(PackageID).append("&SendTime=")
                .append(System.currentTimeMillis());

        connectionFactory.setUri(sb.toString());
    }
}
