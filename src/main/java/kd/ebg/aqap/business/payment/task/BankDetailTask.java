/*
 * Runs one asynchronous request for bank transaction details on one account, currency and date
 * range, fetching the details from the bank and storing them. doBiz fixes paging and currency,
 * then writes a progress flag to the distributed cache: "0" while working, "1" when done, "2" on
 * failure. The flag lasts ten minutes for a same-day range and one day otherwise. queryFromBank
 * splits the range into a same-day sync and historical periods supplied by DetailSyncKit, and runs
 * syncToday or syncHistory for each piece. Each of those takes a 30-second cache lock, calls the
 * bank under an FEP access slot, keeps only details dated inside its range and passes them to
 * dealResponse, which validates them and normalises them before insertOrUpdate.
 */
package kd.ebg.aqap.business.payment.task;

import com.google.common.base.Preconditions;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.StringUtils;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.business.detail.storage.DetailSyncService;
import kd.ebg.aqap.business.detail.utils.DetailSyncKit;
import kd.ebg.aqap.business.detail.utils.SyncPeriod;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.properties.BankAcntPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BusinessPropertyConfig;
import kd.ebg.aqap.common.framework.services.DetailInfoService;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.repository.DetailInfoRepository;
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
import kd.ebg.egf.common.model.data.Page;
import kd.ebg.egf.common.utils.string.StrUtil;

import org.slf4j.MDC;

/**
 * The request and context are fixed at construction; syncService is only set inside doBiz, so
 * doBiz must run before any of the private sync methods.
 */
public class BankDetailTask extends AbstractTask {

    EBGLogger logger = EBGLogger.getInstance().getLogger(BankDetailTask.class);
    private BankDetailRequest request;
    private EBContext context;
    /**
     * Looked up from the Spring context at the start of doBiz; queryFromBank and syncToday read it
     * without checking for null.
     */
    private DetailSyncService syncService;
    /**
     * Used when the incoming request carries a page size of zero or less.
     */
    private static final int PAGE_SIZE = 1000;//默认每页1000条数据

    private static final String EB_DETAIL = "eb_detail_";
    /**
     * Fixed value 0 that goes into the lock keys, the paging cache calls and the repository query,
     * so all of them address the same set of details.
     */
    private static final Integer isKeyRepeat = 0;

    public BankDetailTask(final BankDetailRequest request, EBContext context) {
        this.request = request;
        this.context = context;
    }

