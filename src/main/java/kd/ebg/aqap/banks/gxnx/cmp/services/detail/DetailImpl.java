/*
 * Fetches pages of an account's transaction details under business code CBE006 and turns each list
 * row into a DetailInfo. pack and parse share the page counter held by the base class. pack sends
 * the stored value plus one. parse advances the stored value by 20 and marks the last page by
 * comparing the new value with turnPageTotalQnt from the reply. As in the balance query, the reply
 * is split into a "|" header and a "#" body, and only header code "0000" is accepted before the
 * decoded XML rows are read.
 */
package kd.ebg.aqap.banks.gxnx.cmp.services.detail;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gxnx.cmp.services.utils.Packer;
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
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 账号历史交易明细查询
 */
public class DetailImpl extends AbstractDetailImpl implements IHisDetail, IDetail {
    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/corporbank/httpAccess");
        factory.setHttpHeader("Content-Type", "text/xml; charset=UTF-8");
    }

    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        String currentPage = getCurrentPage();
        // Sends the stored value plus one: a stored "0" sends "1", and after parse has moved it to
        // "20" the next request sends "21".
        currentPage = String.valueOf(Integer.parseInt(currentPage) + 1);
        String detailStr = Packer.packDetail(bankDetailRequest, currentPage);
        return "CBE006|#" + detailStr;
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String rspStr) {

        String currentPage = getCurrentPage();
        // The advance happens before the header is checked, so it takes effect even when parse
        // then throws. pack has to run before parse for each page so that the value it sends is
        // the one from before this advance.
        int nextPage = Integer.parseInt(currentPage) + 20;
        setCurrentPage(String.valueOf(nextPage));

        int index = rspStr.indexOf("#");
        String[] split = rspStr.substring(0, index).split("\\|");
        String responseCode = split[0];
        if (!"0000".equalsIgnoreCase(responseCode)) {
            String responseMsg = split[1];
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询明细异常，银行返回错误码:%1$s 错误信息:%2$s", "DetailImpl_0", "ebg-aqap-banks-gxnx-cmp"), responseCode, responseMsg));
        }
        String body = rspStr.substring(index + 1);
        body = Packer.decodeResponse(body);
        Element root = JDomUtils.string2Root(body, RequestContextUtils.getCharset());
        Element opRep = root.getChild("opRep");

        Element opResult = opRep.getChild("opResult");
        String turnPageTotalQnt = JDomUtils.getChildText(opRep, "turnPageTotalQnt");
        // Example: starting from "0", the advance gives 20; with turnPageTotalQnt 35, 20 < 35, so
        // more pages follow, and the next round reaches 40 ≥ 35 and ends paging. A total of
        // exactly 20 ends after the first page.
        if (nextPage >= Integer.parseInt(turnPageTotalQnt)) {
            setLastPage(true);
        } else {
            setLastPage(false);
        }

        BankAcnt acnt = bankDetailRequest.getAcnt();


        // Each child of list is one transaction row; with no children the loop adds nothing and an
        // empty result is returned.
        Element list = JDomUtils.getChildElementNotNull(opResult, "list");

        List<Element> row = list.getChildren();
        List<DetailInfo> results = new ArrayList<>(20);
        for (int i = 0; i < row.size(); i++) {
            Element element = row.get(i);
            String currencyType = JDomUtils.getChildText(element, "currencyType");//币种代码
            String loanFlag = JDomUtils.getChildText(element, "loanFlag");//D-借方，C-贷方
            String cadDebit = JDomUtils.getChildText(element, "cadDebit");//折人民币转出金额
            String cadCredit = JDomUtils.getChildText(element, "cadCredit");//折人民币转入金额
            String balance = JDomUtils.getChildText(element, "balance");//账户余额
            String oppositeAccount = JDomUtils.getChildText(element, "oppositeAccount");//对方账号
            String oppositeAccountName = JDomUtils.getChildText(element, "oppositeAccountName");
            String transferDate = JDomUtils.getChildText(element, "transferDate");//交易时间
            String remark = JDomUtils.getChildText(element, "remark");//摘要


            DetailInfo info = new DetailInfo();

            // Account number, name and bank come from the request's account, not from the row;
            // only currency, amounts, balance, counterparty, date and remark are read per row.
            info.setAccNo(acnt.getAccNo());
            info.setAccName(acnt.getAccName());
            info.setBankName(acnt.getBankName());
            info.setCurrency(currencyType);
            info.setBalance(new BigDecimal(balance));

            // Only the amount matching the flag is parsed and the other side is set to zero, e.g.
            // flag "D" with cadDebit "150.00" gives debit 150.00 and credit 0, and cadCredit is
            // not used.
            if ("D".equalsIgnoreCase(loanFlag)) {
                info.setDebitAmount(new BigDecimal(cadDebit));
                info.setCreditAmount(BigDecimal.ZERO);
            } else if ("C".equalsIgnoreCase(loanFlag)) {
                info.setCreditAmount(new BigDecimal(cadCredit));
                info.setDebitAmount(BigDecimal.ZERO);
            } else {
                // Any other flag, including a missing one, aborts the whole page and discards the
                // rows already built.
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回未知的借贷标识", "DetailImpl_2", "ebg-aqap-banks-gxnx-cmp"));
            }

            info.setOppAccNo(oppositeAccount);
            info.setOppAccName(oppositeAccountName);

            info.setTransDate(LocalDate.parse(transferDate, DateTimeFormatter.ofPattern("yyyyMMdd")));
            // transferDate is read as yyyyMMdd and six zeros are appended, so the transaction time
            // is always midnight of that day; a value of another length makes both parses throw.
            info.setTransTime(LocalDateTime.parse(transferDate + "000000", DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
            info.setExplanation(remark);

            // The raw row element is passed to MatchRule, so the JSON kept on the detail comes
            // from the bank's own fields for that row.
            String jsonStr = MatchRule.getInstance().getDetailJsonWithStructuredData(element);
            info.setJsonMap(jsonStr);

            results.add(info);

        }

        return new EBBankDetailResponse(results);

    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "CBE006";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("账号当日/历史交易明细查询", "DetailImpl_3", "ebg-aqap-banks-gxnx-cmp");
    }

    @Override
    public boolean isSupportPage() {
        // Paging is driven by the counter and the lastPage flag that pack and parse maintain.
        return true;
    }
}
