/*
 * Builds the body of a status query for one submitted salary batch. It is keyed by the bank serial
 * number that PayParser stored and stamped with the current date and time and a freshly generated
 * partner sequence.
 */
package kd.ebg.aqap.banks.icbc.opa.service.payment.salary;

import com.icbc.api.request.MybankEnterpriseSalaryFinancialofficeMesfinstrqryRequestV1;

import java.util.Date;

import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;

/**
 * 查询请求数据打包组装
 *
 */
class QueryPayPacker {

    public static MybankEnterpriseSalaryFinancialofficeMesfinstrqryRequestV1.MybankEnterpriseSalaryFinancialofficeMesfinstrqryRequestBizV1 packer(PaymentInfo[] paymentInfos) {
        MybankEnterpriseSalaryFinancialofficeMesfinstrqryRequestV1.MybankEnterpriseSalaryFinancialofficeMesfinstrqryRequestBizV1 bizContent = new MybankEnterpriseSalaryFinancialofficeMesfinstrqryRequestV1.MybankEnterpriseSalaryFinancialofficeMesfinstrqryRequestBizV1();
        Date date = new Date();
        // The serial number is read from the first record only, so the array must not be empty.
        // PayParser stores the serial number for the whole array on a successful submission.
        String serial_no = PaymentInfoSysFiled.get(paymentInfos[0], "serial_no");//付款返回的工行流水号
        bizContent.setTransCode("QPAYPER");//交易码 "QPAYPER"
        bizContent.setTranDate(DateTimeUtils.format(date, "yyyyMMdd"));//交易日期 yyyyMMdd 当前日期
        bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));//交易时间 HHmmssSSS 当前时间
        bizContent.setLanguage("zh_CN");//语言 "zh_CN"
        // Each query gets a newly generated sequence, unlike the submission, which used the batch
        // sequence id, so repeated queries never share a partner sequence.
        bizContent.setfSeqNo(Sequence.gen18Sequence());//合作方交易流水号
        bizContent.setQrySerialNo(serial_no);//工商接受提交后的返回的付款流水号
        return bizContent;
    }
}
