/*
 * Common pipeline for the web API services. service turns the parameter map into an
 * EBServiceRequest, checks the customer id against the platform tenant, throttles through a global
 * and a per-customer rate limiter, then validates and decrypts the request. It parses the data
 * into an EBRequestEnhance, builds EBContext and the logging ids, and calls the subclass's doBiz.
 * The result, or the message of a failure, is wrapped in an encrypted and optionally signed
 * EBServiceResponse, then mapped to an ApiResult. The limiters are static and shared by every
 * subclass, while properties and tenantService are set again on each call to service.
 */
package kd.ebg.aqap.mservice.impl;

import com.alibaba.fastjson.JSONException;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.RateLimiter;

import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.service.ServiceFactory;
import kd.ebg.aqap.common.core.utils.Sequence;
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
import kd.ebg.egf.common.exception.EBSecurityException;
import kd.ebg.egf.common.framework.security.util.EBFrontUtil;
import kd.ebg.egf.common.framework.service.tenant.TenantService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.utils.JsonUtil;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import net.sf.json.JSONObject;

import org.slf4j.MDC;
import org.springframework.core.env.Environment;

public abstract class BaseService {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BaseService.class);

    /**
     * MDC key under which the header extData of a ping request is recorded.
     */
    private static final String BANK_VERSION_ID = "bankVersionID";

    /**
     * Seconds a request may wait for a permit from either limiter before it is rejected.
     */
    private static final long maxWaitTime = 30;

    /**
     * One limiter for all customers and all subclasses, allowing 1000 permits per second.
     */
    private static final RateLimiter globalRateLimiter = RateLimiter.create(1000.0);

    /**
     * Counts rejections by the global limiter only; per-customer rejections are logged instead.
     */
    private static final AtomicInteger rateLimiterRejectCount = new AtomicInteger(0);

    /**
     * One limiter per customer id, created on first use at 100 permits per second and kept in the
     * map from then on.
     */
    private static final ConcurrentHashMap<String, RateLimiter> customRateLimiter = new ConcurrentHashMap<>();

    /**
     * Fetched from Spring at the start of each service call; check reads the time-limit settings
     * from it.
     */
    private FacadeProperties properties;
    private TenantService tenantService;
    private Environment environment;

    /**
     * Reads the map again under the lock before creating, so a limiter made by an earlier caller
     * is reused rather than replaced.
     */
    private synchronized RateLimiter createForCustom(String customId) {
        RateLimiter rateLimiter = customRateLimiter.get(customId);
        if (Objects.isNull(rateLimiter)) {
            rateLimiter = RateLimiter.create(100);
            customRateLimiter.put(customId, rateLimiter);
        }
        return rateLimiter;
    }


    /**
     * Reports the accepted call to the platform log service. It takes the IP, client type, org and
     * user from the current RequestContext and uses bizType as the operation name.
     */
    private void recordInvoke(String bizType) {
        ILogService service = ServiceFactory.getService(ILogService.class);
        RequestContext cosmicContext = RequestContext.get();
        AppLogInfo appLogInfo = new AppLogInfo();
        appLogInfo.setClientIP(cosmicContext.getLoginIP());
        appLogInfo.setClientName(ResManager.loadKDString("银企云微服务网关", "BaseService_0", "ebg-aqap-mservice", new Object[0]));
        appLogInfo.setOpTime(new Date());
        appLogInfo.setClientType(cosmicContext.getClient());
        appLogInfo.setOrgID(cosmicContext.getOrgId());
        appLogInfo.setUserID(Long.valueOf(cosmicContext.getUserId()));
        appLogInfo.setOpDescription(ResManager.loadKDString("接收业务请求", "BaseService_1", "ebg-aqap-mservice", new Object[0]));
        appLogInfo.setOpName(bizType);
        appLogInfo.setBizAppID("");
        appLogInfo.setBizObjID("");
        service.addLog(appLogInfo);
    }

    /**
     * Exceptions thrown inside the outer try before doBiz become SECURITY_ERROR responses. Any
     * Throwable from doBiz or treatResponse becomes a BIZ_ERROR response carrying its message.
     */
    public ApiResult service(Map<String, Object> params) {
        ApiResult result = new ApiResult();
        String jsonMap = JSONObject.fromObject(params).toString();
        EBServiceRequest request = JsonUtil.json2Obj(jsonMap, EBServiceRequest.class);
        //初始化
        this.properties = SpringContextUtil.getBean(FacadeProperties.class);
        this.environment = SpringContextUtil.getBean(Environment.class);
        EBServiceResponse response;
        try {
            // Tenant id of the calling platform account; requests that are not exempt must name
            // this customer.
            String customID = RequestContext.get().getTenantId();
            this.tenantService = SpringContextUtil.getBean(TenantService.class);
            //校验CustomerID合法性，JDY、YKJ开头的客户仅允许注册
            if (!tenantService.isJDY(request.getCustomerID()) && !((request.getCustomerID().startsWith("JDY") || request.getCustomerID().startsWith("YKJ")) && "register".equals(request.getBizType()))) {
                if ((request.getCustomerID().startsWith("JDY") || request.getCustomerID().startsWith("YKJ")) && !"register".equals(request.getBizType()))
                    throw new EBSecurityException(MultiLang.getCustomErrorTip(customID));
                if (!StringUtils.equalsIgnoreCase(customID, request.getCustomerID()))
                    throw new EBSecurityException(MultiLang.getCustomCheckTip(customID));
                //使用当前云平台账号替换请求号
                request.setCustomerID(customID);
            }
            //先对全局流进行限流，再对客户进行限流
            acquireLimiter(request, true);
            //加解密，安全、业务数据检查
            String data = this.check(request, true);
            //解析请求数据
            EBRequestEnhance ebRequestEnhance;
            //判断请求数据时json格式数据
            try {
                // A JSONException is rethrown as an EBSecurityException with the encryption-check
                // message, so it ends as a SECURITY_ERROR response.
                ebRequestEnhance = (EBRequestEnhance) JsonUtil.json2Obj(request.getData(), EBRequestEnhance.class);
            } catch (JSONException jsonException) {
                throw new EBSecurityException(MultiLang.getEncryptCheckErrorTip(), jsonException);
            }
            //1.上报给平台 平台日志监控
            recordInvoke(ebRequestEnhance.getHeader().getBizType());
            // Overwrites the header with the checked customer id and the outer timestamp. pretreat
            // later uses that timestamp as the log request sequence id.
            ebRequestEnhance.getHeader().setCustomId(request.getCustomerID());
            ebRequestEnhance.getHeader().setRequestTime(request.getTimestamp());
            //生成流水号并初始化上下文
            pretreat(ebRequestEnhance, data);
            //执行业务方法，一旦出现异常，代表失败
            EBResponse ebResponse = null;
            logger.info("处理类线程名" + Thread.currentThread().getName());
            try {
                // doBiz runs with the EBContext built by pretreat, which subclasses read for the
                // business name.
                ebResponse = doBiz(data, ebRequestEnhance);
                response = treatResponse(request, ebResponse);
            } catch (Throwable e) {
                // This also catches failures in treatResponse. For example, a null EBResponse from
                // doBiz throws a NullPointerException, whose null message falls back to the
                // standard BIZ_ERROR text.
                EBResponseCode responseCode = EBResponseCode.BIZ_ERROR;
                response = treatErrorResponse(request, e.getMessage(), responseCode);
            }
        } catch (Exception e) {
            // Covers the customer check, both rate limits, decryption, parsing, recordInvoke and
            // pretreat.
            EBResponseCode responseCode = EBResponseCode.SECURITY_ERROR;
            response = treatErrorResponse(request, e.getMessage(), responseCode);
        }
        //是否忽略签名
        boolean isIgnoreSign = (Boolean.parseBoolean(System.getProperty("ignoreSign")));
        // Error responses are signed as well; signing is skipped only when the ignoreSign system
        // property parses as true.
        if (!isIgnoreSign) {
            //对结果数据进行签名
            EBFrontUtil.signResponse(response, request);
        }
        // Only BIZ_SUCCESS, compared ignoring case, gives a successful ApiResult. Every other code
        // yields errorCode fail, and both branches carry the whole response as data.
        if (response.getResponseCode().equalsIgnoreCase(EBResponseCode.BIZ_SUCCESS.getResponseCode())) {
            result.setErrorCode("success");
            result.setData(response);
            result.setSuccess(true);
        } else {
            result.setErrorCode("fail");
            result.setData(response);
            result.setSuccess(false);
        }
        return result;
    }

    //限流组件，根据对客户设定的qps进行限流，进行qps限制。
    private void acquireLimiter(EBServiceRequest request, boolean isUse) {
        // With isUse false no throttling happens; service always passes true.
        if (isUse) {
            // The global permit is taken first, so a request later rejected by its customer
            // limiter has still used up a global permit.
            boolean tryAcquire = globalRateLimiter.tryAcquire(maxWaitTime, TimeUnit.SECONDS);
            if (!tryAcquire) {
                rateLimiterRejectCount.incrementAndGet();
                throw new EBSecurityException(MultiLang.getLimitTip());
            }
            // Keyed by the customer id after any rewrite to the tenant id. The lock-free lookup
            // means createForCustom is only entered while a customer has no limiter yet.
            RateLimiter rateLimiter = customRateLimiter.get(request.getCustomerID());

            if (Objects.isNull(rateLimiter)) {
                rateLimiter = createForCustom(request.getCustomerID());
            }

            boolean singleTryAcquire = rateLimiter.tryAcquire(maxWaitTime, TimeUnit.SECONDS);
            if (!singleTryAcquire) {
                logger.info("租户:{} 触发限流", request.getCustomerID());
                throw new EBSecurityException(MultiLang.getSingleLimitTip());
            }

        }
    }

    //请求加解密处理
    private String check(EBServiceRequest request, boolean isUse) {
        // With isUse false every check is skipped, but the data must still be non-blank.
        if (isUse) {
            //1、校验请求参数
            FrontCheckUtil.checkRequest(request);
            //2、启用时间校验时，判断请求时间戳与当前时间戳的时间差
            if (this.properties.isTimeLimitCheck()) {
                // The reported gap is the absolute difference in milliseconds. For example, a
                // timestamp 90000 ms old yields "90000".
                if (!FrontCheckUtil.checkTimeLimited(request, this.properties.getTimeLimit(), this.properties.getTimeTolerate())) {
                    String time = String.valueOf(Math.abs(System.currentTimeMillis() - request.getTimestamp()));
                    throw new EBSecurityException(MultiLang.getTSOverTimeTip(time));
                }
            }
            //3、是否进行签名验证，允许忽略校验，通过配置"ignoreCheckSign"
            boolean isIgnoreCheckSign = (Boolean.parseBoolean(System.getProperty("ignoreCheckSign")));

            //(首次)register 注册
            if ("register".equalsIgnoreCase(request.getBizType())) {
                //注册时 需要进行签名校验
                isIgnoreCheckSign = false;
            }
            // register always verifies, even when ignoreCheckSign is true. For other business
            // types, that property skips both decryption and verification, so the data is used as
            // sent.
            if (!isIgnoreCheckSign) {
                // Logged before the decrypt step runs.
                LogUtil.infoRequest(request);
                //4、对数据进行解密，并且数据解密的时候需要对签名进行校验
                boolean isValid = EBFrontUtil.decryptAndVerifyEBSecurityRequest(request);
                if (!isValid) {
                    throw new EBSecurityException(MultiLang.getSignCheckErrorTip());
                }
            }
        }
        // Read after the decrypt-and-verify step. Blank data throws IllegalArgumentException from
        // Preconditions, which service reports as SECURITY_ERROR.
        String data = request.getData();
        Preconditions.checkArgument(StrUtil.isNotBlank(data), MultiLang.getDataEmptyTip());
        return data;
    }

    //生成银企云内部唯一标识
    private EBRequestEnhance pretreat(EBRequestEnhance ebRequestEnhance, String data) {
        //数据校验
        Preconditions.checkArgument(StrUtil.isNotBlank(data), MultiLang.getDataEmptyTip());
        //贴标部分的数据
        String bizType = ebRequestEnhance.getHeader().getBizType();
        // Set from the outer request in service just before this call.
        String customId = ebRequestEnhance.getHeader().getCustomId();
        String requestSeqID = "";
        // A generated id is used unless the body carries a non-empty batchSeqId. For example,
        // batchSeqId "B1" becomes the log biz id, batch number and detail number.
        String bizSeqID = Sequence.gen18Sequence();
        String batchSeqId = ebRequestEnhance.getBody().getBatchSeqId();
        if(!StringUtils.isEmpty(batchSeqId)){//如果前端传递了这个批量单号则使用这个批量单号 没传递则给银企云自己生成一个
            bizSeqID = batchSeqId;
        }
        // Must run before extData is overwritten below, or the client's bank version value would
        // be lost.
        if ("ping".equalsIgnoreCase(bizType)) {
            // ping 时记录请求中的银行版本号
            MDC.put(BANK_VERSION_ID, ebRequestEnhance.getHeader().getExtData());
        }
        // requestTime holds the outer timestamp copied in service. For example, 12345 becomes the
        // log request sequence id "12345".
        requestSeqID = String.valueOf(ebRequestEnhance.getHeader().getRequestTime());
        ebRequestEnhance.setLogRequestSeqId(requestSeqID);
        ebRequestEnhance.setCustomId(customId);
        ebRequestEnhance.setLogBizSeqId(bizSeqID);
        // 自定义流水号，用来记录银行流水
        String logger_bank_no = Sequence.gen18Sequence();
        // bizSeqID and requestSeqID in the context are generated separately from the log ids. Both
        // business names are set to bizType, which doBiz in subclasses reads.
        EBContext context = EBContext.builder()
                .createTime(System.currentTimeMillis())
                .customID(customId)
                .logRequestSeqID(requestSeqID)
                .bizName(bizType)
                .subBizName(bizType)
                .bankVersionID("")
                .logBizSeqID(bizSeqID)
                .bizSeqID(Sequence.gen18Sequence())
                .requestSeqID(Sequence.genSequence())
                //自定义流水号，用来记录批次信息
                .loggerBatchNo(bizSeqID)
                //自定义流水号，用来记录明细信息
                .loggerDetailNo(bizSeqID)
                .loggerBankNo(logger_bank_no)
                .build();
        //日志流水号放入请求头的扩展数据
        JSONObject object = new JSONObject();
        object.put("loggerBatchNo", bizSeqID);
        object.put("loggerDetailNo", bizSeqID);
        object.put("loggerBankNo", logger_bank_no);
        // Replaces any extData the client sent; getRequest later copies this JSON into the
        // business request header.
        ebRequestEnhance.getHeader().setExtData(object.toString());
        // The context is installed and marked as request before MDCUtil.initMDC and the request
        // log line run.
        EBContext.setContext(context);
        EBContext.getContext().setType("request");
        MDCUtil.initMDC();
        logger.infoRequest("请求数据: \n{}", CommonUtils.prettyJson(data));
        //返回客户实体对象
        return ebRequestEnhance;
    }

    //封装响应结果
    private EBServiceResponse treatResponse(EBServiceRequest request, EBResponse ebResponse) {
        String responseData = "";
        EBServiceResponse response = new EBServiceResponse();
        response.setVersion(request.getVersion());
        String responseCode = null;
        String responseMsg = null;
        //1、管控业务类异常，
        //2、通道适配业务类异常
        //3、平台内部异常(类找不到故障等)
        //4、dubbo服务异常(连接服务超时、null、找不到服务等)
        if (Objects.isNull(ebResponse.getException())) {
            // A response without an exception counts as success.
            responseCode = EBResponseCode.BIZ_SUCCESS.getResponseCode();
            responseMsg = EBResponseCode.BIZ_SUCCESS.getResponseMessage();
        } else {
            EBException ebException = ebResponse.getException();
            // The inner tag picks the code: preException maps to BASE_ERROR and serviceException
            // to BIZ_ERROR, each message followed by the exception's own. Any other tag leaves
            // both code and message null.
            if (ebException.getInnerException() != null) {
                if (ebException.getInnerException().equalsIgnoreCase("preException")) {
                    responseCode = EBResponseCode.BASE_ERROR.getResponseCode();
                    responseMsg = EBResponseCode.BASE_ERROR.getResponseMessage() + "," + ebException.getMessage();
                } else if (ebException.getInnerException().equalsIgnoreCase("serviceException")) {
                    responseCode = EBResponseCode.BIZ_ERROR.getResponseCode();
                    responseMsg = EBResponseCode.BIZ_ERROR.getResponseMessage() + "," + ebException.getMessage();
                }
            } else {
                // An exception with no inner tag is reported as DUBBO_ERROR with only the standard
                // message.
                responseCode = EBResponseCode.DUBBO_ERROR.getResponseCode();
                responseMsg = EBResponseCode.DUBBO_ERROR.getResponseMessage();
            }
        }
        //结果码
        response.setResponseCode(responseCode);
        //结果码对应消息，以及业务异常简要消息
        response.setResponseMsg(responseMsg);
        //上行业务接口Dubbo调用的真实结果
        responseData = JsonUtil.toJsonLine(ebResponse);
        //标记上下文为响应阶段
        setContextResponse();
        logger.infoResponse("响应结果：\n{}", CommonUtils.prettyJson(responseData));
        // The data is the whole EBResponse as one JSON line.
        response.setData(responseData);
        //对响应数据进行加密
        EBFrontUtil.encryptResponse(request, response);
        return response;
    }

    /**
     * Builds a response whose data is an EBResponse holding only an EBException with the code and
     * message. An empty message falls back to the standard message for the code.
     */
    private EBServiceResponse treatErrorResponse(EBServiceRequest request, String errorMsg, EBResponseCode responseCode) {
        if (StringUtils.isEmpty(errorMsg)) {
            errorMsg = responseCode.getResponseMessage();
        }
        EBServiceResponse response = new EBServiceResponse();
        response.setVersion(request.getVersion());
        response.setResponseCode(responseCode.getResponseCode());
        response.setResponseMsg(errorMsg);
        EBException ebException = new EBException();
        ebException.setErrorCode(responseCode.getResponseCode());
        ebException.setMessage(errorMsg);
        EBResponse ebResponse = new EBResponse();
        ebResponse.setException(ebException);
        String responseData = JsonUtil.toJsonLine(ebResponse);

        //标记上下文为响应阶段
        setContextResponse();
        logger.info("响应结果：\n{}", CommonUtils.prettyJson(responseData));
        response.setData(responseData);
        //对响应数据进行加密
        EBFrontUtil.encryptResponse(request, response);
        return response;
    }

    /**
     * An error raised before pretreat may leave no context set. The resulting NullPointerException
     * is swallowed so the error response can still be built.
     */
    private void setContextResponse() {
        try {
            EBContext.getContext().setType("response");
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * Parses the data into the concrete request type. It then copies the customer id, the log
     * sequence ids and the logging-number extData set in pretreat into its header, so it must be
     * called after pretreat.
     */
    public <T extends EBRequest> T getRequest(Class<T> requestClass, String data, EBRequestEnhance ebRequestEnhance) {
        T request = JsonUtil.json2Obj(data, requestClass);
        request.getHeader().setCustomId(ebRequestEnhance.getCustomId());
        request.getHeader().setLogBizSeqID(ebRequestEnhance.getLogBizSeqId());
        request.getHeader().setLogRequestSeqID(ebRequestEnhance.getLogRequestSeqId());
        request.getHeader().setExtData(ebRequestEnhance.getHeader().getExtData());
        return request;
    }

    /**
     * Runs with EBContext already set; a thrown exception becomes a BIZ_ERROR response in service.
     */
    abstract EBResponse doBiz(String data, EBRequestEnhance frontBaseRequest);

}
