/*
 * Builds the shared parts of an ISO 20022 pain.001.001.03 credit-transfer document with JDOM.
 * Batch ids, currency and booking date come from the first PaymentInfo in the list. The payer's
 * BIC, English company name and country come from BankBusinessConfig, keyed by the payer account
 * number. packPayXmlhead adds GrpHdr under the given CstmrCdtTrfInitn and returns it with CtrlSum
 * left empty for the caller to fill. packPayXmlPmtInfo then adds PmtInf and returns it so the
 * caller can append transactions. The header must be packed first so GrpHdr precedes PmtInf and
 * the BIC has already been checked.
 */
package kd.ebg.aqap.banks.uobsg.dc.services.payment;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.uobsg.dc.BankBusinessConfig;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.jdom2.Namespace;

public class CommonPacker {
    /**
     * Every value except NbOfTxs is read from element 0, so an empty list fails at get(0). NbOfTxs
     * counts the whole list. Each child is put into ns1 so it shares the root's default namespace.
     */
    public static Element packPayXmlhead(List<PaymentInfo> paymentInfos, Element CstmrCdtTrfInitn, Namespace ns1) {
        PaymentInfo paymentInfo = paymentInfos.get(0);
        Element GrpHdr = JDomUtils.addChild(CstmrCdtTrfInitn, "GrpHdr").setNamespace(ns1);
        //消息标识，请求文件中的消息Id
        JDomUtils.addChild(GrpHdr, "MsgId", paymentInfo.getBankBatchSeqId()).setNamespace(ns1);
        //消息创建时间，请求文件中的消息创建时间
        JDomUtils.addChild(GrpHdr, "CreDtTm", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"))).setNamespace(ns1);
        //交易数，必须和请求文件中的笔数一致
        Element NbOfTxs = JDomUtils.addChild(GrpHdr, "NbOfTxs").setNamespace(ns1);
        NbOfTxs.addContent(String.valueOf(paymentInfos.size()));
        //交易总金额，这里先不填充
        JDomUtils.addChild(GrpHdr, "CtrlSum").setNamespace(ns1);
        //发起方，取付款银行的BIC
        Element InitgPty = JDomUtils.addChild(GrpHdr, "InitgPty").setNamespace(ns1);
        Element Id = JDomUtils.addChild(InitgPty, "Id").setNamespace(ns1);
        Element OrgId = JDomUtils.addChild(Id, "OrgId").setNamespace(ns1);
        // The check runs after InitgPty/Id/OrgId are already attached, so on failure the passed-in
        // element is left partly built.
        String bic = BankBusinessConfig.getBicCode(paymentInfo.getAccNo());
        if (StringUtils.isEmpty(bic)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("付款银行的BIC swift code不能为空，请在银企云帐号管理-附加属性中维护", "CommonPacker_0", "ebg-aqap-banks-uobsg-dc", new Object[0]));
        }
        JDomUtils.addChild(OrgId, "BICOrBEI", bic).setNamespace(ns1);
        return GrpHdr;
    }

