/*
 * Wraps one typed service method in the common request pipeline. handle(String, String) parses
 * JSON into the request type and stamps the log sequence ids. handle(REQ) then applies a global
 * and a per-customer rate limit, resolves the bank login and account, builds the EBContext and the
 * MDC log keys, runs the IP, identification-code, detail, currency, account and license checks,
 * and finally calls the service method. Each rejection before that call returns a response whose
 * error code defaults to "preException", and failures inside the call are mapped by exception
 * type. Both rate limiters and the per-customer limiter map are static, so all instances share
 * them. The finally block closes the transaction handle and destroys the thread-bound EBContext.
 */
package kd.ebg.aqap.mservice.boot.handler;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.RateLimiter;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.properties.SystemPropertyConfig;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.utils.ReflectUtil;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.mservice.boot.handler.filter.IdentificationCodeHandler;
import kd.ebg.aqap.mservice.lang.MultiLang;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBException;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.entity.base.EBResponse;
import kd.ebg.egf.common.exception.EBDbSaveException;
import kd.ebg.egf.common.exception.EBDuplicateException;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBExceptionEnum;
import kd.ebg.egf.common.exception.EBPreCheckException;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.license.EbgLicenseUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.egf.common.repository.bank.login.BankLoginRepository;
import kd.ebg.egf.common.utils.JsonUtil;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import net.sf.json.JSONObject;

import org.slf4j.MDC;

/**
 * 描述: 服务处理增强
 *
 */
public class EBServiceHandlerEnhance<REQ extends EBRequest, RSP extends EBResponse> {
    private final static EBGLogger log = EBGLogger.getInstance().getLogger(EBServiceHandlerEnhance.class);

    /**
     * 日志上下文，不可随意修改key，否则日志平台无法展示
     */
    private static final String REQUEST_SEQ_ID_KEY = "requestSeqID";
    /**
     * These MDC keys are set blank at the start of handle(REQ) and filled from the built EBContext
     * once it exists.
     */
    private static final String BIZ_NAME_KEY = "bizName";
    private static final String BIZ_SEQ_KEY = "bizSeqID";
    private static final String CUSTOMER_ID = "customerID";
    private static final String BANK_VERSION_ID = "bankVersionID";

    /**
     * 当前日志分类
     */
    private static final String TYPE = "type";

    /**
     * Assigned from the Spring context at the start of every handle(REQ) call, not in the
     * constructor, and replaced on each call.
     */
    private BankAcntRepository bankAcntRepository;
    private BankLoginRepository bankLoginRepository;
    // 不需要校验银企账号bizType 列表
    private static final List<String> NOT_CHECK_ACCNO_BIZTYPE_LIST = Arrays.asList(
            "listBankLogin",
            "syncAccount",
            "register",
            "apply",
            "cert"
    );

    // 全局限流
    private static final RateLimiter globalRateLimiter = RateLimiter.create(200);
    /**
     * Used by both the global and the per-customer tryAcquire, so one request can wait up to about
     * 60 seconds in total before being let through or rejected.
     */
    private static final long maxWaitTime = 30L; // 令牌桶最大获取等待时间（秒）
    /**
     * Incremented only when the global limiter times out; per-customer rejections are not counted
     * here.
     */
    private static final AtomicInteger rateLimiterRejectCount = new AtomicInteger(0); // 等待超时总数

    // 自定义key限流,Map中缓存了租户ID对应的令牌桶
    private static final ConcurrentHashMap<String, RateLimiter> customRateLimiter = new ConcurrentHashMap<>();

    /**
     * The four final fields are checked in the constructor; method is later compared with "detail"
     * and searched for "ping".
     */
    private final Class<REQ> requestClass;
    private final Class<RSP> responseClass;
    private final String method;
    private final EBServiceMethod<REQ, RSP> serviceMethod;

    /**
     * Each Preconditions check throws IllegalArgumentException with a localized empty-value tip,
     * so no instance exists with a blank method or a null service method or class.
     */
    public EBServiceHandlerEnhance(String method, EBServiceMethod<REQ, RSP> serviceMethod, Class<REQ> requestClass, Class<RSP> responseClass) {
        Preconditions.checkArgument(StrUtil.isNotBlank(method), MultiLang.getEmptyCheckTip("method"));
        Preconditions.checkArgument(Objects.nonNull(serviceMethod), MultiLang.getEmptyCheckTip("serviceMethod"));
        Preconditions.checkArgument(Objects.nonNull(requestClass), MultiLang.getEmptyCheckTip("request entity class"));
        Preconditions.checkArgument(Objects.nonNull(responseClass), MultiLang.getEmptyCheckTip("reponse entity class"));


        this.method = method;
        this.serviceMethod = serviceMethod;
        this.requestClass = requestClass;
        this.responseClass = responseClass;
    }