    @Override
    public Object doBiz() {
        // The MDC is cleared and then rebuilt from this context so that log lines from this pooled
        // thread carry this request's identifiers and not a previous task's.
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC(this.context);
        MDC.put("bussiness_type", "bussiness_process");
        logger.infoIndex("开始进行交易明细处理,{}", this.context.getBizSeqID());
        logger.info("异步线程池开始处理明细查询，customID={},bankVersionID={}", this.context.getCustomID(), this.context.getBankVersionID());
        syncService = (DetailSyncService) SpringContextUtil.getBean(DetailSyncService.class);

        // Binds this task's context to the current thread, so that bank implementations and
        // helpers that read EBContext see this request.
        EBContext.setContext(this.context);
        String bankVersionID = context.getBankVersionID();
        String customID = context.getCustomID();
        LocalDate startDate = this.request.getStartDate();
        LocalDate endDate = this.request.getEndDate();
        BankAcnt bankAcnt = this.context.getBankAcnt();
        String currency = this.request.getHeader().getBankCurrency();
        // The client name is compared case-insensitively, and the result is passed on to
        // selectForPage.
        boolean isFromEbgPage = "COSMIC-EBG".equalsIgnoreCase(this.request.getHeader().getClientName());
        int pageNum = this.request.getPageNum();
        int pageSize = this.request.getPageSize();
        // Values that are not positive are replaced and also written back into the request,
        // because buildRequest later copies pageSize from it; for example pageNum 0 and pageSize
        // -5 become 1 and 1000.
        if(pageNum <= 0){
            pageNum = 1;
            this.request.setPageNum(1);
        }
        if(pageSize <= 0){
            pageSize = PAGE_SIZE;
            this.request.setPageSize(PAGE_SIZE);
        }

        // A blank currency falls back to the account's own currency. Otherwise the bank's code is
        // converted to ISO and stored on bankAcnt, so the lock keys, buildRequest and the sync
        // calls all see the ISO code.
        if (StrUtil.isBlank(currency)) {
            currency = bankAcnt.getCurrency();
            logger.info("异步线程,未传币别，设置为账号默认币别：{}", currency);
        } else {
            // 币别isO存储
            String oldCurr = currency + "";
            currency = CurrencyUtils.convert2Iso(currency);
            bankAcnt.setCurrency(currency);
            logger.info("异步线程,传了银行币别{}，转换为iso币别：{}", oldCurr, currency);
        }

        // 明细处理标记key
        String key = "eb_detailFlag_"+"_" +customID+"_"+bankVersionID+"_"+bankAcnt.getAccNo() + "_" + startDate.toString() + "_" + endDate.toString() + "_" + currency;
        LocalDate today = LocalDate.now();
        today.plusDays(-1);
        boolean isToday = false;
        // Only a range whose start and end both equal the current date counts as today; a range
        // from yesterday to today takes the one-day expiry.
        if (startDate.isEqual(today) && endDate.isEqual(today)) {
            isToday = true;
        }

        logger.info("查询帐号 : {}, 币别:{} 从 {} 到 {} 的明细", bankAcnt.getAccNo(), currency, startDate, endDate);
        // The flag writes use putIfAbsent, so a flag left by an earlier run under the same key is
        // not overwritten by the "0" written here.
        try {
            if(isToday){
                // 今日明细标记缓存10分钟，设置处理中
                CosmicCache.putIfAbsentWithExpire(key, "0", 10, TimeUnit.MINUTES);
            }else{
                //非今日明细标记缓存24小时，设置处理中
                CosmicCache.putIfAbsentWithExpire(key, "0", 1, TimeUnit.DAYS);
            }
            logger.info("设置处理标记为处理中，key={}，value={}", key, "0");
            boolean forceQuery = false;
            Page<DetailInfo> prePage = null;

            // 前端查询当日明细明细前先判断当前要查询的明细是否已有，若有直接返回；若没有去明细表查询其余数据
            if (isToday && !syncService.isHavingPagingDetail(bankAcnt.getAccNo(), today.toString(), currency, isKeyRepeat, pageNum, pageSize)) {
                // Only for a same-day range whose requested page is missing from the paging cache
                // is the stored detail table read. A total of zero means nothing has been stored
                // yet, so forceQuery makes queryFromBank bypass its time limit.
                prePage = DetailInfoService.getInstance()
                        .selectForPage(customID, bankVersionID, bankAcnt.getAccNo(), currency, startDate, endDate, pageNum, pageSize, isFromEbgPage, null);
                // 查出来的为空，说明上一次没查到明细，就直接前端调银行接口
                forceQuery = prePage.getTotalElements() == 0;
            }

            queryFromBank(bankAcnt, startDate, endDate, request, customID, forceQuery);

            // The "0" flag is deleted first because the following putIfAbsent would otherwise
            // leave it in place and never write "1".
            CosmicCache.delete(key);

            if(isToday){
                //当日明细明细，查完设置为1，1为可用状态；10分钟后过期
                CosmicCache.putIfAbsentWithExpire(key, "1", 10, TimeUnit.MINUTES);
            }else{
                //非当日明细明细，查完设置为1，1为可用状态；24小时过期
                CosmicCache.putIfAbsentWithExpire(key, "1", 1, TimeUnit.DAYS);
            }
            logger.info("从 {} 到 {} 的明细处理完成，设置处理标记为已完成，key={}，value={}", startDate, endDate, key, "1");
        }catch (Exception e){
            logger.error("交易明细异步处理异常",e);
            // Any exception from the sync, including a failure in one historical period, ends the
            // run: the flag is replaced with "2", and the periods not yet reached are not synced.
            CosmicCache.delete(key);
            if(isToday){
                CosmicCache.putIfAbsentWithExpire(key, "2", 10, TimeUnit.MINUTES);
            }else{
                CosmicCache.putIfAbsentWithExpire(key, "2", 1, TimeUnit.DAYS);
            }
        }
        // The returned response carries no details; the outcome is recorded only in the cache flag
        // and in storage.
        return new EBBankDetailResponse();
    }

