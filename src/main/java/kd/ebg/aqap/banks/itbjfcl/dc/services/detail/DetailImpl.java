/*
 * Builds the XML request that asks the bank front end for an account's transaction details over a
 * date range, one page at a time, and turns each reply into DetailInfo records. Paging state lives
 * in the inherited current-page and last-page fields: pack sends the page number that parse stored
 * from the previous reply, and parse marks the last page when the bank reports no next page. A
 * reply whose ProcessCode is not "0000", or a record with an unknown debit/credit direction,
 * raises a service exception for the whole page.
 */
package kd.ebg.aqap.banks.itbjfcl.dc.services.detail;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.itbjfcl.dc.services.util.Helper;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {
    /**
     * Detail queries go to the same front-end servlet path as payments.
     */
    @Override
    public void configFactory(ConnectionFactory factory) {
    	factory.setUri("/FrontEnd/FrontEndServlet");
    }

    @Override
    public boolean isSupportPage() {
        return true;
    }

    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        Element root = JDomUtils.createRoot("Iss_Itreasury");
        Element queryReq = JDomUtils.addChild(root, "QueryReq");

        // Helper.isInnerAcnt picks the operation type: "3" is sent for inner accounts and "8" for
        // all others.
        boolean innerAcnt = Helper.isInnerAcnt(bankDetailRequest.getAcnt().getAccNo());
        JDomUtils.addChild(queryReq, "OperationType", innerAcnt ? "3" : "8");
        JDomUtils.addChild(queryReq, "SystemID", "ERP");
        // The send time includes milliseconds after a space, in the form yyyy-MM-dd HH:mm:ss SSS.
        JDomUtils.addChild(queryReq, "SendTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss SSS")));

        // 交易参数(正文)QueryContent
        Element queryContent = JDomUtils.addChild(queryReq, "QueryContent");
        JDomUtils.addChild(queryContent, "AccountNo", bankDetailRequest.getAcnt().getAccNo());
        JDomUtils.addChild(queryContent, "TransactionTypeCode", "");
        // Start and end dates go out as plain yyyy-MM-dd dates with no time part.
        JDomUtils.addChild(queryContent, "ExcuteDateStart", bankDetailRequest.getStartDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        JDomUtils.addChild(queryContent, "ExcuteDateEnd", bankDetailRequest.getEndDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        // Page "0" stands for the first request before any reply, and the bank numbers pages from
        // 1, so "0" is sent as "1"; any other value is the next page number that parse stored.
        String currentPage = getCurrentPage();
        JDomUtils.addChild(queryContent, "QueryPageNumber", currentPage.equals("0") ? "1" : currentPage);
        JDomUtils.addChild(queryContent, "REVERSE1", "");
        JDomUtils.addChild(queryContent, "REVERSE2", "");
        JDomUtils.addChild(queryContent, "REVERSE3", "");
        JDomUtils.addChild(queryContent, "REVERSE4", "");
        JDomUtils.addChild(queryContent, "REVERSE5", "");

        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String responseXml) {
        Element root = JDomUtils.string2Root(responseXml, RequestContextUtils.getCharset());

        // 响应结果(正文)QueryRen
        Element queryRen = JDomUtils.getChildElement(root, "QueryRen");
        String ProcessCode = JDomUtils.getChildText(queryRen, "ProcessCode");
        String ProcessDesc = JDomUtils.getChildText(queryRen, "ProcessDesc");
        // Any code other than "0000" (case-insensitive) stops parsing and throws with the bank's
        // code and description, so no records from this page are returned.
        if (!"0000".equalsIgnoreCase(ProcessCode)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询余额失败，银行返回错误码:%1$s错误信息:%2$s", "DetailImpl_3", "ebg-aqap-banks-itbjfcl-dc", new Object[0])
                    , ProcessCode, ProcessDesc));
        }
        String totalCount = JDomUtils.getChildText(queryRen, "TotalCount");
        String curCount = JDomUtils.getChildText(queryRen, "CurCount");
        String queryNextPage = JDomUtils.getChildText(queryRen, "QueryNextPage");
        // This check runs before the zero-count check below, so a page with no records but no next
        // page still ends paging.
        if (StringUtils.isEmpty(queryNextPage)|| "0".equalsIgnoreCase(queryNextPage)) {
            setLastPage(true);
        }
        // A zero total or zero current count returns an empty list early and leaves the current
        // page unchanged.
        if ("0".equalsIgnoreCase(totalCount) || "0".equalsIgnoreCase(curCount)) {
            return new EBBankDetailResponse(Lists.newArrayList());
        }

        // The next page number is stored here so that the following pack requests it. On the last
        // page this stores the empty or "0" value, which pack would then send as "1".
        setCurrentPage(queryNextPage);
        List<Element> elements = queryRen.getChildren("RenContent");
        List<DetailInfo> details = new ArrayList<>(16);
        for (Element renContent : elements) {
            JDomUtils.getChildText(renContent, "TransNo");
            JDomUtils.getChildText(renContent, "TransactionTypeCode");
            JDomUtils.getChildText(renContent, "ApplyCode");
            String banktransNo = JDomUtils.getChildText(renContent, "BanktransNo");
            String accountNo = JDomUtils.getChildText(renContent, "AccountNo");
            String oppAccountNo = JDomUtils.getChildText(renContent, "OppAccountNo");
            String oppAccountName = JDomUtils.getChildText(renContent, "OppAccountName");
            String oppOpenBankName = JDomUtils.getChildText(renContent, "OppOpenBankName");
            String abstractContent = JDomUtils.getChildText(renContent, "AbstractContent");
            JDomUtils.getChildText(renContent, "InterestStart");
            String excutDate = JDomUtils.getChildText(renContent, "ExcutDate");
            // A 10-character date such as yyyy-MM-dd is padded to midnight so one pattern parses
            // both forms; any other length must already match yyyy-MM-dd HH:mm:ss or parsing
            // throws.
            if (excutDate.length() == 10) {
                excutDate = excutDate + " 00:00:00";
            }
            LocalDateTime transTime = LocalDateTime.parse(excutDate, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            String transDirection = JDomUtils.getChildText(renContent, "TransDirection");
            // Thousands separators are removed so BigDecimal can parse the amount, e.g. "1,234.50"
            // becomes "1234.50".
            String amount = JDomUtils.getChildText(renContent, "Amount").replaceAll(",", "");
            String currencyCode = JDomUtils.getChildText(renContent, "CurrencyCode");

            DetailInfo detailInfo = new DetailInfo();
            detailInfo.setAccNo(accountNo);
            detailInfo.setOppAccNo(oppAccountNo);
            detailInfo.setOppAccName(oppAccountName);
            detailInfo.setOppBankName(oppOpenBankName);
            detailInfo.setTransTime(transTime);
            detailInfo.setTransDate(transTime.toLocalDate());
            detailInfo.setExplanation(abstractContent);
            detailInfo.setCurrency(currencyCode);
            detailInfo.setBankDetailNo(banktransNo);
            // Direction "1" is a debit and "2" a credit. The opposite side is set to zero, so each
            // record carries exactly one non-zero amount.
            if ("1".equalsIgnoreCase(transDirection)) {
                // 1借2贷
                detailInfo.setDebitAmount(new BigDecimal(amount));
                detailInfo.setCreditAmount(new BigDecimal("0"));
            } else if ("2".equalsIgnoreCase(transDirection)) {
                detailInfo.setDebitAmount(new BigDecimal("0"));
                detailInfo.setCreditAmount(new BigDecimal(amount));
            } else {
                // An unknown direction value throws for the whole page rather than skipping the
                // one record.
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回未知的借贷方向",
                        "DetailImpl_2", "ebg-aqap-banks-itbjfcl-dc", new Object[0]));
            }


            // The raw RenContent element, including fields not mapped above, is turned into
            // structured JSON and kept on the record for matching.
            String jsonMap = MatchRule.getInstance().getDetailJsonWithStructuredData(renContent);
            detailInfo.setJsonMap(jsonMap);

            details.add(detailInfo);
        }


        return new EBBankDetailResponse(details);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "Detail";
    }

    @Override
    public String getBizDesc() {
        return null;
    }
}
