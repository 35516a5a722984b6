/*
 * Marks submitted payments as unknown once their wait time has passed, without sending anything to
 * the bank. queryPay walks the request's payments and changes the state only of those still in the
 * submitted state whose submit-success time has timed out. It returns the same list, wrapped in a
 * response. The batch size is one, and queryPay itself never calls pack or parse.
 */
package kd.ebg.aqap.banks.uobsg.dc.services.payment.querypay;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.uobsg.dc.BankBusinessConfig;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;

public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {
    @Override
    public EBBankPayResponse queryPay(BankPayRequest request) {
        // 已提交且超过等待时间的付款置为未知状态
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        paymentInfos.forEach(
                paymenInfo -> {
                    // Only payments still in the submitted state are looked at; payments in any
                    // other state pass through unchanged.
                    if (paymenInfo.getStatus().equals(PaymentState.SUBMITED.getId())) {
                        // BankBusinessConfig.isPayStateTimeout decides from the submit-success
                        // time whether the wait has run out.
                        if (BankBusinessConfig.isPayStateTimeout(paymenInfo.getSubmitSuccessTime())) {
                            // The same localized "not confirmed" text is passed twice, with an
                            // empty string between the two.
                            EBGBusinessUtils.setPaymentState(paymenInfo, PaymentState.UNKNOWN,
                                    ResManager.loadKDString("交易未确认", "QueryPayImpl_0", "ebg-aqap-banks-uobsg-dc", new Object[0]), "",
                                    ResManager.loadKDString("交易未确认", "QueryPayImpl_0", "ebg-aqap-banks-uobsg-dc", new Object[0])
                            );
                        }
                    }
                }
        );
        // The list was changed in place, so the response carries the updated states.
        return new EBBankPayResponse(paymentInfos);
    }


    @Override
    public String getDeveloper() {
        return null;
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
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return null;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseContent) {
        return null;
    }

}
