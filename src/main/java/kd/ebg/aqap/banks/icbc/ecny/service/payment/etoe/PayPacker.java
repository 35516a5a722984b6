/*
 * Builds the request body for a wallet-to-wallet digital-currency payment from a batch of
 * PaymentInfo records. The header carries one timestamp, the first record's bank batch sequence ID
 * as the request sequence number, the record count and a total amount from PackerUtils. Each
 * record then becomes one detail entry with its own IDs, payer and payee wallets, amount and
 * postscript. PaymentImpl.pay wraps the returned body in the SDK request it sends.
 */
package kd.ebg.aqap.banks.icbc.ecny.service.payment.etoe;

import com.icbc.api.request.MybankEnterprisePayDcpayRequestV1;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.ebg.aqap.banks.icbc.ecny.service.util.PackerUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;

/**
 * 工行>>数币转数币>>付款报文组装
 */
class PayPacker {

    /**
     * Needs at least one record, because the header reads paymentInfos[0]; an empty array fails
     * with an index exception before any detail is built.
     */
    public static MybankEnterprisePayDcpayRequestV1.MybankEnterprisePayDcpayRequestBizV1 packer(PaymentInfo[] paymentInfos) {
        MybankEnterprisePayDcpayRequestV1.MybankEnterprisePayDcpayRequestBizV1 bizContent = new MybankEnterprisePayDcpayRequestV1.MybankEnterprisePayDcpayRequestBizV1();
        // One Date feeds both the yyyyMMdd date and the HHmmssSSS time, so both fields describe
        // the same instant, even when the call runs across midnight.
        Date date = new Date();
        //交易码
        bizContent.setTransCode("DCPAY");
        //交易日期
        bizContent.setTranDate(DateTimeUtils.format(date, "yyyyMMdd"));
        //交易时间
        bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
        //通讯语言：中文
        bizContent.setLanguage("zh_CN");
        //批次号
        bizContent.setfSeqNo(paymentInfos[0].getBankBatchSeqId());
        //指令笔数
        bizContent.setInstrCount(paymentInfos.length);
        //金额合计
        bizContent.setTotalAmount(PackerUtils.getTotalAmountLong(paymentInfos));

        // The capacity of 16 is only a starting size; the list grows for larger batches.
        List<MybankEnterprisePayDcpayRequestV1.MybankEnterprisePayDcpayRequestRdV1> rds = new ArrayList<>(16);

        for (int i = 0; i < paymentInfos.length; i++) {
            MybankEnterprisePayDcpayRequestV1.MybankEnterprisePayDcpayRequestRdV1 rd = new MybankEnterprisePayDcpayRequestV1.MybankEnterprisePayDcpayRequestRdV1();
            // QueryPayParser later looks up records by the uniBusiId on each returned entry, so
            // this value links a query result back to its payment.
            rd.setUniBusiId(paymentInfos[i].getBankDetailSeqId());
            rd.setiSeqNo(paymentInfos[i].getBankSerialNo());
            rd.setPayerWalletId(paymentInfos[i].getAccNo());
            rd.setPayerWalletName(paymentInfos[i].getAccName());
            //收款钱包ID
            rd.setPayeeWalletId(paymentInfos[i].getIncomeAccNo());
            //收款钱包名称
            rd.setPayeeWalletName(paymentInfos[i].getIncomeAccName());
            rd.setAmount(PackerUtils.getAmountLong(paymentInfos[i]));
            rd.setPostscript(paymentInfos[i].getExplanation());
            rds.add(rd);
        }

        bizContent.setRd(rds);

        return bizContent;

    }
}
