/*
 * Decides which payment class and which query class handle each payment, and how payments are
 * grouped into packages. getBusiImplInfo makes the choice, and appendData copies the chosen
 * implementation name, query name and package key onto the payment. match accepts every payment.
 */
package kd.ebg.aqap.banks.ccb.dc.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.dc.BankBusinessConfig;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 建行付款路由：
 * 代发工资(pay_for_salary / SALARY / INCOME) -> 劳务代发(6W1303)；
 * 对私付款 -> 配置“对私转对公接口付款”时企业付款(6W8010)，配置“对私批量代发”时批量代发(6W2102)，否则个人单笔代发(6W1303)；
 * 其余 -> 企业付款(6W8010)
 */
public class PretreatmentImpl implements IPretreat {

    @Override
    public void appendData(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = getBusiImplInfo(paymentInfo);
        paymentInfo.setImplClassName(busiImplInfo.getImplName());
        paymentInfo.setQueryImplClassName(busiImplInfo.getQueryImplName());
        paymentInfo.setPackageKey(busiImplInfo.getPackageKey());
    }

    @Override
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = new BusiImplInfo();
        String subBizType = paymentInfo.getSubBizType();
        // The salary checks run first, so a salary payment to an individual still goes to the
        // income implementation; the sub-type comparisons ignore case.
        if ("pay_for_salary".equalsIgnoreCase(subBizType) || BizName.Pay.SALARY.name().equalsIgnoreCase(subBizType)
                || BizName.Pay.INCOME.name().equalsIgnoreCase(subBizType)) {
            busiImplInfo.setImplName(kd.ebg.aqap.banks.ccb.dc.services.payment.income.PaymentImpl.class.getName());
        } else if (paymentInfo.is2Individual() && !BankBusinessConfig.isIndividualToCompany()) {
            // Among payments to individuals, the batch switch picks file-based batch pay over
            // single individual pay.
            if (BankBusinessConfig.isBatchIndividualPay()) {
                busiImplInfo.setImplName(kd.ebg.aqap.banks.ccb.dc.services.payment.batchindividualpay.PaymentImpl.class.getName());
            } else {
                busiImplInfo.setImplName(kd.ebg.aqap.banks.ccb.dc.services.payment.individual.PaymentImpl.class.getName());
            }
        } else {
            busiImplInfo.setImplName(kd.ebg.aqap.banks.ccb.dc.services.payment.company.PaymentImpl.class.getName());
        }
        // The appended nodes record the inputs behind the choice: the individual flag, the
        // sub-type and getMethodName().
        busiImplInfo.appendNode("individual=" + paymentInfo.is2Individual());
        busiImplInfo.appendNode("subBizType=" + subBizType);
        // The key holds only the account number, for example "accNo=123;", so payments from the
        // same account share a key.
        busiImplInfo.setPackageKey("accNo=" + paymentInfo.getAccNo() + ";");
        busiImplInfo.appendNode(getMethodName());
        return busiImplInfo;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return true;
    }

    @Override
    public String getDeveloper() {
        return "ccb_dev";
    }

    @Override
    public String getBizCode() {
        return ResManager.loadKDString("建行付款路由", "PretreatmentImpl_0", "ebg-aqap-banks-ccb-dc", new Object[0]);
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("建行付款路由", "PretreatmentImpl_0", "ebg-aqap-banks-ccb-dc", new Object[0]);
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        return null;
    }
}
