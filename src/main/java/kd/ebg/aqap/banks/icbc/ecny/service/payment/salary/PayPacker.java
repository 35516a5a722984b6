/*
 * Builds the business body of a salary credit request from one batch of payments. Batch-level
 * header fields come from the first payment and from account settings. One detail record is added
 * for each payment. The sequence and detail ids written here are what the query side later uses to
 * look the batch and its payments up again.
 */
package kd.ebg.aqap.banks.icbc.ecny.service.payment.salary;

import com.icbc.api.request.MybankEnterprisePayDcpayrollcreditRequestV1;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.ecny.BankBusinessConfig;
import kd.ebg.aqap.banks.icbc.ecny.service.util.PackerUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

class PayPacker {
    /**
     * The array must hold at least one payment, since the header reads element 0. An empty array
     * fails there before any field is checked. The batch number and the agent settings are taken
     * from that first payment and its account.
     */
    public static MybankEnterprisePayDcpayrollcreditRequestV1.MybankEnterprisePayDcpayrollcreditRequestBizV1 packer(PaymentInfo[] paymentInfos) {
        MybankEnterprisePayDcpayrollcreditRequestV1.MybankEnterprisePayDcpayrollcreditRequestBizV1 bizContent = new MybankEnterprisePayDcpayrollcreditRequestV1.MybankEnterprisePayDcpayrollcreditRequestBizV1();
        // A single Date is captured so the date and time fields describe the same instant. For
        // example, 14:05:09.123 formats to the time string "140509123".
        Date date = new Date();
        // 报文头
        bizContent.setTransCode("DCPAYROLL");//交易代码
        bizContent.setTranDate(DateTimeUtils.format(date, "yyyyMMdd"));//交易日期
        bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));//交易时间
        bizContent.setLanguage("zh_CN");//语言代码
        bizContent.setfSeqNo(paymentInfos[0].getBankBatchSeqId());//批次号
        // Both agent settings are looked up by the first payment's account number. If either is
        // empty, a service exception stops packing before any request is sent.
        String busMod = BankBusinessConfig.getAgentZone(paymentInfos[0].getAccNo());
        if (StringUtils.isEmpty(busMod)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("代理业务档案地区号不能为空，请在账号附加属性维护"
                    , "PayPacker_4", "ebg-aqap-banks-icbc-ecny", new Object[]{}));
        }
        bizContent.setAgentZone(busMod);//代理业务档案地区号
        String agentNo = BankBusinessConfig.getAgentNo(paymentInfos[0].getAccNo());
        if (StringUtils.isEmpty(agentNo)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("代理业务档案编号不能为空，请在账号附加属性维护"
                    , "PayPacker_5", "ebg-aqap-banks-icbc-ecny", new Object[]{}));
        }
        bizContent.setAgentNo(agentNo);//代理业务档案编号
        // The count is the array length and the total is computed over the whole array, so the
        // header agrees with the detail list built below.
        bizContent.setInstrCount(paymentInfos.length);//交易总笔数
        bizContent.setTotalAmount(PackerUtils.getTotalAmountLong(paymentInfos));//交易总金额
        List<MybankEnterprisePayDcpayrollcreditRequestV1.MybankEnterprisePayDcpayrollcreditRequestRdV1> rds = new ArrayList<>(16);
        for (int i = 0; i < paymentInfos.length; i++) {
            MybankEnterprisePayDcpayrollcreditRequestV1.MybankEnterprisePayDcpayrollcreditRequestRdV1 rd = new MybankEnterprisePayDcpayrollcreditRequestV1.MybankEnterprisePayDcpayrollcreditRequestRdV1();
            // QueryPayParser passes this uniBusiId, as echoed by the bank, to
            // EBGBusinessUtils.selectPaymentInfo to find the payment a query result belongs to.
            rd.setUniBusiId(paymentInfos[i].getBankDetailSeqId());//唯一业务要素
            rd.setiSeqNo(paymentInfos[i].getBankSerialNo());//内部顺序号(单笔)
            rd.setPayerWalletId(paymentInfos[i].getAccNo());//账户钱包ID(付款)
            rd.setPayerWalletName(paymentInfos[i].getAccName());//账户钱包名称(付款)
            rd.setPayeeWalletId(paymentInfos[i].getIncomeAccNo());//账户钱包ID(收款)
            rd.setAmount(PackerUtils.getAmountLong(paymentInfos[i]));//交易金额
            rd.setSummary(paymentInfos[i].getExplanation());//摘要
            rds.add(rd);
        }
        bizContent.setRd(rds);
        return bizContent;
    }
}
