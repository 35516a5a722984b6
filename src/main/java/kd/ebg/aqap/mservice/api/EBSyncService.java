/*
 * Declares request-response operations for client setup, balances, details, account and bank-login
 * syncing, signing, registration and certificates, deposit transfers, financing buy and redeem,
 * and status updates for payments, deposits and financing. Every method takes one argument; all
 * but aqapService use entity types, and customize takes the base EBRequest and returns the base
 * EBResponse. Several operations come as a submit, a query and an update method, such as
 * currentAndFixed, queryCurrentAndFixed and updateCurAndFixedStatus.
 */
package kd.ebg.aqap.mservice.api;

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
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.entity.base.EBResponse;

/**
 * Carries the status-update methods for payments and balance reconciliations whose submit and
 * query methods are declared in EBAsyncService.
 */
public interface EBSyncService {
	/**
	 * 客户端连接，最初的连接服务
	 */
	ParamResponse ebgParam(ParamRequest request);
	
	/**
	 * 推送银企联通的反馈信息接口
	 */
	String aqapService(String message);
	
	/**
	 * 批量查询额度接口
	 */
	BatchBalanceResponse batchBalance(BatchBalanceRequest request);
	
	/**
	 * 查询额度接口
	 */
	BatchBalanceResponse balance(BatchBalanceRequest request);
	
	/**
	 * 更新同步余额对账单的状态接口
	 */
	UpdateBalanceReconciliationStatusResponse updateBalanceReconciliationStatus(UpdateBalanceReconciliationStatusRequest request);
	
	/**
	 * 明细查询
	 */
	DetailResponse detail(DetailRequest request);
	
	/**
	 * Account syncing here and bank-login syncing in syncBankLogin take unrelated request types,
	 * so each sync is started by its own call.
	 */
	SyncAccountResponse syncAccount(SyncAccountRequest request);
	
	/**
	 * listBankLogin, bankLoginConfig, bankLoginDetail and syncBankLogin each have their own
	 * request and response pair, so no login request object is shared between them.
	 */
	ListBankLoginResponse listBankLogin(ListBankLoginRequest request);
	
	/**
	 * 签约接口
	 */
	ApplyResponse apply(ApplyRequest request);
	
	CertResponse cert(CertRequest request);
	
	/**
	 * 查询签约情况接口
	 */
	QueryApplyResponse queryApply(QueryApplyRequest request);
	
	/**
	 * 签约注销接口
	 */
	CancelApplyResponse cancelApply(CancelApplyRequest request);
	
	/**
	 * 注册接口
	 */
	RegisterResponse register(RegisterRequest request);
	
	ListBankResponse listBank(ListBankRequest request);
	
	BankLoginConfigResponse bankLoginConfig(BankLoginConfigRequest request);
	
	BankLoginDetailResponse bankLoginDetail(BankLoginDetailRequest request);
	
	SyncBankLoginResponse syncBankLogin(SyncBankLoginRequest request);
	
	/**
	 * 付款状态更新接口
	 */
	PayStatusResponse updatePayStatus(PayStatusRequest request);
	
	MonitorResponse ping(MonitorRequest request);
	
	/**
	 * 自定义服务分类
	 */
	EBResponse customize(EBRequest request);
	
	/**
	 * 提交定活转账至通知存款请求
	 */
	CurrentAndFixedResponse currentAndFixed(CurrentAndFixedRequest request);


	/**
	 * Takes QueryCurAndFixedRequest from the querycurandfixed package, not the curandfixed package
	 * used by currentAndFixed.
	 */
	QueryCurAndFixedResponse queryCurrentAndFixed(QueryCurAndFixedRequest request);


	/**
	 * Status updates for these deposits use CafStatusRequest, separate from both the submit and
	 * query request types.
	 */
	CafStatusResponse updateCurAndFixedStatus(CafStatusRequest request);

	/**
	 * The withdraw and cancel variants use classes with identical simple names,
	 * CurrentAndFixedExRequest and CurrentAndFixedExResponse, from the withdraw and cancel
	 * packages; the imports bind those simple names to the withdraw package, so this method gets
	 * the withdraw types.
	 */
	CurrentAndFixedExResponse withdrawFromNAcc(CurrentAndFixedExRequest request);

	/**
	 * Spells out the cancel package in full because the imported simple names already refer to the
	 * withdraw classes; shortening these to the simple names would still compile but would make
	 * this method take and return the withdraw types.
	 */
	kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.cancel.CurrentAndFixedExResponse cancelNotification(kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.cancel.CurrentAndFixedExRequest request);


	/**
	 * Buying and redeeming each pair a submit method with a query method of its own request type,
	 * while queryFinancing and updateFinancingStatus take request types shared by neither pair.
	 */
	BuyFinancingResponse buyFinancing(BuyFinancingRequest request);

	QueryBuyFinancingResponse queryBuyFinancing(QueryBuyFinancingRequest request);


	RedeemFinancingResponse redeemFinancing(RedeemFinancingRequest request);

	QueryRedeemFinancingResponse queryRedeemFinancing(QueryRedeemFinancingRequest request);


	QueryFinancingResponse queryFinancing(QueryFinancingRequest request);


	/**
	 * There is one status-update method for financing rather than one each for buy and redeem.
	 */
	FinancingStatusResponse updateFinancingStatus(FinancingStatusRequest request);


	/**
	 * Takes MappingAcctRequest from the acct package, a type separate from the SyncAccountRequest
	 * taken by syncAccount.
	 */
	MappingAcctResponse syncMappedAcct(MappingAcctRequest request);


}
