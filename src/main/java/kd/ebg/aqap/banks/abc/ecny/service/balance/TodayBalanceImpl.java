/*
 * Builds the request for a parent wallet's same-day balance query and turns the bank's reply into
 * one balance record. pack and parse only delegate to packNormalTodayBalance and
 * parseNormalTodayBalance. The request's account links the two halves: its number goes out as the
 * wallet id and the account is copied back onto the result. match takes exactly the accounts that
 * the sub-wallet class rejects, so each account number picks one of the two.
 */
package kd.ebg.aqap.banks.abc.ecny.service.balance;

import com.google.common.collect.Lists;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.time.LocalDateTime;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.ecny.BankBusinessConfig;
import kd.ebg.aqap.banks.abc.ecny.service.ABC_DC_Packer;
import kd.ebg.aqap.banks.abc.ecny.service.ABC_DC_Parser;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {

    private static final Logger logger = LoggerFactory.getLogger(TodayBalanceImpl.class);

    public String pack(BankBalanceRequest request) {
        String requestStr = packNormalTodayBalance(request);
        return requestStr;
    }

    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        EBBankBalanceResponse response = parseNormalTodayBalance(request, responseStr);
        return response;
    }

    @Override
    public String getDeveloper() {
        return "ming hua";
    }

    @Override
    public String getBizCode() {
        return "CMRB22";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("母钱包当日余额", "TodayBalanceImpl_0", "ebg-aqap-banks-abc-ecny", new Object[0]);
    }

    @Override
    public boolean match(BankBalanceRequest request) {
        // 此接口只支持母钱包当日余额
        return !BankBusinessConfig.isEcnyAccno(request.getAcnt().getAccNo());
    }

    @Override
    public void closeOutputStreamQuietly(OutputStream outputStream) {
        IOUtils.closeOutputStreamQuietly(outputStream);
    }

    public String packNormalTodayBalance(BankBalanceRequest rqst) {
        BankAcnt acnt = rqst.getAcnt();

        // Uses the same code that getBizCode reports, with a new sequence number for every
        // message.
        Element root = ABC_DC_Packer.createABCRoot4New("CMRB22", Sequence.genSequence());

        Element Dcep = JDomUtils.addChild(root, "Dcep");
        // The account number is the only business field sent, as the wallet id.
        JDomUtils.addChild(Dcep, "walletId", acnt.getAccNo());

        return ABC_DC_Packer.covert2ABCMessage(root);
    }

    public EBBankBalanceResponse parseNormalTodayBalance(BankBalanceRequest rqst, String rspStr) {
        Element root = ABC_DC_Parser.parseString2Root(rspStr);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        // The header code must equal the success code 0000 before any body field is read.
        ParserUtils.checkRspCode(rqst.getAcnt(), ResManager.loadKDString("数字人民币余额查询", "TodayBalanceImpl_1", "ebg-aqap-banks-abc-ecny", new Object[0]), rsp,
                "0000");

        Element Dcep = root.getChild("Dcep");// 查找字段：活期余额=walletBalance
        // walletBalance must be present, and new BigDecimal throws on non-numeric text. A trimmed
        // value such as 1250.30 becomes both the current and the available balance.
        String balanceStr = ParserUtils.checkUnNullableElement(Dcep, "walletBalance");
        BalanceInfo balance = new BalanceInfo();
        logger.info("解析到农行返回的'当前余额'为{}元",balanceStr);
        balance.setCurrentBalance(new BigDecimal(balanceStr.trim()));
        balance.setAvailableBalance(new BigDecimal(balanceStr.trim()));

        balance.setBankAcnt(rqst.getAcnt());
        balance.setBankCurrency(rqst.getBankCurrency());
        // The balance time is the local clock at parse time, not a value read from the reply.
        balance.setBalanceDateTime(LocalDateTime.now());
        return new EBBankBalanceResponse(Lists.newArrayList(balance));
    }

}
