/*
 * Implements the synchronous service API as a thin dispatch layer. Almost every method passes its
 * typed request to the handler that EBServiceHandlerContainer.getHandlerEnhance returns for it,
 * then casts the handler's result to the declared response type. The one exception is aqapService,
 * which works on raw JSON text: it turns the text into a parameter map for EBGateway's
 * custom-service call and turns the ApiResult back into JSON. The class has no fields, so calls
 * share no state here and may come in any order. All business work, and any failure it raises,
 * comes from the handlers or the gateway.
 */
package kd.ebg.aqap.mservice;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import kd.bos.entity.api.ApiResult;
import kd.ebg.aqap.common.entity.biz.acct.MappingAcctRequest;
import kd.ebg.aqap.common.entity.biz.acct.MappingAcctResponse;
import kd.ebg.aqap.common.entity.biz.apply.ApplyRequest;
import kd.ebg.aqap.common.entity.biz.apply.ApplyResponse;
import kd.ebg.aqap.common.entity.biz.apply.CancelApplyRequest;
import kd.ebg.aqap.common.entity.biz.apply.CancelApplyResponse;
import kd.ebg.aqap.common.entity.biz.apply.QueryApplyRequest;
import kd.ebg.aqap.common.entity.biz.apply.QueryApplyResponse;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceRequest;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceResponse;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.UpdateBalanceReconciliationStatusRequest;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.UpdateBalanceReconciliationStatusResponse;
import kd.ebg.aqap.common.entity.biz.bankloginconfig.BankLoginConfigRequest;
import kd.ebg.aqap.common.entity.biz.bankloginconfig.BankLoginConfigResponse;
import kd.ebg.aqap.common.entity.biz.banklogindetail.BankLoginDetailRequest;
import kd.ebg.aqap.common.entity.biz.banklogindetail.BankLoginDetailResponse;
import kd.ebg.aqap.common.entity.biz.cafstatus.CafStatusRequest;
import kd.ebg.aqap.common.entity.biz.cafstatus.CafStatusResponse;
import kd.ebg.aqap.common.entity.biz.cert.CertRequest;
import kd.ebg.aqap.common.entity.biz.cert.CertResponse;
import kd.ebg.aqap.common.entity.biz.curandfixed.CurrentAndFixedRequest;
import kd.ebg.aqap.common.entity.biz.curandfixed.CurrentAndFixedResponse;
import kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.withdraw.CurrentAndFixedExRequest;
import kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.withdraw.CurrentAndFixedExResponse;
import kd.ebg.aqap.common.entity.biz.detail.DetailRequest;
import kd.ebg.aqap.common.entity.biz.detail.DetailResponse;
import kd.ebg.aqap.common.entity.biz.financing.buy.BuyFinancingRequest;
import kd.ebg.aqap.common.entity.biz.financing.buy.BuyFinancingResponse;
import kd.ebg.aqap.common.entity.biz.financing.buy.QueryBuyFinancingRequest;
import kd.ebg.aqap.common.entity.biz.financing.buy.QueryBuyFinancingResponse;
import kd.ebg.aqap.common.entity.biz.financing.query.QueryFinancingRequest;
import kd.ebg.aqap.common.entity.biz.financing.query.QueryFinancingResponse;
import kd.ebg.aqap.common.entity.biz.financing.redeem.QueryRedeemFinancingRequest;
import kd.ebg.aqap.common.entity.biz.financing.redeem.QueryRedeemFinancingResponse;
import kd.ebg.aqap.common.entity.biz.financing.redeem.RedeemFinancingRequest;
import kd.ebg.aqap.common.entity.biz.financing.redeem.RedeemFinancingResponse;
import kd.ebg.aqap.common.entity.biz.financing.status.FinancingStatusRequest;
import kd.ebg.aqap.common.entity.biz.financing.status.FinancingStatusResponse;
import kd.ebg.aqap.common.entity.biz.listbank.ListBankRequest;
import kd.ebg.aqap.common.entity.biz.listbank.ListBankResponse;
import kd.ebg.aqap.common.entity.biz.listbanklogin.ListBankLoginRequest;
import kd.ebg.aqap.common.entity.biz.listbanklogin.ListBankLoginResponse;
import kd.ebg.aqap.common.entity.biz.monitor.MonitorRequest;
import kd.ebg.aqap.common.entity.biz.monitor.MonitorResponse;
import kd.ebg.aqap.common.entity.biz.param.ParamRequest;
import kd.ebg.aqap.common.entity.biz.param.ParamResponse;
import kd.ebg.aqap.common.entity.biz.paystatus.PayStatusRequest;
import kd.ebg.aqap.common.entity.biz.paystatus.PayStatusResponse;
import kd.ebg.aqap.common.entity.biz.querycurandfixed.QueryCurAndFixedRequest;
import kd.ebg.aqap.common.entity.biz.querycurandfixed.QueryCurAndFixedResponse;
import kd.ebg.aqap.common.entity.biz.register.RegisterRequest;
import kd.ebg.aqap.common.entity.biz.register.RegisterResponse;
import kd.ebg.aqap.common.entity.biz.syncaccount.SyncAccountRequest;
import kd.ebg.aqap.common.entity.biz.syncaccount.SyncAccountResponse;
import kd.ebg.aqap.common.entity.biz.syncbanklogin.SyncBankLoginRequest;
import kd.ebg.aqap.common.entity.biz.syncbanklogin.SyncBankLoginResponse;
import kd.ebg.aqap.mservice.api.EBSyncService;
import kd.ebg.aqap.mservice.boot.handler.EBServiceHandlerContainer;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.entity.base.EBResponse;

