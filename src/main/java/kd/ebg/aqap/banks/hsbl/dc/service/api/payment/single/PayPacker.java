/*
 * Builds an ISO 20022 pain.001.001.03 credit-transfer request as an XML string. packPayXmlPP
 * creates the Document root and its CstmrCdtTrfInitn element, then calls packPayXmlhead to add the
 * group header and packPayXmlPmtInfo to add the single payment-info block. It then appends one
 * CdtTrfTxInf to that block for each payment and serializes the tree in the request charset. The
 * debtor side (batch ids, account, booking date) is read only from the first payment, so callers
 * must pass a non-empty array whose payments share those values. The same default namespace is set
 * on each element so that the whole document stays in one namespace.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.api.payment.single;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import kd.ebg.aqap.banks.hsbl.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.hsbl.dc.HsblMetaDataImpl;
import kd.ebg.aqap.banks.hsbl.dc.service.utils.Helper;
import kd.ebg.aqap.banks.hsbl.dc.service.utils.TransactionRemarksUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.jdom2.Namespace;

public class PayPacker {

    /**
     * Adds GrpHdr under CstmrCdtTrfInitn. MsgId is the first payment's batch sequence id and
     * CreDtTm is the local time from now(). An empty array fails at paymentInfos[0] with
     * ArrayIndexOutOfBoundsException. The returned element is already attached, so packPayXmlPP
     * does not use the return value.
     */
    public static Element packPayXmlhead(PaymentInfo[] paymentInfos, Element CstmrCdtTrfInitn, Namespace ns) throws EBServiceException {
        PaymentInfo paymentInfo = paymentInfos[0];
        //加入上报XML头文件,并且加上命名空间
        Element GrpHdr = JDomUtils.addChild(CstmrCdtTrfInitn, "GrpHdr").setNamespace(ns);
        JDomUtils.addChild(GrpHdr, "MsgId", paymentInfo.getBatchSeqId()).setNamespace(ns);
        JDomUtils.addChild(GrpHdr, "CreDtTm", now()).setNamespace(ns);
        String payProtocol = BankBusinessConfig.getPayProtocol();
        // The Authstn/Cd block is written only when a pay protocol is configured; an empty or null
        // setting leaves it out.
        if (!StringUtils.isEmpty(payProtocol)) {
            Element Authstn = JDomUtils.addChild(GrpHdr, "Authstn").setNamespace(ns);
            JDomUtils.addChild(Authstn, "Cd", payProtocol).setNamespace(ns);
        }
        Element NbOfTxs = JDomUtils.addChild(GrpHdr, "NbOfTxs").setNamespace(ns);
        // The transaction count is the array length, so three payments give "3", matching the
        // three CdtTrfTxInf entries that packPayXmlPP later adds.
        NbOfTxs.addContent(String.valueOf(paymentInfos.length));
        Element InitgPty = JDomUtils.addChild(GrpHdr, "InitgPty").setNamespace(ns);
        Element Id = JDomUtils.addChild(InitgPty, "Id").setNamespace(ns);
        Element OrgId = JDomUtils.addChild(Id, "OrgId").setNamespace(ns);
        Element Othr = JDomUtils.addChild(OrgId, "Othr").setNamespace(ns);
        // The initiating party id is the connect-customer-ID bank parameter of the current request
        // context.
        JDomUtils.addChild(Othr, "Id", RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.connectCustomerID)).setNamespace(ns);
        return GrpHdr;
    }

    /**
     * Adds the PmtInf block, which carries the debtor data, from the first payment only. It uses
     * fixed values: method TRF, service level URGP, local instrument CNAPS and debtor-agent
     * country CN. The debtor name and BIC are looked up by account number in BankBusinessConfig.
     * It returns PmtInf so that packPayXmlPP can append the per-payment transactions inside it.
     */
    public static Element packPayXmlPmtInfo(PaymentInfo[] paymentInfos, Element CstmrCdtTrfInitn, Namespace ns) throws EBServiceException {
        PaymentInfo paymentInfo = paymentInfos[0];
        String accNo = paymentInfo.getAccNo();
        LocalDateTime bookDate = paymentInfo.getBookingTime();
        //加入PmtInf头文件
        Element PmtInf = JDomUtils.addChild(CstmrCdtTrfInitn, "PmtInf").setNamespace(ns);
        JDomUtils.addChild(PmtInf, "PmtInfId", paymentInfo.getBankBatchSeqId()).setNamespace(ns);
        JDomUtils.addChild(PmtInf, "PmtMtd", "TRF").setNamespace(ns);
        Element PmtTpInf = JDomUtils.addChild(PmtInf, "PmtTpInf").setNamespace(ns);
        Element SvcLvl = JDomUtils.addChild(PmtTpInf, "SvcLvl").setNamespace(ns);
        JDomUtils.addChild(SvcLvl, "Cd", "URGP").setNamespace(ns);

        Element Lcllnstrm = JDomUtils.addChild(PmtTpInf, "LclInstrm").setNamespace(ns);
        JDomUtils.addChild(Lcllnstrm, "Prtry", "CNAPS").setNamespace(ns);

        // The booking time is placed in the system default zone to make a java.util.Date, then
        // formatted date-only as yyyy-MM-dd. A null booking time throws NullPointerException at
        // atZone.
        JDomUtils.addChild(PmtInf, "ReqdExctnDt", DateTimeUtils.format(Date.from(bookDate.atZone(ZoneId.systemDefault()).toInstant()), "yyyy-MM-dd")).setNamespace(ns);

        Element Dbtr = JDomUtils.addChild(PmtInf, "Dbtr").setNamespace(ns);
        JDomUtils.addChild(Dbtr, "Nm", BankBusinessConfig.getPayCompanyName(accNo)).setNamespace(ns);

        Element DbtrAcct = JDomUtils.addChild(PmtInf, "DbtrAcct").setNamespace(ns);
        Element DbtrAcct_Id = JDomUtils.addChild(DbtrAcct, "Id").setNamespace(ns);
        Element DbtrAcct_Othr = JDomUtils.addChild(DbtrAcct_Id, "Othr").setNamespace(ns);
        JDomUtils.addChild(DbtrAcct_Othr, "Id", accNo).setNamespace(ns);

        Element DbtrAgt = JDomUtils.addChild(PmtInf, "DbtrAgt").setNamespace(ns);
        Element FinInstnId = JDomUtils.addChild(DbtrAgt, "FinInstnId").setNamespace(ns);
        JDomUtils.addChild(FinInstnId, "BIC", BankBusinessConfig.getBicCode(accNo)).setNamespace(ns);
        Element FinInstnId_PstlAdr = JDomUtils.addChild(FinInstnId, "PstlAdr").setNamespace(ns);
        JDomUtils.addChild(FinInstnId_PstlAdr, "Ctry", "CN").setNamespace(ns);

        return PmtInf;
    }


    /**
     * Entry point that builds the complete request. The default namespace has an empty prefix, so
     * elements serialize without a prefix; every child must be given ns, or it would fall back to
     * no namespace.
     */
    public static String packPayXmlPP(PaymentInfo[] paymentInfos) throws EBServiceException {
        Namespace ns = Namespace.getNamespace("", "urn:iso:std:iso:20022:tech:xsd:pain.001.001.03");
        Element root = JDomUtils.createRoot("Document");
        root.setNamespace(ns);
        Element CstmrCdtTrfInitn = JDomUtils.addChild(root, "CstmrCdtTrfInitn").setNamespace(ns);
        packPayXmlhead(paymentInfos, CstmrCdtTrfInitn, ns);
        Element PmtInf = packPayXmlPmtInfo(paymentInfos, CstmrCdtTrfInitn, ns);

        for (PaymentInfo item : paymentInfos) {
            String payerFeeType = PaymentInfoSysFiled.get(item, "payerFeeType");
            //加入交易报文CdtTrfTxInf
            Element CdtTrfTxInf = JDomUtils.addChild(PmtInf, "CdtTrfTxInf").setNamespace(ns);
            Element PmtId = JDomUtils.addChild(CdtTrfTxInf, "PmtId").setNamespace(ns);
            // EndToEndId is the payment's bank detail sequence id, so each transaction can be
            // matched back to its own payment.
            JDomUtils.addChild(PmtId, "EndToEndId", item.getBankDetailSeqId()).setNamespace(ns);
            Element Amt = JDomUtils.addChild(CdtTrfTxInf, "Amt").setNamespace(ns);
            Element InstdAmt = JDomUtils.addChild(Amt, "InstdAmt", item.getAmount().toString()).setNamespace(ns);
            // The Ccy attribute takes the payment's currency code as it stands. Attributes are not
            // given the namespace.
            InstdAmt.setAttribute("Ccy", item.getCurrency());
            // Payer fee type maps to the charge bearer case-insensitively: "02" gives CRED and
            // "03" gives SHAR. Any other value, including null or a missing field, gives DEBT.
            if ("02".equalsIgnoreCase(payerFeeType)) {
                JDomUtils.addChild(CdtTrfTxInf, "ChrgBr", "CRED").setNamespace(ns);
            } else if ("03".equalsIgnoreCase(payerFeeType)) {
                JDomUtils.addChild(CdtTrfTxInf, "ChrgBr", "SHAR").setNamespace(ns);
            } else {
                JDomUtils.addChild(CdtTrfTxInf, "ChrgBr", "DEBT").setNamespace(ns);
            }

            Element CdtrAgt = JDomUtils.addChild(CdtTrfTxInf, "CdtrAgt").setNamespace(ns);
            Element CdtrAgt_FinInstnId = JDomUtils.addChild(CdtrAgt, "FinInstnId").setNamespace(ns);
            // The creditor agent BIC is written only when a SWIFT code is present, while the bank
            // name Nm is always written, even when it is null.
            if (!StringUtils.isEmpty(item.getIncomeSwiftCode())) {
                JDomUtils.addChild(CdtrAgt_FinInstnId, "BIC", item.getIncomeSwiftCode()).setNamespace(ns);
            }
            JDomUtils.addChild(CdtrAgt_FinInstnId, "Nm", item.getIncomeBankName()).setNamespace(ns);
            Element CdtrAgt_FinInstnId_PstlAdr = JDomUtils.addChild(CdtrAgt_FinInstnId, "PstlAdr").setNamespace(ns);
            String benefitBankAddress = item.getIncomeBankAddress();
            // addressSplit receives PstlAdr before Ctry is appended, so whatever it adds comes
            // before the fixed country CN.
            Helper.addressSplit(CdtrAgt_FinInstnId_PstlAdr, benefitBankAddress);
            JDomUtils.addChild(CdtrAgt_FinInstnId_PstlAdr, "Ctry", "CN").setNamespace(ns);

            Element Cdtr = JDomUtils.addChild(CdtTrfTxInf, "Cdtr").setNamespace(ns);
            // The creditor name passes through Helper.formatStringByLength with a length of 70
            // before it is written.
            JDomUtils.addChild(Cdtr, "Nm", Helper.formatStringByLength(item.getIncomeAccName(), 70)).setNamespace(ns);
            Element Cdtr_PstlAdr = JDomUtils.addChild(Cdtr, "PstlAdr").setNamespace(ns);
            Helper.addressSplit(Cdtr_PstlAdr, item.getIncomeAddress());
            JDomUtils.addChild(Cdtr_PstlAdr, "Ctry", "CN").setNamespace(ns);
            Element CdtrAcct = JDomUtils.addChild(CdtTrfTxInf, "CdtrAcct").setNamespace(ns);

            Element CdtrAcct_Id = JDomUtils.addChild(CdtrAcct, "Id").setNamespace(ns);
            Element CdtrAcct_Id_Othr = JDomUtils.addChild(CdtrAcct_Id, "Othr").setNamespace(ns);
            JDomUtils.addChild(CdtrAcct_Id_Othr, "Id", item.getIncomeAccNo()).setNamespace(ns);

            // Regulatory reporting is added only when transaction remarks are non-empty. Its Inf
            // text comes from TransactionRemarksUtils, which combines the remarks with the
            // payment's bank version id.
            if (!StringUtils.isEmpty(item.getTransactionRemarks())) {
                Element RgltryRptg = JDomUtils.addChild(CdtTrfTxInf, "RgltryRptg").setNamespace(ns);
                Element Dtls = JDomUtils.addChild(RgltryRptg, "Dtls").setNamespace(ns);
                String transactionRemarks = item.getTransactionRemarks();
                String apTransactionRemarks = item.getBankVersionID();
                String Inf = TransactionRemarksUtils.getInstance().getTransactionRemark(transactionRemarks, apTransactionRemarks);

                JDomUtils.addChild(Dtls, "Inf", Inf).setNamespace(ns);
            }

            // RmtInf/Ustrd is added only when the payment has a non-empty explanation.
            if (!StringUtils.isEmpty(item.getExplanation())) {
                Element RmtInf = JDomUtils.addChild(CdtTrfTxInf, "RmtInf").setNamespace(ns);
                JDomUtils.addChild(RmtInf, "Ustrd", item.getExplanation()).setNamespace(ns);
            }
        }
        // Serializes from the Document root in the charset of the current request context.
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }


    /**
     * Formats the current local time as yyyy-MM-dd HH:mm:ss and replaces the space with T, giving
     * the yyyy-MM-ddTHH:mm:ss form used in CreDtTm.
     */
    private static String now() {
        return DateTimeUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss").replace(' ', 'T');
    }
}
