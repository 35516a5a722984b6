/*
 * Builds the QDCIOEXCH query body for the first payment in the array. The query gets its own fresh
 * 18-character sequence number and identifies the target by the serial number stored at submit
 * time. When that serial number is empty, it falls back to the original batch sequence id.
 */
package kd.ebg.aqap.banks.icbc.ecny.service.payment.company;

import com.icbc.api.request.MybankEnterprisePayQdcioexchRequestV1;

import java.util.Date;

import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

class QueryPayPacker {
    public static MybankEnterprisePayQdcioexchRequestV1.MybankEnterprisePayQdcioexchRequestBizV1 packer(PaymentInfo[] paymentInfos) {
        MybankEnterprisePayQdcioexchRequestV1.MybankEnterprisePayQdcioexchRequestBizV1 bizContent =
                new MybankEnterprisePayQdcioexchRequestV1.MybankEnterprisePayQdcioexchRequestBizV1();
        Date date = new Date();
        // PayParser writes this field only when the submit response was successful.
        String serial_no = PaymentInfoSysFiled.get(paymentInfos[0], "serial_no");
        bizContent.setTransCode("QDCIOEXCH");
        bizContent.setTranDate(DateTimeUtils.format(date, "yyyyMMdd"));
        bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
        bizContent.setLanguage("zh_CN");
        // This new sequence number identifies the query request itself, not the payment being
        // looked up.
        bizContent.setfSeqNo(Sequence.gen18Sequence());
        // The serial number is set even when empty. The batch id is added only in that case, so
        // one lookup key is filled.
        bizContent.setQrySerialNo(serial_no);
        // Without a bank serial number, query by the original batch sequence id
        if (StringUtils.isEmpty(serial_no)) {
            bizContent.setQryfSeqNo(paymentInfos[0].getBankBatchSeqId());
        }
        return bizContent;
    }
}
