/*
 * Builds the XML request for the current-day detail query in the history request's layout but
 * without date fields. pageTag is not read, so the request always asks for up to 500 rows starting
 * at row 1.
 */
package kd.ebg.aqap.banks.ocbc.dc.services.detail;

import kd.ebg.aqap.banks.ocbc.dc.services.OCBC_DC_Packer;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class TodayDetailPacker {

    /**
     * 构造当日明细查询请求报文
     */
    public static String packTodayDetail(BankDetailRequest rqst, String pageTag) throws EBServiceException {
        Element root = OCBC_DC_Packer.createRoot();
        Element opReq = root.getChild("opReq");

        /****************构造报文体**********************/
        Element reqParam = opReq.getChild("ReqParam");
        JDomUtils.addChild(reqParam, "HQZH", rqst.getAcnt().getAccNo());
        JDomUtils.addChild(reqParam, "BIZH", rqst.getBankCurrency());
        JDomUtils.addChild(reqParam, "ZHLX", "D");
        // These fixed values mean detail fetches at most one 500-row page.
        JDomUtils.addChild(reqParam, "XSTS", "500");
        JDomUtils.addChild(reqParam, "QSTS", "1");
        String encoding = RequestContextUtils.getCharset();
        String requestMessage = JDomUtils.root2String(root, encoding);
        return OCBC_DC_Packer.createMessageWithHead(requestMessage);
    }


}
