/*
 * Queries historical transaction detail for this bank. pack turns the request into XML through
 * NorincoPacker. parse hands both the original request and the reply text to NorincoParser, so the
 * request's own fields can inform how the reply is read. configFactory points the connection at
 * the same servlet path and query fields that the balance query uses.
 */
package kd.ebg.aqap.banks.norinco.services.detail;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.norinco.NorincoMetaDataImpl;
import kd.ebg.aqap.banks.norinco.utils.NorincoPacker;
import kd.ebg.aqap.banks.norinco.utils.NorincoParser;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public class HisDetailImpl extends AbstractDetailImpl implements IHisDetail {


    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        return NorincoPacker.packHisDetail(bankDetailRequest);
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String responseData) {
        return NorincoParser.parseHisDetail(bankDetailRequest, responseData);
    }

    @Override
    public String getDeveloper() {
        return "";
    }


    @Override
    public String getBizCode() {
        return "query.history.detail";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("历史交易明细","HisDetailImpl_0","ebg-aqap-banks-norinco");
    }

    @Override
    public void configFactory(ConnectionFactory connectionFactory) {
        // The base setup runs before the header and URI are set, so these two values override
        // anything it wrote.
        super.configFactory(connectionFactory);
        connectionFactory.setHttpHeader("Content-Type", "text/xml");

        StringBuilder sb = new StringBuilder();
        String userID = RequestContextUtils.getBankParameterValue(NorincoMetaDataImpl.USER_ID);
        String PackageID = RequestContextUtils.getRunningParam("PackageID");

        // SendTime is the millisecond clock when the connection is configured. For userID U1,
        // PackageID P9 and clock 1000 the URI is
        // /com.norfico.directAPIservlet?userID=U1&PackageID=P9&SendTime=1000; PackageID comes from
        // the running parameters of the current request.
        sb.append("/com.norfico.directAPIservlet?userID=")
                .append(userID).append("&PackageID=")
                .append(PackageID).append("&SendTime=")
                .append(System.currentTimeMillis());

        connectionFactory.setUri(sb.toString());
    }
}
