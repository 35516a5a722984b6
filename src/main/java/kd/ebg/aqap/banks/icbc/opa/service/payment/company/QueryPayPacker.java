/*
 * Builds the QPAYENT query body from the first payment in the batch. It reads the submission
 * serial number that PayParser stored under "serial_no" and gives the query a new sequence from
 * Sequence rather than reusing the payment's batch sequence.
 */
package kd.ebg.aqap.banks.icbc.opa.service.payment.company;

import com.icbc.api.request.MybankEnterprisePayQpayentRequestV1;

import java.util.Date;

import kd.ebg.aqap.banks.icbc.opa.service.util.TestDateUtil;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;

/**
 * 组装
 *
 */
class QueryPayPacker {

    public static MybankEnterprisePayQpayentRequestV1.MybankEnterprisePayQpayentRequestBizV1 packer(
            PaymentInfo[] paymentInfos) {
        MybankEnterprisePayQpayentRequestV1.MybankEnterprisePayQpayentRequestBizV1 bizContent = new MybankEnterprisePayQpayentRequestV1.MybankEnterprisePayQpayentRequestBizV1();
        Date date = new Date();
        // Only the first payment is read, and an empty array throws
        // ArrayIndexOutOfBoundsException. This serial number is what tells the bank which
        // submission to report on.
        String serial_no = PaymentInfoSysFiled.get(paymentInfos[0], "serial_no");
        bizContent.setTransCode("QPAYENT");
        bizContent.setTranDate(TestDateUtil.getDate());
        bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
        bizContent.setLanguage("zh_CN");
        // A new sequence is generated on each call, so every poll gets its own sequence value.
        bizContent.setfSeqNo(Sequence.gen18Sequence());
        bizContent.setQrySerialNo(serial_no);
        return bizContent;
    }
    
}
