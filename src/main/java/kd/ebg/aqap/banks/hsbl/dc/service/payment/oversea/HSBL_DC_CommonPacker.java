/*
 * Builds the group header and payment-information blocks of an ISO 20022 pain.001.001.03 credit
 * transfer initiation under a caller-supplied CstmrCdtTrfInitn element. Both builders take every
 * batch-level value from the first PaymentInfo, so all payments in the array are expected to share
 * account, method, service level and booking time. Debtor, bank and protocol details come from
 * BankBusinessConfig per account. For TRF with NURG service level, a DbtrId is drawn from
 * DbtrIdManager, and CacheManager keeps shared state across calls so the same date, DbtrId and
 * account combination is rejected a second time.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.hsbl.dc.HsblMetaDataImpl;
import kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.utils.CacheManager;
import kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.utils.DbtrIdManager;
import kd.ebg.aqap.banks.hsbl.dc.service.utils.Helper;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.ISOCountryUtils;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.CountryISOCode;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.jdom2.Namespace;

public class HSBL_DC_CommonPacker {
    /**
     * Returns the GrpHdr element it appends. MsgId reuses the first payment's bank batch sequence
     * id, and NbOfTxs is the array length, so three payments give "3". An empty array throws
     * ArrayIndexOutOfBoundsException at the first line.
     */
    public static Element packPayXmlhead(PaymentInfo[] paymentInfos, Element CstmrCdtTrfInitn)throws EBServiceException {
        PaymentInfo paymentInfo = paymentInfos[0];
        // Each element added below is placed in this unprefixed pain.001.001.03 namespace.
        Namespace ns1 = Namespace.getNamespace("", "urn:iso:std:iso:20022:tech:xsd:pain.001.001.03");
        Element GrpHdr = JDomUtils.addChild(CstmrCdtTrfInitn,"GrpHdr").setNamespace(ns1);
        JDomUtils.addChild(GrpHdr,"MsgId",paymentInfo.getBankBatchSeqId()).setNamespace(ns1);
        JDomUtils.addChild(GrpHdr,"CreDtTm",now()).setNamespace(ns1);
        String payProtocol = BankBusinessConfig.getPayProtocol();
        // Authstn/Cd is written only when a payment protocol is configured.
        if (!StringUtils.isEmpty(payProtocol)) {
             Element Authstn = JDomUtils.addChild(GrpHdr, "Authstn").setNamespace(ns1);
             JDomUtils.addChild(Authstn, "Cd", payProtocol).setNamespace(ns1);
        }
        Element NbOfTxs = JDomUtils.addChild(GrpHdr, "NbOfTxs").setNamespace(ns1);
        NbOfTxs.addContent(String.valueOf(paymentInfos.length));
        JDomUtils.addChild(GrpHdr, "CtrlSum").setNamespace(ns1);
        Element InitgPty = JDomUtils.addChild(GrpHdr, "InitgPty").setNamespace(ns1);
        Element Id = JDomUtils.addChild(InitgPty, "Id").setNamespace(ns1);
        Element OrgId = JDomUtils.addChild(Id, "OrgId").setNamespace(ns1);
        Element Othr = JDomUtils.addChild(OrgId, "Othr").setNamespace(ns1);
        // The initiating party id is the connectCustomerID bank parameter of the current request.
        JDomUtils.addChild(Othr, "Id", RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.connectCustomerID)).setNamespace(ns1);
        return GrpHdr;
    }

    /**
     * Appends and returns one PmtInf block built from the first payment. PmtInfId repeats the
     * batch id used as the group header MsgId.
     */
    public static Element packPayXmlPmtInfo(PaymentInfo[] paymentInfos, Element CstmrCdtTrfInitn) throws  EBServiceException{
        PaymentInfo paymentInfo = paymentInfos[0];
        String serviceLevel = paymentInfo.getServiceLevel();
        //获取付款方式
        String pmtMtd = paymentInfo.getPaymentMethod();

        String accNo = paymentInfo.getAccNo();
       String checkUsage = PaymentInfoSysFiled.get(paymentInfo,"chequeUsage");
        Namespace ns1 = Namespace.getNamespace("", "urn:iso:std:iso:20022:tech:xsd:pain.001.001.03");
        Element PmtInf = JDomUtils.addChild(CstmrCdtTrfInitn,"PmtInf").setNamespace(ns1);
        JDomUtils.addChild(PmtInf,"PmtInfId",paymentInfo.getBankBatchSeqId()).setNamespace(ns1);
        JDomUtils.addChild(PmtInf,"PmtMtd",pmtMtd).setNamespace(ns1);
        Element PmtTpInf = JDomUtils.addChild(PmtInf,"PmtTpInf").setNamespace(ns1);
        //如果是支票，在PmtTpInf节点下加LclInstrm
        if("CHK".equalsIgnoreCase(pmtMtd)){
            Element LclInstrm = JDomUtils.addChild(PmtTpInf,"LclInstrm").setNamespace(ns1);
            JDomUtils.addChild(LclInstrm,"Prtry",checkUsage).setNamespace(ns1);
        }else{
            Element SvcLvl = JDomUtils.addChild(PmtTpInf, "SvcLvl").setNamespace(ns1);
            JDomUtils.addChild(SvcLvl, "Cd", serviceLevel).setNamespace(ns1);
        }
        // The booking time is read in the system default zone and only its date part is written.
        JDomUtils.addChild(PmtInf,"ReqdExctnDt",DateTimeUtils.format(Date.from(paymentInfo.getBookingTime().atZone(ZoneId.systemDefault()).toInstant()), "yyyy-MM-dd")).setNamespace(ns1);
        Element Dbtr = JDomUtils.addChild(PmtInf,"Dbtr").setNamespace(ns1);
        JDomUtils.addChild(Dbtr,"Nm", BankBusinessConfig.getPayCompanyName(accNo)).setNamespace(ns1);
        Element PstlAdr = JDomUtils.addChild(Dbtr,"PstlAdr").setNamespace(ns1);
        Helper.addressSplit(PstlAdr, BankBusinessConfig.getPayStreetName(accNo));
        // The account country is first looked up as a country name, then as a code. The two-letter
        // result is reused for both the debtor and the debtor agent addresses.
        CountryISOCode code = ISOCountryUtils.getInstance().getCountryInfoByName(paymentInfo.getAccCountry());
        if(code==null){
            //可能设置的EBGCode，即accCountry获取的是EBGCode
            code = ISOCountryUtils.getInstance().getCountryInfo(paymentInfo.getAccCountry());
        }
        JDomUtils.addChild(PstlAdr,"Ctry",code.geteChart2()).setNamespace(ns1);

        //TRF +NURG时
        if("TRF".equalsIgnoreCase(pmtMtd)&&"NURG".equalsIgnoreCase(serviceLevel)){
            //付款账号配置的DbtrId列表
            String membids[] = BankBusinessConfig.getDbtrId(accNo);
            // A DbtrId is added only when TRF with NURG also has at least one DbtrId configured
            // for the account; otherwise the Dbtr element has no Id.
            if(membids!=null&&membids.length>0){
                // 从membid列表里获取一个
                String dbtrid = DbtrIdManager.getInstance().getMembid(accNo);
                Element id = JDomUtils.addChild(Dbtr, "Id").setNamespace(ns1);
                Element orgId = JDomUtils.addChild(id, "OrgId").setNamespace(ns1);
                Element othr = JDomUtils.addChild(orgId, "Othr").setNamespace(ns1);
                LocalDateTime bookDate = paymentInfo.getBookingTime();
                // 期望支付日期
                Date date = Date.from(bookDate.atZone(ZoneId.systemDefault()).toInstant());
                // 同一期望日期下同一DbtrId与账号只能使用一次
                String key = DateUtil.formatDate(date) + dbtrid + accNo;
                // The key joins the formatted booking date, the chosen DbtrId and the account.
                // With DbtrId "X1" and account "A", the key is that date text followed by "X1A".
                // If the key is already cached, packing fails with a service exception and no Id
                // is written.
                if (CacheManager.getData(key) != null){
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("DbtrId重复，期望交易日期不能再使用此账号付款(ACH)", "HSBL_DC_CommonPacker_0", "ebg-aqap-banks-hsbl-dc", new Object[0]));
                }

                // The key is stored only after the check passes, together with the booking date,
                // so a later payment for the same date, DbtrId and account is rejected.
                CacheManager.setData(key, dbtrid, date);
                JDomUtils.addChild(othr, "Id", dbtrid).setNamespace(ns1);
                Element  SchmeNm = JDomUtils.addChild(othr, "SchmeNm").setNamespace(ns1);
                // The DbtrId is marked with the fixed proprietary scheme name PSET.
                JDomUtils.addChild(SchmeNm, "Prtry", "PSET").setNamespace(ns1);
            }

        }

        // The debtor account is identified by its plain account number under Othr, not an IBAN
        // element, and it carries the first payment's currency.
        Element DbtrAcct = JDomUtils.addChild(PmtInf,"DbtrAcct").setNamespace(ns1);
        Element DbtrAcct_Id = JDomUtils.addChild(DbtrAcct, "Id").setNamespace(ns1);
        Element DbtrAcct_Othr = JDomUtils.addChild(DbtrAcct_Id, "Othr").setNamespace(ns1);
        JDomUtils.addChild(DbtrAcct_Othr, "Id", accNo).setNamespace(ns1);
        JDomUtils.addChild(DbtrAcct, "Ccy", paymentInfo.getCurrency()).setNamespace(ns1);

        // BIC and bank name are looked up per debtor account from BankBusinessConfig.
        Element DbtrAgt = JDomUtils.addChild(PmtInf, "DbtrAgt").setNamespace(ns1);
        Element FinInstnId = JDomUtils.addChild(DbtrAgt, "FinInstnId").setNamespace(ns1);
        JDomUtils.addChild(FinInstnId, "BIC", BankBusinessConfig.getBicCode(accNo)).setNamespace(ns1);
        JDomUtils.addChild(FinInstnId, "Nm", BankBusinessConfig.getBankName(accNo)).setNamespace(ns1);
        Element FinInstnId_PstlAdr = JDomUtils.addChild(FinInstnId, "PstlAdr").setNamespace(ns1);
        JDomUtils.addChild(FinInstnId_PstlAdr, "Ctry", code.geteChart2()).setNamespace(ns1);

        return PmtInf;
    }

    /**
     * Formats the current local time with a space and then swaps the space for 'T', giving the
     * yyyy-MM-ddTHH:mm:ss form used in CreDtTm. No zone offset is included.
     */
    private static String now() {
        return DateTimeUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss").replace(' ', 'T');
    }
}
