/*
 * Builds the DCIOEXCH request body for a batch of payments. Header fields come from the current
 * time, the first payment's batch sequence id, the count and the total amount. Each payment then
 * adds one record with its wallet, receiving account, amount and an operation type taken from
 * keywords in its explanation. One payment with no usable explanation throws and stops the whole
 * request.
 */
package kd.ebg.aqap.banks.icbc.ecny.service.payment.company;

import com.icbc.api.request.MybankEnterprisePayDcioexchRequestV1;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.ecny.service.util.PackerUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

class PayPacker {
    public static MybankEnterprisePayDcioexchRequestV1.MybankEnterprisePayDcioexchRequestBizV1 packer(PaymentInfo[] paymentInfos) {

        MybankEnterprisePayDcioexchRequestV1.MybankEnterprisePayDcioexchRequestBizV1 bizContent =
                new MybankEnterprisePayDcioexchRequestV1.MybankEnterprisePayDcioexchRequestBizV1();
        // One Date feeds both the date and time fields, so they always describe the same instant.
        Date date = new Date();
        bizContent.setTransCode("DCIOEXCH");
        bizContent.setTranDate(DateTimeUtils.format(date, "yyyyMMdd"));
        bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
        bizContent.setLanguage("zh_CN");
        // The first element is read directly, so the array must not be empty. PaymentImpl sends
        // batches of one.
        bizContent.setfSeqNo(paymentInfos[0].getBankBatchSeqId());
        bizContent.setInstrCount(paymentInfos.length);
        bizContent.setTotalAmount(PackerUtils.getTotalAmountLong(paymentInfos));

        List<MybankEnterprisePayDcioexchRequestV1.MybankEnterprisePayDcioexchRequestRdV1> rds = new ArrayList<>(16);

        for (int i = 0; i < paymentInfos.length; i++) {
            MybankEnterprisePayDcioexchRequestV1.MybankEnterprisePayDcioexchRequestRdV1 rd =
                    new MybankEnterprisePayDcioexchRequestV1.MybankEnterprisePayDcioexchRequestRdV1();
            rd.setUniBusiId(paymentInfos[i].getBankDetailSeqId());
            rd.setiSeqNo(paymentInfos[i].getBankSerialNo());
            // The paying account fills the wallet fields and the income account fills accno.
            rd.setWalletId(paymentInfos[i].getAccNo());
            rd.setWalletName(paymentInfos[i].getAccName());
            rd.setPostScript(paymentInfos[i].getExplanation());
            rd.setAccno(paymentInfos[i].getIncomeAccNo());
            rd.setAmount(PackerUtils.getAmountLong(paymentInfos[i]));
            rd.setCurrType("CNY");
            // This is checked before the keyword search because indexOf on a null explanation
            // would throw a NullPointerException.
            if (StringUtils.isEmpty(paymentInfos[i].getExplanation())) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("未实现该种业务类型", "PayPacker_3", "ebg-aqap-banks-icbc-ecny"));
            }
            // The explanation keyword selects the operation type: 1 = top-up, 2 = deposit to bank
            if (paymentInfos[i].getExplanation().indexOf(ResManager.loadKDString("数币充值", "PayPacker_0", "ebg-aqap-banks-icbc-ecny")) != -1) {
                // An explanation that holds both keywords gets "1", because the top-up keyword is
                // tested first.
                rd.setOperType("1");
            } else if (paymentInfos[i].getExplanation().indexOf(ResManager.loadKDString("数币存银行", "PayPacker_1", "ebg-aqap-banks-icbc-ecny")) != -1) {
                rd.setOperType("2");
            } else {
                // For example, an explanation of "salary" holds neither keyword, so no body is
                // returned and the caller's outer catch rethrows.
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("未包含关键字：'数币充值','数币存银行'", "PayPacker_2", "ebg-aqap-banks-icbc-ecny"));
            }
            rds.add(rd);
        }

        bizContent.setRd(rds);
        return bizContent;
    }
}
