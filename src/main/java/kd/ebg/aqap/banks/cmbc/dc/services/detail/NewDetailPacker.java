/*
 * Builds the trsDtlDownLoad request for one page of account transaction detail. It adds the common
 * header from Packer, then an xDataBody with a new transaction id, the account number, the start
 * and end dates formatted by DateHelper, the page number given and the fixed page size.
 * NewDetailPage reads the same page size to decide when the last page has been fetched.
 */
package kd.ebg.aqap.banks.cmbc.dc.services.detail;

import kd.ebg.aqap.banks.cmbc.dc.services.DateHelper;
import kd.ebg.aqap.banks.cmbc.dc.services.Packer;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 交易明细下载 trsDtlDownLoad 组包：账号、起止日期、页码（从 1 起）、每页笔数
 */
public class NewDetailPacker {

    /** 每页笔数 */
    public static final int PAGE_SIZE = 20;

    /**
     * The page string is copied as given. The first call passes "1", and each later page uses the
     * value from NewDetailPage.getNextPageTag.
     */
    public static String trsDtlDownLoadPacker(BankDetailRequest request, String page) {
        Element root = Packer.createMessageWithHead("trsDtlDownLoad");
        Element xDataBody = JDomUtils.addChild(root, "xDataBody");
        // A fresh sequence per call, so every page request carries its own transaction id, even
        // within one query.
        JDomUtils.addChild(xDataBody, "trnId", Sequence.genSequence());
        JDomUtils.addChild(xDataBody, "acntNo", request.getAcnt().getAccNo());
        JDomUtils.addChild(xDataBody, "dateFrom", DateHelper.formatDate(request.getStartDate()));
        JDomUtils.addChild(xDataBody, "dateTo", DateHelper.formatDate(request.getEndDate()));
        JDomUtils.addChild(xDataBody, "pageNo", page);
        JDomUtils.addChild(xDataBody, "pageSize", String.valueOf(PAGE_SIZE));
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }
}
