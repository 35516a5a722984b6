/*
 * Re-fetches bank transaction details for a batch of account and date-range entries on a worker
 * thread, and stores them. For each entry, doBiz claims a 60-second cache key built from customer,
 * account, range and currency, and skips the entry if the key is already held. It then calls
 * syncHistory, which builds a bank request, calls the bank-version implementation while holding an
 * FEPAccess, and keeps only details dated inside the range. dealResponse then validates,
 * normalizes and saves those details. Each entry's outcome is recorded through DetailSyncKit, and
 * the key is deleted afterwards.
 */
package kd.ebg.aqap.business.detail.task;

import com.google.common.base.Preconditions;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.DetailCompletionRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.business.detail.utils.DetailCompensation;
import kd.ebg.aqap.business.detail.utils.DetailSyncKit;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.properties.BankAcntPropertyConfig;
import kd.ebg.aqap.common.framework.properties.SystemPropertyConfig;
import kd.ebg.aqap.common.framework.services.DetailInfoService;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.task.AbstractTask;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.MDC;

public class DetailCompensationTask extends AbstractTask {
    /**
     * Prefix of the cache key that marks a compensation range as in progress.
     */
    private static final String EB_DETAIL = "eb_detail_";
    private EBGLogger logger = EBGLogger.getInstance().getLogger(DetailCompensationTask.class);
    /**
     * Obtained from the Spring context when the task object is created; records a success or
     * failure row for each processed entry.
     */
    DetailSyncKit syncKit = SpringContextUtil.getBean(DetailSyncKit.class);
    private DetailCompletionRequest request;

    private EBContext context;

    /**
     * The context is kept so that doBiz can install it on whichever thread runs the task.
     */
    public DetailCompensationTask(DetailCompletionRequest request, EBContext context) {
        this.request = request;
        this.context = context;
    }

    @Override
    public Object doBiz() {
        // Installed first because later steps, such as dealResponse setting customID, read
        // EBContext.getContext() instead of the field.
        EBContext.setContext(context);
        // Clears business MDC entries the thread may still carry from an earlier task before this
        // request's values are set.
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC(context);
        if (SystemPropertyConfig.isScheduleLogOpen()) {
            MDC.put("schedule", "true");
        }
        MDC.put("bussiness_type", "bussiness_process");
        MDC.put("bankVersionID", context.getBankVersionID());
        logger.infoIndex("开始进行异步线程池处理,{}", context.getBizSeqID());
        logger.info("异步线程池开始处理交易明细自动补偿开始，customID={},bankLoginID={}", context.getCustomID(), context.getBankLoginID());


        // A null or empty list skips the loop, so only the start and end messages are logged.
        List<DetailCompensation> detailCompensations = request.getDetailCompensations();
        int allCount = 0;
        if (CollectionUtil.isNotEmpty(detailCompensations)) {
            for (DetailCompensation detailCompensation : detailCompensations) {
                // The key has the form
                // eb_detail_<customerID>_<accNo>_<startDate>_<endDate>_<currency>_0. Two requests
                // for the same account, range and currency therefore collide, while a different
                // currency or range does not.
                String key = EB_DETAIL + request.getHeader().getCustomerID() + "_" + detailCompensation.getBankAcnt().getAccNo()
                        + "_" + detailCompensation.getStartDate() + "_" + detailCompensation.getEndDate().toString()
                        + "_" + detailCompensation.getBankAcnt().getCurrency() + "_0";
                // Another holder of the same key means an identical range is already being
                // fetched, so this entry is skipped without recording anything.
                if (checkRepeatSearch(detailCompensation, key)) {
                    continue;
                }
                try {
                    // Any exception, whether from the bank call, a precondition check in
                    // dealResponse or the record insert itself, lands in the catch. There the
                    // entry is recorded as failed with a null list, and the loop goes on to the
                    // next entry.
                    List<DetailInfo> detailInfos = syncHistory(detailCompensation, request);
                    // Counts only the date-filtered details of entries that reached this point.
                    allCount += detailInfos.size();
                    syncKit.insertSyncDetailRecord(detailInfos, detailCompensation.getBankAcnt().getAccNo(), detailCompensation.getBankAcnt().getBankName()
                            , context.getCustomID(), detailCompensation.getStartDate(), detailCompensation.getEndDate()
                            , detailCompensation.getBankAcnt().getCurrency(), true, true);
                    logger.info("{}补偿交易明细账号{}起始日期 : {} - 结束日期 : {}成功！", context.getBankLoginID(), detailCompensation.getBankAcnt().getAccNo(), detailCompensation.getStartDate(), detailCompensation.getEndDate());
                } catch (Exception ex) {
                    syncKit.insertSyncDetailRecord(null, detailCompensation.getBankAcnt().getAccNo(), detailCompensation.getBankAcnt().getBankName()
                            , context.getCustomID(), detailCompensation.getStartDate(), detailCompensation.getEndDate()
                            , detailCompensation.getBankAcnt().getCurrency(), true, false);
                    logger.info("{}补偿交易明细账号{}起始日期 : {} - 结束日期 : {}失败，异常信息:{}", context.getBankLoginID(), detailCompensation.getBankAcnt().getAccNo(),
                            detailCompensation.getStartDate(), detailCompensation.getEndDate(), ex.getMessage());
                }
                // Runs after both success and failure, so the same range can be requested again at
                // once. The 60-second expiry only matters if this line is never reached.
                CosmicCache.delete(key);
            }
        }
        if (allCount != 0) {
            logger.info("{}补偿交易明细，总数量{}", context.getBankLoginID(), allCount);
        }
        logger.info("异步线程池交易明细自动补偿结束，customID={},bankLoginID={}", context.getCustomID(), context.getBankLoginID());

        // The task returns no result; outcomes are reported only through syncKit records and logs.
        return null;
    }

