/*
 * Queries today's transaction detail for this bank. Its structure matches the historical query:
 * NorincoPacker builds the XML for pack, and parse passes the request along with the reply to
 * NorincoParser. The request is sent as text/xml to a servlet URI built in configFactory from the
 * configured user ID, the PackageID running parameter and the send time.
 */
package kd.ebg.aqap.banks.norinco.services.detail;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.norinco.NorincoMetaDataImpl;
import kd.ebg.aqap.banks.norinco.utils.NorincoPacker;
import kd.ebg.aqap.banks.norinco.utils.NorincoParser;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public class TodayDetailImpl extends AbstractDetailImpl implements IDetail {


    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        return NorincoPacker.packTodayDetail(bankDetailRequest);
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String responseData) {

        return NorincoParser.parseTodayDetail(bankDetailRequest, responseData);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "query.today.detail";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询今日明细","TodayDetailImpl_0","ebg-aqap-banks-norinco");
    }

    @Override
    public void configFactory(ConnectionFactory connectionFactory) {
        // The base setup is applied first; the header and URI written afterwards are the ones the
        // connection ends up with.
        super.configFactory(connectionFactory);
        connectionFactory.setHttpHeader("Content-Type", "text/xml");

        StringBuilder sb = new StringBuilder();
        String userID = RequestContextUtils.getBankParameterValue(NorincoMetaDataImpl.USER_ID);
        String PackageID = RequestContextUtils.getRunningParam("PackageID");

        // Rebuilt on every call with the current millisecond clock. For userID U1, PackageID P9
        // and clock 1000 the URI is
        // /com.norfico.directAPIservlet?userID=U1&PackageID=P9&SendTime=1000; a null parameter
        // would be appended as the text null.
        sb.append("/com.norfico.directAPIservlet?userID=")
                .append(userID).append("&PackageID=")
                .append(PackageID).append("&SendTime=")
                .append(System.currentTimeMillis());

        connectionFactory.setUri(sb.toString());
    }
}