/**
 * 为应用服务中接口提供实现类
 */
public class EBSyncServiceImpl implements EBSyncService {
    /**
     * balance and batchBalance accept the same BatchBalanceRequest type and run the identical
     * lookup-then-handle path, so an equal request reaches the same handler through either method.
     * Keep the two in step if either one changes.
     */
    @Override
    public BatchBalanceResponse balance(BatchBalanceRequest balanceRequest) {
        // The cast relies on the selected handler returning a BatchBalanceResponse. Any other
        // EBResponse subtype makes this line throw ClassCastException instead of returning.
        BatchBalanceResponse balanceRespnse = (BatchBalanceResponse) EBServiceHandlerContainer.getHandlerEnhance(balanceRequest).handle(balanceRequest);
        return balanceRespnse;
    }

    @Override
    public UpdateBalanceReconciliationStatusResponse updateBalanceReconciliationStatus(UpdateBalanceReconciliationStatusRequest bosRequest) {
        UpdateBalanceReconciliationStatusResponse bosResponse = (UpdateBalanceReconciliationStatusResponse) EBServiceHandlerContainer.getHandlerEnhance(bosRequest).handle(bosRequest);
        return bosResponse;
    }

    @Override
    public ParamResponse ebgParam(ParamRequest bosRequest) {
        // Only the request object reaches getHandlerEnhance, so the method name ebgParam plays no
        // part in choosing the handler.
        ParamResponse bosResponse = (ParamResponse) EBServiceHandlerContainer.getHandlerEnhance(bosRequest).handle(bosRequest);
        return bosResponse;
    }

    /**
     * Works on JSON text rather than typed entities, so callers can reach the gateway's custom
     * services without a request class. The flow is: parse, dispatch through EBGateway, serialize
     * the result.
     */
    @Override
    public String aqapService(String request) {
        // fastjson returns a JSONObject for a JSON object literal, and a JSONObject is a Map, so
        // it passes this unchecked cast. A top-level array or scalar makes the cast fail with
        // ClassCastException, and malformed text makes the parse itself throw.
        Map<String, Object> params = (Map<String, Object>) JSON.parse(request);
        // The gateway is obtained from getInstance on every call. The whole parameter map, with
        // whatever keys the caller sent, is handed to doCustomService as is.
        ApiResult apiResult = EBGateway.getInstance().doCustomService(params);
        // The ApiResult is returned as its JSON form, so outcomes the gateway reports inside it
        // reach the caller as text. Exceptions thrown by doCustomService still propagate.
        String result = JSON.toJSONString(apiResult);
        return result;
    }