    /**
     * The branch depends on where today falls in the range. With start five days ago and end
     * today, the second branch runs: today's details are synced if canSync allows it, then the
     * periods up to yesterday. If canSync refuses a range that is only today, control falls to the
     * second branch as well, which logs the skip and asks for periods from today to yesterday.
     */
    private void queryFromBank(BankAcnt bankAcnt, LocalDate startDate, LocalDate endDate, BankDetailRequest detailRequest, String customID, boolean forceQuery) {
        LocalDate today = LocalDate.now();
        // The yyyyMMdd form is the date key used by isExpire and recordTodayDetailTimestamp.
        String date = today.format(DateTimeFormatter.BASIC_ISO_DATE);
        DetailSyncKit syncKit = (DetailSyncKit) SpringContextUtil.getBean(DetailSyncKit.class);

        // The flag stays set on this task's context for every later call made in this task.
        if (forceQuery) {
            // 强制查询设置，跳过3分钟限制
            this.context.setForceQueryDetail(true);
            logger.info("强制查询，跳过3分钟限制");
        }

        // Whether this bank version supports several currencies in one detail query is passed to
        // canSync and getSyncPeriods together with the account currency.
        boolean isDetailSupportMultiCurrency = BankBundleManager.getInstance().getBankVersionInfo(bankAcnt.getBankVersionId()).isDetailSupportMultiCurrency();

        if (today.isEqual(startDate) && syncKit.canSync(bankAcnt.getAccNo(), today, isDetailSupportMultiCurrency, bankAcnt.getCurrency(), customID)) {
            //若查的是当日明细明细
            int minute = BusinessPropertyConfig.getTodayDetailLimitTime();
            // The configured limit in minutes comes from BusinessPropertyConfig. The timestamp is
            // recorded whenever syncToday returns normally, including when it returned early
            // because another request held the lock.
            if (forceQuery || syncService.isExpire(bankAcnt.getAccNo(), date, customID, minute)) {
                //超过限制时间才去查明细，否则不查，直接返回
                syncToday(bankAcnt, today, buildRequest(bankAcnt, today, today, detailRequest));
                //记录/更新当日明细明细时间戳
                syncService.recordTodayDetailTimestamp(bankAcnt.getAccNo(), date, customID);
            }
        } else if (today.isEqual(endDate)) {
            //结束日期是今日
            LocalDate yesterday = today.plusDays(-1);
            // In this branch today's sync depends only on canSync; neither isExpire nor the
            // timestamp record is involved.
            if (syncKit.canSync(bankAcnt.getAccNo(), today, isDetailSupportMultiCurrency, bankAcnt.getCurrency(), customID)) {
                syncToday(bankAcnt, today, buildRequest(bankAcnt, today, today, detailRequest));
            } else {
                logger.info("帐号 : {} 近3分钟内查询过今日明细，不在查询", bankAcnt.getAccNo());
            }
            // 1. 获取需要同步的期间
            List<SyncPeriod> syncPeriods = syncKit.getSyncPeriods(bankAcnt.getAccNo(), startDate, yesterday, isDetailSupportMultiCurrency, bankAcnt.getCurrency(), customID);
            // 2. 逐个期间同步历史明细
            for (SyncPeriod period : syncPeriods) {
                // Each period gets its own request, built from the caller's request but limited to
                // that period's dates and starting at page 1.
                syncHistory(bankAcnt, period.getStartDate(), period.getEndDate(), buildRequest(bankAcnt, period.getStartDate(), period.getEndDate(), detailRequest));
            }
        } else {
            //日期范围不含今日
            List<SyncPeriod> syncPeriods = syncKit.getSyncPeriods(bankAcnt.getAccNo(), startDate, endDate, isDetailSupportMultiCurrency, bankAcnt.getCurrency(), customID);
            // 逐个期间同步历史明细
            for (SyncPeriod period : syncPeriods) {
                syncHistory(bankAcnt, period.getStartDate(), period.getEndDate(), buildRequest(bankAcnt, period.getStartDate(), period.getEndDate(), detailRequest));
            }
        }
    }

