/*
 * Builds an ISO 20022 pain.001.001.03 credit-transfer XML message and its file name for
 * telegraphic-transfer payments. pack creates the namespaced Document root and lets CommonPacker
 * build the group header and payment-information block. It then appends one transaction block per
 * payment, adds up the amounts and writes that total into the header's CtrlSum only after the
 * loop. match takes payments whose use field is "TT" in any letter case, and status queries go to
 * QueryPayImpl.
 */
package kd.ebg.aqap.banks.uobsg.dc.services.payment.tt;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.uobsg.dc.MetaDataImpl;
import kd.ebg.aqap.banks.uobsg.dc.services.payment.CommonPacker;
import kd.ebg.aqap.banks.uobsg.dc.services.payment.querypay.QueryPayImpl;
import kd.ebg.aqap.banks.uobsg.dc.utils.Helper;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.ISOCountryUtils;
import kd.ebg.aqap.proxy.oversea.bank.AbstractOverseaPayImpl;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.CountryISOCode;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.jdom2.Namespace;

public class PayImpl extends AbstractOverseaPayImpl implements IPay
{

    public PayImpl() {
    }

    /**
     * EBP单笔报文最大支持笔数
     *
     * @return
     */
    @Override
    public int getBatchSize() {
        // One payment per message; getPayFileName reads only the first payment, which matches this
        // size.
        return 1;
    }

