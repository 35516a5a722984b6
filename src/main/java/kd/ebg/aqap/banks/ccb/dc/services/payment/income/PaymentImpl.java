/*
 * Reuses the individual single-payment message and biz code 6W1303. Only the bill code and purpose
 * code change, both taken from the income settings for the payer account, and the class pairs with
 * its own query class.
 */
package kd.ebg.aqap.banks.ccb.dc.services.payment.income;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.dc.BankBusinessConfig;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 劳务代发(6W1303)：报文同个人单笔代发，代发编号与用途编号取代扣(Income)配置
 */
public class PaymentImpl extends kd.ebg.aqap.banks.ccb.dc.services.payment.individual.PaymentImpl {

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPaymentImpl.class;
    }

    @Override
    protected String getBillCode(PaymentInfo info) {
        // Unlike the parent, this returns the same bill code whether or not the payee is at the
        // same bank.
        return BankBusinessConfig.getIncomeBillCode(info.getAccNo());
    }

    @Override
    protected String getUseofCode(PaymentInfo info) {
        return BankBusinessConfig.getIncomeUseofCode(info.getAccNo());
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("劳务代发", "PaymentImpl_5", "ebg-aqap-banks-ccb-dc", new Object[0]);
    }
}
