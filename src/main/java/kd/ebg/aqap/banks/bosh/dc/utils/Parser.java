/*
 * Reads bank replies and probes balance access. parseResponse parses the reply in the bank's
 * configured charset and copies opRep's retCode and errMsg into a BankResponse, leaving the
 * meaning of the code to the caller. canSearBalance runs a real balance query for the detail
 * request's account and reports whether it finished without throwing. getPaymentInfoBySerialNo
 * finds a payment by its bosh_serialNo system field.
 */
package kd.ebg.aqap.banks.bosh.dc.utils;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bosh.dc.service.balance.BalanceImpl;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class Parser {
    private static final EBGLogger log = EBGLogger.getInstance()
            .getLogger(Parser.class);

    private static final String separator = "\\|";

    public static BankResponse parseResponse(String retMsg) {
        // The charset comes from the bank parameter named charset, not from
        // CommumicationHelper.getEncoding4Comm.
        Element root = JDomUtils.string2Root(retMsg, EBContext.getContext().getParameter().getBankParameter("charset"));
        Element opRep = root.getChild("opRep");
        // Each element is read through ParserUtils.getUnNullElementTextValue, which is passed a
        // localized label naming the field.
        String retCode = ParserUtils.getUnNullElementTextValue(opRep, "retCode",
                ResManager.loadKDString("返回码", "Parser_0", "ebg-aqap-banks-bosh-dc", new Object[0]));
        String errMsg = ParserUtils.getUnNullElementTextValue(opRep, "errMsg",
                ResManager.loadKDString("错误描述", "Parser_1", "ebg-aqap-banks-bosh-dc", new Object[0]));
        BankResponse response = new BankResponse();
        response.setResponseCode(retCode);
        response.setResponseMessage(errMsg);
        return response;
    }

    public static boolean canSearBalance(BankDetailRequest rqst) {
        BankAcnt acnt = rqst.getHeader().getAcnt();
        rqst.getBankCurrency();
        return canSearBalance(acnt, rqst.getHeader());
    }

    /**
     * 试查余额，查询成功返回true
     */
    private static boolean canSearBalance(BankAcnt acnt, BankHeader header) {
        // Any Throwable, whether a bank error or a network failure, yields false, so false does
        // not tell why the query failed.
        try {
            BankBalanceRequest request = new BankBalanceRequest();
            request.setHeader(header);
            request.setBankAcntList(Lists.newArrayList(acnt));
            // A new BalanceImpl is created for each probe, and the query reuses the caller's
            // header unchanged.
            BalanceImpl balImp = new BalanceImpl();
            balImp.balance(request);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    private static PaymentInfo getPaymentInfoBySerialNo(List<PaymentInfo> paymentInfos, String serailNo) {
        PaymentInfo info = null;
        // Returns the first payment whose field equals serailNo, or null when none does; serailNo
        // itself must not be null.
        for (PaymentInfo p : paymentInfos) {
            if (serailNo.equals(PaymentInfoSysFiled.get(p, "bosh_serialNo"))) {
                info = p;
                break;
            }
        }
        return info;
    }

}
