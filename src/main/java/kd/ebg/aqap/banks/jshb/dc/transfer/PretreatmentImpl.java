/*
 * Prepares payments before sending through appendData. appendData gives each payment a package key
 * for grouping and picks its payment and query implementation classes by sub-business type. The
 * other IPretreat methods return null, and match returns false.
 */
package kd.ebg.aqap.banks.jshb.dc.transfer;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jshb.dc.transfer.salary.PaymentImpl;
import kd.ebg.aqap.banks.jshb.dc.transfer.salary.QueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

public class PretreatmentImpl implements IPretreat {


    private EBGLogger logger = EBGLogger.getInstance().getLogger(PretreatmentImpl.class);

    @Override
    public String getDeveloper() {
        return "ZhaoLei";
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
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        return null;
    }

    @Override
    public void appendData(PaymentInfo paymentInfo) {
            // packageKey由账号、是否同行、是否加急组成
            StringBuilder packageKey = new StringBuilder();
            // The key has the form accNo=<acc>;sameBank=<bool>;urgent=<bool>; so payments that
            // share account, same-bank flag and urgency get equal keys, for example
            // accNo=123;sameBank=true;urgent=false;.
            packageKey.append("accNo=")
                    .append(paymentInfo.getAccNo())
                    .append(";");
            packageKey.append("sameBank=")
                    .append(paymentInfo.is2SameBank())
                    .append(";");
            packageKey.append("urgent=")
                    .append(paymentInfo.is2Urgent())
                    .append(";");
            paymentInfo.setPackageKey(packageKey.toString());

            logger.info("type:"+paymentInfo.getBizType()+";sameBank:"+paymentInfo.is2SameBank());

            // pay_for_salary routes to the salary classes and pay to the otherbank ones. The match
            // is exact and case-sensitive, and null or any other value throws, but the package key
            // set above stays on the payment even then.
            String subBizType = paymentInfo.getSubBizType();
            if ("pay_for_salary".equals(subBizType)){
                paymentInfo.setImplClassName(PaymentImpl.class.getName());
                paymentInfo.setQueryImplClassName(QueryPayImpl.class.getName());
            }else if ("pay".equals(subBizType)) {
                // Fully qualified names are needed because the salary classes with the same simple
                // names are imported.
                paymentInfo.setImplClassName(kd.ebg.aqap.banks.jshb.dc.transfer.otherbank.PaymentImpl.class.getName());
                paymentInfo.setQueryImplClassName(kd.ebg.aqap.banks.jshb.dc.transfer.otherbank.QueryPayImpl.class.getName());
            }else {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未实现该种业务类型%1$s, 请检查该业务类型是否正确.", "PretreatmentImpl_2", "ebg-aqap-banks-jshb-dc", new Object[0]),subBizType));
            }

    }
}