    private boolean checkRepeatSearch(DetailCompensation detailCompensation, String key) {
        // Claims the key with value "exist" for 60 seconds. A non-empty result is treated as the
        // key already existing, so the method returns true and the caller skips the entry.
        String result = CosmicCache.putIfAbsentWithExpire(key, "exist", 60, TimeUnit.SECONDS);
        if (StringUtils.isNotEmpty(result)) {
            logger.error("{}补偿交易明细账号{}起始日期 : {} - 结束日期 : {} 请求出现重复，跳过本次请求，请等待60s后查询", context.getBankLoginID(), detailCompensation.getBankAcnt().getAccNo(), detailCompensation.getStartDate().toString(), detailCompensation.getEndDate().toString());
            return true;
        }
        return false;
    }
   /**
    * Most header fields are copied from the incoming request header. Bank version and login come
    * from the account, while the currency conversion uses the context's bank version and customer
    * ID. The converted currency is set on both the header and the request.
    */
   private BankDetailRequest buildRequest(BankAcnt acnt, LocalDate startDate, LocalDate endDate, DetailCompletionRequest request) {
        BankDetailRequest bankDetailRequest = new BankDetailRequest();

        BankHeader header = new BankHeader();
        bankDetailRequest.setHeader(header);
        header.setAcnt(acnt);
        header.setBizType(request.getHeader().getBizType());
        header.setSubBizType(request.getHeader().getSubBizType());
        header.setClientName(request.getHeader().getClientName());
        header.setClientVersion(request.getHeader().getClientVersion());
        header.setExtData(request.getHeader().getExtData());
        header.setBankVersionID(acnt.getBankVersionId());
        header.setBankLoginID(acnt.getBankLoginId());
        header.setBizSeqID(request.getHeader().getLogBizSeqID());
        header.setCustomerID(request.getHeader().getCustomerID());
        String bankCurrency = CurrencyUtils.convert2Bank(acnt.getCurrency(), context.getBankVersionID(), context.getCustomID());
        header.setBankCurrency(bankCurrency);
        bankDetailRequest.setPageSize(0);
        bankDetailRequest.setPageNum(1);
        bankDetailRequest.setBankCurrency(bankCurrency);
        bankDetailRequest.setStartDate(startDate);
        bankDetailRequest.setEndDate(endDate);
        bankDetailRequest.setExtData("");
        bankDetailRequest.setSerialNo("");

        return bankDetailRequest;
    }

