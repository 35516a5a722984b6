/*
 * Builds outgoing XML requests. createTransactionHeader makes a TX root holding the request
 * number, the login values taken from the current request's bank parameters, the transaction code
 * and LANGUAGE CN. packAll2XML then appends the business body to that root and serializes it, so
 * the header must be built before packing. Two helpers shape the payment explanation and reject
 * any currency other than renminbi.
 */
package kd.ebg.aqap.banks.ccb.dc.services;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.ccb.dc.CcbDcMetaDataImpl;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class CCB_DC_Packer {
    // 组装业务报文
    // tx_code:业务号,REQUEST_SN:reqSeqNo
    public static Element createTransactionHeader(String tx_code, String request_sn) throws EBServiceException {
        // Children are appended in this order: REQUEST_SN, CUST_ID, USER_ID, PASSWORD, TX_CODE,
        // LANGUAGE.
        Element element = new Element("TX");

        JDomUtils.addChild(element, "REQUEST_SN", request_sn);
        String custid = RequestContextUtils.getBankParameterValue(CcbDcMetaDataImpl.CUST_ID);
        String userid = RequestContextUtils.getBankParameterValue(CcbDcMetaDataImpl.USER_ID);
        String password = RequestContextUtils.getBankParameterValue(CcbDcMetaDataImpl.CIPH);

        JDomUtils.addChild(element, "CUST_ID", custid);
        JDomUtils.addChild(element, "USER_ID", userid);
        JDomUtils.addChild(element, "PASSWORD", password);
        JDomUtils.addChild(element, "TX_CODE", tx_code);
        JDomUtils.addChild(element, "LANGUAGE", "CN");
        return element;
    }

    public static String packAll2XML(Element header, Element txInfo) throws EBServiceException {

        // The header passed in is changed in place, with txInfo added as its child. It is then
        // written using the charset from EBContext, the same source CCB_DC_Parser reads.
        JDomUtils.addChild(header, txInfo);
        String encoding = EBContext.getContext().getCharsetName();
        String xml = JDomUtils.root2String(header, encoding);
        return xml;
    }

    public static String getExplain(PaymentInfo info) throws EBServiceException {
        // When the flag is on, the KD flag ID is set from the bank detail sequence ID and the
        // explanation gets that ID as a prefix. For example, sequence ID B001 with explanation
        // salary becomes B001_KD_salary.
        if (BankBusinessConfig.isAddKDFlagToPay()) {
            PaymentUtil.setKdFlagIDByBankDetailSeqID(info);
            return info.getBankDetailSeqId() + "_KD_" + info.getExplanation();
        } else {
            return info.getExplanation();
        }
    }

    /**
     * 银行只支持人民币
     */
    public static void checkCurrency(String currency) {
        // Only CNY or 01 passes. The comparison calls equals on the literal, so a null currency
        // throws the EBServiceException rather than a NullPointerException.
        if (!"CNY".equals(currency) && !"01".equals(currency)) {
            throw new EBServiceException(ResManager.loadKDString("该银行版本不支持多币别账户", "CCB_DC_Packer_0", "ebg-aqap-banks-ccb-dc", new Object[0]));
        }
    }
}