    /**
     * The caller's customId replaces any value from the payload, and a fresh logBizSeqID is always
     * generated here, so handle(REQ)'s own fallback generation only matters for direct callers.
     */
    public RSP handle(String data, String customId) {
        REQ req = JsonUtil.json2Obj(data, requestClass);
        req.getHeader().setCustomId(customId);


        // 生成日志流水号，用于转换成EBContext logBizSeqID
        req.getHeader().setLogBizSeqID(Sequence.gen18Sequence());
        // 以请求时间作为检索流水号，解析成EBContext logRequestSeqID
        req.getHeader().setLogRequestSeqID(String.valueOf(req.getHeader().getRequestTime()));

        // The logRequestSeqID is the request time as text, e.g. requestTime 12345 gives "12345".
        return handle(req);
    }

    /**
     * Passing a null code makes the two-argument form fall back to "preException".
     */
    private RSP getPreErrorResponse(REQ request, String errorMsg) {
        
        return getPreErrorResponse(request, null, errorMsg);
    }

    /**
     * Builds an error response of the handler's response type that carries the request header. A
     * null or empty errorCode becomes "preException", and the inner exception is always
     * "preException".
     */
    private RSP getPreErrorResponse(REQ request, String errorCode, String errorMsg) {
        RSP response = ReflectUtil.newInstance(responseClass);
        response.setHeader(request.getHeader());
        EBHeader header = response.getHeader();
        if (Objects.nonNull(header)) {
            header.setResponseTime(System.currentTimeMillis());
        }
        EBException ebException = new EBException();
        ebException.setMessage(errorMsg);
        if (StringUtils.isEmpty(errorCode)) {
            ebException.setErrorCode("preException");
        } else {
            ebException.setErrorCode(errorCode);
        }
        ebException.setInnerException("preException");
        response.setException(ebException);
        // The connection-exception flag is set only when an EBContext is bound. Rejections before
        // handle(REQ) binds its context, such as the rate limits or a missing login or account,
        // depend on whatever context the thread already holds.
        if (EBContext.getContext() != null) {
            int state = EBContext.getContext().getProcessFlag();
            ebException.setConnectionException(EBExceptionEnum.isConnectionException(state));
        }
        return response;
    }

    /**
     * Builds the "serviceException" response for failures thrown by the service method, with the
     * stack trace stored in params and the trace id used as correlation id.
     */
    private RSP getBizErrorResponse(REQ request, Throwable throwable) {
        RSP response = ReflectUtil.newInstance(responseClass);
        response.setHeader(request.getHeader());
        EBHeader header = response.getHeader();
        if (Objects.nonNull(header)) {
            header.setResponseTime(System.currentTimeMillis());
        }

        EBException ebException = new EBException();
        // 设置异常的堆栈信息
        ebException.setParams(EBExceiptionUtil.stackTrace(throwable.getStackTrace()));
        ebException.setErrorCode("serviceException");
        ebException.setInnerException("serviceException");
        String errorMsg = throwable == null ? null : throwable.getMessage();
        // Duplicate errors are reported with the pre-check code, while the exception's own code
        // becomes the inner exception.
        if (throwable instanceof EBDuplicateException) {
            errorMsg = throwable.getMessage();
            ebException.setErrorCode("preException");
            ebException.setInnerException(((EBDuplicateException) throwable).getErrorCode());
        } else if (throwable instanceof EBDbSaveException) {
            errorMsg = throwable.getMessage();
            ebException.setErrorCode("serviceException");
            ebException.setInnerException(((EBDbSaveException) throwable).getErrorCode());
        } else if (throwable != null && throwable.getCause() != null && throwable.getCause().getMessage() != null
                && throwable.getMessage() != null && !throwable.getMessage().contains(throwable.getCause().getMessage())) {
            // The cause's message is appended with no separator only when it is not already part
            // of the message. For example, "save failed" with cause "timeout" gives "save
            // failedtimeout".
            errorMsg = errorMsg + (Objects.isNull(throwable.getCause()) ? "" : throwable.getCause().getMessage());
        }
        // A message recorded in the EBContext during processing takes precedence over the one
        // derived from the throwable.
        if (StringUtils.isNotEmpty(EBContext.getContext().getExceptionMsg())) {
            ebException.setMessage(EBContext.getContext().getExceptionMsg());
        } else {
            ebException.setMessage(errorMsg);
        }

        // 获取异常的跟踪ID
        ebException.setCorrelationID(RequestContext.get().getTraceId());
        // The time is stored as epoch milliseconds in text form.
        ebException.setTime(String.valueOf(System.currentTimeMillis()));

        response.setException(ebException);
        if (EBContext.getContext() != null) {
            int state = EBContext.getContext().getProcessFlag();
            ebException.setConnectionException(EBExceptionEnum.isConnectionException(state));
        }
        return response;
    }


