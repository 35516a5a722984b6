/*
 * Builds the QHISD business payload for one page of a transaction detail query from the caller's
 * request and the current page tag.
 */
package kd.ebg.aqap.banks.icbc.opa.service.detail;

import com.icbc.api.request.MybankEnterpriseTradeQhisdRequestV1;

import java.util.Date;

import kd.ebg.aqap.banks.icbc.opa.service.util.TestDateUtil;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;

class DetailPacker {

    public static MybankEnterpriseTradeQhisdRequestV1.MybankEnterpriseTradeQhisdRequestBizV1 packer(BankDetailRequest rqst, String pageTag){
        MybankEnterpriseTradeQhisdRequestV1.MybankEnterpriseTradeQhisdRequestBizV1 bizContent = new MybankEnterpriseTradeQhisdRequestV1.MybankEnterpriseTradeQhisdRequestBizV1();
        String accNo = rqst.getAcnt().getAccNo();
        Date date = new Date();
        bizContent.setTransCode("QHISD");
        // 测试
        bizContent.setTranDate(TestDateUtil.getDate());
        // Only the time is taken from the local clock, as hours through milliseconds; the
        // transaction date is supplied by TestDateUtil.
        bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
        bizContent.setLanguage("zh_CN");
        // A new serial number is generated on every call, so each page request carries its own.
        bizContent.setfSeqno(Sequence.gen18Sequence());
        bizContent.setAccountNo(accNo);
        bizContent.setCurrency(rqst.getBankCurrency());

        // The query range is sent as compact yyyyMMdd strings; the tag set below is empty for the
        // first page.
        bizContent.setBeginDate(LocalDateUtil.formatDate(rqst.getStartDate(),"yyyyMMdd"));
        bizContent.setEndDate(LocalDateUtil.formatDate(rqst.getEndDate(),"yyyyMMdd"));
        bizContent.setNextTag(pageTag);
        return bizContent;
    }

}
