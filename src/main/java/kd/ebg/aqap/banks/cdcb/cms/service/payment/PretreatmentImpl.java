/*
 * Routes each payment before it is sent. For sub-business type "pay", it flags the PaymentInfo as
 * same-bank or other-bank and picks the PayImpl class from the matching package. appendData then
 * copies that class name, the query class name and the package key onto the PaymentInfo. Any other
 * sub-business type raises a service exception.
 */
package kd.ebg.aqap.banks.cdcb.cms.service.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cdcb.cms.service.payment.sameBank.PayImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * 付款预处理
 */
public class PretreatmentImpl implements IPretreat {

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Every payment is accepted here, so the type check is left to getBusiImplInfo, which
        // throws for anything but "pay".
        return true;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return null;
    }

    /**
     * 根据业务数据，判断业务类型，然后获得后续处理类
     */
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = new BusiImplInfo();
        StringBuilder packageKey = new StringBuilder();
        packageKey.append(paymentInfo.getPackageKey());

        String subBizType = paymentInfo.getSubBizType();// pay
        if ("pay".equals(subBizType)) {// 付款分为 1行内转账 2行外转账
            // setSameBank records the chosen route on the PaymentInfo itself. Both branches name a
            // class called PayImpl, told apart only by package.
            if (paymentInfo.is2SameBank()) {// 1行内转账
                paymentInfo.setSameBank(true);

                busiImplInfo.setImplName(PayImpl.class.getName());
            } else {// 2行外转账
                paymentInfo.setSameBank(false);

                busiImplInfo.setImplName(kd.ebg.aqap.banks.cdcb.cms.service.payment.otherBank.PayImpl.class.getName());
            }

            busiImplInfo.appendNode("SubBizType=" + paymentInfo.getSubBizType());

            busiImplInfo.setPackageKey(packageKey.toString());
            busiImplInfo.appendNode(getMethodName());

            return busiImplInfo;
        }
        // Because this throws, appendData stops before changing the PaymentInfo. For example, a
        // sub-business type of "query" fails here with "query" in the message.
        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未实现该种业务类型:%1$s, 请检查该业务类型是否正确.",
                "PretreatmentImpl_0", "ebg-aqap-banks-cdcb-cms", new Object[0]), subBizType));
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        return null;
    }

    /**
     * 为付款信息数据对象创建为支付类
     *
     * @param paymentInfo 付款数据对象
     */
    public void appendData(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = getBusiImplInfo(paymentInfo);
        // A null implementation name leaves any class name already on the PaymentInfo in place.
        if (busiImplInfo.getImplName() != null) {
            paymentInfo.setImplClassName(busiImplInfo.getImplName());
        }
        paymentInfo.setQueryImplClassName(busiImplInfo.getQueryImplName());

        paymentInfo.setPackageKey(busiImplInfo.getPackageKey());
    }

}