    @Override
    public BatchBalanceResponse batchBalance(BatchBalanceRequest bosRequest) {
        BatchBalanceResponse batchBalanceRespnse = (BatchBalanceResponse) EBServiceHandlerContainer.getHandlerEnhance(bosRequest).handle(bosRequest);
        return batchBalanceRespnse;
    }

    /**
     * Sends the DetailRequest through unchanged. EBAsyncServiceImpl.detailAsync takes the same
     * request type but first sets the header operation name to detailAsync, so handlers see that
     * header value differ between the two calls.
     */
    @Override
    public DetailResponse detail(DetailRequest bosRequest) {
        DetailResponse bosResponse = (DetailResponse) EBServiceHandlerContainer.getHandlerEnhance(bosRequest).handle(bosRequest);
        return bosResponse;
    }

    @Override
    public SyncAccountResponse syncAccount(SyncAccountRequest bosRequest) {
        return (SyncAccountResponse) EBServiceHandlerContainer.getHandlerEnhance(bosRequest).handle(bosRequest);
    }

    @Override
    public ListBankLoginResponse listBankLogin(ListBankLoginRequest bosRequest) {
        return (ListBankLoginResponse) EBServiceHandlerContainer.getHandlerEnhance(bosRequest).handle(bosRequest);
    }

    @Override
    public ApplyResponse apply(ApplyRequest bosRequest) {
        return (ApplyResponse) EBServiceHandlerContainer.getHandlerEnhance(bosRequest).handle(bosRequest);
    }

    @Override
    public QueryApplyResponse queryApply(QueryApplyRequest bosRequest) {
        return (QueryApplyResponse) EBServiceHandlerContainer.getHandlerEnhance(bosRequest).handle(bosRequest);
    }

    @Override
    public CancelApplyResponse cancelApply(CancelApplyRequest bosRequest) {
        return (CancelApplyResponse) EBServiceHandlerContainer.getHandlerEnhance(bosRequest).handle(bosRequest);
    }

    @Override
    public RegisterResponse register(RegisterRequest bosRequest) {
        return (RegisterResponse) EBServiceHandlerContainer.getHandlerEnhance(bosRequest).handle(bosRequest);
    }

    @Override
    public CertResponse cert(CertRequest bosRequest) {
        return (CertResponse) EBServiceHandlerContainer.getHandlerEnhance(bosRequest).handle(bosRequest);
    }

    @Override
    public ListBankResponse listBank(ListBankRequest bosRequest) {
        return (ListBankResponse) EBServiceHandlerContainer.getHandlerEnhance(bosRequest).handle(bosRequest);
    }

    @Override
    public BankLoginConfigResponse bankLoginConfig(BankLoginConfigRequest bosRequest) {
        return (BankLoginConfigResponse) EBServiceHandlerContainer.getHandlerEnhance(bosRequest).handle(bosRequest);
    }

    @Override
    public BankLoginDetailResponse bankLoginDetail(BankLoginDetailRequest bosRequest) {
        return (BankLoginDetailResponse) EBServiceHandlerContainer.getHandlerEnhance(bosRequest).handle(bosRequest);
    }

    @Override
    public SyncBankLoginResponse syncBankLogin(SyncBankLoginRequest bosRequest) {
        return (SyncBankLoginResponse) EBServiceHandlerContainer.getHandlerEnhance(bosRequest).handle(bosRequest);
    }

    /**
     * Writes nothing itself. Any status change happens inside the handler chosen for the
     * PayStatusRequest.
     */
    @Override
    public PayStatusResponse updatePayStatus(PayStatusRequest payStatusRequest) {
        return (PayStatusResponse) EBServiceHandlerContainer.getHandlerEnhance(payStatusRequest).handle(payStatusRequest);
    }

    /**
     * A ping is routed like any business request, so it exercises the handler lookup and the cast
     * as well as the handler.
     */
    @Override
    public MonitorResponse ping(MonitorRequest monitorRequest) {
        return (MonitorResponse) EBServiceHandlerContainer.getHandlerEnhance(monitorRequest).handle(monitorRequest);
    }

    /**
     * The one typed method without a cast. It accepts any EBRequest and returns the handler's
     * EBResponse as is, so it cannot fail on a response type mismatch; callers that need a subtype
     * must cast it themselves.
     */
    @Override
    public EBResponse customize(EBRequest ebRequest) {
        return EBServiceHandlerContainer.getHandlerEnhance(ebRequest).handle(ebRequest);
    }

