/*
 * Builds the common ROOT/HEAD envelope that every request to this bank starts with. It fills in
 * the transaction code, the customer and operator numbers from bank parameters, the current date
 * and time, and a serial. Callers then add their own BODY under the returned root.
 */
package kd.ebg.aqap.banks.scnx.dc.services.utils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.aqap.banks.scnx.dc.SCNXDCMetaDataImpl;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class CommonPacker {
    public static Element packHeader(String txcode, String sn) {
        Element root = JDomUtils.createRoot("ROOT");
        Element head = JDomUtils.addChild(root, "HEAD");
        JDomUtils.addChild(head, "TX_NO", txcode);//交易代码
        JDomUtils.addChild(head, "CUST_NO", RequestContextUtils.getBankParameterValue(SCNXDCMetaDataImpl.custom_no));//企业代码
        JDomUtils.addChild(head, "OPER_EMPNBR", RequestContextUtils.getBankParameterValue(SCNXDCMetaDataImpl.operator));//柜员号
        // The date is formatted as eight digits (yyyyMMdd) and the time, on the next line, as six
        // (HHmmss), each from its own now() call.
        JDomUtils.addChild(head, "CHNL_TX_DT", LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")));//机构交易日期
        JDomUtils.addChild(head, "CHNL_TX_TM", LocalDateTime.now().format(DateTimeFormatter.ofPattern("HHmmss")));//机构交易时间
        JDomUtils.addChild(head, "CHNL_SN", sn);//业务流水号
        // A fixed terminal type code is sent with every request.
        JDomUtils.addChild(head, "TERMINAL_TYP_CD", "13");//终端类型代码
        JDomUtils.addChild(head, "RSVD_INFO_1", "");//保留字段
        JDomUtils.addChild(head, "RSVD_INFO_2", "");//保留字段
        return root;
    }

    public static Element packHeader(String txcode) {
        // For callers without a business serial, this uses a fresh 18-character sequence as
        // CHNL_SN.
        return packHeader(txcode, Sequence.gen18Sequence());
    }
}