    /**
     * Builds a new request for a sub-range. Client and business fields are copied from the
     * caller's header, while bank version and login come from the account. The account's ISO
     * currency is converted back to the bank's code for this bank version and customer. The page
     * number is always 1, and the page size is copied from the caller.
     */
    private BankDetailRequest buildRequest(BankAcnt acnt, LocalDate startDate, LocalDate endDate, BankDetailRequest detailRequest) {
        BankDetailRequest request = new BankDetailRequest();
        BankHeader header = new BankHeader();
        request.setHeader(header);
        header.setAcnt(acnt);
        header.setBizType(detailRequest.getHeader().getBizType());
        header.setSubBizType(detailRequest.getHeader().getSubBizType());
        header.setClientName(detailRequest.getHeader().getClientName());
        header.setClientVersion(detailRequest.getHeader().getClientVersion());
        header.setExtData(detailRequest.getHeader().getExtData());
        header.setBankVersionID(acnt.getBankVersionId());
        header.setBankLoginID(acnt.getBankLoginId());
        header.setBizSeqID(detailRequest.getHeader().getLogBizSeqID());
        header.setCustomerID(detailRequest.getHeader().getCustomerID());

        String bankCurrency = CurrencyUtils.convert2Bank(acnt.getCurrency(), context.getBankVersionID(), context.getCustomID());
        header.setBankCurrency(bankCurrency);
        request.setPageSize(detailRequest.getPageSize());
        request.setPageNum(1);
        request.setBankCurrency(bankCurrency);
        request.setStartDate(startDate);
        request.setEndDate(endDate);
        request.setExtData(detailRequest.getExtData());
        request.setSerialNo(detailRequest.getSerialNo());
        return request;
    }

