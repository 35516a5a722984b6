/*
 * Builds the XML request for a single active transfer from a company current account. The request
 * is a ROOT element holding opReq: opName carries the operation code, and ReqParam holds the
 * payer, payee, amount and reference fields of one PaymentInfo. The tree is serialized with the
 * request context charset, and PaymentImpl sends the resulting string as the message body.
 */
package kd.ebg.aqap.banks.zrc.dc.services.payment.pay;

import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.zrc.dc.util.Request;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayPacker {
    /**
     * 单位活期账户现转分户主动支付接口
     */
    public String packPay(PaymentInfo[] paymentInfos, String code) {
        String RspMsg;
        Element rootElement = new Element("ROOT");
        Element opReq = new Element("opReq");
        JDomUtils.addChild(rootElement, opReq);
        JDomUtils.addChild(opReq, "opName", code);
        // Only single payments are accepted, so a batch of two or more is rejected before any body
        // is built. This matches the batch size of 1 set by PaymentImpl. The array must also hold
        // at least one element, because its first entry is read unconditionally below.
        if(paymentInfos.length > 1){
            String errorMsg = ResManager.loadKDString("只支持单笔转账交易","PayPacker_0", "ebg-aqap-banks-zrc-dc",new Object[0]);
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        Element body = new Element("ReqParam");
        PaymentInfo paymentInfo = paymentInfos[0];
        JDomUtils.addChild(body, "Pay_Dep_name", paymentInfo.getAccName());//付款人账户户名
        JDomUtils.addChild(body, "Pay_Dep_Acc", paymentInfo.getAccNo());//付款人账户
        JDomUtils.addChild(body, "Area_code", paymentInfo.getAreaCode());
        JDomUtils.addChild(body, "Pay_Dep_branch", paymentInfo.getBankName());//付款人开户行名
        JDomUtils.addChild(body, "Rec_Dep_name", paymentInfo.getIncomeAccName());//收款人
        JDomUtils.addChild(body, "Rec_Dep_Acc", paymentInfo.getIncomeAccNo());//收款人账户
        // The value sent here is a same-bank flag, not an area code: "1" when the payee is at the
        // same bank, otherwise "0".
        JDomUtils.addChild(body, "Rec_Area_Code", paymentInfo.is2SameBank() ? "1" : "0");//收款人地区号
        JDomUtils.addChild(body, "Rec_Dep_branch", paymentInfo.getIncomeBankName());//收款人银行名称
        Date now = new Date();
        // The packing time is rendered as 14 digits, yyyyMMdd followed by HHmmss; for example,
        // 2:05:09 pm ends in 140509.
        JDomUtils.addChild(body, "Trans_time", DateUtil.formatDate(now, "yyyyMMddHHmmss"));
        JDomUtils.addChild(body, "Serial_no", paymentInfo.getBankDetailSeqId());//交易明细序号
        JDomUtils.addChild(body, "PayAmt", Request.Amt2Str(paymentInfo.getAmount()));//支付金额
        JDomUtils.addChild(body, "Account_cur", paymentInfo.getCurrency());//币种
        JDomUtils.addChild(body, "Pay_Use", paymentInfo.getUseCn());//用途
        // Urgent payments send "1" and all others send "0".
        JDomUtils.addChild(body, "Pay_type", paymentInfo.is2Urgent() ? "1" : "0");//紧急
        JDomUtils.addChild(body, "Submit_Log_id", "00001");
        JDomUtils.addChild(body, "Area_name", paymentInfo.getAccCity());//付款账号所属城市
        JDomUtils.addChild(body, "Rec_Area_name", paymentInfo.getIncomeCity());//收方账号所属城市
        // The fields set to empty literals are still added, as empty elements.
        JDomUtils.addChild(body, "Branch_code", "");
        JDomUtils.addChild(body, "Pay_Password", "");
        // The same explanation text is sent twice, here as User_Rem and again as PostScript.
        JDomUtils.addChild(body, "User_Rem", paymentInfo.getExplanation());//留言
        JDomUtils.addChild(body, "Pay_NetCode", "");
        JDomUtils.addChild(body, "Pay_BranchNo", "");
        JDomUtils.addChild(body, "Pay_BranchId", "");
        JDomUtils.addChild(body, "Rec_BranchNo", paymentInfo.getIncomeCnaps());//收方账户开户行cnaps
        JDomUtils.addChild(body, "Rec_BranchId", "");
        JDomUtils.addChild(body, "Rec_DispsNo", "");
        JDomUtils.addChild(body, "PostScript", paymentInfo.getExplanation());//留言
        JDomUtils.addChild(body, "Transfer_Type", "");
        // userID comes from the userid bank parameter in the request context, not from the
        // payment. The status query sends the same value.
        JDomUtils.addChild(body, "userID", RequestContextUtils.getBankParameterValue("userid"));
        // PackageID is the bank batch sequence id, which QueryPayPacker later sends as the key for
        // looking up this payment's status.
        JDomUtils.addChild(body, "PackageID", paymentInfo.getBankBatchSeqId());
        JDomUtils.addChild(body, "ReqReserved1", PaymentHelper.getKDFlag(paymentInfo.getBankDetailSeqId()));//提供银行直联方式下的直联流水号
        JDomUtils.addChild(opReq, body);
        String charset = RequestContextUtils.getCharset();
        RspMsg = JDomUtils.root2String(rootElement, charset);
        return RspMsg;
    }
}
