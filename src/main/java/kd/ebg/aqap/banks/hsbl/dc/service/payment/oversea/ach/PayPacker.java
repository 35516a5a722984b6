/*
 * Builds the ACH payment request in two layers. packPayXmlACH writes an ISO 20022 pain.001.001.03
 * Document with one credit-transfer block per payment and a control sum over the amounts. packPay
 * Base64-encodes that Document and wraps it in a "simulator" envelope with an "XML" head and an
 * ftp upload method. The group header and payment-info blocks come from HSBL_DC_CommonPacker, and
 * this class then fills in the per-payment transactions and the header total.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.ach;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.ksql.util.Base64;
import kd.ebg.aqap.banks.hsbl.dc.service.HSBL_DC_Packer;
import kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.HSBL_DC_CommonPacker;
import kd.ebg.aqap.banks.hsbl.dc.service.utils.Helper;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.ISOCountryUtils;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.CountryISOCode;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.jdom2.Namespace;

public class PayPacker {
    /**
     * Callers send this string; the pain.001 XML travels only inside the Base64 bankMsg element.
     */
    public String packPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        Element simulator = new Element("simulator");
        Element head = HSBL_DC_Packer.createHead("XML");
        JDomUtils.addChild(simulator, head);

        // Body
        Element body = JDomUtils.addChild(simulator, "body");

        Element reqPara = JDomUtils.addChild(body, "reqPara");
        JDomUtils.addChild(reqPara, "uploadMethod", "ftp");// 上传报文的方式：ftp

        // BankMsg
        String bankMsg = Base64.encodeString(packPayXmlACH(paymentInfos));
        JDomUtils.addChild(body, "bankMsg", bankMsg);
        return JDomUtils.root2String(simulator, RequestContextUtils.getCharset());
    }

    public String packPayXmlACH(PaymentInfo[] paymentInfos) throws EBServiceException {
        Element root = JDomUtils.createRoot("Document");
        // Every child below is set to this default namespace so it serializes in the pain.001
        // namespace. The namespaced lookup of CtrlSum at the end also relies on it.
        Namespace ns = Namespace.getNamespace("", "urn:iso:std:iso:20022:tech:xsd:pain.001.001.03");
        Namespace ns1 = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
        root.setNamespace(ns);
        root.addNamespaceDeclaration(ns1);
        Element CstmrCdtTrfInitn = JDomUtils.addChild(root, "CstmrCdtTrfInitn").setNamespace(ns);

        //head
        Element GrpHdr = HSBL_DC_CommonPacker.packPayXmlhead(paymentInfos, CstmrCdtTrfInitn);

        //PmtInf
        Element PmtInf = HSBL_DC_CommonPacker.packPayXmlPmtInfo(paymentInfos, CstmrCdtTrfInitn);

        CountryISOCode countryISOCode;
        Element CdtTrfTxInf;
        Element PmtId;
        Element Amt;
        Element InstdAmt;
        Element CdtrAgt;
        Element CdtrAgt_FinInstnId;
        Element ClrSysMmbId;
        Element CdtrAgt_FinInstnId_PstlAdr;
        Element Cdtr;
        Element Cdtr_PstlAdr;
        Element CdtrAcct;
        Element CdtrAcct_Id;
        Element CdtrAcct_Id_Othr;
        Element RmtInf;
        // The scale of 2 carries into the sum. For amounts 100.5 and 20 the adds give 100.50 and
        // then 120.50, so CtrlSum reads "120.50".
        BigDecimal totalAmount = new BigDecimal("0.00");
        for (PaymentInfo paymentInfo : paymentInfos) {
            // One CdtTrfTxInf is added under the shared PmtInf for each payment, in array order.
            // Its children are appended in the sequence the pain.001 schema expects, so reordering
            // these steps changes the message layout.
            CdtTrfTxInf = JDomUtils.addChild(PmtInf, "CdtTrfTxInf").setNamespace(ns);

            PmtId = JDomUtils.addChild(CdtTrfTxInf, "PmtId").setNamespace(ns);
            // The bank detail sequence id serves as both the instruction id and the end-to-end id
            // for the transfer.
            JDomUtils.addChild(PmtId, "InstrId", paymentInfo.getBankDetailSeqId()).setNamespace(ns);
            JDomUtils.addChild(PmtId, "EndToEndId", paymentInfo.getBankDetailSeqId()).setNamespace(ns);

            Amt = JDomUtils.addChild(CdtTrfTxInf, "Amt").setNamespace(ns);
            // The amount is written as it stands, with the payment currency as the Ccy attribute.
            // The same value is added to the running total.
            InstdAmt = JDomUtils.addChild(Amt, "InstdAmt", paymentInfo.getActualAmount().toString()).setNamespace(ns);
            totalAmount = totalAmount.add(paymentInfo.getActualAmount());
            InstdAmt.setAttribute("Ccy", paymentInfo.getPayCurrency());

            // Fee type 01 maps to DEBT, 02 to CRED and 03 to SHAR. Any other code adds no ChrgBr
            // element.
            if (paymentInfo.getPayerFeeType().equalsIgnoreCase("01")) {
                JDomUtils.addChild(CdtTrfTxInf, "ChrgBr", "DEBT").setNamespace(ns);
            } else if (paymentInfo.getPayerFeeType().equalsIgnoreCase("02")) {
                JDomUtils.addChild(CdtTrfTxInf, "ChrgBr", "CRED").setNamespace(ns);
            } else if (paymentInfo.getPayerFeeType().equalsIgnoreCase("03")) {
                JDomUtils.addChild(CdtTrfTxInf, "ChrgBr", "SHAR").setNamespace(ns);
            }

            CdtrAgt = JDomUtils.addChild(CdtTrfTxInf, "CdtrAgt").setNamespace(ns);
            CdtrAgt_FinInstnId = JDomUtils.addChild(CdtrAgt, "FinInstnId").setNamespace(ns);
            JDomUtils.addChild(CdtrAgt_FinInstnId, "BIC", paymentInfo.getIncomeSwiftCode()).setNamespace(ns);

            // The clearing-system member id is written only when a local clearing code is present.
            // Otherwise FinInstnId holds just BIC and Nm.
            if (!StringUtils.isEmpty(paymentInfo.getIncomeBankLocalClearingCode())) {
                ClrSysMmbId = JDomUtils.addChild(CdtrAgt_FinInstnId, "ClrSysMmbId").setNamespace(ns);
                JDomUtils.addChild(ClrSysMmbId, "MmbId", paymentInfo.getIncomeBankLocalClearingCode()).setNamespace(ns);

            }
            JDomUtils.addChild(CdtrAgt_FinInstnId, "Nm", paymentInfo.getIncomeBankName()).setNamespace(ns);

            CdtrAgt_FinInstnId_PstlAdr = JDomUtils.addChild(CdtrAgt_FinInstnId, "PstlAdr").setNamespace(ns);
            String benefitBankAddress = paymentInfo.getIncomeBankAddress();
            // The bank address string is passed to Helper.addressSplit, which adds its content
            // under this PstlAdr.
            Helper.addressSplit(CdtrAgt_FinInstnId_PstlAdr, benefitBankAddress);
            //Country
            countryISOCode = ISOCountryUtils.getInstance().getCountryInfo(paymentInfo.getIncomeCountry());
            // An income country that ISOCountryUtils cannot match stops packing the whole batch
            // with a service exception. Its localized message names the country value.
            if (countryISOCode == null) {
                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("收款方国家：%s格式不对，或未能从国家代码表中匹配。",
                                "PayPacker_2", "ebg-aqap-banks-hsbl-dc",
                                new Object[0]), paymentInfo.getIncomeCountry()));
            }
            JDomUtils.addChild(CdtrAgt_FinInstnId_PstlAdr, "Ctry", countryISOCode.geteChart2()).setNamespace(ns);

            Cdtr = JDomUtils.addChild(CdtTrfTxInf, "Cdtr").setNamespace(ns);
            // The account name is passed through Helper.formatStringByLength with 100 before being
            // written as the creditor name.
            JDomUtils.addChild(Cdtr, "Nm", Helper.formatStringByLength(paymentInfo.getIncomeAccName(), 100)).setNamespace(ns);

            Cdtr_PstlAdr = JDomUtils.addChild(Cdtr, "PstlAdr").setNamespace(ns);
            Helper.addressSplit(Cdtr_PstlAdr, paymentInfo.getIncomeAddress());
            // The creditor's postal country is looked up again from the same income country. It
            // fails the same way as the agent lookup above.
            countryISOCode = ISOCountryUtils.getInstance().getCountryInfo(paymentInfo.getIncomeCountry());
            if (countryISOCode == null) {
                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("收款方国家：%s格式不对，或未能从国家代码表中匹配。",
                                "PayPacker_2", "ebg-aqap-banks-hsbl-dc",
                                new Object[0]), paymentInfo.getIncomeCountry()));
            }
            JDomUtils.addChild(Cdtr_PstlAdr, "Ctry", countryISOCode.geteChart2()).setNamespace(ns);


            //CdtrAcct//Id//Othr
            CdtrAcct = JDomUtils.addChild(CdtTrfTxInf, "CdtrAcct").setNamespace(ns);
            CdtrAcct_Id = JDomUtils.addChild(CdtrAcct, "Id").setNamespace(ns);
            CdtrAcct_Id_Othr = JDomUtils.addChild(CdtrAcct_Id, "Othr").setNamespace(ns);
            JDomUtils.addChild(CdtrAcct_Id_Othr, "Id", paymentInfo.getIncomeAccNo()).setNamespace(ns);
            // Remittance information is added only for a non-empty explanation, as unstructured
            // text.
            if (!StringUtils.isEmpty(paymentInfo.getExplanation())) {
                RmtInf = JDomUtils.addChild(CdtTrfTxInf, "RmtInf").setNamespace(ns);
                JDomUtils.addChild(RmtInf, "Ustrd", paymentInfo.getExplanation()).setNamespace(ns);
            }
        }
        //更新GroupHeader//CtrlSum
        Element CtrlSum = GrpHdr.getChild("CtrlSum", ns);
        CtrlSum.addContent(totalAmount.toString());
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }


}