    /**
     * 同步当天交易明细
     *
     * @param bankAcnt
     * @param today
     * @param request
     */
    private void syncToday(BankAcnt bankAcnt, LocalDate today, BankDetailRequest request) {
        //按币别来查当日交易明细
        //30秒查询锁，防并发重复查询
        String key = EB_DETAIL+""+ request.getHeader().getCustomerID() + "_" + bankAcnt.getAccNo() + "_" + today.toString() + "_" + bankAcnt.getCurrency() + "_" + isKeyRepeat;
        // A non-empty result means the key was already held, so another sync of the same customer,
        // account, day and currency is running within the 30-second window, and this call returns
        // without querying.
        String result = CosmicCache.putIfAbsentWithExpire(key, "exist", 30, TimeUnit.SECONDS);
        if (StringUtils.isNotEmpty(result)) {
            logger.error("当前查询当日明细请求出现重复，请等待30s后查询");
            return;
        }

        logger.info("查询今日的明细起始日期 : {} - 结束日期 : {} ", today.toString(), today.toString());
        // Parameters are re-initialised on the thread context before the bank implementation is
        // resolved.
        EBContext.initParameter();
        MDC.put("subBizName", "todayDetail");
        IDetail detail = (IDetail) BankBundleManager.getInstance().getImpl(bankAcnt.getBankVersionId(), IDetail.class, request);
        BankBundleManager.getInstance().getImpl(bankAcnt.getBankVersionId(), IDetail.class, request);
        EBBankDetailResponse response = null;
        FEPAccess access = null;
        // The access slot is acquired around the bank call and released in finally even when the
        // call throws; the MDC business type is switched to bank for the call and restored
        // afterwards.
        try {
            MDC.put("bussiness_type", "bussiness_bank");
            access = FEPAccessUtil.access(this.context.getBankVersionID(), this.context.getBankLoginID());
            response = detail.detail(request);
        } finally {
            FEPAccessUtil.release(access);
            MDC.put("bussiness_type", "bussiness_process");
        }
        // Details with no transaction date, or a date other than the current date, are dropped.
        // LocalDate.now() is read again here, so a call that crosses midnight keeps the new day's
        // records.
        List<DetailInfo> detailInfoList = response.getDetails().stream()
                .filter(detailInfo -> !(detailInfo.getTransDate()== null) && detailInfo.getTransDate().compareTo(LocalDate.now()) == 0)
                .collect(Collectors.toList());

        response.setDetails(detailInfoList);

        // Only the filtered list reaches dealResponse, because setDetails replaced the bank's full
        // list.
        dealResponse(bankAcnt, response, today, today);

        DetailInfoRepository detailInfoRepository = (DetailInfoRepository) SpringContextUtil.getBean(DetailInfoRepository.class);
        // The paging cache is rebuilt from every stored record for the day, not only this
        // response, so details kept by earlier syncs remain pageable.
        detailInfoList = detailInfoRepository
                .findByCustomIDAndAccNoAndCurrencyAndTransDateBetweenAndIsKeyRepeat(bankAcnt.getCustomID(), bankAcnt.getAccNo(), bankAcnt.getCurrency(), today, today, isKeyRepeat);
        // The old total is removed before the pages are saved, and the new total is the count of
        // stored records for the day.
        syncService.removePagingTotalNum(bankAcnt.getAccNo(), today.toString(), bankAcnt.getCurrency(), isKeyRepeat);
        syncService.savePagingDetail(detailInfoList, bankAcnt.getAccNo(), today.toString(), bankAcnt.getCurrency(), request.getPageSize(), isKeyRepeat);
        // total存入分布式缓存，用于以后总数统计
        syncService.savePagingTotalNum(bankAcnt.getAccNo(), today.toString(), bankAcnt.getCurrency(), detailInfoList.size(), isKeyRepeat);

        // 删除当日明细明细分布式查询锁
        CosmicCache.delete(key);
    }