    /**
     * 创建客户限流器，默认每秒钟放入100个令牌
     *
     * @param customId customId
     * @return 租户对应的限流器
     */
    private synchronized RateLimiter createForCustom(String customId) {
        // The caller reads the map without a lock. This second read under the lock means
        // concurrent callers through this handler that both missed the entry end up sharing the
        // first limiter put.
        RateLimiter rateLimiter = customRateLimiter.get(customId);
        // 多个请求都判断为空，线程等待，只需进行一次创建即可，其余线程再进去直接获取创建好的。
        if (Objects.isNull(rateLimiter)) {
            // Each customer gets 100 permits per second, half of the global limiter's 200.
            rateLimiter = RateLimiter.create(100);
            customRateLimiter.put(customId, rateLimiter);
        }
        return rateLimiter;
    }

    /**
     * 银企联服务的主要处理流程
     * 1.限流及前置校验请求
     * 2.其他校验,license
     * 3.调用EBSerivceMethod
     * 4.异常处理,返回对应的异常响应
     *
     * @param request 银企联请求对象
     * @return 银企联返回对象
     */

    public RSP handle(REQ request) {
        // The repositories are looked up before the try block, so a failure here is not turned
        // into an error response.
        this.bankAcntRepository = SpringContextUtil.getBean(BankAcntRepository.class);
        this.bankLoginRepository = SpringContextUtil.getBean(BankLoginRepository.class);

        // This start time feeds the cost that the finally block logs.
        long currentMs = System.currentTimeMillis();
        // 先清理MDC内存数据
        MDC.put(REQUEST_SEQ_ID_KEY, "");
        // The keys are blanked before any check, so early rejections do not log with another
        // request's ids left on the thread.
        MDC.put(BIZ_SEQ_KEY, "");
        MDC.put(CUSTOMER_ID, "");
        MDC.put(BIZ_NAME_KEY, "");
        MDC.put(BANK_VERSION_ID, "");
        MDC.put(TYPE, "");

        // 出错时通过TXHandle标记回滚
        TXHandle h = TX.notSupported();
        // The response is assigned only when the service call succeeds; every rejection and error
        // returns from inside the try instead.
        EBResponse response;
        try {
            // This blocks for up to 30 seconds waiting for a global permit before rejecting.
            boolean tryAcquire = globalRateLimiter.tryAcquire(maxWaitTime, TimeUnit.SECONDS);
            if (!tryAcquire) {
                log.info("\u89e6\u53d1\u5168\u5c40\u9650\u6d41");
                rateLimiterRejectCount.incrementAndGet();
                // No EBContext has been bound by this call yet, and the rejection is counted in
                // rateLimiterRejectCount.
                return getPreErrorResponse(request, MultiLang.getLimitTip());
            }

            EBHeader header = request.getHeader();
            String accountNo = header.getAccNo();
            // A null customId makes the ConcurrentHashMap lookup below throw NullPointerException,
            // which the outer catch turns into a pre-error response.
            String customId = header.getCustomId();
            String bankVersion = "";
            String bankLogin = header.getBankVersion(); // 前置机ID
            // When a login id is supplied, it must exist for this customer, and its bank version
            // seeds bankVersion.
            if (!StringUtils.isEmpty(bankLogin)) {
                BankLogin bankLoginInfo = bankLoginRepository.findById(bankLogin, customId);
                if (bankLoginInfo == null) {// 优先校验前置机
                    return getPreErrorResponse(request, String.format(ResManager.loadKDString("\u524d\u7f6e\u673a[%s]\u4e0d\u5b58\u5728\u3002", "EBServiceHandlerEnhance_11", "ebg-aqap-mservice", new Object[0]), bankLogin));
                }
                bankVersion = bankLoginInfo.getBankVersionId();
            }

            BankAcnt bankAcnt = null;
            // The account is looked up unless a login already supplied a bank version and the biz
            // type is in the exempt list. For example, "syncAccount" with a valid login skips the
            // lookup, while "syncAccount" without a login still checks a non-null accNo.
            if (StringUtils.isEmpty(bankVersion) || !NOT_CHECK_ACCNO_BIZTYPE_LIST.contains(header.getBizType())) {
                // 下面流程不会再根据accountNo从EB_BANKACNT表中获取银行账号信息，这里提前获取
                if (accountNo != null) {
                    bankAcnt = bankAcntRepository.findByAccNoAndCustomID(accountNo, customId);
                    if (bankAcnt == null) {
                        return getPreErrorResponse(request, String.format(ResManager.loadKDString("\u8d26\u53f7[%s]\u4e0d\u5b58\u5728\u3002", "EBServiceHandlerEnhance_12", "ebg-aqap-mservice", new Object[0]), accountNo));
                    }
                    // The account's bank version replaces the one taken from the login.
                    bankVersion = bankAcnt.getBankVersionId();
                }
            }

            // 针对每个租户的限流
            RateLimiter rateLimiter = customRateLimiter.get(customId);
            if (Objects.isNull(rateLimiter)) {
                // Limiters are created lazily on a customer's first request and are never removed
                // from the map.
                rateLimiter = createForCustom(customId);
            }
            // A second wait of up to 30 seconds applies, this time on the customer's own limiter.
            if (!rateLimiter.tryAcquire(maxWaitTime, TimeUnit.SECONDS)) {
                log.info("\u79df\u6237:{} \u89e6\u53d1\u9650\u6d41", customId);
                return getPreErrorResponse(request, MultiLang.getSingleLimitTip());
            }

            // logBizSeqID值对应为"日志流水号"方便使用日志平台根据流水号进行检索
            String logBizSeqID = request.getHeader().getLogBizSeqID();
            // Only reached empty by direct handle(REQ) callers, since handle(String, String)
            // always sets a value.
            if (StringUtils.isEmpty(logBizSeqID)) {
                // 请求报文没有日志流水号时直接生成
                logBizSeqID = Sequence.gen18Sequence();// 日志检索流水号
            }
            // Falls back to the request time as text, e.g. requestTime 12345 gives "12345".
            if (StringUtils.isEmpty(header.getLogRequestSeqID())) {
                header.setLogRequestSeqID(String.valueOf(header.getRequestTime()));
            }


            //设置三个日志流水号到EBContext

            String extDate = request.getHeader().getExtData();
            // These are the defaults for the three logger numbers placed in the EBContext.
            String loggerBatchNo = "";
            String loggerDetailNo = "";
            String loggerBankNo = "";
            // With extData present, the numbers are read from its keys "loggerBatchNo",
            // "loggerDetailNo" and "loggerBankNo", and each value is cast to String.
            if (extDate != null) {
                JSONObject ebobject = JSONObject.fromObject(extDate);
                loggerBatchNo = (String) ebobject.get("loggerBatchNo");
                loggerDetailNo = (String) ebobject.get("loggerDetailNo");
                loggerBankNo = (String) ebobject.get("loggerBankNo");
            } else {
                // Without extData, all three numbers share the header's bizSeqID, or one generated
                // 18-digit sequence if it is empty.
                String defaultNo = request.getHeader().getBizSeqID();
                if (StringUtils.isEmpty(defaultNo)) {
                    // 请求报文没有业务流水号时直接生成
                    defaultNo = Sequence.gen18Sequence();// 日志检索流水号
                }
                loggerBatchNo = defaultNo;
                loggerDetailNo = defaultNo;
                loggerBankNo = defaultNo;
            }

            // 构建EBContext，bizSeqID值生成18位序列
            EBContext context = EBContext.builder().createTime(System.currentTimeMillis())
                    .customID(customId).logRequestSeqID(header.getLogRequestSeqID()).bizName(header.getBizType())
                    .subBizName(header.getSubBizType()).bankVersionID(bankVersion).logBizSeqID(logBizSeqID)
                    // 生成业务流水号和requestSeqID
                    .bizSeqID(Sequence.gen18Sequence()).requestSeqID(Sequence.genSequence())

                    .loggerBatchNo(loggerBatchNo)
                    .loggerDetailNo(loggerDetailNo)
                    .loggerBankNo(loggerBankNo)
                    .build();

            // The account found earlier overrides the context's bank version and adds its login
            // id.
            if (bankAcnt != null) {
                context.setBankAcnt(bankAcnt);
                context.setBankVersionID(bankAcnt.getBankVersionId());
                context.setBankLoginID(bankAcnt.getBankLoginId());
            }

            // The bank MDC entries are cleared before initMDC fills the MDC from the new context.
            MDCUtil.clearBankMDC();
            MDCUtil.initMDC(context);
            // 日志关键字，一旦修改无法关联日志
            MDC.put("bussiness_type", "bussiness_process");
            // These puts replace the blanks written at the start with the new context's ids.
            MDC.put(REQUEST_SEQ_ID_KEY, context.getRequestSeqID());
            MDC.put(BIZ_SEQ_KEY, context.getBizSeqID());
            MDC.put(CUSTOMER_ID, context.getCustomID());
            MDC.put(BIZ_NAME_KEY, context.getBizName());
            MDC.put(BANK_VERSION_ID, context.getBankVersionID());

            // 以下业务类型记录业务处理开始日志
            if ("batchBalance".equalsIgnoreCase(header.getBizType()) || "balance".equalsIgnoreCase(header.getBizType())
                    || "balanceStatement".equalsIgnoreCase(header.getBizType())
                    || "balanceReconciliation".equalsIgnoreCase(header.getBizType())
                    || "queryBalanceReconciliation".equalsIgnoreCase(header.getBizType())
                    || "updateBalanceReconciliationStatus".equalsIgnoreCase(header.getBizType())
                    || "detail".equalsIgnoreCase(header.getBizType())
                    || "listBankLogin".equalsIgnoreCase(header.getBizType())
                    || "ping".equalsIgnoreCase(header.getBizType())
                    || "listBank".equalsIgnoreCase(header.getBizType())
                    || "pay".equalsIgnoreCase(header.getBizType())
                    || "syncAccount".equalsIgnoreCase(header.getBizType())
                    || "overseaPay".equalsIgnoreCase(header.getBizType())
                    || "linkpay".equalsIgnoreCase(header.getBizType())
                    || "queryLinkpay".equalsIgnoreCase(header.getBizType())
                    || "queryPay".equalsIgnoreCase(header.getBizType())
                    || "queryOverseaPay".equalsIgnoreCase(header.getBizType())
                    || "syncMappedAcct".equalsIgnoreCase(header.getBizType())
                    || "updatePayStatus".equalsIgnoreCase(header.getBizType())) {
                // The start-of-processing index log is written only for the biz types listed,
                // compared case-insensitively.
                log.infoIndex("\u5f00\u59cb\u8fdb\u884c\u4e1a\u52a1\u5904\u7406,{}", header.getBizType());
            }

            // A ping can target another login or version through extData. This runs after the MDC
            // was filled, so the MDC keeps the earlier bankVersionID.
            if ("ping".equalsIgnoreCase(header.getBizType())) {
                if (!StringUtils.isEmpty(header.getExtData())) {
                    // 连通性测试可以选择不同的前置机或者账号
                    com.alibaba.fastjson.JSONObject obj = JSON.parseObject(header.getExtData());
                    bankVersion = obj.getString("bankVersionID");
                    bankLogin = obj.getString("bankLoginID");
                    context.setBankLoginID(bankLogin);
                    context.setBankVersionID(bankVersion);
                }
            }

            // Binding the context here lets later pre-error responses read its process flag. The
            // finally block destroys it on every return path.
            EBContext.setContext(context);

            // 检查ip是否在匹配列表中
            String ipErrorMessage = checkIp();
            // checkIp returns "" when the request passes, so only a non-empty message rejects.
            if (StringUtils.isNotEmpty(ipErrorMessage)) {
                return getPreErrorResponse(request, ipErrorMessage);
            }

            /*
             * 对接数据中心版本精细化控制,
             * 数据中心添加标识码校验
             */
            if (SystemPropertyConfig.isDatacenterCheckOpen()) {
                // isDatacenterCheckOpen 通过配置开关的方式决定是否开启标识码校验
                String identificationCode = header.getIdentificationCode();
                IdentificationCodeHandler identificationCodeHandler = IdentificationCodeHandler.build();
                // The customer, client name, client version and code are checked together; a false
                // result uses the message with resource key EBServiceHandlerEnhance_3.
                if (!identificationCodeHandler.handleIdentificationCode(customId
                        , header.getClientName(), header.getClientVersion(), identificationCode)) {
                    return getPreErrorResponse(request, ResManager.loadKDString("\u5ba2\u6237\u8ba4\u8bc1\u6807\u8bc6\u7801\u8ba4\u8bc1\u5931\u8d25\uff0c\u8bf7\u786e\u4fdd\u6570\u636e\u4e2d\u5fc3\u914d\u7f6e\u6b63\u786e\uff0c\u4e0b\u4e00\u4ee3\u9700\u8981\u914d\u7f6e\u8d26\u5957ID", "EBServiceHandlerEnhance_3",
                            "ebg-aqap-mservice", new Object[0]));
                }
            }

            // 判断是否可以查询交易明细，不可以返回异常
            if ("detail".equalsIgnoreCase(method)) {
                // This compares the handler's method name, not the header biz type, against
                // "detail".
                if (!checkQueryDetail(accountNo)) {
                    return getPreErrorResponse(request, String.format(ResManager.loadKDString("\u5f53\u524d\u8d26\u53f7\uff1a%s,\u4e0d\u5141\u8bb8\u67e5\u8be2\u4ea4\u6613\u660e\u7ec6", "EBServiceHandlerEnhance_13",
                            "ebg-aqap-mservice", new Object[0]), accountNo));
                }
            }
            log.info("\u8c03\u7528\u4e86 {} \u65b9\u6cd5", method);
            String headerCurrency = request.getHeader().getCurrency();
            // Any method whose name contains "ping" skips the currency check. Any exception from
            // checkIsoCurrency rejects the request with the header currency in the message.
            if (!method.contains("ping")) {
                // ping 不需要校验币别
                try {
                    CurrencyUtils.checkIsoCurrency(headerCurrency);
                } catch (Exception e) {
                    return getPreErrorResponse(request, String.format(ResManager.loadKDString("%s\u4e0d\u662f\u94f6\u4f01\u652f\u6301\u7684\u6807\u51c6\u5e01\u522b", "EBServiceHandlerEnhance_14",
                            "ebg-aqap-mservice", new Object[0]), headerCurrency));
                }
            }
            // 需要校验AccNo的方法，账号必须已在银企中维护且启用
            if (serviceMethod.needCheckAccNo()) {
                String accNo = header.getAccNo();
                // This looks up enabled accounts by account number alone, without the customer id,
                // and the result replaces any account set on the context earlier.
                BankAcnt acnt = bankAcntRepository.findEnableByAccNo(accNo);
                if (null == acnt) {
                    return getPreErrorResponse(request, String.format(ResManager.loadKDString("\u4f7f\u7528\u4e86\u94f6\u4f01\u4e2d\u95f4\u4ef6\u4e2d\u672a\u7ef4\u62a4\u7684\u8d26\u53f7:%s", "EBServiceHandlerEnhance_15",
                            "ebg-aqap-mservice", new Object[0]), accNo));
                }
                log.info("\u94f6\u4f01\u5e73\u53f0\u4e2d\u6709\u8fd9\u4e2a\u8d26\u53f7: " + acnt.getAccNo());
                context.setBankAcnt(acnt);
                // 请求指定了前置机时以前置机为准
                if (StringUtils.isEmpty(bankLogin)) {
                    context.setBankLoginID(acnt.getBankLoginId());
                    context.setBankVersionID(acnt.getBankVersionId());
                } else {
                    context.setBankLoginID(bankLogin);
                    context.setBankVersionID(bankVersion);
                }

                // 前置检查license是否中间件包含当前银行版本
                String errorMessage = EbgLicenseUtil.checkLicenseValid(customId, header.getBizType(), context.getBankLoginID());
                // The license is checked against the login id chosen just above, so the order of
                // these two steps matters.
                if (StrUtil.isNotBlank(errorMessage)) {
                    return getPreErrorResponse(request, errorMessage);
                }
            }
            // Only exceptions from the service call reach these handlers; failures in the steps
            // above go to the outer catch.
            try {
                log.info("\u5f00\u59cb\u6267\u884c\u8bf7\u6c42");
                RSP clientResponse = serviceMethod.executeClientRequest(request, context);
                log.info("\u6267\u884c\u8bf7\u6c42\u5b8c\u6210");

                // 统一设置响应的header
                clientResponse.setHeader(header);
                // 客户端响应时间
                header.setResponseTime(System.currentTimeMillis());
                response = clientResponse;
            } catch (EBPreCheckException preCheckException) {
                log.info("\u524d\u7f6e\u68c0\u67e5\u5f02\u5e38:", preCheckException);
                // The exception's own error code and message are kept, and its stack trace is
                // added to params.
                RSP errorResponse = getPreErrorResponse(request, preCheckException.getErrorCode(), preCheckException.getMessage());
                // 调用堆栈信息, 方便排查问题
                errorResponse.getException().setParams(EBExceiptionUtil.stackTrace(preCheckException.getStackTrace()));
                return errorResponse;
            } catch (IllegalArgumentException illegalArgumentException) {
                log.info("\u524d\u7f6e\u68c0\u67e5\u5f02\u5e38:", illegalArgumentException);
                // A null code gives "preException", so argument checks that fail inside the
                // service method are reported as pre-check errors.
                RSP errorResponse = getPreErrorResponse(request, null, illegalArgumentException.getMessage());
                errorResponse.getException().setParams(EBExceiptionUtil.stackTrace(illegalArgumentException.getStackTrace()));
                return errorResponse;
            } catch (EBDuplicateException duplicateException) {
                log.info("\u524d\u7f6e\u68c0\u67e5\u5f02\u5e38:", duplicateException);
                // Duplicates thrown directly by the service method are also reported as pre-check
                // errors, with their own code.
                RSP errorResponse = getPreErrorResponse(request, duplicateException.getErrorCode(), duplicateException.getMessage());
                errorResponse.getException().setParams(EBExceiptionUtil.stackTrace(duplicateException.getStackTrace()));
                return errorResponse;
            } catch (Throwable t) {
                log.error("\u94f6\u4f01\u4e2d\u95f4\u4ef6\u629b\u5411\u4e1a\u52a1\u7cfb\u7edf\u7684\u5f02\u5e38:", t);
                // Any other throwable becomes a "serviceException" response through
                // getBizErrorResponse.
                return getBizErrorResponse(request, t);
            }
        } catch (Throwable e) {
            // Failures outside the inner try, such as repository lookups, extData parsing or IP
            // matching, mark the transaction for rollback here.
            h.markRollback();
            log.error("handle\u5904\u7406\u53d1\u751f\u5f02\u5e38", e);

            // An empty code falls back to "preException" in getPreErrorResponse.
            RSP errorResponse = getPreErrorResponse(request, "", e.getMessage());
            errorResponse.getException().setParams(EBExceiptionUtil.stackTrace(e.getStackTrace()));
            return errorResponse;
        } finally {
            if (h != null) {
                // The handle is closed on every path, including early returns from inside the try.
                h.close();
            }

            long cost = System.currentTimeMillis() - currentMs;
            // The cost covers the whole call, including time spent waiting on the rate limiters.
            log.info("\u5fae\u670d\u52a1\u65b9\u6cd5\uff1a{}({})\u6267\u884c\u7ed3\u675f,\u8017\u65f6:{} ms", method, request.getHeader().getSubBizType(), cost);

            // Destroying the context here keeps the next request on this thread from seeing it.
            EBContext.destroy();
        }
        // The cast is needed because response is declared as EBResponse.
        return (RSP) response;
    }

