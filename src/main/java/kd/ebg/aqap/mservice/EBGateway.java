/*
 * Authenticates, throttles and routes signed bank-gateway calls, then wraps each business result
 * in a signed reply. A request arrives as a parameter map and becomes an EBServiceRequest. It must
 * pass a tenant check, a global then a per-tenant rate limit, header, timestamp and signature
 * checks. Its payload is then read twice: once as an EBRequestEnhance for header and body
 * metadata, and once as the typed request that getRequest builds for the bizType's service. The
 * limiters and the customize lookup map are static state shared by every call, and the reply code
 * comes from the service's EBResponse exception.
 */
package kd.ebg.aqap.mservice;

import com.alibaba.fastjson.JSONException;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.RateLimiter;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.api.WebApiContext;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.acct.MappingAcctRequest;
import kd.ebg.aqap.common.entity.biz.apply.ApplyRequest;
import kd.ebg.aqap.common.entity.biz.apply.QueryApplyRequest;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceRequest;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.BalanceReconciliationRequest;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.BalanceStatementRequest;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.QueryBalanceReconciliationRequest;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.UpdateBalanceReconciliationStatusRequest;
import kd.ebg.aqap.common.entity.biz.bankloginconfig.BankLoginConfigRequest;
import kd.ebg.aqap.common.entity.biz.banklogindetail.BankLoginDetailRequest;
import kd.ebg.aqap.common.entity.biz.cafstatus.CafStatusRequest;
import kd.ebg.aqap.common.entity.biz.cert.CertRequest;
import kd.ebg.aqap.common.entity.biz.curandfixed.CurrentAndFixedRequest;
import kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.withdraw.CurrentAndFixedExRequest;
import kd.ebg.aqap.common.entity.biz.detail.DetailRequest;
import kd.ebg.aqap.common.entity.biz.financing.buy.BuyFinancingRequest;
import kd.ebg.aqap.common.entity.biz.financing.buy.QueryBuyFinancingRequest;
import kd.ebg.aqap.common.entity.biz.financing.query.QueryFinancingRequest;
import kd.ebg.aqap.common.entity.biz.financing.redeem.QueryRedeemFinancingRequest;
import kd.ebg.aqap.common.entity.biz.financing.redeem.RedeemFinancingRequest;
import kd.ebg.aqap.common.entity.biz.financing.status.FinancingStatusRequest;
import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayRequest;
import kd.ebg.aqap.common.entity.biz.listbank.ListBankRequest;
import kd.ebg.aqap.common.entity.biz.listbanklogin.ListBankLoginRequest;
import kd.ebg.aqap.common.entity.biz.monitor.MonitorRequest;
import kd.ebg.aqap.common.entity.biz.param.ParamRequest;
import kd.ebg.aqap.common.entity.biz.pay.OverseaPayRequest;
import kd.ebg.aqap.common.entity.biz.pay.PayRequest;
import kd.ebg.aqap.common.entity.biz.paystatus.PayStatusRequest;
import kd.ebg.aqap.common.entity.biz.querycurandfixed.QueryCurAndFixedRequest;
import kd.ebg.aqap.common.entity.biz.querylinkpay.QueryLinkPayRequest;
import kd.ebg.aqap.common.entity.biz.querypay.QueryOverseaPayRequest;
import kd.ebg.aqap.common.entity.biz.querypay.QueryPayRequest;
import kd.ebg.aqap.common.entity.biz.register.RegisterRequest;
import kd.ebg.aqap.common.entity.biz.syncaccount.SyncAccountRequest;
import kd.ebg.aqap.common.entity.biz.syncbanklogin.SyncBankLoginRequest;
import kd.ebg.aqap.common.framework.exception.EBBaseException;
import kd.ebg.aqap.common.front.api.biz.EBResponseCode;
import kd.ebg.aqap.common.front.api.boot.utils.FrontCheckUtil;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.mservice.facade.config.FacadeProperties;
import kd.ebg.aqap.mservice.facade.utils.CommonUtils;
import kd.ebg.aqap.mservice.facade.utils.LogUtil;
import kd.ebg.aqap.mservice.lang.MultiLang;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBException;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.entity.base.EBRequestEnhance;
import kd.ebg.egf.common.entity.base.EBResponse;
import kd.ebg.egf.common.entity.service.EBServiceRequest;
import kd.ebg.egf.common.entity.service.EBServiceResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBSecurityException;
import kd.ebg.egf.common.framework.security.util.EBFrontUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.utils.JsonUtil;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import net.sf.json.JSONObject;

