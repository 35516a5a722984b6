/*
 * Picks the implementation class that will send a payment. The choice depends on the sub business
 * type, the configured border-pay mode, the batch size, and for overseas payments the payment
 * method and service level. appendData runs getBusiImplInfo and copies the chosen impl name, query
 * impl name and package key onto the PaymentInfo. The salary and capital-allocation routes also
 * write the toIndividual flag onto the PaymentInfo. Unsupported sub types and service levels throw
 * a service exception, so nothing is copied for them. doBiz, getBizCode and match return fixed
 * values.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.hsbl.dc.service.payment.company.PaymentImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class PretreatmentImpl implements IPretreat {

    /**
     * 业务子类型->实现类映射关系
     */
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = new BusiImplInfo();
        StringBuilder packageKey = new StringBuilder();
        // The package key is just "accNo=" plus the account number, so an account "123" gives
        // "accNo=123".
        packageKey.append("accNo=").append(paymentInfo.getAccNo());
        // 路由选择
        if ("income".equalsIgnoreCase(paymentInfo.getSubBizType())) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("目前不支持代扣付款","PretreatmentImpl_0","ebg-aqap-banks-hsbl-dc"));
        } else if ("pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType())) {
            setSubBizType4Salary(paymentInfo, busiImplInfo);
        } else if ("pay_for_capital_allocation".equalsIgnoreCase(paymentInfo.getSubBizType())) {
            setSubBizType4CapitalAllocation(paymentInfo, busiImplInfo);
        } else if ("pay".equalsIgnoreCase(paymentInfo.getSubBizType())) {
            // The border-pay setting is checked before the count: iFile selects the company class
            // and xml the border class. Only when it is neither does totalCount choose the API
            // classes, so 3 payments with another setting go to bulk, and 1 goes to single.
            if ("iFile".equalsIgnoreCase(BankBusinessConfig.getBorderPay())) {
                busiImplInfo.setImplName(kd.ebg.aqap.banks.hsbl.dc.service.payment.company.PaymentImpl.class.getName());
            } else if ("xml".equalsIgnoreCase(BankBusinessConfig.getBorderPay())) {
                busiImplInfo.setImplName(kd.ebg.aqap.banks.hsbl.dc.service.payment.border.PaymentImpl.class.getName());
            } else if (paymentInfo.getTotalCount() > 1) {
                busiImplInfo.setImplName(kd.ebg.aqap.banks.hsbl.dc.service.api.payment.bulk.PaymentImpl.class.getName());
            } else {
                busiImplInfo.setImplName(kd.ebg.aqap.banks.hsbl.dc.service.api.payment.single.PaymentImpl.class.getName());
            }
        } else if ("pay_for_linkpay".equalsIgnoreCase(paymentInfo.getSubBizType())) {
            // This branch clears implClassName on the PaymentInfo but sets no impl name on
            // busiImplInfo. appendData then writes busiImplInfo's impl name over it anyway.
            paymentInfo.setImplClassName(null);
        } else if ("overseaPay".equalsIgnoreCase(paymentInfo.getSubBizType())) {
            String serviceLevel = paymentInfo.getServiceLevel();
            // The cheque test comes first, so a CHK payment needs no service level. Otherwise
            // URGP, SDVA or PRPT route to the pp class, NURG routes to ach, and an empty or other
            // level throws.
            if ("CHK".equalsIgnoreCase(paymentInfo.getPaymentMethod())) {
                busiImplInfo.setImplName(kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.check.PaymentImpl.class.getName());
            } else if (StringUtils.isEmpty(serviceLevel)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("当支付方式不是CHK时，服务级别不能为空","PretreatmentImpl_1","ebg-aqap-banks-hsbl-dc"));
            } else if (serviceLevel.equalsIgnoreCase("URGP") || serviceLevel.equalsIgnoreCase("SDVA") || serviceLevel.equalsIgnoreCase("PRPT")) {
                busiImplInfo.setImplName(kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.pp.PaymentImpl.class.getName());
            } else if (serviceLevel.equalsIgnoreCase("NURG")) {
                busiImplInfo.setImplName(kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.ach.PaymentImpl.class.getName());
            } else {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("不支持的服务级别：%s, 请检查该服务级别是否正确.","PretreatmentImpl_7","ebg-aqap-banks-hsbl-dc"),serviceLevel));
            }
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未实现该种业务类型%s, 请检查该业务类型是否正确.","PretreatmentImpl_8","ebg-aqap-banks-hsbl-dc"),paymentInfo.getSubBizType()));
        }


        // Reached by every branch that does not throw, including linkpay, so the package key is
        // always set on success.
        busiImplInfo.setPackageKey(packageKey.toString());
        return busiImplInfo;
    }

    public void appendData(PaymentInfo paymentInfo) {
        // No branch sets a query impl name, so the copied value is whatever BusiImplInfo holds by
        // default.
        BusiImplInfo busiImplInfo = getBusiImplInfo(paymentInfo);
        paymentInfo.setImplClassName(busiImplInfo.getImplName());
        paymentInfo.setQueryImplClassName(busiImplInfo.getQueryImplName());

        paymentInfo.setPackageKey(busiImplInfo.getPackageKey());
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return ResManager.loadKDString("恒生银行付款路由选择","PretreatmentImpl_6","ebg-aqap-banks-hsbl-dc");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    // subBizType = pay_for_salary 的设置
    private void setSubBizType4Salary(PaymentInfo paymentInfo, BusiImplInfo busiImplInfo) {
        // toIndividual表示是否到个人（代发工资），true表示到个人，false为到企业
        paymentInfo.setToIndividual("true");

        busiImplInfo.setImplName(kd.ebg.aqap.banks.hsbl.dc.service.payment.company.PaymentImpl.class.getName());
    }

    // subBizType = pay_for_capital_allocation 的设置差异
    private void setSubBizType4CapitalAllocation(PaymentInfo paymentInfo, BusiImplInfo busiImplInfo) {
        // Same sending class as salary; only the toIndividual text differs, and it is stored as
        // the string "false", not a boolean.
        paymentInfo.setToIndividual("false");

        busiImplInfo.setImplName(kd.ebg.aqap.banks.hsbl.dc.service.payment.company.PaymentImpl.class.getName());
    }

    public String getDeveloper() {
        return "payment_dev";
    }
}
