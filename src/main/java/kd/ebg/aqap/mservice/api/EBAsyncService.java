/*
 * Declares bank operations for account details, balance statements and reconciliation, and
 * domestic, overseas and linked payments, each as one method taking a single request entity and
 * returning its own response entity.
 */
package kd.ebg.aqap.mservice.api;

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

public interface EBAsyncService {
	/**
	 * Shares DetailRequest and DetailResponse with EBSyncService.detail, so the same request
	 * object fits either interface.
	 */
	DetailResponse detailAsync(DetailRequest request);
	
	BalanceStatementResponse balanceStatement(BalanceStatementRequest request);
	
	BalanceReconciliationResponse balanceReconciliation(BalanceReconciliationRequest request);
	
	/**
	 * Changing a reconciliation's status is not declared here but in
	 * EBSyncService.updateBalanceReconciliationStatus.
	 */
	QueryBalanceReconciliationResponse queryBalanceReconciliation(QueryBalanceReconciliationRequest request);
	
	/**
	 * Each submit method here, pay, overseaPay and linkpay, has a query counterpart that takes its
	 * own query request type rather than the submit response, so checking a payment means building
	 * a new request.
	 */
	PayResponse pay(PayRequest request);
	
	OverseaPayResponse overseaPay(OverseaPayRequest request);
	
	QueryPayResponse queryPay(QueryPayRequest request);
	
	QueryOverseaPayResponse queryOverseaPay(QueryOverseaPayRequest request);
	
	LinkPayResponse linkpay(LinkPayRequest request);
	
	QueryLinkPayResponse queryLinkpay(QueryLinkPayRequest request);
}