    /**
     * 校验dataCenter
     *
     * @param name 数据中心名字
     * @return 异常字符串
     */
    private String checkDatacenter(String name) {
        // With the check off every name passes. With it on, a name passes only if it equals a
        // listed entry, so a null or empty list rejects every name.
        if (SystemPropertyConfig.isDatacenterCheckOpen()) {
            List<String> datacenterList = SystemPropertyConfig.getDatacenterList();
            if (Objects.nonNull(datacenterList) && !datacenterList.isEmpty()) {
                for (String datacenter : datacenterList) {
                    if (StrUtil.equals(datacenter, name)) {
                        return null;
                    }
                }
            }
            return String.format(ResManager.loadKDString("\u4e0d\u5141\u8bb8\u63a5\u5165\u7684\u6570\u636e\u4e2d\u5fc3:%s", "EBServiceHandlerEnhance_16", "ebg-aqap-mservice", new Object[0]), name);
        }
        return null;
    }

    /**
     * 校验查询明细
     *
     * @param accNo 账号
     * @return Boolean
     */
    private boolean checkQueryDetail(String accNo) {
        // A null or empty list allows every account; otherwise only accounts on the list may query
        // details.
        List<String> queryDetailAcntList = SystemPropertyConfig.getQueryDetailList();
        if (queryDetailAcntList != null && queryDetailAcntList.size() > 0) {
            return queryDetailAcntList.contains(accNo);
        }
        return true;
    }

