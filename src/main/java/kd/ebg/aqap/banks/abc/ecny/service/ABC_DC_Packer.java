/*
 * Builds the common header of an ABC digital RMB request and turns a finished XML tree into the
 * wire message. Callers create the root with createABCRoot4New and add their own body elements.
 * They then pass the root to covert2ABCMessage, which serializes it in GBK and prefixes the flag
 * and length.
 */
package kd.ebg.aqap.banks.abc.ecny.service;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.ecny.AbcEcnyMetaDataImpl;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 农行数字人民币报文组包：&lt;ap&gt;根节点下的公共头（交易代码、企业机构编号、操作员编号、请求流水号、请求日期时间），
 * 报文为 1 位加密标志（0 不加密）+ 6 位报文字节长度 + GBK 的 XML
 */
public class ABC_DC_Packer {

    public static Element createABCRoot4New(String transCode) {
        // Without a caller-supplied number, a new one comes from Sequence.genSequence.
        return createABCRoot4New(transCode, Sequence.genSequence());
    }

    public static Element createABCRoot4New(String transCode, String reqSeqNo) {
        Element root = JDomUtils.createRoot("ap");
        JDomUtils.addChild(root, "CCTransCode", transCode);
        JDomUtils.addChild(root, "ProductID", "ICC");
        JDomUtils.addChild(root, "ChannelType", "ERP");
        JDomUtils.addChild(root, "CorpNo", RequestContextUtils.getBankParameterValue(AbcEcnyMetaDataImpl.CorpNo));
        JDomUtils.addChild(root, "OpNo", RequestContextUtils.getBankParameterValue(AbcEcnyMetaDataImpl.OpNo));
        JDomUtils.addChild(root, "ReqSeqNo", reqSeqNo);
        // 测试环境的银行日期与系统日期不同时取配置的测试日期
        String testDate = RequestContextUtils.getBankParameterValue(AbcEcnyMetaDataImpl.testServerDate);
        // A configured test date in yyyy-MM-dd form loses its dashes to become yyyyMMdd; otherwise
        // today's date is formatted the same way. ReqTime below always comes from the clock, even
        // when a test date is set.
        String reqDate = StringUtils.isEmpty(testDate) ? LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) : testDate.replace("-", "");
        JDomUtils.addChild(root, "ReqDate", reqDate);
        JDomUtils.addChild(root, "ReqTime", LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmss")));
        return root;
    }

    public static String covert2ABCMessage(Element root) {
        String xml = JDomUtils.root2StringNoIndentLineNoSeparator(root, "GBK");
        try {
            // The length counts GBK bytes, not characters, so each Chinese character adds two. A
            // 150-byte XML yields the prefix 0000150, and a length above 999999 would widen the
            // field past six digits.
            int length = xml.getBytes("GBK").length;
            return "0" + String.format("%06d", length) + xml;
        } catch (java.io.UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("农行报文编码异常", "ABC_DC_Packer_0", "ebg-aqap-banks-abc-ecny", new Object[0]), e);
        }
    }
}