    /**
     * 同步历史交易明细
     *
     * @param bankAcnt
     * @param startDate
     * @param endDate
     * @param request
     */
    private void syncHistory(BankAcnt bankAcnt, LocalDate startDate, LocalDate endDate, BankDetailRequest request) {
        //添加30秒锁，防并发重复查询
        String key = EB_DETAIL+""+ request.getHeader().getCustomerID() + "_" + bankAcnt.getAccNo() + "_" + startDate.toString() + "_" + endDate.toString() + "_" + bankAcnt.getCurrency() + "_" + isKeyRepeat;
        // Same lock pattern as syncToday, but the key carries both period dates, so different
        // periods of one account can be synced at the same time.
        String result = CosmicCache.putIfAbsentWithExpire(key, "exist", 30, TimeUnit.SECONDS);
        if (kd.ebg.egf.common.utils.string.StringUtils.isNotEmpty(result)) {
            logger.error("当前查询历史明细请求出现重复，请等待30s后查询");
            return;
        }
        logger.info("查询历史明细的起始日期 : {} - 结束日期 : {} ", startDate.toString(), endDate.toString());
        // This task's context is bound to the thread again before initParameter and before the
        // bank implementation is resolved.
        EBContext.setContext(this.context);
        EBContext.initParameter();
        MDC.put("subBizName", "hisDetail");
        IHisDetail detail = (IHisDetail) BankBundleManager.getInstance().getImpl(bankAcnt.getBankVersionId(), IHisDetail.class, request);
        FEPAccess access = null;
        EBBankDetailResponse response;
        long takeUpTime;
        // The customer ID is read from the thread context that was just bound, and it is used in
        // every sync record below.
        String customID = EBContext.getContext().getCustomID();
        DetailSyncKit syncKit = (DetailSyncKit) SpringContextUtil.getBean(DetailSyncKit.class);


        // On a bank failure, a failed sync record with no details is written, then the exception
        // is wrapped and rethrown. It reaches doBiz's catch, and the remaining periods are
        // skipped.
        try {
            long startTime = System.currentTimeMillis();
            MDC.put("bussiness_type", "bussiness_bank");
            access = FEPAccessUtil.access(this.context.getBankVersionID(), this.context.getBankLoginID());
            response = detail.hisDetail(request);
            takeUpTime = System.currentTimeMillis() - startTime;
        } catch (Exception ex) {
            syncKit.insertSyncDetailRecord(null, bankAcnt.getAccNo(), bankAcnt.getBankName(), customID, startDate, endDate, bankAcnt.getCurrency(), false);
            throw EBExceiptionUtil.serviceException(ex);
        } finally {
            FEPAccessUtil.release(access);
            MDC.put("bussiness_type", "bussiness_process");
        }

        // 记录抓取耗时，新增同步区间至数据库
        syncKit.insert_sync_detail(bankAcnt.getAccNo(), customID, startDate, endDate, takeUpTime);

        logger.info("日期过滤前同步到 : {} 条交易明细 ", response.getDetails().size());
        // The window is inclusive at both ends: with start on day 1 and end on day 3, a date must
        // come after day 0 and before day 4, so days 1 to 3 are kept.
        List<DetailInfo> detailInfos = response.getDetails().stream()
                .filter(detailInfo -> detailInfo.getTransDate() != null &&
                        detailInfo.getTransDate().isBefore(endDate.plusDays(1)) && detailInfo.getTransDate().isAfter(startDate.minusDays(1)))
                .collect(Collectors.toList());
        logger.info("日期过滤后同步到 : {} 条交易明细 ", detailInfos.size());
        response.setDetails(detailInfos);
        // A failure while storing also writes a failed sync record; the success record lists the
        // details that were actually stored.
        try {
            dealResponse(bankAcnt, response, startDate, endDate);
            // 插入同步日志，表示同步成功了
            syncKit.insertSyncDetailRecord(detailInfos, bankAcnt.getAccNo(), bankAcnt.getBankName(), customID, startDate, endDate, bankAcnt.getCurrency(), true);
        } catch (Exception ex) {
            logger.info("插入数据库异常");
            syncKit.insertSyncDetailRecord(null, bankAcnt.getAccNo(), bankAcnt.getBankName(), customID, startDate, endDate, bankAcnt.getCurrency(), false);
            throw EBExceiptionUtil.serviceException(ex);
        }

        // 删除历史明细分布式查询锁
        CosmicCache.delete(key);
    }


