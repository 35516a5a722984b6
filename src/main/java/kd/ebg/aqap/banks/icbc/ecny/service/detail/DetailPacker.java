/*
 * Builds the request body for one page of a detail query. It takes header fields from the current
 * clock and a new sequence number, and the account and currency from the request. It adds a date
 * range, and the page tag that tells the bank where to continue.
 */
package kd.ebg.aqap.banks.icbc.ecny.service.detail;

import com.icbc.api.request.MybankEnterprisePayQdcdetailRequestV1;

import java.util.Date;

import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 交易明细查询，请求报文
 */
class DetailPacker {
    /**
     * Called once per page; between calls only the sequence number, timestamp and tag change.
     */
    public static MybankEnterprisePayQdcdetailRequestV1.MybankEnterprisePayQdcdetailRequestBizV1 packer(BankDetailRequest rqst, String pageTag) {
        MybankEnterprisePayQdcdetailRequestV1.MybankEnterprisePayQdcdetailRequestBizV1 bizContent = new MybankEnterprisePayQdcdetailRequestV1.MybankEnterprisePayQdcdetailRequestBizV1();
        String accNo = rqst.getAcnt().getAccNo();
        // One Date supplies both date and time, so they match.
        Date date = new Date();
        bizContent.setTransCode("QDCDETAIL");
        bizContent.setTranDate(DateTimeUtils.format(date, "yyyyMMdd"));
        bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
        bizContent.setLanguage("zh_CN");
        bizContent.setfSeqNo(Sequence.gen18Sequence());
        bizContent.setAccountNo(accNo);
        bizContent.setCurrency(rqst.getBankCurrency());
        bizContent.setLoanSign("0");
        // When signDate4Test is non-empty it becomes both the begin and end date, limiting the
        // query to that single day and ignoring the request's range; otherwise both request dates
        // are formatted as yyyyMMdd.
        String signDate4Test = RequestContextUtils.getBankParameterValue("signDate4Test");
        if (StringUtils.isEmpty(signDate4Test)) {
            bizContent.setBeginDate(LocalDateUtil.formatDate(rqst.getStartDate(), "yyyyMMdd"));
            bizContent.setEndDate(LocalDateUtil.formatDate(rqst.getEndDate(), "yyyyMMdd"));
        } else {
            bizContent.setBeginDate(signDate4Test);
            bizContent.setEndDate(signDate4Test);
        }
        // The tag is empty for the first page, then carries the value taken from the previous
        // response.
        bizContent.setNextTag(pageTag);
        return bizContent;
    }
}
