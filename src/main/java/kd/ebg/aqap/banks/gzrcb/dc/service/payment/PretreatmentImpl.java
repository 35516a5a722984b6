/*
 * Routes each payment to the bank-specific pay implementation before submission. appendData asks
 * getBusiImplInfo for the routing result and copies the implementation name, query implementation
 * name and package key onto the payment. Routing depends on the sub-business type, and for capital
 * allocation also on the configured allocation type. The package key groups payments by paying
 * account, same-bank flag and urgency.
 */
package kd.ebg.aqap.banks.gzrcb.dc.service.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gzrcb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.gzrcb.dc.service.payment.income.IncomePayImpl;
import kd.ebg.aqap.banks.gzrcb.dc.service.payment.inner.CompanyPayImpl;
import kd.ebg.aqap.banks.gzrcb.dc.service.payment.salary.SalaryPayImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class PretreatmentImpl implements IPretreat {

    /**
     * The query implementation name is copied exactly as BusiImplInfo holds it, because
     * getBusiImplInfo never sets it here.
     */
    public void appendData(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = getBusiImplInfo(paymentInfo);
        paymentInfo.setImplClassName(busiImplInfo.getImplName());
        paymentInfo.setQueryImplClassName(busiImplInfo.getQueryImplName());
        paymentInfo.setPackageKey(busiImplInfo.getPackageKey());
    }

    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = new BusiImplInfo();
        StringBuilder packageKey = new StringBuilder();
        // Package key example: account 123, same bank, not urgent gives
        // accNo=123;sameBank=true;urgent=false; including the trailing semicolon, and payments
        // that share all three values share a key.
        packageKey.append("accNo=").append(paymentInfo.getAccNo());
        packageKey.append(';');
        packageKey.append("sameBank=").append(paymentInfo.is2SameBank());
        packageKey.append(';');
        packageKey.append("urgent=").append(paymentInfo.is2Urgent());
        packageKey.append(';');

        String subBizType = paymentInfo.getSubBizType();
        // The income type is rejected with a service exception. Capital allocation in Allocation
        // mode still reaches IncomePayImpl, through setCapitalAllocationImpl.
        if ("income".equals(subBizType)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("未实现income业务类型",
                    "PretreatmentImpl_2", "ebg-aqap-banks-gzrcb-dc", new Object[0]));
        } else if ("pay_for_salary".equals(subBizType)) {
            busiImplInfo.setImplName(SalaryPayImpl.class.getName());
        } else if ("pay_for_capital_allocation".equals(subBizType)) {
            setCapitalAllocationImpl(paymentInfo, busiImplInfo);
        } else if ("pay".equals(subBizType)) {
            setPayImpl(paymentInfo, busiImplInfo);
        } else if ("pay_for_linkpay".equals(subBizType)) {
            //do nothing
        } else {
            // pay_for_linkpay leaves the implementation name unset but still receives a package
            // key. Any other type, including null, ends here with an exception that names the
            // type.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未实现该种业务类型%s",
                    "PretreatmentImpl_3", "ebg-aqap-banks-gzrcb-dc", new Object[0]), subBizType));
        }
        busiImplInfo.setPackageKey(packageKey.toString());
        return busiImplInfo;
    }

    /**
     * Any allocation type other than Company, including an unset one, selects IncomePayImpl, whose
     * match also requires the value Allocation.
     */
    private void setCapitalAllocationImpl(PaymentInfo paymentInfo, BusiImplInfo busiImplInfo) {
        if ("Company".equals(BankBusinessConfig.getAllocationType())) {
            setPayImpl(paymentInfo, busiImplInfo);
        } else {
            busiImplInfo.setImplName(IncomePayImpl.class.getName());
        }
    }

    /**
     * Same-bank payments use the inner CompanyPayImpl and others use the outer package's class of
     * the same simple name, which is why that class is fully qualified.
     */
    private void setPayImpl(PaymentInfo paymentInfo, BusiImplInfo busiImplInfo) {
        if (paymentInfo.is2SameBank()) {
            busiImplInfo.setImplName(CompanyPayImpl.class.getName());
        } else {
            busiImplInfo.setImplName(kd.ebg.aqap.banks.gzrcb.dc.service.payment.outer.CompanyPayImpl.class.getName());
        }
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        // Pretreatment only annotates payments, so doBiz makes no bank call and returns null.
        return null;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "Pretreatment";
    }

    @Override
    public String getBizDesc() {
        return "Pretreatment";
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Applies to every payment, whatever its content.
        return true;
    }
}