    /**
     * Each detail is checked with Preconditions, which throws IllegalArgumentException with the
     * localised message. A single incomplete record aborts the whole batch before anything is
     * inserted.
     */
    private void dealResponse(BankAcnt bankAcnt, EBBankDetailResponse response, LocalDate startDate, LocalDate endDate) {
        // Conversions are cached per bank currency code for this call only, so each distinct code
        // is converted once.
        Map<String, String> currencyMap = new HashMap<>(16);
        List<DetailInfo> detailInfos = response.getDetails();
        logger.info("同步到 : {} 条交易明细 ", detailInfos.size());
        // The account type depends only on the account number, so it is looked up once per batch.
        String accType = BankAcntPropertyConfig.getAccType(bankAcnt.getAccNo());
        for (DetailInfo detail : detailInfos) {

            Preconditions.checkArgument(Objects.nonNull(detail.getDebitAmount()), ResManager.loadKDString("返回的明细数据不完整,借款金额(DebitAmount)不能为空.如果是收款，可以填入零", "BankDetailTask_0", "ebg-aqap-business", new Object[0]));
            Preconditions.checkArgument(Objects.nonNull(detail.getCreditAmount()), ResManager.loadKDString("返回的明细数据不完整,贷款金额(CreditAmount)不能为空.如果是付款，可以填入零", "BankDetailTask_1", "ebg-aqap-business", new Object[0]));
            Preconditions.checkArgument(Objects.nonNull(detail.getCurrency()), ResManager.loadKDString("返回的明细数据不完整,币别(Currency)不能为空", "BankDetailTask_2", "ebg-aqap-business", new Object[0]));
            Preconditions.checkArgument(Objects.nonNull(detail.getTransTime()), ResManager.loadKDString("返回的明细数据不完整,交易时间(TransTime)不能为空", "BankDetailTask_3", "ebg-aqap-business", new Object[0]));

            detail.setBankLoginID(bankAcnt.getBankLoginId());
            detail.setBankVersionID(bankAcnt.getBankVersionId());

            String bankCurrency = detail.getCurrency();
            if (!currencyMap.containsKey(bankCurrency)) {
                // 币别转ISO
                currencyMap.put(bankCurrency, CurrencyUtils.convert2Iso(bankCurrency));
            }
            String currency = currencyMap.get(bankCurrency);
            // An empty ISO result leaves the bank's own currency code on the detail.
            if (!kd.ebg.egf.common.utils.string.StringUtils.isEmpty(currency)) {
                detail.setCurrency(currency);
            }
            Preconditions.checkArgument(Objects.nonNull(detail.getCurrency()), ResManager.loadKDString("币别转换错误,币别(Currency)不能为空", "BankDetailTask_4", "ebg-aqap-business", new Object[0]));
            detail.setCustomID(this.context.getCustomID());
            detail.setAccType(accType);

            // 交易日和交易时间
            LocalDateTime transTime = detail.getTransTime();
            if (Objects.isNull(transTime)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("明细的交易日期不能为null", "BankDetailTask_5", "ebg-aqap-business", new Object[0]));
            }

            LocalDate transDate = detail.getTransDate();
            if (Objects.isNull(transDate)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("明细的记账日期（transDate）不能为null", "BankDetailTask_6", "ebg-aqap-business", new Object[0]));
            }

            // Account number, account name and bank name are filled from the account only when the
            // bank left them empty.
            if (kd.ebg.egf.common.utils.string.StringUtils.isEmpty(detail.getAccNo())) {
                detail.setAccNo(bankAcnt.getAccNo());
            }
            if (kd.ebg.egf.common.utils.string.StringUtils.isEmpty(detail.getAccName())) {
                detail.setAccName(bankAcnt.getAccName());
            }
            if (kd.ebg.egf.common.utils.string.StringUtils.isEmpty(detail.getBankName())) {
                detail.setBankName(bankAcnt.getBankName());
            }
            // Both amounts are rounded to two decimals, half up: 12.345 becomes 12.35 and 12.344
            // becomes 12.34.
            detail.setCreditAmount(detail.getCreditAmount().setScale(2, BigDecimal.ROUND_HALF_UP));
            detail.setDebitAmount(detail.getDebitAmount().setScale(2, BigDecimal.ROUND_HALF_UP));
        }

        // The whole batch is stored together with the account, the customer and the date range it
        // covers.
        DetailInfoService.getInstance().insertOrUpdate(detailInfos, bankAcnt, this.context.getCustomID(), startDate, endDate);
    }

}
