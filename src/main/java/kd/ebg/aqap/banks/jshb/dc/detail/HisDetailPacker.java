/*
 * Builds the XML request for detail query 200110. The head carries a generated sequence number,
 * and the body carries the account, the bank currency and a start and end date in yyyyMMdd. The
 * result is serialized without an XML declaration in the request charset and then wrapped by
 * TCommon.createCommonMsg.
 */
package kd.ebg.aqap.banks.jshb.dc.detail;

import kd.ebg.aqap.banks.jshb.dc.utils.Packer;
import kd.ebg.aqap.banks.jshb.dc.utils.TCommon;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class HisDetailPacker {

    public HisDetailPacker() {
    }

    public String pack(BankDetailRequest rqst) {
        Element root = Packer.buildHead(Sequence.gen18Sequence(), "200110");
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "acno", rqst.getAcnt().getAccNo());
        JDomUtils.addChild(body, "cur_code",rqst.getBankCurrency());
        // When the bank parameter testEnvTime is non-empty, it replaces both start_date and
        // end_date as given, without reformatting, so both bounds get the same value.
        String testDate = RequestContextUtils.getParameter().getBankParameter("testEnvTime");
        JDomUtils.addChild(body, "start_date",StringUtils.isNotEmpty(testDate)?testDate:LocalDateUtil.formatDate(rqst.getStartDate(), "yyyyMMdd"));
        JDomUtils.addChild(body, "end_date",StringUtils.isNotEmpty(testDate)?testDate:LocalDateUtil.formatDate(rqst.getEndDate(), "yyyyMMdd"));
        String encoding = RequestContextUtils.getCharset();
        String xmlStr = JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
        return TCommon.createCommonMsg(xmlStr);
    }
}