    public static Element packPayXmlPmtInfo(List<PaymentInfo> paymentInfos, Element CstmrCdtTrfInitn) {
        PaymentInfo paymentInfo = paymentInfos.get(0);
        String serviceLevel = paymentInfo.getServiceLevel();
        String accNo = paymentInfo.getAccNo();
        String use = paymentInfo.getUseCn();
        // This BIC is not checked for emptiness here. It relies on packPayXmlhead having thrown
        // already when the BIC is missing.
        String bic = BankBusinessConfig.getBicCode(accNo);
        // Built with the same empty prefix and URI as the caller's ns1, so these elements share
        // the document's default namespace.
        Namespace ns1 = Namespace.getNamespace("", "urn:iso:std:iso:20022:tech:xsd:pain.001.001.03");
        Element PmtInf = JDomUtils.addChild(CstmrCdtTrfInitn, "PmtInf").setNamespace(ns1);
        //付款指令标识ID，请求文件中的付款批次号
        JDomUtils.addChild(PmtInf, "PmtInfId", paymentInfo.getBankBatchSeqId()).setNamespace(ns1);
        JDomUtils.addChild(PmtInf, "PmtMtd", "TRF").setNamespace(ns1);
        Element PmtTpInf = JDomUtils.addChild(PmtInf, "PmtTpInf").setNamespace(ns1);
        Element SvcLvl = JDomUtils.addChild(PmtTpInf, "SvcLvl").setNamespace(ns1);
        Element CtgyPurp = JDomUtils.addChild(PmtTpInf, "CtgyPurp").setNamespace(ns1);
        //服务级别未指定时的默认值: use = FAST 则为 URNS ,其他情况都是 URGP
        if ("FAST".equals(use)) {
            JDomUtils.addChild(SvcLvl, "Cd", StringUtils.isEmpty(serviceLevel) ? "URNS" : serviceLevel, ns1);
        } else {
            JDomUtils.addChild(SvcLvl, "Cd", StringUtils.isEmpty(serviceLevel) ? "URGP" : serviceLevel, ns1);
        }
        // The category-purpose code is always written with empty text.
        JDomUtils.addChild(CtgyPurp, "Cd", "", ns1);
        // The requested execution date is the booking time cut to a date. getBookingTime must not
        // be null.
        JDomUtils.addChild(PmtInf, "ReqdExctnDt", paymentInfo.getBookingTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))).setNamespace(ns1);
        //付款方
        Element Dbtr = JDomUtils.addChild(PmtInf, "Dbtr").setNamespace(ns1);
        String nm = BankBusinessConfig.getPayCompany(paymentInfo.getAccNo());
        if (StringUtils.isEmpty(nm)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("付款公司名称（英文）不能为空，请在银企云帐号管理-附加属性中维护", "CommonPacker_1", "ebg-aqap-banks-uobsg-dc", new Object[0]));
        }
        JDomUtils.addChild(Dbtr, "Nm", nm).setNamespace(ns1);
        Element PstlAdr = JDomUtils.addChild(Dbtr, "PstlAdr").setNamespace(ns1);
        // The value looked up here serves as the country code in both the debtor and the
        // debtor-agent PstlAdr, and it must be non-empty.
        String ctry = BankBusinessConfig.getBankCity(accNo);
        if (StringUtils.isEmpty(ctry)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("付款银行国家/地区不能为空，请在银企云帐号管理-附加属性中维护", "CommonPacker_2", "ebg-aqap-banks-uobsg-dc", new Object[0]));
        }
        JDomUtils.addChild(PstlAdr, "Ctry", ctry).setNamespace(ns1);

        Element ID = JDomUtils.addChild(Dbtr, "Id").setNamespace(ns1);
        Element OrgId = JDomUtils.addChild(ID, "OrgId").setNamespace(ns1);
        Element Othr = JDomUtils.addChild(OrgId, "Othr").setNamespace(ns1);
        JDomUtils.addChild(Othr, "Id", bic).setNamespace(ns1);
        Element DbtrAcct = JDomUtils.addChild(PmtInf, "DbtrAcct").setNamespace(ns1);
        Element DbtrAcct_Id = JDomUtils.addChild(DbtrAcct, "Id").setNamespace(ns1);
        Element DbtrAcct_Othr = JDomUtils.addChild(DbtrAcct_Id, "Othr").setNamespace(ns1);
        JDomUtils.addChild(DbtrAcct_Othr, "Id", accNo).setNamespace(ns1);
        JDomUtils.addChild(DbtrAcct, "Ccy", paymentInfo.getCurrency()).setNamespace(ns1);
        //付款银行
        Element DbtrAgt = JDomUtils.addChild(PmtInf, "DbtrAgt").setNamespace(ns1);
        Element FinInstnId = JDomUtils.addChild(DbtrAgt, "FinInstnId").setNamespace(ns1);
        JDomUtils.addChild(FinInstnId, "BIC", bic).setNamespace(ns1);
        Element FinInstnId_PstlAdr = JDomUtils.addChild(FinInstnId, "PstlAdr").setNamespace(ns1);
        //国家地区简称
        JDomUtils.addChild(FinInstnId_PstlAdr, "Ctry", ctry).setNamespace(ns1);
        return PmtInf;
    }


}