    /**
     * 校验ip是否在白名单或黑名单中
     *
     * @return 不通过时返回异常提示字符串
     */
    private String checkIp() {
        // Only open-API requests, those with a non-empty api_3rd_appid and a login IP, are
        // checked; all others pass with "".
        String loginIP = RequestContext.get().getLoginIP();

        // 判断是否为api方式访问，根据api_3rd_appid判断,当ip获取不到时，暂时默认通过校验
        boolean isOpenApi = StringUtils.isNotEmpty(RequestContext.get().getApi3rdAppId());
        if (!(isOpenApi && !StringUtils.isEmpty(loginIP))) {
            return "";
        }

        log.info("\u8bf7\u6c42\u7684ip\u4e3a :{}", loginIP);
        // When matchingMode is true, a request is rejected if none of its addresses match; when
        // false, it is rejected if one matches. An empty config list passes in both modes.
        boolean matchingMode = SystemPropertyConfig.isMatchingMode();
        List<String> configIpList = SystemPropertyConfig.getConfigIpList();
        // 如果loginIp获取到了多个ip，应当按照每个ip都进行判断，而不是判断字符串是否相同
        String[] ipAddresses = loginIP.split("[,\uff0c]");
        boolean ipMatch = false;
        for (String ipAddr : ipAddresses) {
            ipAddr = ipAddr.trim();
            ipMatch = hasMatchConfig(configIpList, ipAddr);
            if (ipMatch) {
                break;
            }
        }
        if (matchingMode) {
            if (!ipMatch && configIpList.size() > 0) {
                return String.format(ResManager.loadKDString("%s \u4e0d\u5728\u767d\u540d\u5355\u4e2d", "EBServiceHandlerEnhance_17",
                        "ebg-aqap-mservice", new Object[0]), loginIP);
            }
        } else {
            if (ipMatch && configIpList.size() > 0) {
                return String.format(ResManager.loadKDString("%s \u5728\u9ed1\u540d\u5355\u4e2d", "EBServiceHandlerEnhance_18",
                        "ebg-aqap-mservice", new Object[0]), loginIP);
            }
        }
        return "";

    }


