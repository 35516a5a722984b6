/*
 * Gives check services a base whose bank call does nothing and returns null, so a subclass only
 * has to supply its rules; it also reports fixed developer and code strings and a localized
 * description.
 */
package kd.ebg.aqap.business.payment.atomic;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

public abstract class AbstractCheckImpl implements ICheck {
    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        //什么都不做
        return null;
    }


    public String getDeveloper() {
        return "dev";
    }

    public String getBizCode() {
        return "Check THE PARAM";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("检查单据传入的参数", "AbstractCheckImpl_0", "ebg-aqap-business", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfoKDO) {
        return true;
    }


}
