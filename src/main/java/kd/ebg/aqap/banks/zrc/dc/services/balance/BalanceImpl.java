/*
 * Queries the balance of one account over HTTP using XML messages. configFactory builds the
 * request URI, which carries the URL-encoded password, and sets an XML content type. pack builds
 * the request body from the account, the currency and the login user ID. parse checks the return
 * code and the echoed account number, then converts the three balance fields into a single
 * BalanceInfo. pack and parse both use the charset from the request context, and async is false,
 * so the query runs synchronously.
 */
package kd.ebg.aqap.banks.zrc.dc.services.balance;

import com.google.common.collect.Lists;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.time.LocalDateTime;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.zrc.dc.ZrcDcMetaDataImpl;
import kd.ebg.aqap.banks.zrc.dc.constants.Constants;
import kd.ebg.aqap.banks.zrc.dc.util.Request;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class BalanceImpl extends AbstractBalanceImpl implements IBalance {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceImpl.class);

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The operation name in this path repeats Constants.BIZ_CODE_BALANCE rather than reading
        // it.
        String s = "/eweb/eweb-query.BSQueryBalOp.do?";
        // The password is URL-encoded so that characters such as & or = cannot break the query;
        // for example, "a&b" becomes "a%26b".
        s += "userPassword=" + encodeQueryValue(RequestContextUtils.getParameter().getBankParameter("user_password")) + "&SIGDATA=1";
        factory.setUri(s);
        factory.setHttpHeader("content-type", "text/xml; charset=UTF-8");
        super.configFactory(factory);
    }

    /**
     * Returns null for null input. UTF-8 is always available, so the catch only wraps the checked
     * exception that the URLEncoder API requires.
     */
    private static String encodeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String pack(BankBalanceRequest request){
        // The request has the shape ROOT/opReq, with opName and ReqParam as children of opReq.
        Element root = new Element("ROOT");
        Element opReq = new Element("opReq");
        JDomUtils.addChild(root, opReq);
        JDomUtils.addChild(opReq, "opName", getBizCode());
        Element body = new Element("ReqParam");
        String Areacode = request.getAcnt().getAreaCode();
        JDomUtils.addChild(body, "Area_code", Areacode);
        String acNoStr=  request.getAcnt().getAccNo();
        JDomUtils.addChild(body, "Account_num", acNoStr);
        String cur=  request.getBankCurrency();

        JDomUtils.addChild(body,"Account_cur",cur);

        // The user ID comes from the login value stored under ZrcDcMetaDataImpl.USERID.
        JDomUtils.addChild(body, "userID", RequestContextUtils.getBankParameterValue(ZrcDcMetaDataImpl.USERID));

        // Each packed request gets a fresh value from Sequence.gen14Sequence as its package ID.
        JDomUtils.addChild(body,"PackageID",Sequence.gen14Sequence());

        // The reserved field is always sent as an empty element.
        JDomUtils.addChild(body,"ReqReserved1","");


        // ReqParam is attached after all its children are added; the children are serialized in
        // the order they were added.
        JDomUtils.addChild(opReq, body);
        String encoding = RequestContextUtils.getCharset();
        // The body is serialized with the context charset, the same charset parse uses to read the
        // reply.
        String RspMsg = JDomUtils.root2String(root, encoding);
        return RspMsg;

    }


    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest rqst, String rspStr) {
        // The result fields are read from root/opRep/opResult.
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element opRep = JDomUtils.getChildElement(root, "opRep");
        Element opResult = JDomUtils.getChildElement(opRep, "opResult");
        String retCode = JDomUtils.getChildText(opResult, "retCode");
        String errMsg = JDomUtils.getChildText(opResult, "errMsg");
        // Return code "1" is a failure and reports the bank's errMsg. Code "0" is success. Any
        // other code, including a missing one, falls to the generic failure at the end.
        if ("1".equals(retCode)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询余额失败，返回码为1，%s",  "BalanceImpl_7", "ebg-aqap-banks-zrc-dc", new Object[0]), errMsg));
        } else if ("0".equals(retCode)) {
            // All three balances go through Request.processBalance before BigDecimal conversion.
            // Per the inline notes, Acc_balance is the opening balance of the day, Balance is the
            // day-end balance and Usable_balance is the current total.
            String Acc_balance = Request.processBalance(JDomUtils.getChildText(opResult, "Acc_balance"));//当日日初余额
            String Balance =   Request.processBalance(JDomUtils.getChildText(opResult, "Balance"));//当日终余额
            String Usable_balance =  Request.processBalance(JDomUtils.getChildText(opResult, "Usable_balance"));//当前总余额
            String Account_num = JDomUtils.getChildText(opResult, "Account_num");
            String Account_cur = JDomUtils.getChildText(opResult, "Account_cur");

            // The reply must echo the requested account number. A missing or different number goes
            // to the error branch, which logs and throws.
            if (Account_num != null && rqst.getAcnt().getAccNo().equals(Account_num)) {
                BalanceInfo balanceInfo = new BalanceInfo();
                BankAcnt bankAcnt = new BankAcnt();
                balanceInfo.setBankAcnt(bankAcnt);
                bankAcnt.setAccNo(Account_num);
                balanceInfo.setBankCurrency(Account_cur);

                // Balance goes to currentBalance, Usable_balance to availableBalance and
                // Acc_balance to lastDayAvlBalance. A value that is not numeric after processing
                // makes new BigDecimal throw NumberFormatException.
                balanceInfo.setCurrentBalance(new BigDecimal(Balance));
                balanceInfo.setAvailableBalance(new BigDecimal(Usable_balance));
                balanceInfo.setLastDayAvlBalance(new BigDecimal(Acc_balance));
                // The timestamp is the local time of parsing; no date is read from the reply.
                balanceInfo.setBalanceDateTime(LocalDateTime.now());//数据日期
                // This replaces the account set a few lines earlier, which held only accNo, so the
                // response carries the caller's own account object.
                balanceInfo.setBankAcnt(rqst.getAcnt());//此处的账户即请求过来的账户
                return new EBBankBalanceResponse(Lists.newArrayList(balanceInfo));
            } else {
                String resMsg = String.format(ResManager.loadKDString("余额查询失败，查询的账户%1$s和返回结果的账户%2$s不一致",  "BalanceImpl_9", "ebg-aqap-banks-zrc-dc", new Object[0]), rqst.getAcnt().getAccNo(), Account_num);
                logger.error(resMsg);
                throw EBExceiptionUtil.serviceException(resMsg);
            }
        } else {
            // A null return code is shown as the localized text for "empty" rather than as null.
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("查询余额失败，返回码为%1$s,%2$s",  "BalanceImpl_8", "ebg-aqap-banks-zrc-dc", new Object[0]), retCode == null ? ResManager.loadKDString("空",  "BalanceImpl_2", "ebg-aqap-banks-zrc-dc", new Object[0]) : retCode, errMsg));
        }
    }

    @Override
    public String getDeveloper() {
        return "ht";
    }

    @Override
    public String getBizCode() {
        return Constants.BIZ_CODE_BALANCE;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("单账户余额接口", "BalanceImpl_6", "ebg-aqap-banks-zrc-dc", new Object[0]);
    }

    @Override
    public boolean async() {
        // false means the balance query runs synchronously.
        return false;
    }

}
