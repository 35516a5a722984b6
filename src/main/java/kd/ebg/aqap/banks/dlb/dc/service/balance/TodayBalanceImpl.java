/*
 * Queries the current balance of one account with transaction 416B200108. pack puts the account
 * and currency in the body under the DLB_DC_Packer header, which carries the request sequence id.
 * It serialises the tree without an XML declaration and sends what DLBUtils.forStringLengthByte
 * returns. parse drops a 12-character prefix from the reply, then checks the head status and that
 * the account matches. It returns one BalanceInfo with the book balance, the available balance
 * when present and the time of parsing.
 */
package kd.ebg.aqap.banks.dlb.dc.service.balance;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.dlb.dc.utils.DLBUtils;
import kd.ebg.aqap.banks.dlb.dc.utils.DLB_DC_Packer;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 账户余额查询
 */
public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {

    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        Element ap = DLB_DC_Packer.builedHead("416B200108", bankBalanceRequest.getHeader().getRequestSeqID());
        Element body = JDomUtils.addChild(ap, "body");
        //账号
        JDomUtils.addChild(body, "acno", bankBalanceRequest.getAcnt().getAccNo());
        //币种
        JDomUtils.addChild(body, "cur_code", bankBalanceRequest.getBankCurrency());
        String xmlStr = JDomUtils.root2StringWithoutXMLDeclaration(ap, RequestContextUtils.getCharset());
        // What is sent is the output of DLBUtils.forStringLengthByte, not the bare XML string.
        return DLBUtils.forStringLengthByte(xmlStr);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String response) {
        // The first 12 characters of the reply come before the XML and are cut off before parsing.
        // A reply shorter than that throws StringIndexOutOfBoundsException.
        Element root = JDomUtils.string2Root(response.substring(12), RequestContextUtils.getCharset());
        Element head = root.getChild("head");
        //响应标志  0：成功 非0：失败；响应代码 0000：成功  其他失败
        String mergeCode = head.getChildTextTrim("succ_flag") + "_" + head.getChildTextTrim("ret_code");
        // Both parts must match. For example, succ_flag 0 with ret_code 0001 gives "0_0001", which
        // fails, and that merged code appears in the error message.
        if (!"0_0000".equals(mergeCode)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询余额失败，银行返回的交易状态码为：%1$s,银行返回的信息为：%2$s",
                    "TodayBalanceImpl_0", "ebg-aqap-banks-dlb-dc"), mergeCode, head.getChildTextTrim("ret_info")));
        }
        Element body = root.getChild("body");
        String accountNo = body.getChildTextTrim("acno");
        // A reply for a different account is rejected rather than booked against the requested
        // one.
        if (!bankBalanceRequest.getAcnt().getAccNo().equals(accountNo)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("余额查询失败，请求账号：%1$s,与银行返回账号：%2$s不一致",
                    "TodayBalanceImpl_1", "ebg-aqap-banks-dlb-dc"), bankBalanceRequest.getAcnt().getAccNo(), accountNo));
        }
        BalanceInfo balanceInfo = new BalanceInfo();
        balanceInfo.setBankAcnt(bankBalanceRequest.getAcnt());
        // The currency recorded is the one the bank returned, not the one sent in the request.
        balanceInfo.setBankCurrency(body.getChildTextTrim("cur_code"));
        //账面余额
        balanceInfo.setCurrentBalance(new BigDecimal(body.getChildTextTrim("balance")));
        //可用余额
        String availableBalance = body.getChildTextTrim("use_balance");
        // The available balance is optional in the reply. When it is empty, it is left unset
        // rather than set to zero.
        if (!StringUtils.isEmpty(availableBalance)) {
            balanceInfo.setAvailableBalance(new BigDecimal(availableBalance));
        }
        // The balance time is when the reply is parsed, not a time read from the reply.
        balanceInfo.setBalanceDateTime(LocalDateTime.now());
        return new EBBankBalanceResponse(Lists.newArrayList(balanceInfo));
    }

    @Override
    public String getDeveloper() {
        return "sk";
    }

    /**
     * Same code as the one pack puts in the header.
     */
    @Override
    public String getBizCode() {
        return "416B200108";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("账户余额查询", "TodayBalanceImpl_2", "ebg-aqap-banks-dlb-dc");
    }
}
