/*
 * Routes an outgoing payment to its implementation before it is sent. getBusiImplInfo builds a
 * grouping key from the payer account, the same-bank flag and the urgency flag, and picks
 * PaymentImpl for the sub-business type "pay". appendData copies that choice onto the PaymentInfo.
 * Any other sub-type is rejected with a service exception.
 */
package kd.ebg.aqap.banks.ocbc.dc.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ocbc.dc.services.payment.company.PaymentImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * 付款前的预路由处理类
 */
public class PretreatmentImpl implements IPretreat {

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    @Override
    public String getDeveloper() {
        return "devuser";
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("华侨永亨银行付款路由", "PretreatmentImpl_0",
				"ebg-aqap-banks-ocbc-dc");
    }

    @Override
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = new BusiImplInfo();

        // Payments with equal keys fall into the same package; e.g. account 6222, same bank, not
        // urgent gives "accNo=6222;sameBank=true;urgent=false".
        StringBuilder packageKey = new StringBuilder();
        packageKey.append("accNo=").append(paymentInfo.getAccNo());
        packageKey.append(";");
        packageKey.append("sameBank=").append(paymentInfo.is2SameBank());
        packageKey.append(";");
        packageKey.append("urgent=").append(paymentInfo.is2Urgent());
        busiImplInfo.setPackageKey(packageKey.toString());

        String subBizType = paymentInfo.getSubBizType();
        // The comparison ignores case, so "PAY" also routes here. A null or any other sub-type
        // reaches the throw below, with its value formatted into the message.
        if ("pay".equalsIgnoreCase(subBizType)) {
            busiImplInfo.setImplName(PaymentImpl.class.getName());
            return busiImplInfo;
        }
        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString(
				"未实现该种业务类型%1$s, 请检查该业务类型是否正确.", "PretreatmentImpl_3",
				"ebg-aqap-banks-ocbc-dc"), subBizType));
    }

	/**
	 * Writes the routing result onto the payment itself. It calls getBusiImplInfo, so it throws on
	 * the same unsupported sub-types. The query class name is copied as returned, and
	 * getBusiImplInfo here never sets it.
	 */
	public void appendData(PaymentInfo paymentInfo) {
		BusiImplInfo busiImplInfo = this.getBusiImplInfo(paymentInfo);

		paymentInfo.setImplClassName(busiImplInfo.getImplName());
		paymentInfo.setQueryImplClassName(busiImplInfo.getQueryImplName());
		paymentInfo.setPackageKey(busiImplInfo.getPackageKey());
	}

}
