/*
 * Builds the cross-border batch payment request: an ISO 20022 pain.001.001.03 credit transfer
 * document, Base64-encoded and carried inside a simulator envelope with a BATCH_PAY head. packPay
 * calls packPayXmlPP. That method builds the group header and a single payment-information block
 * from the first payment, then appends one credit transfer entry per payment. Batch-level fields
 * such as batch id, debtor account, execution date and debtor country come only from the first
 * element, so all payments in one array share them. The header's CtrlSum is created empty and
 * filled only after the loop has totalled every amount.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.payment.border;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.ksql.util.Base64;
import kd.ebg.aqap.banks.hsbl.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.hsbl.dc.HsblMetaDataImpl;
import kd.ebg.aqap.banks.hsbl.dc.service.HSBL_DC_Packer;
import kd.ebg.aqap.banks.hsbl.dc.service.utils.Helper;
import kd.ebg.aqap.banks.hsbl.dc.service.utils.TransactionRemarksUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.ISOCountryUtils;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.CountryISOCode;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.jdom2.Namespace;

public class PayPacker {
    public PayPacker() {
    }

    public String packPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        Element simulator = new Element("simulator");
        Element head = HSBL_DC_Packer.createHead("BATCH_PAY");
        JDomUtils.addChild(simulator, head);
        Element body = JDomUtils.addChild(simulator, "body");
        Element reqPara = JDomUtils.addChild(body, "reqPara");
        // fileMethod is set to xml, matching the pain.001 XML document carried in bankMsg.
        JDomUtils.addChild(reqPara, "fileMethod", "xml");
        // pain.001 报文经 Base64 编码后放入 bankMsg
        String bankMsg = Base64.encodeString(packPayXmlPP(paymentInfos));
        JDomUtils.addChild(body, "bankMsg", bankMsg);
        // The envelope and the inner document are both serialized with the charset of the current
        // request context.
        return JDomUtils.root2String(simulator, RequestContextUtils.getCharset());
    }
    /**
     * Appends GrpHdr under CstmrCdtTrfInitn and returns it, so packPayXmlPP can fill CtrlSum
     * later. Reads paymentInfos[0], so an empty array throws ArrayIndexOutOfBoundsException.
     */
    public static Element packPayXmlhead(PaymentInfo[] paymentInfos, Element CstmrCdtTrfInitn
             ) throws EBServiceException{
        PaymentInfo paymentInfo = paymentInfos[0];

        // An empty prefix makes this the default namespace. In JDOM a child added without a
        // namespace is in no namespace and would serialize with xmlns="", so every element below
        // is set to ns1 explicitly.
        Namespace ns1 = Namespace.getNamespace("","urn:iso:std:iso:20022:tech:xsd:pain.001.001.03");//命名空间
        //组件节点 CstmrCdtTrfInitn
        Element GrpHdr = JDomUtils.addChild(CstmrCdtTrfInitn, "GrpHdr").setNamespace(ns1);//数据包头信息
        //组件节点 GrpHdr 数据包头信息
        JDomUtils.addChild(GrpHdr, "MsgId", paymentInfo.getBankBatchSeqId()).setNamespace(ns1); //MsgId	数据包唯一性标识
        JDomUtils.addChild(GrpHdr, "CreDtTm", now()).setNamespace(ns1);//CreDtTm 	创建时间 yyyy-MM-dd'T'HH:mm:ss

        //认证代码
        String payProtocol = BankBusinessConfig.getPayProtocol();
        // Authstn/Cd is emitted only when a pay protocol is configured; otherwise GrpHdr has no
        // Authstn element.
        if(!StringUtils.isEmpty(payProtocol)){
            Element Authstn = JDomUtils.addChild(GrpHdr, "Authstn").setNamespace(ns1);
            JDomUtils.addChild(Authstn, "Cd", payProtocol).setNamespace(ns1);
        }
        //报文笔数
        Element NbOfTxs = JDomUtils.addChild(GrpHdr, "NbOfTxs").setNamespace(ns1);
        // NbOfTxs is the array length, which matches the number of CdtTrfTxInf entries the loop
        // writes later, e.g. 3 payments give 3.
        NbOfTxs.addContent(String.valueOf(paymentInfos.length));//NbOfTxs 报文笔数
        //报文总金额，内容在汇总明细后填入
        JDomUtils.addChild(GrpHdr, "CtrlSum").setNamespace(ns1);

        Element InitgPty = JDomUtils.addChild(GrpHdr, "InitgPty").setNamespace(ns1);

        Element Id = JDomUtils.addChild(InitgPty, "Id").setNamespace(ns1);

        Element OrgId = JDomUtils.addChild(Id, "OrgId").setNamespace(ns1);

        Element Othr = JDomUtils.addChild(OrgId, "Othr").setNamespace(ns1);

        // The initiating party is identified by the connectCustomerID bank parameter, not by any
        // payment field.
        JDomUtils.addChild(Othr, "Id", RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.connectCustomerID)).setNamespace(ns1);
        return GrpHdr;
    }

    /**
     * Builds the one PmtInf block from paymentInfos[0] and returns it; packPayXmlPP appends every
     * transaction under it, so the whole batch shares this debtor, account, agent and date.
     */
    public static Element packPayXmlPmtInfo(PaymentInfo[] paymentInfos, Element CstmrCdtTrfInitn
                  ) throws EBServiceException{
        PaymentInfo paymentInfo = paymentInfos[0];
        String accNo = paymentInfo.getAccNo();
        LocalDateTime bookingTime = paymentInfo.getBookingTime();

        Namespace ns1 = Namespace.getNamespace("","urn:iso:std:iso:20022:tech:xsd:pain.001.001.03");//命名空间
        Element PmtInf = JDomUtils.addChild(CstmrCdtTrfInitn, "PmtInf").setNamespace(ns1);
        JDomUtils.addChild(PmtInf, "PmtInfId", paymentInfo.getBankBatchSeqId()).setNamespace(ns1); //PmtInfId 	数据包唯一性标识
        JDomUtils.addChild(PmtInf, "PmtMtd", "TRF").setNamespace(ns1);//支付方式
        Element PmtTpInf = JDomUtils.addChild(PmtInf, "PmtTpInf").setNamespace(ns1);//付款类型信息
        Element SvcLvl = JDomUtils.addChild(PmtTpInf, "SvcLvl").setNamespace(ns1);
        JDomUtils.addChild(SvcLvl, "Cd", "URGP").setNamespace(ns1);//服务码
        // bookingTime is placed in the system default time zone and formatted as yyyy-MM-dd; a
        // null bookingTime throws NullPointerException at atZone.
        JDomUtils.addChild(PmtInf, "ReqdExctnDt", DateTimeUtils.format(Date.from(bookingTime.atZone(ZoneId.systemDefault()).toInstant()), "yyyy-MM-dd")).setNamespace(ns1);
        Element Dbtr = JDomUtils.addChild(PmtInf, "Dbtr").setNamespace(ns1);//借款人
        JDomUtils.addChild(Dbtr, "Nm", BankBusinessConfig.getPayCompanyName(accNo)).setNamespace(ns1);//借款人名称
        Element PstlAdr = JDomUtils.addChild(Dbtr, "PstlAdr").setNamespace(ns1);//借款人地址
        // The debtor address is split into PstlAdr lines by Helper.addressSplit from the street
        // name configured for the paying account.
        Helper.addressSplit(PstlAdr, BankBusinessConfig.getPayStreetName(accNo));
        // The country is looked up by name first and, if that finds nothing, through
        // getCountryInfo with the same value. The result's two-letter code fills both the debtor
        // and the debtor agent Ctry.
        CountryISOCode code = ISOCountryUtils.getInstance().getCountryInfoByName(paymentInfo.getAccCountry());
        if(code == null){
            code = ISOCountryUtils.getInstance().getCountryInfo(paymentInfo.getAccCountry());
        }
        JDomUtils.addChild(PstlAdr, "Ctry",code.geteChart2()).setNamespace(ns1);
        Element DbtrAcct = JDomUtils.addChild(PmtInf, "DbtrAcct").setNamespace(ns1);//借款人账户
        Element DbtrAcct_Id = JDomUtils.addChild(DbtrAcct, "Id").setNamespace(ns1);//账户id
        Element DbtrAcct_Othr = JDomUtils.addChild(DbtrAcct_Id, "Othr").setNamespace(ns1);//其他id
        JDomUtils.addChild(DbtrAcct_Othr, "Id", accNo).setNamespace(ns1);//其他id
        Element DbtrAgt = JDomUtils.addChild(PmtInf, "DbtrAgt").setNamespace(ns1);//借款人账户所在银行
        Element FinInstnId = JDomUtils.addChild(DbtrAgt, "FinInstnId").setNamespace(ns1);
        // The debtor agent BIC comes from the per-account configuration, not from the payment.
        JDomUtils.addChild(FinInstnId, "BIC", BankBusinessConfig.getBicCode(accNo)).setNamespace(ns1);//bic
        Element FinInstnId_PstlAdr = JDomUtils.addChild(FinInstnId, "PstlAdr").setNamespace(ns1);//FinInstnId_PstlAdr
        JDomUtils.addChild(FinInstnId_PstlAdr, "Ctry", code.geteChart2()).setNamespace(ns1);//FinInstnId_PstlAdr_address

        //PmtInf 支付信息
        return PmtInf;
    }

    /**
     * Assembles the full pain.001 document and returns it as a string for packPay to
     * Base64-encode. The header and PmtInf must exist before the loop, because the loop adds
     * transactions under PmtInf and the total goes into GrpHdr.
     */
    public String packPayXmlPP(PaymentInfo[] paymentInfos) throws EBServiceException {
        Namespace ns1 = Namespace.getNamespace("","urn:iso:std:iso:20022:tech:xsd:pain.001.001.03");//命名空间
        Namespace ns2 = Namespace.getNamespace("xsi","http://www.w3.org/2001/XMLSchema-instance" );
        Element root = JDomUtils.createRoot("Document");
        root.setNamespace(ns1);
        // Declares the xsi prefix on the root alongside the default pain.001 namespace.
        root.addNamespaceDeclaration(ns2);
        Element CstmrCdtTrfInitn = JDomUtils.addChild(root, "CstmrCdtTrfInitn").setNamespace(ns1);//客户转账指令
        //组件节点 CstmrCdtTrfInitn
        Element GrpHdr = packPayXmlhead(paymentInfos,CstmrCdtTrfInitn);

        Element PmtInf = packPayXmlPmtInfo(paymentInfos, CstmrCdtTrfInitn);

        // Running total for CtrlSum. BigDecimal.add keeps the larger scale, so 0.00 + 100.5 + 20
        // gives 120.50.
        BigDecimal totalAmount = new BigDecimal("0.00");
        for(PaymentInfo item : paymentInfos){
            // payerFeeType is read from the payment's system fields and only decides ChrgBr below.
            String payerFeeType = PaymentInfoSysFiled.get(item, "payerFeeType");//支付费用类型
            Element CdtTrfTxInf = JDomUtils.addChild(PmtInf, "CdtTrfTxInf").setNamespace(ns1);//收款人信息
            Element PmtId = JDomUtils.addChild(CdtTrfTxInf, "PmtId").setNamespace(ns1);
            // InstrId and EndToEndId both carry the detail sequence id; QueryPayPacker sends this
            // same id as serialNo when it does not use payOrderNo.
            JDomUtils.addChild(PmtId, "InstrId", item.getBankDetailSeqId()).setNamespace(ns1);
            JDomUtils.addChild(PmtId, "EndToEndId", item.getBankDetailSeqId()).setNamespace(ns1);
            Element Amt = JDomUtils.addChild(CdtTrfTxInf, "Amt").setNamespace(ns1);
            // The amount is written with BigDecimal.toString and tagged with the payment currency
            // in the Ccy attribute.
            Element InstdAmt = JDomUtils.addChild(Amt, "InstdAmt", item.getAmount().toString()).setNamespace(ns1);
            totalAmount = totalAmount.add(item.getAmount());
            InstdAmt.setAttribute("Ccy", item.getCurrency());
            //费用承担方，非人民币时填写
            if(!"CNY".equalsIgnoreCase(item.getCurrency())){
                if ("01".equalsIgnoreCase(payerFeeType)){
                    JDomUtils.addChild(CdtTrfTxInf, "ChrgBr", "DEBT").setNamespace(ns1);
                }else if ("02".equalsIgnoreCase(payerFeeType)){
                    JDomUtils.addChild(CdtTrfTxInf, "ChrgBr", "CRED").setNamespace(ns1);
                }else if ("03".equalsIgnoreCase(payerFeeType)){
                    JDomUtils.addChild(CdtTrfTxInf, "ChrgBr", "SHAR").setNamespace(ns1);
                }
            }
            Element CdtrAgt = JDomUtils.addChild(CdtTrfTxInf, "CdtrAgt").setNamespace(ns1);
            Element CdtrAgt_FinInstnId = JDomUtils.addChild(CdtrAgt, "FinInstnId").setNamespace(ns1);
            JDomUtils.addChild(CdtrAgt_FinInstnId, "BIC", item.getIncomeSwiftCode()).setNamespace(ns1);//收款swift
            JDomUtils.addChild(CdtrAgt_FinInstnId, "Nm", item.getIncomeBankName()).setNamespace(ns1);//收款银行名称
            Element CdtrAgt_FinInstnId_PstlAdr = JDomUtils.addChild(CdtrAgt_FinInstnId, "PstlAdr").setNamespace(ns1);//收款银行地址
            String benefitBankAddress = item.getIncomeBankAddress();
            Helper.addressSplit(CdtrAgt_FinInstnId_PstlAdr, benefitBankAddress);
            // The creditor agent country is fixed to CN whatever the payment data holds; the
            // creditor address below does the same.
            JDomUtils.addChild(CdtrAgt_FinInstnId_PstlAdr, "Ctry", "CN").setNamespace(ns1);//CdtrAgt_FinInstnId_PstlAdr_address

            Element Cdtr = JDomUtils.addChild(CdtTrfTxInf, "Cdtr").setNamespace(ns1);//收款人信息
            // The creditor name is passed through Helper.formatStringByLength with a length of 70
            // before it is written.
            JDomUtils.addChild(Cdtr, "Nm", Helper.formatStringByLength(item.getIncomeAccName(), 70)).setNamespace(ns1);//收款人名称
            Element Cdtr_PstlAdr = JDomUtils.addChild(Cdtr, "PstlAdr").setNamespace(ns1);//收款人地址信息
            Helper.addressSplit(Cdtr_PstlAdr, item.getIncomeAddress());
            JDomUtils.addChild(Cdtr_PstlAdr, "Ctry", "CN").setNamespace(ns1);//Cdtr_PstlAdr_address

            Element CdtrAcct = JDomUtils.addChild(CdtTrfTxInf, "CdtrAcct").setNamespace(ns1);//收款人账户信息
            Element CdtrAcct_Id = JDomUtils.addChild(CdtrAcct, "Id").setNamespace(ns1);//收款人账户信息
            Element CdtrAcct_Id_Othr = JDomUtils.addChild(CdtrAcct_Id, "Othr").setNamespace(ns1);//收款其他账户信息
            JDomUtils.addChild(CdtrAcct_Id_Othr, "Id", item.getIncomeAccNo()).setNamespace(ns1);//收款人账号
            // 交易备注信息
            if(!StringUtils.isEmpty(item.getTransactionRemarks())){
                Element RgltryRptg = JDomUtils.addChild(CdtTrfTxInf, "RgltryRptg").setNamespace(ns1);
                Element Dtls = JDomUtils.addChild(RgltryRptg, "Dtls").setNamespace(ns1);

                String Inf = TransactionRemarksUtils.getInstance().getTransactionRemark(item.getTransactionRemarks(),item.getBankVersionID());
                JDomUtils.addChild(Dtls, "Inf", Inf).setNamespace(ns1);
            }
            // 是否有业务用途说明
            if (!StringUtils.isEmpty(item.getExplanation())){
                Element RmtInf = JDomUtils.addChild(CdtTrfTxInf, "RmtInf").setNamespace(ns1);
                JDomUtils.addChild(RmtInf, "Ustrd", item.getExplanation()).setNamespace(ns1);
            }
        }
        // CtrlSum was created empty in packPayXmlhead. It is found by name in ns1, which works
        // only because it was given that namespace there. It receives the loop total, e.g. 120.50.
        Element CtrlSum = GrpHdr.getChild("CtrlSum", ns1);
        CtrlSum.addContent(totalAmount.toString());

        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    /**
     * Formats local time as yyyy-MM-dd HH:mm:ss and swaps the space for T, giving the
     * yyyy-MM-ddTHH:mm:ss form used in CreDtTm.
     */
    private static String now(){
        String time = DateTimeUtils.format(new Date(),  "yyyy-MM-dd HH:mm:ss");
        return time.replace(' ', 'T');
    }
}
