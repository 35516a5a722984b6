/*
 * Builds the body of a status query for a submitted salary credit batch. The batch is identified
 * by the bank serial number that PayParser stored on the payments. If no serial number was stored,
 * the batch number sent at submission is used instead.
 */
package kd.ebg.aqap.banks.icbc.ecny.service.payment.salary;

import com.icbc.api.request.MybankEnterprisePayQdcpayrollcreditRequestV1;

import java.util.Date;

import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

class QueryPayPacker {

    public static MybankEnterprisePayQdcpayrollcreditRequestV1.MybankEnterprisePayQdcpayrollcreditRequestBizV1 packer(PaymentInfo[] paymentInfos) {

        MybankEnterprisePayQdcpayrollcreditRequestV1.MybankEnterprisePayQdcpayrollcreditRequestBizV1 bizContent = new MybankEnterprisePayQdcpayrollcreditRequestV1.MybankEnterprisePayQdcpayrollcreditRequestBizV1();

        Date date = new Date();
        // Only the first payment is read. PayParser stores the serial number on every payment of
        // the batch, so any one of them identifies it.
        String serial_no = PaymentInfoSysFiled.get(paymentInfos[0], "serial_no");//银行流水号
        bizContent.setTransCode("QDCPAYROLL");//交易代码(查询交易的交易代码)
        bizContent.setTranDate(DateTimeUtils.format(date, "yyyyMMdd"));//交易日期
        bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));//交易时间
        bizContent.setLanguage("zh_CN");//语言代码
        // Each query gets a fresh sequence number of its own. The original batch is referred to
        // only through the qry fields.
        bizContent.setfSeqNo(Sequence.gen18Sequence());//当前交易流水号
        // The serial number is set even when it is null or empty, and in that case the original
        // batch id below is added as well.
        bizContent.setQrySerialNo(serial_no);//原交易流水号
        // 没有银行流水号时按原批次号查询
        if (StringUtils.isEmpty(serial_no)) {
            // This is the same value PayPacker sent as fSeqNo at submission.
            bizContent.setQryFSeqNo(paymentInfos[0].getBankBatchSeqId());//原交易批次号
        }
        return bizContent;
    }

}
