/*
 * Runs a live query for financing products. When the request names no front-end machine, it fills
 * one from the context, then converts the request to a bank request and looks up the bank's
 * IQueryFinancing implementation. It calls that implementation while holding front-end access and
 * wraps the returned details in a response. No storage or cache is touched here.
 */
package kd.ebg.aqap.business.financing;

import com.google.common.base.Preconditions;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.financing.atomic.IQueryFinancing;
import kd.ebg.aqap.business.financing.bank.BankQueryFinancingDetailRequest;
import kd.ebg.aqap.business.financing.bank.EBBankQueryFinancingDetailResponse;
import kd.ebg.aqap.business.financing.util.FinancingConvert;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.aqap.common.entity.biz.financing.query.QueryFinancingRequest;
import kd.ebg.aqap.common.entity.biz.financing.query.QueryFinancingResponse;
import kd.ebg.aqap.common.entity.biz.financing.query.QueryFinancingResponseBody;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StrUtil;

/**
 * 理财产品查询：当场向银行查询前置机可购买的理财产品（指定产品编号时只查该产品）
 */
public class QueryFinancingMethod implements EBServiceMethod<QueryFinancingRequest, QueryFinancingResponse> {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryFinancingMethod.class);

    @Override
    public QueryFinancingResponse executeClientRequest(QueryFinancingRequest request, EBContext context) {
        // A missing body fails here with IllegalArgumentException before any body field is read.
        Preconditions.checkArgument(request.getBody() != null, MultiLang.getRequestBodyEmptyTip());
        // 未指定前置机时取请求账号所在的前置机
        if (StrUtil.isBlank(request.getBody().getBankLoginID())) {
            // Version and login are replaced as a pair from the context, so a request that has a
            // version but no login still uses the context's version.
            request.getBody().setBankVersionID(context.getBankVersionID());
            request.getBody().setBankLoginID(context.getBankLoginID());
        }
        BankQueryFinancingDetailRequest bankRequest = FinancingConvert.convert(request);
        String bankVersionID = bankRequest.getBankVersionID();
        String bankLoginID = bankRequest.getBankLoginID();
        // The IDs are read back from the converted request, so the context is initialised with
        // whatever FinancingConvert produced.
        EBContext.initParameter(bankVersionID, bankLoginID);

        IQueryFinancing queryFinancing = BankBundleManager.getInstance().getImpl(bankVersionID, IQueryFinancing.class, bankRequest);
        // A bank version without this capability gives a service exception naming the version,
        // rather than failing later on a null.
        if (queryFinancing == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行%s未提供理财产品查询", "QueryFinancingMethod_0", "ebg-aqap-business"), bankVersionID));
        }
        logger.info("查询前置机{}的理财产品，产品编号：{}", bankLoginID, bankRequest.getProductCode());
        EBBankQueryFinancingDetailResponse bankResponse;
        FEPAccess access = null;
        try {
            // Access is taken inside the try so the finally releases it even if the query throws.
            // If acquisition itself throws, access stays null and release is called with null.
            access = FEPAccessUtil.access(bankVersionID, bankLoginID);
            bankResponse = queryFinancing.queryFinancing(bankRequest);
        } finally {
            FEPAccessUtil.release(access);
        }
        QueryFinancingResponseBody body = new QueryFinancingResponseBody();
        // Only the detail list is copied into the response; other fields of the bank response are
        // not carried over.
        body.setDetails(bankResponse.getDetails());
        QueryFinancingResponse response = new QueryFinancingResponse();
        response.setBody(body);
        return response;
    }

    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return BizName.QUERY_FINANCING.name();
    }
}
