/*
 * Prepares a payment before it is sent to the bank. It rejects any currency other than CNY and
 * picks the payment and query implementation classes from the sub-business type. For plain
 * payments it also picks them from a keyword in the explanation. It then stores a package key
 * built from the paying account number. The other interface methods return null, false or a fixed
 * developer name.
 */
package kd.ebg.aqap.banks.icbc.ecny.service.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.StringUtils;
import kd.ebg.aqap.banks.icbc.ecny.service.payment.salary.PaymentImpl;
import kd.ebg.aqap.banks.icbc.ecny.service.payment.salary.QueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

public class PretreatmentImpl implements IPretreat {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(PretreatmentImpl.class);

    @Override
    public String getDeveloper() {
        return "devuser";
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    @Override
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        return null;
    }

    @Override
    public void appendData(PaymentInfo paymentInfo) {
        // The currency check runs first, so a non-CNY payment fails before any class name or
        // package key is set.
        if (!"CNY".equals(paymentInfo.getIsoCurrencyCode())) {

            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("暂未实现外币支付", "PretreatmentImpl_0", "ebg-aqap-banks-icbc-ecny"));
        }
        // For account 6222 the key becomes "accNo=6222;". The key is stored only at the end, so
        // every rejected payment leaves it unset.
        StringBuilder packageKey = new StringBuilder();
        packageKey.append("accNo=").append(paymentInfo.getAccNo());
        packageKey.append(";");
        if ("pay_for_salary".equals(paymentInfo.getSubBizType())) {
            paymentInfo.setImplClassName(PaymentImpl.class.getName());
            paymentInfo.setQueryImplClassName(QueryPayImpl.class.getName());
        } else if ("pay".equals(paymentInfo.getSubBizType())) {
            // A null or empty explanation is rejected because the route for "pay" depends on its
            // text.
            if (StringUtils.isEmpty(paymentInfo.getExplanation())) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("付款摘要未包含数币路由关键字", "PretreatmentImpl_1", "ebg-aqap-banks-icbc-ecny"));
            }

            // The keyword comes from ResManager, so the localized text is searched, anywhere in
            // the explanation. Without it the payment goes to the company classes, whose packer
            // then needs its own keywords.
            if (paymentInfo.getExplanation().contains(ResManager.loadKDString("数币转数币", "PretreatmentImpl_2", "ebg-aqap-banks-icbc-ecny"))) {
                paymentInfo.setImplClassName(kd.ebg.aqap.banks.icbc.ecny.service.payment.etoe.PaymentImpl.class.getName());
                paymentInfo.setQueryImplClassName(kd.ebg.aqap.banks.icbc.ecny.service.payment.etoe.QueryPayImpl.class.getName());
            } else {
                paymentInfo.setImplClassName(kd.ebg.aqap.banks.icbc.ecny.service.payment.company.PaymentImpl.class.getName());
                paymentInfo.setQueryImplClassName(kd.ebg.aqap.banks.icbc.ecny.service.payment.company.QueryPayImpl.class.getName());
            }
        } else {
            // Any other sub-type, including null, fails with that value placed in the message.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未实现该种业务类型%1$s, 请检查该业务类型是否正确.", "PretreatmentImpl_3", "ebg-aqap-banks-icbc-ecny"), paymentInfo.getSubBizType()));
        }
        paymentInfo.setPackageKey(packageKey.toString());
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        return null;
    }
}
