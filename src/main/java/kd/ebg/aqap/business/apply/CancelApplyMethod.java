/*
 * Handles a client request to cancel a bank signing online. It checks the account number, finds
 * the account by that number and the header's custom ID, and refuses any bank version other than
 * "PAB_OPA". It then passes the request to apply with apply type "D". apply selects the IApply
 * implementation for that bank version, sets the bank version and login IDs on the context, and
 * calls EBContext.initParameter before converting and sending the request. The client gets a body
 * with success true once apply returns without throwing. The returned bank response is not read.
 */
package kd.ebg.aqap.business.apply;

import com.google.common.base.Preconditions;

import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.apply.atomic.IApply;
import kd.ebg.aqap.business.apply.bank.BankApplyRequest;
import kd.ebg.aqap.business.apply.bank.EBBankApplyResponse;
import kd.ebg.aqap.business.apply.utils.ApplyConvert;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.aqap.common.entity.biz.apply.CancelApplyRequest;
import kd.ebg.aqap.common.entity.biz.apply.CancelApplyResponse;
import kd.ebg.aqap.common.entity.biz.apply.CancelApplyResponseBody;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;

public class CancelApplyMethod implements EBServiceMethod<CancelApplyRequest, CancelApplyResponse> {

    /**
     * Filled from the Spring context on each call to executeClientRequest, so it holds nothing
     * between calls that the method depends on.
     */
    private BankAcntRepository bankAcntRepository;

    @Override
    public CancelApplyResponse executeClientRequest(CancelApplyRequest cancelApplyRequest, EBContext ebContext) {
        CancelApplyResponse cancelApplyResponse = new CancelApplyResponse();
        // Only null is rejected here, so an empty account number passes on to the repository
        // lookup and fails there as an unknown account.
        Preconditions.checkArgument(Objects.nonNull(cancelApplyRequest.getBody().getAccNo()), MultiLang.getAccountEmptyTip());
        bankAcntRepository = SpringContextUtil.getBean(BankAcntRepository.class);
        String customID = cancelApplyRequest.getHeader().getCustomId();
        // The lookup needs both the account number and the custom ID, so an account registered
        // under a different customer is treated as not found.
        BankAcnt bankAcnt = bankAcntRepository.findByAccNoAndCustomID(cancelApplyRequest.getBody().getAccNo(), customID);
        if(bankAcnt == null){
            throw EBExceiptionUtil.preCheckException(MultiLang.getAccountIsEmptyTip());
        }
        String bankVersionID = bankAcnt.getBankVersionId();
        // The constant is on the left of equals, so a null bank version ID also lands in this
        // rejection instead of throwing a NullPointerException.
        if(!"PAB_OPA".equals(bankVersionID)){
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("当前银行暂不支持在线解约","CancelApplyMethod_0","ebg-aqap-business",new Object[0]));
        }
        apply(bankVersionID, bankAcnt.getBankLoginId(), cancelApplyRequest, ebContext,"D");
        CancelApplyResponseBody cancelApplyResponseBody = new CancelApplyResponseBody();
        cancelApplyResponseBody.setSuccess(true);
        cancelApplyResponse.setBody(cancelApplyResponseBody);
        return cancelApplyResponse;
    }

    public EBBankApplyResponse apply(String bankVersionID, String bankLoginID, CancelApplyRequest request,
                                     EBContext ebContext, String doApplyType) {

        // The implementation is chosen from the bank version ID and the request before the context
        // is touched, so an unsupported version fails here.
        IApply iApply = BankBundleManager.getInstance().getImpl(bankVersionID, IApply.class, request);
        ebContext.setBankVersionID(bankVersionID);
        ebContext.setBankLoginID(bankLoginID);
        EBContext.initParameter();

        BankApplyRequest applyRequest = ApplyConvert.convert(request);
        // Set after convert, so this apply type replaces whatever value the converter left in the
        // request.
        applyRequest.setApplyType(doApplyType);
        EBBankApplyResponse ebBankApplyResponse = iApply.apply(applyRequest);
        return ebBankApplyResponse;
    }

    /**
     * Returns false, so the framework is told not to check the account number itself; the method
     * does that at its start.
     */
    public boolean needCheckAccNo() {
        return false;
    }

    public String bizName() {
        return "cancelApply";
    }
}
