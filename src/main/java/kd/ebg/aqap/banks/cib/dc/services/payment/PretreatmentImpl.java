/*
 * Chooses which payment implementation handles a payment and records that choice on the payment
 * before it is sent. appendData calls getBusiImplInfo, which extends the payment's package key
 * with the batch sequence id and then routes on the sub-business type. Salary and
 * capital-allocation types go to their helper methods. Plain payments are first classified by use
 * through UseConvertor and then by whether the payee is an individual. The helpers also set the
 * payment's to-individual flag, so routing changes the PaymentInfo as well as the returned
 * BusiImplInfo, and an unknown sub-business type raises a service exception.
 */
package kd.ebg.aqap.banks.cib.dc.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cib.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.cib.dc.services.payment.allocation.AllocationPaymentImpl;
import kd.ebg.aqap.banks.cib.dc.services.payment.company.CompanyPaymentImpl;
import kd.ebg.aqap.banks.cib.dc.services.payment.individual.IndividualPaymentImpl;
import kd.ebg.aqap.banks.cib.dc.services.payment.salarynew.SalaryPaymentImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class PretreatmentImpl implements IPretreat {
    /**
     * Copies the chosen implementation class, query class and extended package key back onto the
     * payment. The new key is built from the current one, so each call appends the batch id again.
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
        // Example: key "K" with batch id 7 becomes "K", then the label text from
        // getPaymentPropertyTranslate("batchSeqID="), then "7;".
        packageKey.append(paymentInfo.getPackageKey());
        packageKey.append(getPaymentPropertyTranslate("batchSeqID=")).append(paymentInfo.getBatchSeqId());
        packageKey.append(";");

        String subBizType = paymentInfo.getSubBizType();
        // Sub-business types are compared ignoring case. A null type matches no branch and ends in
        // the exception with the text "null".
        if ("pay_for_salary".equalsIgnoreCase(subBizType)) {
            this.setSubBizType4Salary(paymentInfo, busiImplInfo);
        } else if ("pay_for_capital_allocation".equalsIgnoreCase(subBizType)) {
            setSubBizType4CapitalAllocation(paymentInfo, busiImplInfo);
        } else if ("pay".equalsIgnoreCase(subBizType)) {
            // A generic payment is checked for salary first and for transfer second. Both checks
            // throw unless the use code is "-1", so a payment with any other use code never
            // reaches the individual/company split.
            if (UseConvertor.isSalary(paymentInfo)) {
                setSubBizType4Salary(paymentInfo, busiImplInfo);
            } else if (UseConvertor.isTransfer(paymentInfo)) {
                setSubBizType4CapitalAllocation(paymentInfo, busiImplInfo);
            } else if (paymentInfo.is2Individual()) {
                paymentInfo.setToIndividual("true");
                busiImplInfo.setImplName(IndividualPaymentImpl.class.getName());
            } else {
                paymentInfo.setToIndividual("false");
                busiImplInfo.setImplName(CompanyPaymentImpl.class.getName());
            }

        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager
                    .loadKDString("未实现该种业务类型%s, 请检查该业务类型是否正确.", "PretreatmentImpl_1", "ebg-aqap-banks-cib-dc", new Object[0]),
                    paymentInfo.getSubBizType()));
        }
        // The node list records the sub-business type, then the value of getMethodName.
        busiImplInfo.setPackageKey(packageKey.toString());
        busiImplInfo.appendNode(getPaymentPropertyTranslate("subBizType=") + paymentInfo.getSubBizType());
        busiImplInfo.appendNode(getMethodName());
        return busiImplInfo;
    }

    /**
     * Marks the payment as going to an individual before choosing the implementation.
     * Reimbursements go to IndividualPaymentImpl. Same-bank salary uses the salarynew
     * implementation only when BankBusinessConfig.isChooseNewSalary() is on, and the
     * salary-package implementation otherwise. Salary to another bank uses the salarynew
     * implementation. Both use checks throw for a use code other than "-1".
     */
    private void setSubBizType4Salary(PaymentInfo paymentInfo, BusiImplInfo busiImplInfo) {
        paymentInfo.setToIndividual("true");
        if (UseConvertor.isReimburse(paymentInfo)) {
            // 报销走原接口
            busiImplInfo.setImplName(IndividualPaymentImpl.class.getName());
        } else if (UseConvertor.isSalary(paymentInfo)) {
            if (paymentInfo.is2SameBank()) {
                // 同行工资
                if (BankBusinessConfig.isChooseNewSalary()) {
                    // 使用新接口
                    busiImplInfo.setImplName(SalaryPaymentImpl.class.getName());
                } else {
                    // 走原接口
                    busiImplInfo.setImplName(kd.ebg.aqap.banks.cib.dc.services.payment.salary.SalaryPaymentImpl.class.getName());
                }
            } else {
                // 跨行工资走新接口
                busiImplInfo.setImplName(SalaryPaymentImpl.class.getName());
            }
        }
    }

    /**
     * Both branches set the to-individual flag to "false". The isAllocationToCompany switch only
     * decides between CompanyPaymentImpl and AllocationPaymentImpl.
     */
    private void setSubBizType4CapitalAllocation(PaymentInfo paymentInfo, BusiImplInfo busiImplInfo) {

        if (BankBusinessConfig.isAllocationToCompany()) {
            // 资金调拨走公司
            paymentInfo.setToIndividual("false");
            busiImplInfo.setImplName(CompanyPaymentImpl.class.getName());
        } else {
            // 资金调走专用接口
            paymentInfo.setToIndividual("false");
            busiImplInfo.setImplName(AllocationPaymentImpl.class.getName());
        }
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        return null;
    }

    public String getDeveloper() {
        return "";
    }

    public String getBizCode() {
        return "";
    }

    public String getBizDesc() {
        return "";
    }

    /**
     * Returning true makes this pretreatment match every payment.
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return true;
    }
}
