/*
 * Implements the asynchronous side of the service API. Each method takes a typed request, asks
 * EBServiceHandlerContainer for the handler that matches that request, calls its handle method and
 * casts the result to the response type the interface declares. No state is kept between calls,
 * and every method runs the same lookup-then-handle path. Only detailAsync changes the request
 * (its header operation name) before that path starts. If a handler returns a response of another
 * type, the cast throws ClassCastException.
 */
package kd.ebg.aqap.mservice;

import kd.ebg.aqap.common.entity.biz.balancereconciliation.BalanceReconciliationRequest;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.BalanceReconciliationResponse;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.BalanceStatementRequest;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.BalanceStatementResponse;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.QueryBalanceReconciliationRequest;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.QueryBalanceReconciliationResponse;
import kd.ebg.aqap.common.entity.biz.detail.DetailRequest;
import kd.ebg.aqap.common.entity.biz.detail.DetailResponse;
import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayRequest;
import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayResponse;
import kd.ebg.aqap.common.entity.biz.pay.OverseaPayRequest;
import kd.ebg.aqap.common.entity.biz.pay.OverseaPayResponse;
import kd.ebg.aqap.common.entity.biz.pay.PayRequest;
import kd.ebg.aqap.common.entity.biz.pay.PayResponse;
import kd.ebg.aqap.common.entity.biz.querylinkpay.QueryLinkPayRequest;
import kd.ebg.aqap.common.entity.biz.querylinkpay.QueryLinkPayResponse;
import kd.ebg.aqap.common.entity.biz.querypay.QueryOverseaPayRequest;
import kd.ebg.aqap.common.entity.biz.querypay.QueryOverseaPayResponse;
import kd.ebg.aqap.common.entity.biz.querypay.QueryPayRequest;
import kd.ebg.aqap.common.entity.biz.querypay.QueryPayResponse;
import kd.ebg.aqap.mservice.api.EBAsyncService;
import kd.ebg.aqap.mservice.boot.handler.EBServiceHandlerContainer;

public class EBAsyncServiceImpl implements EBAsyncService {

    /**
     * 设置操作名称后交由对应处理器处理明细请求
     */
    @Override
    public DetailResponse detailAsync(DetailRequest bosRequest) {
        // This runs before getHandlerEnhance is called, so both the lookup and the handler see the
        // header as "detailAsync", replacing any operation name the caller set.
        // EBSyncServiceImpl.detail sends the same DetailRequest type without this step. A request
        // with no header fails here with NullPointerException before any handler runs.
        bosRequest.getHeader().setOperationName("detailAsync");
        DetailResponse ebChildResponse = (DetailResponse) EBServiceHandlerContainer.getHandlerEnhance(bosRequest).handle(bosRequest);
        return ebChildResponse;
    }

    @Override
    public BalanceStatementResponse balanceStatement(BalanceStatementRequest bosRequest) {
        // This follows the same lookup-then-handle path as every other method here. The request is
        // passed on unchanged, so the handler sees only what the caller filled in.
        return (BalanceStatementResponse) EBServiceHandlerContainer.getHandlerEnhance(bosRequest).handle(bosRequest);
    }

    @Override
    public BalanceReconciliationResponse balanceReconciliation(BalanceReconciliationRequest bosRequest) {
        return (BalanceReconciliationResponse) EBServiceHandlerContainer.getHandlerEnhance(bosRequest).handle(bosRequest);
    }

    @Override
    public QueryBalanceReconciliationResponse queryBalanceReconciliation(QueryBalanceReconciliationRequest bosRequest) {
        return (QueryBalanceReconciliationResponse) EBServiceHandlerContainer.getHandlerEnhance(bosRequest).handle(bosRequest);
    }

    @Override
    public PayResponse pay(PayRequest payRequest) {
        // pay and overseaPay differ only in their request and response types. The container
        // chooses the handler for each from the request object.
        return (PayResponse) EBServiceHandlerContainer.getHandlerEnhance(payRequest).handle(payRequest);
    }

    @Override
    public OverseaPayResponse overseaPay(OverseaPayRequest payRequest) {
        return (OverseaPayResponse) EBServiceHandlerContainer.getHandlerEnhance(payRequest).handle(payRequest);
    }

    @Override
    public QueryPayResponse queryPay(QueryPayRequest bosRequest) {
        return (QueryPayResponse) EBServiceHandlerContainer.getHandlerEnhance(bosRequest).handle(bosRequest);
    }

    @Override
    public QueryOverseaPayResponse queryOverseaPay(QueryOverseaPayRequest bosRequest) {
        return (QueryOverseaPayResponse) EBServiceHandlerContainer.getHandlerEnhance(bosRequest).handle(bosRequest);
    }

    @Override
    public LinkPayResponse linkpay(LinkPayRequest bosRequest) {
        return (LinkPayResponse) EBServiceHandlerContainer.getHandlerEnhance(bosRequest).handle(bosRequest);
    }

    @Override
    public QueryLinkPayResponse queryLinkpay(QueryLinkPayRequest bosRequest) {
        return (QueryLinkPayResponse) EBServiceHandlerContainer.getHandlerEnhance(bosRequest).handle(bosRequest);
    }
}
