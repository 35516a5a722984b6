/*
 * Builds the XML request for a date-range detail query from the standard root, filling ReqParam
 * with account, currency, account type D, start and end dates as yyyyMMdd, page size and start
 * row, then serialises it in the request charset and adds the message head.
 */
package kd.ebg.aqap.banks.ocbc.dc.services.detail;

import java.time.format.DateTimeFormatter;

import kd.ebg.aqap.banks.ocbc.dc.services.OCBC_DC_Packer;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class HisDetailPacker {

    /**
     * 构造历史明细查询请求报文
     */
    public static String packHisDetail(BankDetailRequest rqst, String pageTag) throws EBServiceException {
        Element root = OCBC_DC_Packer.createRoot();
        Element opReq = root.getChild("opReq");

        /****************构造报文体**********************/
        Element reqParam = opReq.getChild("ReqParam");
        JDomUtils.addChild(reqParam, "HQZH", rqst.getAcnt().getAccNo());
        JDomUtils.addChild(reqParam, "BIZH", rqst.getBankCurrency());
        JDomUtils.addChild(reqParam, "ZHLX", "D");
        JDomUtils.addChild(reqParam, "QSRQ", rqst.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(reqParam, "JZRQ", rqst.getEndDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        // hisDetail compares each returned page with this size to decide whether to fetch the next
        // one.
        JDomUtils.addChild(reqParam, "XSTS", "500");
        // A null or blank tag falls back to row 1; otherwise the trimmed tag is used, so " 501 "
        // becomes 501.
        JDomUtils.addChild(reqParam, "QSTS", (pageTag == null || pageTag.trim().isEmpty()) ? "1" : pageTag.trim());
        String encoding = RequestContextUtils.getCharset();
        String requestMessage = JDomUtils.root2String(root, encoding);
        return OCBC_DC_Packer.createMessageWithHead(requestMessage);
    }


}
