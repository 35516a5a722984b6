/*
 * Builds the payment submission sent to the bank: an outer simulator envelope with header type XML
 * and an ftp upload method. Its bankMsg carries a Base64 copy of an ISO 20022 pain.001.001.03
 * credit transfer document. packPayXmlCOS builds that document, taking the group header and
 * payment information blocks from HSBL_DC_CommonPacker and adding one cheque transaction per
 * payment. The control sum is written into the group header only after every amount has been added
 * up.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.check;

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


    public String packPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        Element simulator = new Element("simulator");
        Element head = HSBL_DC_Packer.createHead("XML");
        JDomUtils.addChild(simulator, head);

        Element body = JDomUtils.addChild(simulator, "body");
        Element reqPara = JDomUtils.addChild(body, "reqPara");
        JDomUtils.addChild(reqPara, "uploadMethod", "ftp");

        // The inner document is serialized first and Base64-encoded so it travels as plain text in
        // bankMsg, a sibling of reqPara under body.
        String bankMsg = Base64.encodeString(packPayXmlCOS(paymentInfos));
        JDomUtils.addChild(body, "bankMsg", bankMsg);
        return JDomUtils.root2String(simulator, RequestContextUtils.getCharset());
    }

    public String packPayXmlCOS(PaymentInfo[] paymentInfos) throws EBServiceException {

        // Every element below is put in this default namespace. A JDOM child left in no namespace
        // under a default-namespaced parent would be written with xmlns="" and fall outside
        // pain.001.
        Namespace ns1 = Namespace.getNamespace("", "urn:iso:std:iso:20022:tech:xsd:pain.001.001.03");

        Element root = JDomUtils.createRoot("Document");
        root.setNamespace(Namespace.getNamespace("", "urn:iso:std:iso:20022:tech:xsd:pain.001.001.03"));
        root.addNamespaceDeclaration(Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance"));
        Element CstmrCdtTrfInitn = JDomUtils.addChild(root, "CstmrCdtTrfInitn").setNamespace(ns1);
        // CtrlSum is looked up in GrpHdr after the loop, so the group header built here must
        // already hold that element in the same namespace; PmtInf receives the transaction entries
        // below.
        Element GrpHdr = HSBL_DC_CommonPacker.packPayXmlhead(paymentInfos, CstmrCdtTrfInitn).setNamespace(ns1);
        Element PmtInf = HSBL_DC_CommonPacker.packPayXmlPmtInfo(paymentInfos, CstmrCdtTrfInitn).setNamespace(ns1);

        // Starting from scale 2 keeps two decimals in the sum: amounts 100 and 25.5 give a CtrlSum
        // of 125.50.
        BigDecimal totalAmount = new BigDecimal("0.00");
        for (PaymentInfo item : paymentInfos) {

            String dlvryMtd = item.getDeliveryMethod();
            Element CdtTrfTxInf = JDomUtils.addChild(PmtInf, "CdtTrfTxInf").setNamespace(ns1);
            Element PmtId = JDomUtils.addChild(CdtTrfTxInf, "PmtId").setNamespace(ns1);
            // Both ids carry the bank detail sequence id, the same value the status query sends as
            // serialNo.
            JDomUtils.addChild(PmtId, "InstrId", item.getBankDetailSeqId()).setNamespace(ns1);
            JDomUtils.addChild(PmtId, "EndToEndId", item.getBankDetailSeqId()).setNamespace(ns1);
            Element Amt = JDomUtils.addChild(CdtTrfTxInf, "Amt").setNamespace(ns1);
            Element InstdAmt = JDomUtils.addChild(Amt, "InstdAmt", item.getActualAmount().toString()).setNamespace(ns1);
            totalAmount = totalAmount.add(item.getActualAmount());
            InstdAmt.setAttribute("Ccy", item.getPayCurrency());
            //费用由谁承担
            if (item.getPayerFeeType().equalsIgnoreCase("01")) {//我方
                JDomUtils.addChild(CdtTrfTxInf, "ChrgBr", "DEBT").setNamespace(ns1);
            } else if (item.getPayerFeeType().equalsIgnoreCase("02")) {//他方
                JDomUtils.addChild(CdtTrfTxInf, "ChrgBr", "CRED").setNamespace(ns1);
            } else if (item.getPayerFeeType().equalsIgnoreCase("03")) {//双方
                JDomUtils.addChild(CdtTrfTxInf, "ChrgBr", "SHAR").setNamespace(ns1);
            }
            Element ChqInstr = JDomUtils.addChild(CdtTrfTxInf, "ChqInstr").setNamespace(ns1);
            JDomUtils.addChild(ChqInstr, "ChqTp", item.getChequeType()).setNamespace(ns1);
            Element DlvryMtd = JDomUtils.addChild(ChqInstr, "DlvryMtd").setNamespace(ns1);
            JDomUtils.addChild(DlvryMtd, "Cd", dlvryMtd).setNamespace(ns1);
            //这几种交付方式需要填写受款人名称和地址
            if ("CRFA".equalsIgnoreCase(dlvryMtd) || "MLFA".equalsIgnoreCase(dlvryMtd) || "RGFA".equalsIgnoreCase(dlvryMtd)) {
                // For these methods the cheque goes to a named third party, whose address Helper
                // splits into address elements, with the country fixed to HK.
                Element DlvrTo = JDomUtils.addChild(ChqInstr, "DlvrTo").setNamespace(ns1);
                JDomUtils.addChild(DlvrTo, "Nm", item.getThirdAccName()).setNamespace(ns1);
                Element Adr = JDomUtils.addChild(DlvrTo, "Adr").setNamespace(ns1);
                Helper.addressSplit(Adr, item.getThirdAddress());
                JDomUtils.addChild(Adr, "Ctry", "HK").setNamespace(ns1);
            }

            // The creditor name and postal address come from the payee fields, and the country is
            // appended after the split address lines.
            Element Cdtr = JDomUtils.addChild(CdtTrfTxInf, "Cdtr").setNamespace(ns1);
            JDomUtils.addChild(Cdtr, "Nm", item.getIncomeAccName()).setNamespace(ns1);
            Element Cdtr_PstlAdr = JDomUtils.addChild(Cdtr, "PstlAdr").setNamespace(ns1);
            Helper.addressSplit(Cdtr_PstlAdr, item.getIncomeAddress());

            //必须使用ISO国家代码
            CountryISOCode code = ISOCountryUtils.getInstance().getCountryInfo(item.getIncomeCountry());
            // An unrecognised payee country stops packing of the whole batch with a service
            // exception naming the value.
            if (null == code) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("收款方国家：%s格式不对，或未能从国家代码表中匹配。", "PayPacker_2", "ebg-aqap-banks-hsbl-dc"), item.getIncomeCountry()));
            }
            JDomUtils.addChild(Cdtr_PstlAdr, "Ctry", code.geteChart2()).setNamespace(ns1);
            // Remittance text is added only when the explanation is non-empty.
            if (!StringUtils.isEmpty(item.getExplanation())) {
                Element RmtInf = JDomUtils.addChild(CdtTrfTxInf, "RmtInf").setNamespace(ns1);
                JDomUtils.addChild(RmtInf, "Ustrd", item.getExplanation()).setNamespace(ns1);

            }

        }

        // This is filled after the loop because the total is known only once every payment has
        // been added.
        Element CtrlSum = GrpHdr.getChild("CtrlSum", ns1);
        CtrlSum.addContent(totalAmount.toString());

        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

}
