/*
 * Builds the status query body for one previously submitted payment. It uses a fresh 18-digit
 * sequence from Sequence as its own request number. It identifies the original payment by the
 * gateway serial number that PayParser stored, or by the original batch sequence ID when no serial
 * number was stored.
 */
package kd.ebg.aqap.banks.icbc.ecny.service.payment.etoe;

import com.icbc.api.request.MybankEnterprisePayQdcpayRequestV1;

import java.util.Date;

import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

class QueryPayPacker {
    /**
     * Reads only paymentInfos[0]; an empty array throws an index exception.
     */
    public static MybankEnterprisePayQdcpayRequestV1.MybankEnterprisePayQdcpayRequestBizV1 packer(PaymentInfo[] paymentInfos) {
        MybankEnterprisePayQdcpayRequestV1.MybankEnterprisePayQdcpayRequestBizV1 bizContent = new MybankEnterprisePayQdcpayRequestV1.MybankEnterprisePayQdcpayRequestBizV1();
        Date date = new Date();
        // Holds the value PayParser stored after a successful submission reply; it is empty when
        // that reply was not a success.
        String serial_no = PaymentInfoSysFiled.get(paymentInfos[0], "serial_no");
        //交易码
        bizContent.setTransCode("QDCPAY");
        //交易日期
        bizContent.setTranDate(DateTimeUtils.format(date, "yyyyMMdd"));
        //交易时间
        bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
        //通讯语言：中文
        bizContent.setLanguage("zh_CN");
        //请求流水号
        bizContent.setfSeqNo(Sequence.gen18Sequence());
        //查询网关流水号
        bizContent.setQrySerialNo(serial_no);
        //查询原请求流水号,查询网关流水号与原请求流水号必须传一个或两个
        if(StringUtils.isEmpty(serial_no)) {
            // Example: a submission whose reply was not a success has no serial_no, so the query
            // carries the batch sequence ID that PayPacker sent as fSeqNo, and the bank can still
            // locate it.
            bizContent.setQryFSeqNo(paymentInfos[0].getBankBatchSeqId());
        }
        return bizContent;
    }
}