import org.slf4j.MDC;

/**
 * Exposed as a web API plugin; the map-taking doCustomService carries the whole gateway flow,
 * while the WebApiContext overload only answers success.
 */
public class EBGateway implements IBillWebApiPlugin {
    /**
     * Eagerly built shared instance returned by getInstance; the limiters and caches below are
     * static, so every instance uses the same ones.
     */
    private static EBGateway instance = new EBGateway();

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(EBGateway.class);

    /**
     * MDC key whose value is set only for ping requests, taken from the caller's header extData.
     */
    private static final String BANK_VERSION_ID = "bankVersionID";

    private static final String BASE_TIME = "2099-01-01 00:00:00.000";

    private static final String packageScan = "kd.ebg.aqap.bank";

    /**
     * Lookup for bizType values not handled by the switch, matched ignoring case; each inner map
     * must hold a "requestClass" entry giving the class that getRequest parses the payload into.
     */
    private static Map<String, Map<String, Class>> customizeMethodCache = new HashMap<>(16);

    /**
     * Seconds each limiter's tryAcquire may block, applied separately to the global and the tenant
     * limiter, so a request can wait up to about 60 seconds before checks even start.
     */
    private static final long maxWaitTime = 30;

    public static EBGateway getInstance() {
        return instance;
    }

    /**
     * 总控限流器，每秒最多放行1000个请求
     */
    private static final RateLimiter globalRateLimiter = RateLimiter.create(1000);

    /**
     * 当前总限流器拒绝数
     */
    private static final AtomicInteger rateLimiterRejectCount = new AtomicInteger(0);

    /**
     * 客户独立RateLimiter MAP
     */
    private static final ConcurrentHashMap<String, RateLimiter> customRateLimiter = new ConcurrentHashMap<>();

    /**
     * 同步创建客户RateLimiter，控制限流
     */
    private synchronized RateLimiter createForCustom(String customId) {
        // Re-reads the map under the method lock, because the caller saw no limiter without
        // locking and another caller may have created one since; the second caller then gets the
        // stored limiter instead of replacing it.
        RateLimiter rateLimiter = customRateLimiter.get(customId);
        if (Objects.isNull(rateLimiter)) {
            // A new tenant gets 100 permits per second, a tenth of the global 1000, so one tenant
            // alone cannot take the whole global budget.
            rateLimiter = RateLimiter.create(100);
            customRateLimiter.put(customId, rateLimiter);
        }
        return rateLimiter;
    }

    @Override
    public ApiResult doCustomService(WebApiContext ctx) {

        // Returns success with empty data and performs none of the checks or dispatch done by the
        // map overload.
        return ApiResult.success("");
    }