    private EBGLogger logger = EBGLogger.getInstance().getLogger(PayImpl.class);

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    /**
     * With prefix "PAY" and batch sequence "B01" the name is "PAY_B01.xml"; with an empty prefix
     * it is "B01.xml".
     */
    public String getPayFileName(BankPayRequest request) {
        PaymentInfo paymentInfo = request.getPaymentInfos().get(0);
        String prefix = RequestContextUtils.getBankParameterValue(MetaDataImpl.pay_file_name);
        String fileName;
        if (StringUtils.isNotEmpty(prefix)) {
            fileName = prefix + "_" + paymentInfo.getBankBatchSeqID() + ".xml";
        } else {
            fileName = paymentInfo.getBankBatchSeqID() + ".xml";
        }
        logger.info("付款文件名fileName:" + fileName);
        return fileName;
    }

    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        Element root = JDomUtils.createRoot("Document");
        // JDOM children do not take on their parent's namespace, so each element below sets ns1
        // itself to stay in the pain.001 default namespace.
        Namespace ns1 = Namespace.getNamespace("", "urn:iso:std:iso:20022:tech:xsd:pain.001.001.03");
        Namespace ns2 = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
        root.setNamespace(ns1);
        root.addNamespaceDeclaration(ns2);
        Element CstmrCdtTrfInitn = JDomUtils.addChild(root, "CstmrCdtTrfInitn").setNamespace(ns1);
        //组装GrpHdr节点
        Element GrpHdr = CommonPacker.packPayXmlhead(paymentInfos, CstmrCdtTrfInitn, ns1);
        //组装PmtInf节点
        Element PmtInf = CommonPacker.packPayXmlPmtInfo(paymentInfos, CstmrCdtTrfInitn);
        //总金额
        BigDecimal totalAmount = new BigDecimal("0.00");
        // One Helper instance serves all payments, for name length limits and address splitting.
        Helper helper = new Helper();
        for (PaymentInfo info : paymentInfos) {
            Element CdtTrfTxInf = JDomUtils.addChild(PmtInf, "CdtTrfTxInf").setNamespace(ns1);
            Element PmtId = JDomUtils.addChild(CdtTrfTxInf, "PmtId").setNamespace(ns1);
            // The bank detail sequence id fills both InstrId and EndToEndId.
            JDomUtils.addChild(PmtId, "InstrId", info.getBankDetailSeqId()).setNamespace(ns1);
            JDomUtils.addChild(PmtId, "EndToEndId", info.getBankDetailSeqId()).setNamespace(ns1);
            Element Amt = JDomUtils.addChild(CdtTrfTxInf, "Amt").setNamespace(ns1);
            BigDecimal amount = info.getAmount();
            // Overseas payments use the actual amount and the pay currency; other payments use the
            // plain amount and currency.
            if ("overseaPay".equals(info.getSubBizType())) {
                amount = info.getActualAmount();
            }
            Element InstdAmt = JDomUtils.addChild(Amt, "InstdAmt", amount.toString()).setNamespace(ns1);
            // The total adds up exactly the amounts written to InstdAmt, so payments of 100.00 and
            // 50.50 give a CtrlSum of 150.50.
            totalAmount = totalAmount.add(amount);
            //Ccy	string	是	rty	币种 枚举 user-enum验证
            String currency = info.getCurrency();
            if ("overseaPay".equals(info.getSubBizType())) {
                currency = info.getPayCurrency();
            }

            InstdAmt.setAttribute("Ccy", currency);
            //外围传过来的是费用承担方，01是报文中的DEBT，02是CRED，03是SHAR
            if ("overseaPay".equals(info.getSubBizType())) {
                // A fee code other than 01, 02 or 03 adds no ChrgBr element.
                if (info.getPayerFeeType().equals("01")) {
                    JDomUtils.addChild(CdtTrfTxInf, "ChrgBr", "DEBT").setNamespace(ns1);
                } else if (info.getPayerFeeType().equals("02")) {
                    JDomUtils.addChild(CdtTrfTxInf, "ChrgBr", "CRED").setNamespace(ns1);
                } else if (info.getPayerFeeType().equals("03")) {
                    JDomUtils.addChild(CdtTrfTxInf, "ChrgBr", "SHAR").setNamespace(ns1);
                }

            } else { // TT 1给DEBT，0给CRED，2给SHAR
                // Non-overseas payments read a different field with different codes: 1, 0 and 2
                // map to DEBT, CRED and SHAR.
                if ("1".equals(info.getFeeType())) {
                    JDomUtils.addChild(CdtTrfTxInf, "ChrgBr", "DEBT").setNamespace(ns1);
                } else if ("0".equals(info.getFeeType())) {
                    JDomUtils.addChild(CdtTrfTxInf, "ChrgBr", "CRED").setNamespace(ns1);
                } else if ("2".equals(info.getFeeType())) {
                    JDomUtils.addChild(CdtTrfTxInf, "ChrgBr", "SHAR").setNamespace(ns1);
                }
            }

            Element CdtrAgt = JDomUtils.addChild(CdtTrfTxInf, "CdtrAgt").setNamespace(ns1);
            Element CdtrAgt_FinInstnId = JDomUtils.addChild(CdtrAgt, "FinInstnId").setNamespace(ns1);
            // BIC and clearing member id are each added only when non-empty, while the bank name
            // is always written.
            if (!StringUtils.isEmpty(info.getIncomeSwiftCode())) {
                JDomUtils.addChild(CdtrAgt_FinInstnId, "BIC", info.getIncomeSwiftCode()).setNamespace(ns1);
            }
            if (!StringUtils.isEmpty(info.getIncomeBankLocalClearingCode())) {
                Element ClrSysMmbId = JDomUtils.addChild(CdtrAgt_FinInstnId, "ClrSysMmbId").setNamespace(ns1);
                JDomUtils.addChild(ClrSysMmbId, "MmbId", info.getIncomeBankLocalClearingCode()).setNamespace(ns1);
            }

            JDomUtils.addChild(CdtrAgt_FinInstnId, "Nm", info.getIncomeBankName()).setNamespace(ns1);

            Element CdtrAgt_FinInstnId_PstlAdr = JDomUtils.addChild(CdtrAgt_FinInstnId, "PstlAdr").setNamespace(ns1);
            // 先按国家代码匹配，再按国家名称匹配
            CountryISOCode code = ISOCountryUtils.getInstance().getCountryInfo(info.getIncomeCountry());
            if (null == code) {
                code = ISOCountryUtils.getInstance().getCountryInfoByName(info.getIncomeCountry());
                if (null == code) {
                    throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("收款方国家：%1$s 格式不对，或未能从国家代码表中匹配。", "PayImpl_0","ebg-aqap-banks-uobsg-dc" ,new Object[0]), info.getIncomeCountry()));
                }
            }
            // The two-letter country code fills both the creditor agent's and the creditor's
            // postal address.
            String ctry = code.geteChart2();
            JDomUtils.addChild(CdtrAgt_FinInstnId_PstlAdr, "Ctry", ctry).setNamespace(ns1);

            String name = info.getIncomeAccName();

            Element Cdtr = JDomUtils.addChild(CdtTrfTxInf, "Cdtr").setNamespace(ns1);
            // The creditor name goes through Helper.formatStringByLength with a limit of 35.
            JDomUtils.addChild(Cdtr, "Nm", helper.formatStringByLength(name, 35)).setNamespace(ns1);
            Element Cdtr_PstlAdr = JDomUtils.addChild(Cdtr, "PstlAdr").setNamespace(ns1);

            JDomUtils.addChild(Cdtr_PstlAdr, "Ctry", ctry).setNamespace(ns1);

            // Helper.addressSplit writes the receiver address into the creditor postal address,
            // with 3 as its limit.
            helper.addressSplit(Cdtr_PstlAdr, info.getIncomeAddress(), ns1, 3);

            Element CdtrAcct = JDomUtils.addChild(CdtTrfTxInf, "CdtrAcct").setNamespace(ns1);
            Element CdtrAcct_Id = JDomUtils.addChild(CdtrAcct, "Id").setNamespace(ns1);
            Element CdtrAcct_Id_Othr = JDomUtils.addChild(CdtrAcct_Id, "Othr").setNamespace(ns1);
            // The receiver account number is sent as an Othr identifier, not as an IBAN.
            JDomUtils.addChild(CdtrAcct_Id_Othr, "Id", info.getIncomeAccNo()).setNamespace(ns1);
        }
        // This needs CommonPacker.packPayXmlhead to have created a CtrlSum child under the group
        // header.
        Element CtrlSum = GrpHdr.getChild("CtrlSum", ns1);
        CtrlSum.addContent(totalAmount.toString());
        // The document is serialized with the charset of the current request.
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "TT";
    }

    @Override
    public String getBizDesc() {
        return "";
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Payments are routed here by their use field alone.
        return "TT".equalsIgnoreCase(paymentInfo.getUseCN());
    }
}
