/*
 * Runs before payment to choose the implementation for each PaymentInfo. Salary subtypes go to
 * SalaryPayImpl, subtype "pay" goes to IndividualPayImpl or CompanyPayImpl depending on
 * is2Individual, and any other subtype throws. appendData writes the chosen names and a package
 * key onto the payment. Because CompanyPayImpl and the other payment classes return false from
 * match, this routing is how they are selected.
 */
package kd.ebg.aqap.banks.dlb.dc.service.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.dlb.dc.service.payment.company.CompanyPayImpl;
import kd.ebg.aqap.banks.dlb.dc.service.payment.individual.IndividualPayImpl;
import kd.ebg.aqap.banks.dlb.dc.service.payment.salary.SalaryPayImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * 付款预处理：代发工资走批量代发，其余按收款方为企业或个人走单笔支付
 */
public class PretreatmentImpl implements IPretreat {

    @Override
    public void appendData(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = getBusiImplInfo(paymentInfo);
        paymentInfo.setImplClassName(busiImplInfo.getImplName());
        // Copies whatever query class name getBusiImplInfo left on the BusiImplInfo.
        paymentInfo.setQueryImplClassName(busiImplInfo.getQueryImplName());
        paymentInfo.setPackageKey(busiImplInfo.getPackageKey());
    }

    @Override
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = new BusiImplInfo();
        StringBuilder packageKey = new StringBuilder();
        // The key groups payments. Example: account 6222 with a personal payee gives
        // "accNo=6222;individual=true;". Salary payments get only the account part.
        packageKey.append("accNo=").append(paymentInfo.getAccNo()).append(';');
        String subBizType = paymentInfo.getSubBizType();
        // The subtype is compared to the enum names ignoring case. Either of the two salary names
        // leads to the same class.
        if (BizName.Pay.PAY_FOR_SALARY.name().equalsIgnoreCase(subBizType) || BizName.Pay.SALARY.name().equalsIgnoreCase(subBizType)) {
            busiImplInfo.setImplName(SalaryPayImpl.class.getName());
        } else if ("pay".equalsIgnoreCase(subBizType)) {
            packageKey.append("individual=").append(paymentInfo.is2Individual()).append(';');
            busiImplInfo.setImplName(paymentInfo.is2Individual() ? IndividualPayImpl.class.getName() : CompanyPayImpl.class.getName());
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未实现该种业务类型%s",
                    "PretreatmentImpl_0", "ebg-aqap-banks-dlb-dc"), subBizType));
        }
        busiImplInfo.setPackageKey(packageKey.toString());
        return busiImplInfo;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        return null;
    }

    /**
     * Applies to every payment.
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return true;
    }

    @Override
    public String getDeveloper() {
        return "sk";
    }

    @Override
    public String getBizCode() {
        return "Pretreatment";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("付款预处理", "PretreatmentImpl_1", "ebg-aqap-banks-dlb-dc");
    }
}