    private List<DetailInfo> syncHistory(DetailCompensation detailCompensation, DetailCompletionRequest detailCompletionRequest) {
        BankAcnt bankAcnt = detailCompensation.getBankAcnt();
        BankDetailRequest request = buildRequest(detailCompensation.getBankAcnt(), detailCompensation.getStartDate(), detailCompensation.getEndDate(), detailCompletionRequest);
        logger.info("{}查询账号{}历史明细的起始日期 : {} - 结束日期 : {} ", context.getBankLoginID(), bankAcnt.getAccNo(), detailCompensation.getStartDate().toString(), detailCompensation.getEndDate().toString());
        // Reinstalls the context and initializes its parameters right before the bank
        // implementation is looked up for this account.
        EBContext.setContext(context);
        EBContext.initParameter();
        MDC.put("subBizName", "hisDetail");
        // The implementation is chosen by the account's bank version ID, with the built request
        // passed to the lookup.
        IHisDetail detail = BankBundleManager.getInstance().getImpl(bankAcnt.getBankVersionId(),
                IHisDetail.class, request);

        EBBankDetailResponse response;
        FEPAccess access = null;
        try {
            MDC.put("bussiness_type", "bussiness_bank");
            // The access is keyed by the context's bank version and login. The finally block
            // releases it and restores the MDC business type even if hisDetail throws. If access
            // itself throws, release receives null.
            access = FEPAccessUtil.access(context.getBankVersionID(), context.getBankLoginID());
            response = detail.hisDetail(request);
        } finally {
            FEPAccessUtil.release(access);
            MDC.put("bussiness_type", "bussiness_process");
        }
        logger.info("日期过滤前同步到 : {} 条交易明细 ", response.getDetails().size());
        // This keeps details with startDate <= transDate <= endDate. For a range of day 1 to day
        // 3, a detail on day 3 passes because it is before day 4, and one on day 4 is dropped.
        // Details with a null transDate are also dropped.
        List<DetailInfo> detailInfos = response.getDetails().stream()
                .filter(detailInfo -> detailInfo.getTransDate() != null && detailInfo.getTransDate().isBefore(detailCompensation.getEndDate().plusDays(1))
                        && detailInfo.getTransDate().isAfter(detailCompensation.getStartDate().minusDays(1)))
                .collect(Collectors.toList());
        // dealResponse changes the listed objects in place and saves them, so the returned list
        // holds the normalized values.
        dealResponse(detailCompensation, detailInfos);

        return detailInfos;
    }
    private void dealResponse(DetailCompensation detailCompensation, List<DetailInfo> detailInfos) {
        logger.info("日期过滤后同步到 : {} 条交易明细 ", detailInfos.size());
        // Caches the result of each distinct bank currency code, so convert2Iso runs once per code
        // rather than once per detail.
        Map<String, String> currencyMap = new HashMap<>(16);
        // The account type is looked up once per account and stamped on every detail.
        String accType = BankAcntPropertyConfig.getAccType(detailCompensation.getBankAcnt().getAccNo());
        for (DetailInfo detail : detailInfos) {
            // A failed check throws IllegalArgumentException and aborts the whole entry. Because
            // saving happens after the loop, no detail from that response is stored.
            Preconditions.checkArgument(Objects.nonNull(detail.getDebitAmount()), ResManager.loadKDString("返回的明细数据不完整,借款金额(DebitAmount)不能为空.如果是收款，可以填入零", "DetailCompensationTask_0", "ebg-aqap-business", new Object[0]));
            Preconditions.checkArgument(Objects.nonNull(detail.getCreditAmount()), ResManager.loadKDString("返回的明细数据不完整,贷款金额(CreditAmount)不能为空.如果是付款，可以填入零", "DetailCompensationTask_1", "ebg-aqap-business", new Object[0]));
            Preconditions.checkArgument(Objects.nonNull(detail.getCurrency()), ResManager.loadKDString("返回的明细数据不完整,币别(Currency)不能为空", "DetailCompensationTask_2", "ebg-aqap-business", new Object[0]));
            Preconditions.checkArgument(Objects.nonNull(detail.getTransTime()), ResManager.loadKDString("返回的明细数据不完整,交易时间(TransTime)不能为空", "DetailCompensationTask_3", "ebg-aqap-business", new Object[0]));
            detail.setBankLoginID(detailCompensation.getBankAcnt().getBankLoginId());
            detail.setBankVersionID(detailCompensation.getBankAcnt().getBankVersionId());
            /*
             * 币别转换，有些银行的交易币别是数字的。
             */
            String bankCurrency = detail.getCurrency();
            if (!currencyMap.containsKey(bankCurrency)) {
                currencyMap.put(bankCurrency, CurrencyUtils.convert2Iso(bankCurrency));
            }
            String currency = currencyMap.get(bankCurrency);
            // If the conversion yields an empty value, the detail keeps the bank's own currency
            // code.
            if (!StringUtils.isEmpty(currency)) {
                detail.setCurrency(currency);
            }

            Preconditions.checkArgument(Objects.nonNull(detail.getCurrency()),
                    ResManager.loadKDString("币别转换错误,币别(Currency)不能为空", "DetailCompensationTask_4", "ebg-aqap-business", new Object[0]));
            /*
             * 保存时顺便把自定义id、账户类型设置进去
             */
            detail.setCustomID(EBContext.getContext().getCustomID());
            detail.setAccType(accType);

            LocalDateTime transTime = detail.getTransTime();
            if (Objects.isNull(transTime)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("明细的交易日期不能为null", "DetailCompensationTask_5", "ebg-aqap-business", new Object[0]));
            }
            /* 记账日期不能为空 */
            LocalDate transDate = detail.getTransDate();
            if (Objects.isNull(transDate)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("明细的记账日期（transDate）不能为null", "DetailCompensationTask_6", "ebg-aqap-business", new Object[0]));
            }
            /* 前置机没有返回账号、账号名称、银行名称时填补上去 */
            if (StringUtils.isEmpty(detail.getAccNo())) {
                detail.setAccNo(detailCompensation.getBankAcnt().getAccNo());
            }
            if (StringUtils.isEmpty(detail.getAccName())) {
                detail.setAccName(detailCompensation.getBankAcnt().getAccName());
            }
            if (StringUtils.isEmpty(detail.getBankName())) {
                detail.setBankName(detailCompensation.getBankAcnt().getBankName());
            }
            /* 金额保留两位小数 */
            detail.setCreditAmount(detail.getCreditAmount().setScale(2, BigDecimal.ROUND_HALF_UP));
            detail.setDebitAmount(detail.getDebitAmount().setScale(2, BigDecimal.ROUND_HALF_UP));
        }
        // All normalized details are saved in one call, together with the account, customer ID and
        // the requested date range.
        DetailInfoService.getInstance().insertOrUpdate(detailInfos, detailCompensation.getBankAcnt(),
                EBContext.getContext().getCustomID(), detailCompensation.getStartDate(), detailCompensation.getEndDate());
    }
}
