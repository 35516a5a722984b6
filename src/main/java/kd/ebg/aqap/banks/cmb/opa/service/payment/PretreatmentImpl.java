/*
 * Chooses which bank payment implementation handles a payment and records that choice on the
 * payment. appendData first rejects unsupported currencies. It then asks getBusiImplInfo for an
 * implementation class name, a query class name and a package key, and copies all three into the
 * PaymentInfo. Routing is driven by the sub business type. Salary payments also check for
 * reimbursement, and plain payments check whether the payee is an individual, with a configuration
 * switch deciding that case. Any other type raises a service exception, so no fields are set for
 * it.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.opa.service.payment.company.CompanyPaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.linkpay.PaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.other.OtherPaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.other.OtherSinglePaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.salary.SalaryPaymentImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.framework.utils.UseConvertor;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;

/**
 * Routes payments to the implementation matching their sub business type.
 */
public class PretreatmentImpl
implements IPretreat {


    @Override
    public void appendData(PaymentInfo paymentInfo) {
        // The currency check runs before routing, so an unsupported currency fails before any
        // implementation fields are written onto the payment.
        pretreatPaymentInfo(paymentInfo);
        BusiImplInfo busiImplInfo = getBusiImplInfo(paymentInfo);
        paymentInfo.setImplClassName(busiImplInfo.getImplName());
        paymentInfo.setQueryImplClassName(busiImplInfo.getQueryImplName());
        paymentInfo.setPackageKey(busiImplInfo.getPackageKey());

    }

    /**
     * Only the currency values "CNY" and "10" pass. For example, "USD" fails both equals checks
     * and throws the not-implemented foreign-currency error, and a null currency also fails both
     * checks and throws.
     */
    private void pretreatPaymentInfo(PaymentInfo paymentInfo) throws EBServiceException {
        if (!"CNY".equals(paymentInfo.getCurrency()) && !"10".equals(paymentInfo.getCurrency()))
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("暂未实现招行外币支付","PretreatmentImpl_0","ebg-aqap-banks-cmb-opa", new Object[0]));

    }

    @Override
    public String getDeveloper() {
        return ResManager.loadKDString("张三","PretreatmentImpl_1","ebg-aqap-banks-cmb-opa", new Object[0]);
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("支付分类 招商银行付款路由","PretreatmentImpl_2","ebg-aqap-banks-cmb-opa", new Object[0]);
    }

    /**
     * The package key is built only from the payer account, so payments from the same account get
     * the same key. For example, account 6225 gives "accNo=6225;".
     */
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = new BusiImplInfo();
        StringBuilder packageKey = new StringBuilder();
        packageKey.append("accNo=").append(paymentInfo.getAccNo());
        packageKey.append(";");
        paymentInfo.getExplanation();
        // The sub-type comparison ignores case, so "PAY_FOR_SALARY" also matches. Salary items
        // flagged as reimbursement go to OtherPaymentImpl; all other salary items go to
        // SalaryPaymentImpl.
        if ("pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType())) {
            if (UseConvertor.isReim(paymentInfo)) {
                busiImplInfo.setImplName(OtherPaymentImpl.class.getName());

            } else {
                busiImplInfo.setImplName(SalaryPaymentImpl.class.getName());
            }
        }
        else if ("pay_for_capital_allocation".equalsIgnoreCase(paymentInfo.getSubBizType())) {
            busiImplInfo.setImplName(CompanyPaymentImpl.class.getName());
        } else if ("pay".equalsIgnoreCase(paymentInfo.getSubBizType())) {
            // A payment to an individual goes to CompanyPaymentImpl only when the
            // individual-to-company switch is on; otherwise it goes to OtherSinglePaymentImpl.
            // Payments to companies always go to CompanyPaymentImpl.
            if (paymentInfo.is2Individual()) {
                if (BankBusinessConfig.isOpenIndividualToCompany())
                    busiImplInfo.setImplName(CompanyPaymentImpl.class.getName());
                else busiImplInfo.setImplName(OtherSinglePaymentImpl.class.getName());
            } else {
                busiImplInfo.setImplName(CompanyPaymentImpl.class.getName());
            }
        } else if ("pay_for_linkpay".equals(paymentInfo.getSubBizType())) {
            busiImplInfo.setImplName(PaymentImpl.class.getName());
        } else {
            // Any unmatched sub-type, including null, ends here, and the message shows the type
            // that was received.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未实现该种业务类型%s, 请检查该业务类型是否正确.","PretreatmentImpl_5","ebg-aqap-banks-cmb-opa", new Object[0]), paymentInfo.getSubBizType()));
        }
        // The package key is set only on the success path, because the unmatched branch throws
        // first.
        busiImplInfo.setPackageKey(packageKey.toString());
        return busiImplInfo;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        return null;
    }

}
