/*
 * Builds the XML request for a batch salary submission: a ROOT/opReq element holds the operation
 * name, a ReqParam header filled from the first payment and from bank parameters, and a
 * ReqParamSet with one ReqParam entry for each payment. The header's Total_Amount can only be
 * known after every entry has been visited. So the loop sums the amounts and writes the total back
 * into the header at the end. The tree is then serialized with the request charset.
 */
package kd.ebg.aqap.banks.zrc.dc.services.payment.salary;

import java.math.BigDecimal;

import kd.ebg.aqap.banks.zrc.dc.util.Request;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayPacker {
    public String packPay(PaymentInfo[] paymentInfos, String code) {
        Element root = new Element("ROOT");
        Element opReq = new Element("opReq");
        JDomUtils.addChild(root, opReq);
        JDomUtils.addChild(opReq, "opName", code);
        Element reqParam = new Element("ReqParam");
        // Header values are taken from the first payment only, so the array must hold at least one
        // entry, and header fields of later payments are never read.
        PaymentInfo paymentInfo = paymentInfos[0];
        JDomUtils.addChild(reqParam, "userID", RequestContextUtils.getBankParameterValue("userid"));
        JDomUtils.addChild(reqParam, "PackageID", paymentInfo.getBankBatchSeqId());
        JDomUtils.addChild(reqParam, "ReqReserved1", "");
        JDomUtils.addChild(reqParam, "ReqReserved2", "");
        JDomUtils.addChild(reqParam, "Area_code", paymentInfo.getAreaCode());
        JDomUtils.addChild(reqParam, "ReqReserved3", "");
        JDomUtils.addChild(reqParam, "ReqReserved4", "");

        JDomUtils.addChild(reqParam, "Pay_Dep_Acc", paymentInfo.getAccNo());
        JDomUtils.addChild(reqParam, "Pay_Dep_name", paymentInfo.getAccName());

        JDomUtils.addChild(reqParam, "Account_cur", paymentInfo.getCurrency());
        JDomUtils.addChild(reqParam, "Pay_Use", paymentInfo.getUseCn());
        JDomUtils.addChild(reqParam, "Book_Date", "");
        // Left empty as a placeholder; it is overwritten after the loop once the sum of all
        // entries is known.
        JDomUtils.addChild(reqParam, "Total_Amount", "");
        // The count is the array length, so three payments give "3".
        JDomUtils.addChild(reqParam, "Total_Count", paymentInfos.length + "");
        JDomUtils.addChild(opReq, reqParam);
        Element reqParamSet = JDomUtils.addChild(opReq, "ReqParamSet");
        BigDecimal totalAmt = BigDecimal.ZERO;
        for (PaymentInfo info : paymentInfos) {
            Element subParam = JDomUtils.addChild(reqParamSet, "ReqParam");
            JDomUtils.addChild(subParam, "SalarySeq", info.getBankSerialNo());
            JDomUtils.addChild(subParam, "PayeeAcNo", info.getIncomeAccNo());
            JDomUtils.addChild(subParam, "PayeeAcName", info.getIncomeAccName());
            JDomUtils.addChild(subParam, "TrsAmount", Request.Amt2Str(info.getAmount()));
            // Amounts are summed as BigDecimal, so no rounding happens before the total is
            // formatted.
            totalAmt = totalAmt.add(info.getAmount());
        }
        // Example: entries of 100.00 and 250.50 sum to 350.50, which is formatted by
        // Request.Amt2Str the same way as each TrsAmount.
        reqParam.getChild("Total_Amount").setText(Request.Amt2Str(totalAmt));
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(root, encoding);
    }

}
