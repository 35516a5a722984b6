/*
 * Builds the request message for a single transfer from the first PaymentInfo in the array.
 * Packer.buildHead makes the header from the batch sequence id and the business code. A body
 * element then gets one child per bank field, filled from the payment or with fixed defaults. The
 * XML is serialized in the request charset without a declaration and passed to
 * TCommon.createCommonMsg, whose result is returned. QueryPayPacker later sends the same serial
 * number and batch id to look the transfer up.
 */
package kd.ebg.aqap.banks.jshb.dc.transfer.otherbank;

import static kd.ebg.egf.common.utils.xml.JDomUtils.addChild;
import static kd.ebg.egf.common.utils.xml.JDomUtils.root2StringWithoutXMLDeclaration;

import kd.ebg.aqap.banks.jshb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.jshb.dc.utils.Packer;
import kd.ebg.aqap.banks.jshb.dc.utils.TCommon;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;

import org.jdom2.Element;

public class PayPacker {

    /**
     * Only element 0 is read, so callers must pass a non-empty array; PaymentImpl declares a batch
     * size of 1 to match.
     */
    public String packPay(PaymentInfo[] paymentInfos) {
        // The code 300001 is the same business code PaymentImpl.getBizCode returns.
        Element root = Packer.buildHead(paymentInfos[0].getBankBatchSeqId(), "300001");
        Element body = addChild(root, "body");
        addChild(body, "cert_type", "");
        addChild(body, "cert_no", paymentInfos[0].getBankSerialNo());
        addChild(body, "pay_acno", paymentInfos[0].getAccNo());
        addChild(body, "pay_cur_code", paymentInfos[0].getCurrency());
        addChild(body, "pay_acname", paymentInfos[0].getAccName());
        addChild(body, "as_flag", "0");
        addChild(body, "as_acno", "");
        addChild(body, "as_acname", "");
        addChild(body, "pay_accaddr", "");
        addChild(body, "vir_acno", "");
        addChild(body, "vir_acname", "");
        // Each of these flags maps true to "0" and false to "1". For example, a payment that is
        // neither same-bank nor same-city sends bank_flag 1 and area_flag 1.
        addChild(body, "bank_flag", paymentInfos[0].is2SameBank() ? "0" : "1");
        addChild(body, "area_flag", paymentInfos[0].is2SameCity() ? "0" : "1");
        addChild(body, "urgency_flag", paymentInfos[0].is2Urgent() ? "0" : "1");
        addChild(body, "rcv_acno", paymentInfos[0].getIncomeAccNo());
        addChild(body, "rcv_cur_code", paymentInfos[0].getCurrency());
        addChild(body, "rcv_acname", paymentInfos[0].getIncomeAccName());
        addChild(body, "rcv_bank_no", paymentInfos[0].getIncomeCnaps());
        addChild(body, "rcv_bank_name", paymentInfos[0].getIncomeBankName());
        addChild(body, "mobiles", paymentInfos[0].getMobiles());
        addChild(body, "saverecvinfo_flag", "");
        addChild(body, "rcv_accaddr", paymentInfos[0].getIncomeAccDept());
        addChild(body, "amt", paymentInfos[0].getAmount().toString());
        addChild(body, "booking_flag", "0");
        addChild(body, "booking_date", "");
        addChild(body, "booking_time", "");
        addChild(body, "delay_flag", "0");
        addChild(body, "purpose", paymentInfos[0].getExplanation());
        if (BankBusinessConfig.isAddKDFlagToPay()) {
            // This call runs before the postscript is built, so the detail sequence id read on the
            // next line is the one left by this call. With id A1 and explanation rent, the
            // postscript becomes A1@KDrent.
            PaymentUtil.setKdFlagIDByBankDetailSeqID(paymentInfos[0]);
            addChild(body,"postscript", paymentInfos[0].getBankDetailSeqId()+"@KD" +paymentInfos[0].getExplanation());
        } else {
            addChild(body,"postscript", paymentInfos[0].getExplanation());
        }

        String encoding = RequestContextUtils.getCharset();
        String xmlStr = root2StringWithoutXMLDeclaration(root, encoding);
        return TCommon.createCommonMsg(xmlStr);

    }

}
