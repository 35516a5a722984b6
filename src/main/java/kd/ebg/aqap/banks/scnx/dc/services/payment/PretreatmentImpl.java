/*
 * Chooses, for each payment, the implementation class that sends it, based on the sub-business
 * type and on whether the payee is at the same bank. appendData calls getBusiImplInfo and copies
 * the chosen class name, query class name and package key onto the payment. The node list records
 * the sub-business type and the method name.
 */
package kd.ebg.aqap.banks.scnx.dc.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.scnx.dc.services.payment.allocation.AllocationPaymentImpl;
import kd.ebg.aqap.banks.scnx.dc.services.payment.inter.InterBankPaymentImpl;
import kd.ebg.aqap.banks.scnx.dc.services.payment.same.SameBankPaymentImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.framework.utils.UseConvertor;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.string.StringUtils;

public class PretreatmentImpl implements IPretreat {
    /**
     * 预处理支付信息，并设置实现类与分包键
     *
     * @param paymentInfo
     */
    @Override
    public void appendData(PaymentInfo paymentInfo) {
        // pretreatPaymentInfo returns its argument unchanged, so the setters below act on the
        // caller's own object.
        paymentInfo = pretreatPaymentInfo(paymentInfo);
        BusiImplInfo busiImplInfo = getBusiImplInfo(paymentInfo);

        paymentInfo.setImplClassName(busiImplInfo.getImplName());
        // getBusiImplInfo sets no query class name, so this copies whatever value the BusiImplInfo
        // carries.
        paymentInfo.setQueryImplClassName(busiImplInfo.getQueryImplName());
        paymentInfo.setPackageKey(busiImplInfo.getPackageKey());
    }

    private PaymentInfo pretreatPaymentInfo(PaymentInfo paymentInfo) throws EBServiceException {
        return paymentInfo;
    }

    @Override
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = new BusiImplInfo();
        StringBuilder packageKey = new StringBuilder();
        packageKey.append(paymentInfo.getPackageKey());
        // "pay", and "pay_for_salary" when UseConvertor.isSalary is false, are routed by bank
        // alone: same bank goes to SameBankPaymentImpl, otherwise InterBankPaymentImpl. Every
        // other type, including "pay_for_salary" when isSalary is true, goes to the first branch.
        // There only capital allocation and linked payment are accepted, and anything else raises
        // a not-implemented error. The outer test is case-sensitive, while the inner ones ignore
        // case.
        String subBizType = paymentInfo.getSubBizType();
        /*
         * pay：普通单笔下发
         * pay_for_salary: 工资单笔下发
         * pay_for_capital_allocation: 资金调拨支付支付
         * pay_for_linkpay: 联动支付
         * */
        if (!"pay".equals(paymentInfo.getSubBizType())
                && !("pay_for_salary".equals(paymentInfo.getSubBizType())
                && !UseConvertor.isSalary(paymentInfo))
        ) {
            if ("pay_for_capital_allocation".equalsIgnoreCase(paymentInfo.getSubBizType())) {
                // A capital allocation that carries a linked-payment type may only go to the same
                // bank and throws otherwise. Without one it uses AllocationPaymentImpl whatever
                // the bank.
                if (StringUtils.isNotEmpty(paymentInfo.getLinkpayType())) {
                    //联动支付，只支持同行
                    if (paymentInfo.is2SameBank()) {
                        busiImplInfo.setImplName(SameBankPaymentImpl.class.getName());
                    } else {
                        throw EBExceiptionUtil.serviceException(String.format(
                                ResManager.loadKDString("联动支付下划不支持跨行",
                                        "PretreatmentImpl_2",
                                        "ebg-aqap-banks-scnx-dc", new Object[]{})));
                    }
                } else {
                    busiImplInfo.setImplName(AllocationPaymentImpl.class.getName());
                }
            } else if ("pay_for_linkpay".equalsIgnoreCase(paymentInfo.getSubBizType())) {
                if (paymentInfo.is2SameBank()) {
                    busiImplInfo.setImplName(SameBankPaymentImpl.class.getName());
                } else {
                    busiImplInfo.setImplName(InterBankPaymentImpl.class.getName());
                }
            } else {
                throw EBExceiptionUtil.serviceException(String.format(
                        ResManager.loadKDString("未实现该种业务类型%1$s, 请检查该业务类型是否正确.",
                                "PretreatmentImpl_1", "ebg-aqap-banks-scnx-dc", new Object[]{}), subBizType));

            }
        } else {
            if (!paymentInfo.is2SameBank()) {
                busiImplInfo.setImplName(InterBankPaymentImpl.class.getName());
            } else {
                busiImplInfo.setImplName(SameBankPaymentImpl.class.getName());
            }
        }
        // The package key keeps the value already on the payment, with no routing information
        // added.
        busiImplInfo.setPackageKey(packageKey.toString());
        busiImplInfo.appendNode("SubBizType=" + subBizType);
        busiImplInfo.appendNode(getMethodName());
        return busiImplInfo;
    }


    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        return null;
    }

    /**
     * Descriptions: Getter method for property developer
     *
     * @return developer
     */
    @Override
    public String getDeveloper() {
        return "ht";
    }

    /**
     * Descriptions: Getter method for property bizCode
     *
     * @return bizCode
     */
    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return "";
    }


    /**
     * Every payment is accepted by this pretreatment.
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return true;
    }
}