    @Override
    public CurrentAndFixedResponse currentAndFixed(CurrentAndFixedRequest bosRequest) {
        return (CurrentAndFixedResponse) EBServiceHandlerContainer.getHandlerEnhance(bosRequest).handle(bosRequest);
    }

    @Override
    public QueryCurAndFixedResponse queryCurrentAndFixed(QueryCurAndFixedRequest bosRequest) {
        return (QueryCurAndFixedResponse) EBServiceHandlerContainer.getHandlerEnhance(bosRequest).handle(bosRequest);
    }

    @Override
    public CafStatusResponse updateCurAndFixedStatus(CafStatusRequest bosRequest) {
        return (CafStatusResponse) EBServiceHandlerContainer.getHandlerEnhance(bosRequest).handle(bosRequest);
    }

    /**
     * The CurrentAndFixedExRequest and CurrentAndFixedExResponse named here are the ones imported
     * from the withdraw package. The cancel types with the same simple names are written out in
     * full below.
     */
    @Override
    public CurrentAndFixedExResponse withdrawFromNAcc(CurrentAndFixedExRequest bosRequest) {
        return (CurrentAndFixedExResponse) EBServiceHandlerContainer.getHandlerEnhance(bosRequest).handle(bosRequest);
    }

    /**
     * Fully qualified names are needed because the simple names CurrentAndFixedExRequest and
     * CurrentAndFixedExResponse are already bound to the withdraw-package imports. Importing the
     * cancel types as well would not compile.
     */
    @Override
    public kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.cancel.CurrentAndFixedExResponse cancelNotification(kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.cancel.CurrentAndFixedExRequest request) {
        return (kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.cancel.CurrentAndFixedExResponse) EBServiceHandlerContainer.getHandlerEnhance(request).handle(request);
    }

    @Override
    public BuyFinancingResponse buyFinancing(BuyFinancingRequest bosRequest) {
        return (BuyFinancingResponse) EBServiceHandlerContainer.getHandlerEnhance(bosRequest).handle(bosRequest);
    }

    @Override
    public QueryBuyFinancingResponse queryBuyFinancing(QueryBuyFinancingRequest bosRequest) {
        return (QueryBuyFinancingResponse) EBServiceHandlerContainer.getHandlerEnhance(bosRequest).handle(bosRequest);
    }

    /**
     * Redeeming and querying a redemption are separate calls with separate request types. Each
     * goes to whichever handler the container selects for its request.
     */
    @Override
    public RedeemFinancingResponse redeemFinancing(RedeemFinancingRequest bosRequest) {
        return (RedeemFinancingResponse) EBServiceHandlerContainer.getHandlerEnhance(bosRequest).handle(bosRequest);
    }

    @Override
    public QueryRedeemFinancingResponse queryRedeemFinancing(QueryRedeemFinancingRequest request) {
        return (QueryRedeemFinancingResponse) EBServiceHandlerContainer.getHandlerEnhance(request).handle(request);
    }

    @Override
    public QueryFinancingResponse queryFinancing(QueryFinancingRequest bosRequest) {
        return (QueryFinancingResponse) EBServiceHandlerContainer.getHandlerEnhance(bosRequest).handle(bosRequest);
    }

    /**
     * Financing, pay and current-and-fixed status updates each have their own request type, so
     * each one gets its own handler selection.
     */
    @Override
    public FinancingStatusResponse updateFinancingStatus(FinancingStatusRequest bosRequest) {
        return (FinancingStatusResponse) EBServiceHandlerContainer.getHandlerEnhance(bosRequest).handle(bosRequest);
    }

    /**
     * Like the rest, this returns only what the handler yields for the MappingAcctRequest. A null
     * response passes through the cast and reaches the caller as null.
     */
    @Override
    public MappingAcctResponse syncMappedAcct(MappingAcctRequest bosRequest) {
        return (MappingAcctResponse) EBServiceHandlerContainer.getHandlerEnhance(bosRequest).handle(bosRequest);
    }
}