    /**
     * The result's success flag and errorCode ("success" or "fail") follow only whether the final
     * reply code equals BIZ_SUCCESS; the EBServiceResponse is set as data in both cases.
     */
    public ApiResult doCustomService(Map<String, Object> params) {

        // MDC values are thread-bound, so clearing first keeps business keys left by an earlier
        // request on this thread out of this request's log lines.
        MDCUtil.clearBussinessMDC();
        long currentMs = System.currentTimeMillis();

        ApiResult result = new ApiResult();
        EBServiceResponse response = null;

        String responseData = "";
        // The map is turned into JSON and parsed into EBServiceRequest; jsonMap is kept so the
        // outer catch can log the raw request. These lines and the properties lookup sit outside
        // the try, so their failures reach the caller instead of becoming an error reply.
        String jsonMap = JSONObject.fromObject(params).toString();

        EBServiceRequest request = JsonUtil.json2Obj(jsonMap, EBServiceRequest.class);
        FacadeProperties properties = SpringContextUtil.getBean(FacadeProperties.class);
        try {

            // The tenant comes from the server-side request context, not from the request body; an
            // empty tenant is rejected as a security error.
            String customID = RequestContext.get().getTenantId();
            if (StringUtils.isEmpty(customID)) {
                throw new EBSecurityException(String.format(ResManager.loadKDString("当前租户[%s]不存在。", "EBGateway_0", "ebg-aqap-mservice", new Object[0]), customID));
            }
            // Only "api" clients must also name the same tenant in customerID (case ignored);
            // other client types skip this comparison.
            if ("api".equalsIgnoreCase(RequestContext.get().getClient()) &&
                    !StringUtils.equalsIgnoreCase(customID, request.getCustomerID())) {
                throw new EBSecurityException(MultiLang.getCustomCheckTip(customID));
            }

            // Overwrites the body's customerID with the context tenant, so limiting, logging and
            // dispatch all use the server-side tenant.
            request.setCustomerID(customID);

            // 限流处理，如果30s中限流器还未转发出去，则此次拒绝
            boolean tryAcquire = globalRateLimiter.tryAcquire(maxWaitTime, TimeUnit.SECONDS);
            // Each global rejection adds one to the shared counter, which this class only
            // increments.
            if (!tryAcquire) {
                rateLimiterRejectCount.incrementAndGet();
                throw new EBSecurityException(MultiLang.getLimitTip());
            }

            // 总控限流通过后，再按租户限流
            RateLimiter rateLimiter = customRateLimiter.get(request.getCustomerID());
            // Lock-free fast path; only a tenant with no limiter yet goes through the synchronized
            // creator.
            if (Objects.isNull(rateLimiter)) {
                rateLimiter = createForCustom(request.getCustomerID());
            }
            // 限流处理，如果30s中限流器还未转发出去，则此次拒绝
            if (!rateLimiter.tryAcquire(maxWaitTime, TimeUnit.SECONDS)) {
                // A global permit taken just before is not given back when the tenant limiter
                // rejects, so rejected tenant calls still count against the global rate.
                logger.info("租户:{} 触发限流", request.getCustomerID());
                throw new EBSecurityException(MultiLang.getSingleLimitTip());
            }

            // 请求头校验
            FrontCheckUtil.checkRequest(request);
            //时间戳校验
            if (properties.isTimeLimitCheck()
                    && !FrontCheckUtil.checkTimeLimited(request, properties.getTimeLimit(), properties.getTimeTolerate())) {
                // Reports the absolute gap in milliseconds between now and the request timestamp;
                // a timestamp 45,000 ms old or ahead gives "45000". This runs only when time
                // checking is turned on in FacadeProperties.
                String time = String.valueOf(Math.abs(System.currentTimeMillis() - request.getTimestamp()));
                throw new EBSecurityException(MultiLang.getTSOverTimeTip(time));
            }
            //验签
            boolean isIgnoreCheckSign = Boolean.parseBoolean(System.getProperty("ignoreCheckSign"));
            // An absent ignoreCheckSign property parses as false, so verification runs by default;
            // register requests are verified even when the property is "true".
            if ("register".equalsIgnoreCase(request.getBizType())) {
                isIgnoreCheckSign = false;
            }
            if (!isIgnoreCheckSign) {
                // 输出请求信息
                LogUtil.infoRequest(request);
                // 解密并验签
                boolean isValid = EBFrontUtil.decryptAndVerifyEBSecurityRequest(request);
                if (!isValid) {
                    throw new EBSecurityException(MultiLang.getSignCheckErrorTip());
                }
            }
            // The payload is parsed here only for header and body metadata; the typed request is
            // parsed again from the same text in getRequest.
            EBRequestEnhance ebRequestEnhance;
            try {
                // A fastjson JSONException is reported as an encryption check failure; a null data
                // field instead throws on trim and reaches the outer catch.
                ebRequestEnhance = JsonUtil.json2Obj(request.getData().trim(), EBRequestEnhance.class);
            } catch (JSONException e) {
                throw new EBSecurityException(MultiLang.getEncryptCheckErrorTip());
            }
            LogUtil.debugRequest(request);
            String data = request.getData().trim();
            // Blank data fails here with an IllegalArgumentException carrying the localized tip,
            // which the outer catch reports as a security error.
            Preconditions.checkArgument(StrUtil.isNotBlank(data), MultiLang.getDataEmptyTip());
            String bizType = request.getBizType();
            // 业务分发处理
            String customId = request.getCustomerID();
            String requestSeqID = "", bizSeqID;
            // The log sequence defaults to a freshly generated value but takes the body's
            // batchSeqId when one is given, so calls that send the same batchSeqId log under one
            // sequence.
            bizSeqID = Sequence.gen18Sequence();
            String batchSeqId = ebRequestEnhance.getBody().getBatchSeqId();
            if (!StringUtils.isEmpty(batchSeqId)) {
                bizSeqID = batchSeqId;
            }
            // Must run before extData is overwritten below, since the ping's bank version is read
            // from the caller's extData.
            if ("ping".equalsIgnoreCase(ebRequestEnhance.getHeader().getBizType())) {
                MDC.put(BANK_VERSION_ID, ebRequestEnhance.getHeader().getExtData());
            }
            // The request sequence used in logs is the header's requestTime rendered as a string.
            requestSeqID = String.valueOf(ebRequestEnhance.getHeader().getRequestTime());
            ebRequestEnhance.setLogRequestSeqId(requestSeqID);
            ebRequestEnhance.setCustomId(customId);
            ebRequestEnhance.setLogBizSeqId(bizSeqID);
            // A separate generated number identifies the bank log entry, while batch and detail
            // log numbers both reuse bizSeqID.
            String logger_bank_no = Sequence.gen18Sequence();
            // bizName and subBizName both carry bizType and bankVersionID is left empty; the
            // context's own bizSeqID and requestSeqID are new sequences, distinct from the log
            // sequence ids above.
            EBContext context = EBContext
                    .builder()
                    .createTime(System.currentTimeMillis())
                    .customID(customId)
                    .logRequestSeqID(requestSeqID)
                    .bizName(bizType)
                    .subBizName(bizType)
                    .bankVersionID("")
                    .logBizSeqID(bizSeqID)
                    .bizSeqID(Sequence.gen18Sequence())
                    .requestSeqID(Sequence.genSequence())
                    .loggerBatchNo(bizSeqID)
                    .loggerDetailNo(bizSeqID)
                    .loggerBankNo(logger_bank_no)
                    .build();
            // Installed before dispatch and logging; setContextResponse later reads it back to tag
            // reply log lines.
            EBContext.setContext(context);

            // The caller's extData is replaced with a JSON object of the three logger numbers, and
            // getRequest copies it into every typed request header, so each service receives the
            // same log numbers.
            JSONObject object = new JSONObject();
            object.put("loggerBatchNo", bizSeqID);
            object.put("loggerDetailNo", bizSeqID);
            object.put("loggerBankNo", logger_bank_no);
            ebRequestEnhance.getHeader().setExtData(object.toString());

            // Runs after the context is installed and before the request data is logged.
            MDCUtil.initMDC();
            // 记录请求数据
            logger.infoRequest("请求数据: \n{}", CommonUtils.prettyJson(data));
            EBResponse ebResponse = null;
            try {
                // A String switch matches case exactly, unlike the register and ping checks and
                // the customize lookup, which ignore case; a null bizType throws here and is
                // handled by the catch below as a business error. In each call the third and
                // fourth arguments name the target service and method.
                switch (bizType) {
                    case "batchBalance":
                        // batchBalance and balance share BatchBalanceRequest and the "balance"
                        // method and differ only in the service named.
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "batchBalance", "balance", getRequest(BatchBalanceRequest.class, data, ebRequestEnhance));
                        break;
                    case "balance":
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "balance", "balance", getRequest(BatchBalanceRequest.class, data, ebRequestEnhance));
                        break;
                    case "balanceStatement":
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "balanceStatement", "balanceStatement", getRequest(BalanceStatementRequest.class, data, ebRequestEnhance));
                        break;
                    case "balanceReconciliation":
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "balanceReconciliation", "balanceReconciliation", getRequest(BalanceReconciliationRequest.class, data, ebRequestEnhance));
                        break;
                    case "queryBalanceReconciliation":
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "queryBalanceReconciliation", "queryBalanceReconciliation", getRequest(QueryBalanceReconciliationRequest.class, data, ebRequestEnhance));
                        break;
                    case "updateBalanceReconciliationStatus":
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "updateBalanceReconciliationStatus", "updateBalanceReconciliationStatus", getRequest(UpdateBalanceReconciliationStatusRequest.class, data, ebRequestEnhance));
                        break;
                    case "detail":
                        DetailRequest detailRequest = getRequest(DetailRequest.class, data, ebRequestEnhance);
                        // Detail requests go to detailAsync when the parsed body asks for async,
                        // else to detail, with the same request object.
                        if (detailRequest.getBody().isAsync()) {
                            ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "detailAsync", "detailAsync", detailRequest);
                        } else {
                            ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "detail", "detail", detailRequest);
                        }
                        break;
                    case "syncAccount":
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "syncAccount", "syncAccount", getRequest(SyncAccountRequest.class, data, ebRequestEnhance));
                        break;
                    case "ebgParam":
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "ebgParam", "ebgParam", getRequest(ParamRequest.class, data, ebRequestEnhance));
                        break;
                    case "listBankLogin":
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "listBankLogin", "listBankLogin", getRequest(ListBankLoginRequest.class, data, ebRequestEnhance));
                        break;
                    case "ping":
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "ping", "ping", getRequest(MonitorRequest.class, data, ebRequestEnhance));
                        break;
                    case "apply":
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "apply", "apply", getRequest(ApplyRequest.class, data, ebRequestEnhance));
                        break;
                    case "queryApply":
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "queryApply", "queryApply", getRequest(QueryApplyRequest.class, data, ebRequestEnhance));
                        break;
                    case "cert":
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "cert", "cert", getRequest(CertRequest.class, data, ebRequestEnhance));
                        break;
                    case "register":
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "register", "register", getRequest(RegisterRequest.class, data, ebRequestEnhance));
                        break;
                    case "listBank":
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "listBank", "listBank", getRequest(ListBankRequest.class, data, ebRequestEnhance));
                        break;
                    case "bankLoginConfig":
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "bankLoginConfig", "bankLoginConfig", getRequest(BankLoginConfigRequest.class, data, ebRequestEnhance));
                        break;
                    case "bankLoginDetail":
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "bankLoginDetail", "bankLoginDetail", getRequest(BankLoginDetailRequest.class, data, ebRequestEnhance));
                        break;
                    case "syncBankLogin":
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "syncBankLogin", "syncBankLogin", getRequest(SyncBankLoginRequest.class, data, ebRequestEnhance));
                        break;
                    case "pay":
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "pay", "pay", getRequest(PayRequest.class, data, ebRequestEnhance));
                        break;
                    case "overseaPay":
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "overseaPay", "overseaPay", getRequest(OverseaPayRequest.class, data, ebRequestEnhance));
                        break;
                    case "queryPay":
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "queryPay", "queryPay", getRequest(QueryPayRequest.class, data, ebRequestEnhance));
                        break;
                    case "queryOverseaPay":
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "queryOverseaPay", "queryOverseaPay", getRequest(QueryOverseaPayRequest.class, data, ebRequestEnhance));
                        break;
                    case "linkpay":
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "linkpay", "linkpay", getRequest(LinkPayRequest.class, data, ebRequestEnhance));
                        break;
                    case "queryLinkpay":
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "queryLinkpay", "queryLinkpay", getRequest(QueryLinkPayRequest.class, data, ebRequestEnhance));
                        break;
                    case "updatePayStatus":
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "updatePayStatus", "updatePayStatus", getRequest(PayStatusRequest.class, data, ebRequestEnhance));
                        break;
                    case "currentAndFixed":
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "currentAndFixed", "currentAndFixed", getRequest(CurrentAndFixedRequest.class, data, ebRequestEnhance));
                        break;
                    case "queryCurrentAndFixed":
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "queryCurrentAndFixed", "queryCurrentAndFixed", getRequest(QueryCurAndFixedRequest.class, data, ebRequestEnhance));
                        break;
                    case "updateCurAndFixedStatus":
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "updateCurAndFixedStatus", "updateCurAndFixedStatus", getRequest(CafStatusRequest.class, data, ebRequestEnhance));
                        break;
                    case "withdrawFromNAcc":
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "withdrawFromNAcc", "withdrawFromNAcc", getRequest(CurrentAndFixedExRequest.class, data, ebRequestEnhance));
                        break;
                    case "cancelNotification":
                        // Uses a same-named CurrentAndFixedExRequest from the cancel package,
                        // different from the withdraw one above, so the class is fully qualified.
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "cancelNotification", "cancelNotification", getRequest(kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.cancel.CurrentAndFixedExRequest.class, data, ebRequestEnhance));
                        break;
                    case "queryFinancing":
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "queryFinancing", "queryFinancing", getRequest(QueryFinancingRequest.class, data, ebRequestEnhance));
                        break;
                    case "buyFinancing":
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "buyFinancing", "buyFinancing", getRequest(BuyFinancingRequest.class, data, ebRequestEnhance));
                        break;
                    case "queryBuyFinancing":
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "queryBuyFinancing", "queryBuyFinancing", getRequest(QueryBuyFinancingRequest.class, data, ebRequestEnhance));
                        break;
                    case "redeemFinancing":
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "redeemFinancing", "redeemFinancing", getRequest(RedeemFinancingRequest.class, data, ebRequestEnhance));
                        break;
                    case "queryRedeemFinancing":
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "queryRedeemFinancing", "queryRedeemFinancing", getRequest(QueryRedeemFinancingRequest.class, data, ebRequestEnhance));
                        break;
                    case "updateFinancingStatus":
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "updateFinancingStatus", "updateFinancingStatus", getRequest(FinancingStatusRequest.class, data, ebRequestEnhance));
                        break;
                    case "syncMappedAcct":
                        ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "syncMappedAcct", "syncMappedAcct", getRequest(MappingAcctRequest.class, data, ebRequestEnhance));
                        break;
                    default:
                        // The first cache entry whose key equals bizType, ignoring case, wins;
                        // every matching type goes to the shared "customize" service with its own
                        // request class.
                        boolean flag = false;
                        for (Map.Entry<String, Map<String, Class>> entry : customizeMethodCache.entrySet()) {
                            if (bizType.equalsIgnoreCase(entry.getKey())) {
                                flag = true;
                                ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "customize", "customize", getRequest(entry.getValue().get("requestClass"), data, ebRequestEnhance));
                                break;
                            }
                        }
                        // An unmatched type throws EBBaseException, which the catch below turns
                        // into a business error reply.
                        if (!flag) {
                            throw new EBBaseException(ResManager.loadKDString("未知的业务类型", "EBGateway_1", "ebg-aqap-mservice", new Object[0]));
                        }
                        break;
                }
            } catch (Throwable e) {
                // Any dispatch failure, including parse errors inside getRequest, lands here.
                // After this block execution continues, and the reply is rebuilt from ebResponse
                // below; the lasting effect is the exception stored into ebResponse.
                response = new EBServiceResponse();
                response.setVersion(request.getVersion());
                response.setResponseCode(EBResponseCode.BIZ_ERROR.getResponseCode());
                response.setResponseMsg(EBResponseCode.BIZ_ERROR.getResponseMessage());
                EBException ebException = new EBException();
                ebException.setMessage(e.getMessage());
                // ebResponse is normally still null because assignment is the last step of each
                // case; a fresh one is made to carry the error.
                if (ebResponse == null) {
                    ebResponse = new EBResponse();
                }
                // The exception params carry the stack trace text, so it is serialized into the
                // reply data.
                ebException.setParams(EBExceiptionUtil.stackTrace(e.getStackTrace()));
                ebResponse.setException(ebException);
                responseData = JsonUtil.toJsonLine(ebResponse);
                setContextResponse();
                logger.infoResponse("响应结果：\n{}", CommonUtils.prettyJson(responseData));
                response.setData(responseData);
                EBFrontUtil.encryptResponse(request, response);
            }
            response = new EBServiceResponse();
            response.setVersion(request.getVersion());
            String responseCode = null;
            String responseMsg = null;
            // Maps the service result to a code. No exception gives BIZ_SUCCESS; inner
            // "preException" gives BASE_ERROR and "serviceException" gives BIZ_ERROR, each with
            // the message appended after a comma; any other inner value passes the exception's own
            // code and message; no inner value gives DUBBO_ERROR. For example, inner
            // "serviceException" with message "timeout" yields BIZ_ERROR's message followed by
            // ",timeout". A null result from the service throws here and becomes a security error.
            if (Objects.isNull(ebResponse.getException())) {
                responseCode = EBResponseCode.BIZ_SUCCESS.getResponseCode();
                responseMsg = EBResponseCode.BIZ_SUCCESS.getResponseMessage();
            } else {
                EBException ebException = ebResponse.getException();
                if (ebException.getInnerException() != null) {
                    if (ebException.getInnerException().equals("preException")) {
                        responseCode = EBResponseCode.BASE_ERROR.getResponseCode();
                        responseMsg = EBResponseCode.BASE_ERROR.getResponseMessage() + "," + ebException.getMessage();
                    } else if (ebException.getInnerException().equals("serviceException")) {
                        responseCode = EBResponseCode.BIZ_ERROR.getResponseCode();
                        responseMsg = EBResponseCode.BIZ_ERROR.getResponseMessage() + "," + ebException.getMessage();
                    } else {
                        responseCode = ebResponse.getException().getErrorCode();
                        responseMsg = ebResponse.getException().getMessage();
                    }
                } else {
                    responseCode = EBResponseCode.DUBBO_ERROR.getResponseCode();
                    responseMsg = EBResponseCode.DUBBO_ERROR.getResponseMessage();
                }
            }
            response.setResponseCode(responseCode);
            response.setResponseMsg(responseMsg);
            // The whole EBResponse, exception included, is serialized as the reply data before
            // encryption with the request's settings.
            responseData = JsonUtil.toJsonLine(ebResponse);
            setContextResponse();
            logger.infoResponse("响应结果：\n{}", CommonUtils.prettyJson(responseData));
            response.setData(responseData);
            EBFrontUtil.encryptResponse(request, response);
        } catch (Throwable e) {
            // Catches every failure not handled above, from tenant, limiter, signature and parse
            // checks to errors in building the reply, and logs the raw request JSON for
            // monitoring.
            logger.monitorInfo(String.format(ResManager.loadKDString("接收到业务请求：%s", "EBGateway_2", "ebg-aqap-mservice", new Object[0]), jsonMap));
            response = new EBServiceResponse();
            response.setVersion(request.getVersion());
            // All such failures share SECURITY_ERROR, with the exception message used both as the
            // reply message and inside the serialized EBResponse.
            response.setResponseCode(EBResponseCode.SECURITY_ERROR.getResponseCode());
            response.setResponseMsg(e.getMessage());
            EBResponse ebResponse = new EBResponse();
            EBException ebException = new EBException();
            ebException.setErrorCode(EBResponseCode.SECURITY_ERROR.getResponseCode());
            ebException.setMessage(e.getMessage());
            ebException.setParams(EBExceiptionUtil.stackTrace(e.getStackTrace()));
            ebResponse.setException(ebException);
            responseData = JsonUtil.toJsonLine(ebResponse);
            setContextResponse();
            logger.monitorInfo(String.format(ResManager.loadKDString("响应业务请求报文：%s", "EBGateway_3", "ebg-aqap-mservice", new Object[0]), CommonUtils.prettyJson(responseData)));
            response.setData(responseData);
            EBFrontUtil.encryptResponse(request, response);
        }
        // Reply signing is skipped only when the ignoreSign property is "true"; it is separate
        // from ignoreCheckSign and applies to success and error replies alike.
        boolean isIgnoreSign = Boolean.parseBoolean(System.getProperty("ignoreSign"));
        if (!isIgnoreSign) {
            EBFrontUtil.signResponse(response, request);
        }
        // Sits outside both catches, so a reply with a null code would throw to the caller here.
        if (response.getResponseCode().equals(EBResponseCode.BIZ_SUCCESS.getResponseCode())) {
            result.setErrorCode("success");
            result.setData(response);
            result.setSuccess(true);
        } else {
            result.setErrorCode("fail");
            result.setData(response);
            result.setSuccess(false);
        }
        // Time counted from method entry, so it includes any limiter waiting.
        long cost = System.currentTimeMillis() - currentMs;
        // The MDC key is set just before the timing line so that entry is tagged as business
        // processing.
        MDC.put("bussiness_type", "bussiness_process");
        logger.info("API请求{},处理耗时：{}ms", request.getBizType(), cost);
        return result;
    }

    /**
     * 日志中，加上当前Type
     */
    private void setContextResponse() {
        // Marks the current context as a reply so the following log lines are tagged that way.
        // When no context was installed, because the failure happened earlier, the
        // NullPointerException is swallowed and logging proceeds untagged.
        try {
            EBContext.getContext().setType("response");
        } catch (NullPointerException ignored) {

        }
    }

    /**
     * 解析业务请求，并补充请求头中的租户和日志信息
     */
    public static <T extends EBRequest> T getRequest(Class<T> requestClass, String data, EBRequestEnhance ebRequestEnhance) {

        // Parses the payload into the given class, then overwrites its header's tenant, log
        // sequence ids and extData from the enhanced request, so client-sent values for these
        // fields never reach the service. The parsed request must have a header; a missing one
        // throws, which inside the dispatch switch becomes a business error.
        T request = JsonUtil.json2Obj(data, requestClass);
        request.getHeader().setCustomId(ebRequestEnhance.getCustomId());
        request.getHeader().setLogBizSeqID(ebRequestEnhance.getLogBizSeqId());
        request.getHeader().setLogRequestSeqID(ebRequestEnhance.getLogRequestSeqId());
        request.getHeader().setExtData(ebRequestEnhance.getHeader().getExtData());
        return request;
    }


}
