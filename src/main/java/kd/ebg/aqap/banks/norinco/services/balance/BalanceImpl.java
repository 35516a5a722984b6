/*
 * Runs the balance query for this bank. The framework sends the XML text from pack over a
 * connection that configFactory sets up, then passes the reply text to parse. NorincoPacker builds
 * the message and NorincoParser reads the reply. The request URI carries the configured user ID,
 * the PackageID running parameter and the current time.
 */
package kd.ebg.aqap.banks.norinco.services.balance;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.norinco.NorincoMetaDataImpl;
import kd.ebg.aqap.banks.norinco.utils.NorincoPacker;
import kd.ebg.aqap.banks.norinco.utils.NorincoParser;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public class BalanceImpl extends AbstractBalanceImpl implements IBalance {


    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        return NorincoPacker.packBalance(bankBalanceRequest);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String responseData) {
        EBBankBalanceResponse response = NorincoParser.parseBalance(responseData);
        return response;
    }

    @Override
    public String getDeveloper() {
        return "";
    }





    @Override
    public String getBizCode() {
        return "query.balance";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("余额","BalanceImpl_0","ebg-aqap-banks-norinco");
    }

    @Override
    public void configFactory(ConnectionFactory connectionFactory) {
        // The base configuration runs first, so the header and URI set below are the last values
        // written.
        super.configFactory(connectionFactory);
        connectionFactory.setHttpHeader("Content-Type", "text/xml");

        StringBuilder sb = new StringBuilder();
        String userID = RequestContextUtils.getBankParameterValue(NorincoMetaDataImpl.USER_ID);
        String PackageID = RequestContextUtils.getRunningParam("PackageID");

        // The path is rebuilt on every call from the current millisecond clock. With userID U1,
        // PackageID P9 and clock 1000 it becomes
        // /com.norfico.directAPIservlet?userID=U1&PackageID=P9&SendTime=1000; a null value would
        // be appended as the text null.
        sb.append("/com.norfico.directAPIservlet?userID=")
                .append(userID).append("&PackageID=")
                .append(PackageID).append("&SendTime=")
                .append(System.currentTimeMillis());

        connectionFactory.setUri(sb.toString());
    }
}
