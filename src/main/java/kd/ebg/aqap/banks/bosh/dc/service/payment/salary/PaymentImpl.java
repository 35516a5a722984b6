/*
 * Sends salary payments one at a time through the parent transfer implementation, picking the
 * same-bank or cross-bank operation for each payment, and sends their status queries to the salary
 * query class. match accepts only payments that isSalary reports as salary. pack refuses to run
 * while the cross-bank salary switch in BankBusinessConfig is on; otherwise it hands the whole
 * request to the parent.
 */
package kd.ebg.aqap.banks.bosh.dc.service.payment.salary;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bosh.dc.BankBusinessConfig;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * 上海银行代发工资（未启用跨行代发接口时）：逐笔走同行 transferInnerBank1_1Op、跨行 transferCrossBank1_1Op
 */
public class PaymentImpl extends kd.ebg.aqap.banks.bosh.dc.service.payment.PaymentImpl {

    public static final String CROSS_BANK = "transferCrossBank1_1Op";

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPaymentImpl.class;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return isSalary(paymentInfo);
    }

    @Override
    protected String getOpName(PaymentInfo paymentInfo) {
        // is2SameBank true selects the parent's INNER_BANK operation; any other payment uses
        // CROSS_BANK.
        return paymentInfo.is2SameBank() ? INNER_BANK : CROSS_BANK;
    }

    @Override
    public String pack(BankPayRequest request) {
        // When isOpenSalary is true, the batch is rejected with a service exception before
        // anything is packed or sent.
        if (BankBusinessConfig.isOpenSalary()) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("跨行代发接口（业务类型012，文件上传形式）暂未实现，请关闭“是否启用跨行代发接口”",
                    "SalaryPaymentImpl_0", "ebg-aqap-banks-bosh-dc", new Object[0]));
        }
        return super.pack(request);
    }

    @Override
    public String getBizCode() {
        return INNER_BANK + "/" + CROSS_BANK;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发工资", "SalaryPaymentImpl_1", "ebg-aqap-banks-bosh-dc", new Object[0]);
    }
}