    /**
     * 查询当前ip是否命中配置信息, 注意本方法针对ipv4格式,不适用于ipv6格式
     *
     * @param configIpList 配置ip列表信息
     * @param ipAddr       待匹配ip
     * @return 是否命中ip
     */
    private boolean hasMatchConfig(List<String> configIpList, String ipAddr) {
        // Each config entry is trimmed, and blank entries are skipped. Entries are tried in order,
        // and the first hit returns true.
        outer:
        for (String allowdIp : configIpList) {
            allowdIp = StrUtil.trim(allowdIp);
            if (StrUtil.isNotBlank(allowdIp)) {
                if (allowdIp.contains("*")) {
                    // 含*的配置按正则表达式匹配
                    Pattern pattern = Pattern.compile(allowdIp);
                    boolean matches = pattern.matcher(ipAddr).matches();
                    if (matches) {
                        return true;
                    }
                    // 可配置 10.20.30-50.199格式
                } else if (allowdIp.contains("-")) {
                    List<String> allowdIpSplit = StrUtil.split(allowdIp, '.');
                    List<String> ipAddrSplit = StrUtil.split(ipAddr, '.');
                    // Entries whose segment count differs from the address's, such as a
                    // three-segment entry against a four-segment address, are skipped.
                    if (!Objects.nonNull(allowdIp) || !Objects.nonNull(ipAddr) || allowdIpSplit.isEmpty() || ipAddrSplit.isEmpty()
                            || allowdIpSplit.size() != ipAddrSplit.size()) {
                        // 格式错误
                        continue;
                    }
                    for (int i = 0; i < allowdIpSplit.size(); i++) {
                        String configSplit = allowdIpSplit.get(i);
                        String ipSplit = ipAddrSplit.get(i);
                        if (configSplit.equalsIgnoreCase(ipSplit)) {
                            continue;
                        }
                        if (configSplit.contains("-")) {
                            List<String> ipRanges = StrUtil.split(configSplit, '-');
                            // A segment like "30-40-50" splits into three parts, and the whole
                            // entry is skipped.
                            if (ipRanges.size() != 2) {
                                continue outer;
                            }
                            // 范围形式
                            int start = Integer.parseInt(StrUtil.trim(ipRanges.get(0)));
                            int end = Integer.parseInt(StrUtil.trim(ipRanges.get(1)));
                            // Non-numeric bounds or address segments make parseInt throw
                            // NumberFormatException, which leaves this method and checkIp.
                            int real = Integer.parseInt(ipSplit);
                            if (real >= start && real <= end) {
                                // 范围内命中，继续比较后续段
                                continue;
                            }
                            // 范围内部未命中直接退出
                            continue outer;
                        } else {
                            // 配置段既不是范围，值也不等于请求地址
                            continue outer;
                        }
                    }
                    // Reached only when every segment matched exactly or fell inside its range.
                    return true;
                } else if (allowdIp.equalsIgnoreCase(ipAddr)) {
                    return true;
                }
            }
        }
        // An empty list, or one with no matching entry, returns false.
        return false;
    }
}
