/*
 * Builds request messages for this bank. Callers create a main_data body, add business fields and
 * the SIGN_TEXT signing text, put the body under a common-head root, and turn the root into the
 * final string with a transaction code. getQueryPaymentStr follows that same order for the payment
 * status query.
 */
package kd.ebg.aqap.banks.gzrcb.dc.service.utils;

import kd.ebg.aqap.banks.gzrcb.dc.service.GRC_DC_Packer;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 广州农商银行报文组包：电文头(31位) + &lt;msg&gt;&lt;comm_head/&gt;&lt;main_data/&gt;&lt;/msg&gt;
 */
public class PackerUtil {

    /** 转账指令状态查询的交易码：代码中未见，此处自定 */
    public static final String QUERY_PAY_CODE = "YQ267";

    /** 业务数据节点 */
    public static Element buildBody() {
        return new Element("main_data");
    }

    /** 报文根节点，渠道流水号新生成 */
    public static Element buildRoot(Element body) {
        // Each call draws a new sequence from Sequence.genSequence; the two-argument form reuses a
        // sequence the caller already has.
        return buildRoot(body, Sequence.genSequence());
    }

    /** 报文根节点：公共报文头(渠道流水号 chnl_seq) + 业务数据 */
    public static Element buildRoot(Element body, String seq) {
        Element root = GRC_DC_Packer.createCommHead(seq);
        root.addContent(body);
        return root;
    }

    /** 签名原文，由前置机签名 */
    public static void setSignPlainText(Element body, String plainText) {
        JDomUtils.addChild(body, "SIGN_TEXT", plainText);
    }

    /** 加电文头后的报文 */
    public static String getPackedStr(String transCode, Element root) throws EBServiceException {
        return GRC_DC_Packer.covert2GRCXMLMessage(root, transCode);
    }

    /** 转账指令状态查询：按原交易的渠道流水号(银行批次号)查询 */
    public static String getQueryPaymentStr(PaymentInfo[] paymentInfos) throws EBServiceException {
        // Only the first payment is read, so the array must hold at least one entry; its bank
        // batch sequence ID identifies the original transaction.
        PaymentInfo paymentInfo = paymentInfos[0];
        Element body = buildBody();
        //原交易流水号
        JDomUtils.addChild(body, "ZYWWTH", paymentInfo.getBankBatchSeqId());
        //原文：用户号|原交易流水号
        setSignPlainText(body, RequestContextUtils.getBankParameterValue("userNo") + "|" + paymentInfo.getBankBatchSeqId());
        return getPackedStr(QUERY_PAY_CODE, buildRoot(body));
    }
}
