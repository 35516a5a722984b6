/*
 * Builds the YQ273 status query for one salary batch. It uses detail query mode 0 and the first
 * payment's bank batch id, and attaches the signed plain text "userNo|0|batchId".
 */
package kd.ebg.aqap.banks.gzrcb.dc.service.payment.salary;

import kd.ebg.aqap.banks.gzrcb.dc.service.utils.PackerUtil;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPayPacker {

    public String packQueryPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        // Only the batch id of element 0 is read; an empty array throws
        // ArrayIndexOutOfBoundsException.
        PaymentInfo info = paymentInfos[0];
        Element body = PackerUtil.buildBody();
        //明细查询方式
        JDomUtils.addChild(body, "OPFLAG", "0");
        //交易流水号
        JDomUtils.addChild(body, "ZYWWTH", info.getBankBatchSeqId());

        //原文：商户号 + “|” + 查询方式 + “|” + 交易流水号
        StringBuilder builder = new StringBuilder();
        builder.append(RequestContextUtils.getBankParameterValue("userNo")).append("|");//商户号
        // The query mode here must stay the same as the OPFLAG value above.
        builder.append("0").append("|");//查询方式
        builder.append(info.getBankBatchSeqId());//交易流水号
        PackerUtil.setSignPlainText(body, builder.toString());

        return PackerUtil.getPackedStr("YQ273", PackerUtil.buildRoot(body));
    }
}
