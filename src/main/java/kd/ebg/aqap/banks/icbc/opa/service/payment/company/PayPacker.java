/*
 * Builds the business body of the bank's PAYENT payment request from a batch of payments. The
 * batch sequence and settle mode come from the first payment, the count and total come from the
 * whole array, and one detail record is added per payment in array order. PaymentImpl wraps the
 * result in the request it sends.
 */
package kd.ebg.aqap.banks.icbc.opa.service.payment.company;

import com.icbc.api.request.MybankEnterprisePayPayentRequestV2;

import java.util.ArrayList;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.opa.service.util.PackerUtils;
import kd.ebg.aqap.banks.icbc.opa.service.util.TestDateUtil;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;

/**
 * 组装
 *
 */
class PayPacker {

    /**
     * The array must not be empty, because element 0 is read directly; an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static MybankEnterprisePayPayentRequestV2.MybankEnterprisePayPayentRequestBizV2 packer(
            PaymentInfo[] paymentInfos) {
        MybankEnterprisePayPayentRequestV2.MybankEnterprisePayPayentRequestBizV2 bizContent = new MybankEnterprisePayPayentRequestV2.MybankEnterprisePayPayentRequestBizV2();
        Date date = new Date();
        bizContent.setTransCode("PAYENT");
        bizContent.setTranDate(TestDateUtil.getDate());
        // The date comes from TestDateUtil, but the time comes from the current clock in hours,
        // minutes, seconds and milliseconds. For example, 14:05:09.123 becomes "140509123".
        bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
        // The whole body uses the first payment's batch sequence and merge flag. This covers every
        // payment only because PaymentImpl sends batches of one.
        bizContent.setfSeqNo(paymentInfos[0].getBankBatchSeqId());
        if(paymentInfos[0].is2Merge())
            bizContent.setSettleMode("2");
        else
            bizContent.setSettleMode("0");
        // The instruction count is the array length, which equals the number of detail records the
        // loop adds, so the two always agree.
        bizContent.setInstrCount(paymentInfos.length);
        bizContent.setTotalAmount(PackerUtils.getTotalAmountLong(paymentInfos));
        //封装明细list
        ArrayList<MybankEnterprisePayPayentRequestV2.MybankEnterprisePayPayentRequestRdV2> rds = new ArrayList<>(16);
        for (int i = 0; i < paymentInfos.length; i++){
            MybankEnterprisePayPayentRequestV2.MybankEnterprisePayPayentRequestRdV2 rd = new MybankEnterprisePayPayentRequestV2.MybankEnterprisePayPayentRequestRdV2();
            // The detail sequence id becomes uniBusiId, which QueryPayParser later uses to match
            // each returned record back to its payment.
            rd.setUniBusiId(paymentInfos[i].getBankDetailSeqId());
            rd.setiSeqNo(paymentInfos[i].getBankSerialNo());
            // Urgent payments get pay type "1" and all others get "2".
            rd.setPayType(paymentInfos[i].is2Urgent()? "1":"2");
            rd.setPayerAccount(paymentInfos[i].getAccNo());
            rd.setPayeeAccount(paymentInfos[i].getAccNo());
            rd.setPayeeCnname(paymentInfos[i].getAccName());
            rd.setPayeeAccount(paymentInfos[i].getIncomeAccNo());
            rd.setPayeeCnname(paymentInfos[i].getIncomeAccName());
            // The ioFlag is "1" for same-bank payments and "2" otherwise. Payee bank number and
            // name are filled in only in the "2" case.
            rd.setIoFlag(paymentInfos[i].is2SameBank()? "1":"2");
            //非本行转账才填写收款行信息
            if(!paymentInfos[i].is2SameBank()) {
                rd.setPayeeBankNo(paymentInfos[i].getIncomeCnaps());
                rd.setPayeeBankName(paymentInfos[i].getIncomeBankName());
            }
            rd.setCurrency(paymentInfos[i].getCurrency());
            // The amount from PackerUtils is sent as a long, and longValue drops any fractional
            // part of that value.
            rd.setAmount(PackerUtils.getAmount(paymentInfos[i]).longValue());
            rd.setPurpose(ResManager.loadKDString("转账", "PayPacker_0", "ebg-aqap-banks-icbc-opa"));
            // The reference is the detail sequence id with a prefix, so detail id 1001 gives
            // "KD@1001".
            rd.setRefNo("KD@" + paymentInfos[i].getBankDetailSeqId());
            rd.setSummary(paymentInfos[i].getExplanation());
            rds.add(rd);
        }
        bizContent.setRd(rds);
        return bizContent;
    }

}
