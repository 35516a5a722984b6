/*
 * Payment step for this bank's corporate payments. pack copies the request's payments into an
 * array for PayPacker. parse hands the reply to PayParser and returns the same updated records.
 * PPQueryPayImpl is named as the class for later status queries.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.pp;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.BankBusinessConfig;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

public class PaymentImpl extends AbstractPayImpl {

    @Override
    public String getDeveloper() {
        return "dev_user";
    }

    @Override
    public int getBatchSize() {
        // 批量笔数取参数配置
        return BankBusinessConfig.getBatchNumber();
    }


    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // Status queries for payments sent here go through PPQueryPayImpl.
        return PPQueryPayImpl.class;
    }

    /**
     * 打包
     *
     * @param bankPayRequest
     * @return
     */
    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        PaymentInfo[] infos = new PaymentInfo[paymentInfos.size()];
        // Copies in list order, so array index i holds the request's payment i.
        for (int i = 0; i < infos.length; i++) {
            infos[i] = paymentInfos.get(i);
        }
        PayPacker payPacker = new PayPacker();
        String s = payPacker.packPay(infos);
        return s;
    }

    /**
     * 解析
     *
     * @param bankPayRequest
     * @param rspStr         银行返回报文
     * @return
     */
    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        PaymentInfo[] infos = paymentInfos.toArray(new PaymentInfo[paymentInfos.size()]);
        PayParser payParser = new PayParser();
        payParser.parsePay(infos, rspStr);
        // The response wraps the array that PayParser updated in place.
        return new EBBankPayResponse(Arrays.asList(infos));
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("对公支付(恒生XML v3格式)", "PaymentImpl_13", "ebg-aqap-banks-hsbl-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }
}
