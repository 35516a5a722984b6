/*
 * Handles a client query for the result of a signing application. It requires both an account
 * number and a signing serial number (thirdVoucher), then finds the account by number and the
 * header's custom ID. It picks the IQueryApply implementation for that account's bank version and
 * converts the request for it. Matching properties of the bank's response are copied into the
 * client response body. Unlike cancelling, any bank version goes through to the implementation
 * lookup, and the context's bank version and login IDs are not set here.
 */
package kd.ebg.aqap.business.apply;

import com.google.common.base.Preconditions;

import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.apply.atomic.IQueryApply;
import kd.ebg.aqap.business.apply.bank.BankQueryApplyRequest;
import kd.ebg.aqap.business.apply.bank.EBBankQueryApplyResponse;
import kd.ebg.aqap.business.apply.utils.QueryApplyConvert;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.aqap.common.entity.biz.apply.QueryApplyRequest;
import kd.ebg.aqap.common.entity.biz.apply.QueryApplyResponse;
import kd.ebg.aqap.common.entity.biz.apply.QueryApplyResponseBody;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;

import org.springframework.beans.BeanUtils;

public class QueryApplyMethod implements EBServiceMethod<QueryApplyRequest, QueryApplyResponse> {

    private BankAcntRepository bankAcntRepository;

    @Override
    public QueryApplyResponse executeClientRequest(QueryApplyRequest request, EBContext ebContext) {
        QueryApplyResponse response = new QueryApplyResponse();
        // Both checks only reject null. An empty string for either field is passed on, and
        // Preconditions raises an IllegalArgumentException carrying the localized message.
        Preconditions.checkArgument(Objects.nonNull(request.getBody().getAccNo()), MultiLang.getAccountEmptyTip());
        Preconditions.checkArgument(Objects.nonNull(request.getBody().getThirdVoucher()), ResManager.loadKDString("签约流水号不能为空。", "QueryApplyMethod_0", "ebg-aqap-business", new Object[0]));
        bankAcntRepository = SpringContextUtil.getBean(BankAcntRepository.class);
        BankAcnt bankAcnt = bankAcntRepository.findByAccNoAndCustomID(request.getBody().getAccNo(), request.getHeader().getCustomId());
        if (bankAcnt == null) {
            throw EBExceiptionUtil.preCheckException(MultiLang.getAccountIsEmptyTip());
        }
        // No bank version is filtered out here. Whether a query is supported depends on
        // BankBundleManager finding an IQueryApply for the account's version.
        IQueryApply queryApply = BankBundleManager.getInstance().getImpl(bankAcnt.getBankVersionId(), IQueryApply.class, request);
        BankQueryApplyRequest bankQueryApplyRequest = QueryApplyConvert.convert(request);
        // Runs after the request is converted and before the bank call.
        EBContext.initParameter();
        EBBankQueryApplyResponse ebBankQueryApplyResponse = queryApply.queryApply(bankQueryApplyRequest);
        QueryApplyResponseBody responseBody = new QueryApplyResponseBody();
        response.setBody(responseBody);
        // Spring copies each readable source property to a writable target property with the same
        // name and an assignable type. Target fields with no match keep their default values, and
        // a null bank response makes this call throw.
        BeanUtils.copyProperties(ebBankQueryApplyResponse, responseBody);
        return response;
    }

    public boolean needCheckAccNo() {
        return false;
    }

    public String bizName() {
        return "queryApply";
    }
}
