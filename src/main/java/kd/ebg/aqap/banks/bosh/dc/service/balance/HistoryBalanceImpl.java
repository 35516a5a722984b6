/*
 * Queries historical balances, one day per page. pack and parse both derive the query date as the
 * start date plus the current page number, so a page value of 0 gives the start date itself. pack
 * sends the account and that date as a queryHistoryCurrentBalance1_1Op request with a fresh
 * session. parse checks the code and account, reads AVLB into both balances and stamps the record
 * at midnight of the queried date. It then either marks the last page or advances the page by one,
 * and pack must see the page value parse left behind.
 */
package kd.ebg.aqap.banks.bosh.dc.service.balance;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bosh.dc.service.login.LoginAndOut;
import kd.ebg.aqap.banks.bosh.dc.utils.CommumicationHelper;
import kd.ebg.aqap.banks.bosh.dc.utils.Packer;
import kd.ebg.aqap.banks.bosh.dc.utils.Parser;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class HistoryBalanceImpl extends AbstractBalanceImpl implements IHisBalance {

    @Override
    public boolean isSupportPage(BankBalanceRequest request) {
        // Paging is always on here, and each page covers exactly one day.
        return true;
    }

    @Override
    public String pack(BankBalanceRequest request) {
        BankHeader header = request.getHeader();
        BankAcnt acnt = header.getAcnt();
        String squence = Sequence.genSequence();
        String currentPage = getCurrentPage();
        // 每页查询一天:起始日期加当前页数
        LocalDate searchDate = request.getStartDate().plusDays(Long.parseLong(currentPage));
        Element reqParam = new Element("ReqParam");
        // 报文封装
        JDomUtils.addChild(reqParam, "ACNO", acnt.getAccNo());
        // parse later appends "000000" to this same formatted date and reads it as yyyyMMddHHmmss,
        // so formatDate must give eight digits in yyyyMMdd order.
        JDomUtils.addChild(reqParam, "DATE", LocalDateUtil.formatDate(searchDate));
        String packAll = Packer.packAllInOne(squence, reqParam);
        //报文去除缩进、换行
        packAll = JDomUtils.xml2XmlWithOutIndentLineSeparator(packAll, CommumicationHelper.getEncoding4Comm());
        String session = LoginAndOut.login4GetSession();
        return Packer.getCommonBizReqData(session, "queryHistoryCurrentBalance1_1Op", packAll);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String responseStr) {
        List<BalanceInfo> balances = new ArrayList<>(1);
        BalanceInfo info = new BalanceInfo();
        BankAcnt acnt = bankBalanceRequest.getHeader().getAcnt();
        BankResponse rsp = Parser.parseResponse(responseStr);
        ParserUtils.checkRspCode(acnt, ResManager.loadKDString("余额查询", "BalanceImpl_1", "ebg-aqap-banks-bosh-dc", new Object[0]), rsp, "0");
        Element root = JDomUtils.string2Root(responseStr, "GBK");
        Element opRep = root.getChild("opRep");
        Element opResult = opRep.getChild("opResult");
        String acno = opResult.getChildTextTrim("ACNO");
        if (!acno.equals(acnt.getAccNo())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("请求账号%s", "BalanceImpl_9", "ebg-aqap-banks-bosh-dc", new Object[0]), acnt.getAccNo()) +
                    String.format(ResManager.loadKDString("和银行返回账号%s不一致", "BalanceImpl_10", "ebg-aqap-banks-bosh-dc", new Object[0]),
                            acno));
        }
        info.setBankAcnt(acnt);
        // AVLB fills both the current and the available balance. When it is empty, both stay unset
        // but the record is still added.
        String avlb = opResult.getChildTextTrim("AVLB");
        if (StringUtils.isNotEmpty(avlb)) {
            info.setCurrentBalance(new BigDecimal(avlb));
            info.setAvailableBalance(new BigDecimal(avlb));
        }
        String currentPage = getCurrentPage();
        // The date is rebuilt from the same page value pack used, so the stamp matches the day
        // that was asked for, at 00:00:00.
        LocalDate searchDate = bankBalanceRequest.getStartDate().plusDays(Long.parseLong(currentPage));
        String date = LocalDateUtil.formatDate(searchDate);
        info.setBalanceDateTime(LocalDateTime.parse(date + "000000", DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        balances.add(info);
        // When the start date equals the end date, page 0 ends paging at once; otherwise the page
        // grows by one per response until the query date reaches the end date.
        if (searchDate.isEqual(bankBalanceRequest.getEndDate())) {
            setLastPage(true);
        } else {
            setCurrentPage(Integer.parseInt(currentPage) + 1);
        }
        return new EBBankBalanceResponse(balances);
    }

    @Override
    public LocalDate limitDate() {
        // Returns null instead of a cutoff date.
        return null;
    }

    @Override
    public String getDeveloper() {
        return "Sam Roe";
    }

    @Override
    public String getBizCode() {
        return "queryHistoryCurrentBalance1_1Op";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("历史余额查询", "HistoryBalanceImpl_0", "ebg-aqap-banks-bosh-dc", new Object[0]);
    }


    @Override
    public void configFactory(ConnectionFactory factory) {
        // Same servlet path and User-Agent header as the current-day balance service.
        super.configFactory(factory);
        factory.setUri("/CM/APIReqServlet");
        factory.setHttpHeader("User-Agent", "MSIE");
    }
}
