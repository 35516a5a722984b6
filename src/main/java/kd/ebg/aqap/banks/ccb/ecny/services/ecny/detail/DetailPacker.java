/*
 * Builds the NWXM02 detail query XML for one wallet account. The XML has a transaction header with
 * a fresh 16-character sequence number and a TX_INFO body holding the account, the date range and
 * the page. The history and today entry points share one packing path, so both send the same
 * request shape.
 */
package kd.ebg.aqap.banks.ccb.ecny.services.ecny.detail;

import java.time.format.DateTimeFormatter;

import kd.ebg.aqap.banks.ccb.ecny.services.CCB_DC_Packer;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class DetailPacker {
	public String packHisDetail(BankDetailRequest rqst, String pageTag) throws EBServiceException {
		return packDetail(rqst, pageTag);
	}

	public String packTodayDetail(BankDetailRequest rqst, String pageTag) throws EBServiceException {
		return packDetail(rqst, pageTag);
	}

	private String packDetail(BankDetailRequest rqst, String pageTag) throws EBServiceException {
		BankAcnt acnt = rqst.getAcnt();
		// 组织NWXM02查询请求报文
		String request_sn = Sequence.gen16Sequence();
		Element header = CCB_DC_Packer.createTransactionHeader("NWXM02", request_sn);
		Element txInfo = new Element("TX_INFO");
		JDomUtils.addChild(txInfo, "Wlt_ID", acnt.getAccNo());
		JDomUtils.addChild(txInfo, "StDt", rqst.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
		JDomUtils.addChild(txInfo, "EdDt", rqst.getEndDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
		// The page tag has the form "page_token", and only the part before the first underscore is
		// sent, so "2_abc" sends PAGE 2. A tag with no underscore makes substring throw, because
		// indexOf returns -1.
		int index = pageTag.indexOf("_");
		JDomUtils.addChild(txInfo, "PAGE", pageTag.substring(0, index));
		// The page size is fixed at 100 records per request.
		JDomUtils.addChild(txInfo, "REC_IN_PAGE", "100");
		return CCB_DC_Packer.packAll2XML(header, txInfo);
	}
}
