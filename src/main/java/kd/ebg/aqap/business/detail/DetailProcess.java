/*
 * Runs an asynchronous transaction-detail query for one bank account and date range, fetching
 * details from the bank and storing them, rather than returning them to the caller. execute
 * normalises paging and currency, then records a progress flag in CosmicCache under a key built
 * from customer, bank version, account, dates and currency. queryFromBank splits the range into a
 * today part and history periods and calls syncToday or syncHistory for each. Both of those call
 * the bank through an IDetail or IHisDetail implementation, trim the results to the requested
 * dates and pass them to dealResponse, which validates, normalises and persists them through
 * DetailInfoService.
 */
package kd.ebg.aqap.business.detail;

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
import kd.ebg.aqap.common.framework.async.IProcess;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.properties.BankAcntPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BusinessPropertyConfig;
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
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.data.Page;
import kd.ebg.egf.common.utils.string.StrUtil;

import org.slf4j.MDC;

/**
 * 查询明细处理类
 */
public class DetailProcess implements IProcess<BankDetailRequest, EBBankDetailResponse> {


    /**
     * Prefix of the 30-second duplicate-guard keys built in syncToday and syncHistory; the rest of
     * the key is customer, account, dates, currency and isKeyRepeat.
     */
    private static final String EB_DETAIL = "eb_detail_";
    private EBGLogger logger = EBGLogger.getInstance().getLogger(DetailProcess.class);

    /**
     * Looked up from Spring at the start of each execute and kept in this field, so queryFromBank
     * and syncToday rely on execute having run first.
     */
    private DetailSyncService syncService;
    /**
     * Default page size used when the request carries zero or a negative value.
     */
    private static final int PAGE_SIZE = 1000;
    /**
     * Repeat marker 0, appended to cache keys and used to filter the paging cache of today's
     * details.
     */
    private static final Integer isKeyRepeat = 0;

    /**
     * Always returns an empty response, and any exception is caught here. Callers learn the
     * outcome from the cache flag: "0" while running, "1" when done and "2" on failure, kept 10
     * minutes for a today-only query and 1 day otherwise.
     */
    @Override
    public EBBankDetailResponse execute(BankDetailRequest request, EBContext context, Map<String, Object> params) {
        logger.info("异步线程池开始处理明细查询，customID={}", context.getCustomID());
        syncService = SpringContextUtil.getBean(DetailSyncService.class);
        String bankVersionID = context.getBankVersionID();
        String customID = context.getCustomID();

        LocalDate startDate = request.getStartDate();
        LocalDate endDate = request.getEndDate();
        BankAcnt bankAcnt = EBContext.getContext().getBankAcnt();

        String currency = request.getHeader().getBankCurrency();//查询的币别（可能是报文币别，可能是银行币别，可能为空）
        // Marks requests whose client name is COSMIC-EBG; passed to the database page query below.
        boolean isFromEbgPage = "COSMIC-EBG".equalsIgnoreCase(request.getHeader().getClientName());

        // Paging values below 1 are written back into the request, so buildRequest later copies
        // the defaulted page size. For example, pageSize 0 becomes 1000.
        int pageNum = request.getPageNum();
        int pageSize = request.getPageSize();
        if (pageNum <= 0) {
            pageNum = 1;
            request.setPageNum(pageNum);
        }
        if (pageSize <= 0) {
            pageSize = PAGE_SIZE;
            request.setPageSize(pageSize);
        }

        // A blank currency falls back to the account default. A supplied one is converted to ISO
        // and written onto the account, so the later keys, filters and buildRequest all use that
        // converted value.
        if(StrUtil.isBlank(currency)){
            currency = bankAcnt.getCurrency();
            logger.info("异步线程,未传币别，设置为账号默认币别：{}",currency);
        }else {
            String oldCurr = currency + "";
            currency = CurrencyUtils.convert2Iso(currency);
            bankAcnt.setCurrency(currency);
            logger.info("异步线程,传了银行币别{}，转换为iso币别：{}",oldCurr,currency);
        }
        // Completion flag key. Because it contains both dates and the currency, each distinct
        // range and currency gets its own flag.
        String key = "eb_detailFlag__" + customID + "_" + bankVersionID + "_" + bankAcnt.getAccNo() + "_" + startDate.toString() + "_" + endDate.toString() + "_" + currency;
        LocalDate today = LocalDate.now();
        today.plusDays(-1);
        // True only when both start and end equal the current date. A range such as yesterday to
        // today is treated as not-today and gets the 1-day flag lifetime.
        boolean isToday=false;
        if (startDate.isEqual(today) && endDate.isEqual(today)) {
            isToday = true;
        }
        logger.info("查询帐号 : {}, 币别:{} 从 {} 到 {} 的明细", bankAcnt.getAccNo(), currency, startDate, endDate);
        // putIfAbsent does not overwrite an existing flag, so a flag already present for this key
        // keeps its value here.
        try {
            if (isToday) {
                //如果是当日，缓存10分钟
                CosmicCache.putIfAbsentWithExpire(key, "0", 10, TimeUnit.MINUTES);
            } else {
                //其他情况，缓存1天
                CosmicCache.putIfAbsentWithExpire(key, "0", 1, TimeUnit.DAYS);
            }
            logger.info("设置处理标记为处理中，key={}，value={}", key, "0");

            //判断是否需要强制重新从银行查询
            boolean forceQuery = false;
            Page<DetailInfo> prePage = null;//当日查询，需要判断是否强制查询（强制重新请求银行）
            // Forcing is considered only for a today-only query with no paging cache for this
            // page. It is then set only when the database page also has zero rows, so an empty
            // cache backed by stored rows does not force a bank call.
            if(isToday && !syncService.isHavingPagingDetail(bankAcnt.getAccNo(),today.toString(), currency,isKeyRepeat,pageNum,pageSize)){
                prePage = DetailInfoService.getInstance().selectForPage(customID, bankVersionID, bankAcnt.getAccNo(),currency, startDate, endDate, pageNum, pageSize,isFromEbgPage,isKeyRepeat);

                forceQuery = (prePage.getTotalElements() == 0);
            }

            //查询，根据查询区间是否是当日，如果是当日查询，根据同步明细分页记录表中是否有查询过当日的明细来判断来是否重新请求银行
            queryFromBank(bankAcnt, startDate, endDate, request,customID,forceQuery);

            //处理完成后，把标志设置为1, 即完成状态;
            CosmicCache.delete(key);
            // The key was deleted just above because putIfAbsent would not replace the "0" value.
            // The same delete-then-put order is used for the failure value "2".
            if (isToday) {
                CosmicCache.putIfAbsentWithExpire(key, "1", 10, TimeUnit.MINUTES);
            } else {
                CosmicCache.putIfAbsentWithExpire(key, "1", 1, TimeUnit.DAYS);
            }
            logger.info("从 {} 到 {} 的明细处理完成，设置处理标记为已完成，key={}，value={}", startDate, endDate, key, "1");
        } catch (Exception e) {
            logger.error("交易明细异步处理异常", e);
            // The exception is logged and swallowed after the flag is set to "2"; nothing is
            // rethrown to the asynchronous caller.
            CosmicCache.delete(key);
            if (isToday) {
                CosmicCache.putIfAbsentWithExpire(key, "2", 10, TimeUnit.MINUTES);
            } else {
                CosmicCache.putIfAbsentWithExpire(key, "2", 1, TimeUnit.DAYS);
            }
        }
        return new EBBankDetailResponse();
    }

    /**
     * Picks one of three paths from today's date. If the range starts today and canSync allows it,
     * only today is synced, and only when forced or the stored timestamp is older than the
     * configured limit. If the range ends today, today is synced when canSync allows it, and
     * startDate through yesterday is synced as history. Otherwise the whole range is synced as
     * history.
     */
    private void queryFromBank(BankAcnt bankAcnt, LocalDate startDate, LocalDate endDate, BankDetailRequest detailRequest,String customID,boolean forceQuery) {
        LocalDate today = LocalDate.now();
        String date = today.format(DateTimeFormatter.BASIC_ISO_DATE);
        DetailSyncKit syncKit = SpringContextUtil.getBean(DetailSyncKit.class);
        // Marks the shared EBContext so that later checks skip the 3-minute limit.
        if (forceQuery) {
            EBContext.getContext().setForceQueryDetail(true);
            logger.info("强制查询，跳过3分钟限制");
        }
        // Looked up once per call and passed to every canSync and getSyncPeriods call below.
        boolean isDetailSupportMultiCurrency = BankBundleManager.getInstance().getBankVersionInfo(bankAcnt.getBankVersionId()).isDetailSupportMultiCurrency();

        if (today.isEqual(startDate) && syncKit.canSync(bankAcnt.getAccNo(), today, isDetailSupportMultiCurrency, bankAcnt.getCurrency(), customID)) {
            //当日明细
            int minute = BusinessPropertyConfig.getTodayDetailLimitTime();
            // The timestamp is recorded only on this path, after syncToday returns. The today sync
            // in the next branch records none.
            if(forceQuery || syncService.isExpire(bankAcnt.getAccNo(), date,customID, minute)){
                BankDetailRequest request = buildRequest(bankAcnt, today, today, detailRequest);
                syncToday(bankAcnt, today, request);
                syncService.recordTodayDetailTimestamp(bankAcnt.getAccNo(), date,customID);
            }

        } else if (today.isEqual(endDate)) {
            //历史+当日
            LocalDate yesterday = today.plusDays(-1);
            // This branch also catches a range that starts today when canSync returned false
            // above. The today part is skipped then, but the history periods are still requested.
            if (syncKit.canSync(bankAcnt.getAccNo(), today, isDetailSupportMultiCurrency, bankAcnt.getCurrency(), customID)) {
                BankDetailRequest request = buildRequest(bankAcnt, today, today, detailRequest);
                syncToday(bankAcnt, today, request);
            } else {
                logger.info("帐号 : {} 近3分钟内查询过今日明细，不在查询",bankAcnt.getAccNo());
            }
            //历史
            List<SyncPeriod> syncPeriods = syncKit.getSyncPeriods(bankAcnt.getAccNo(), startDate, yesterday, isDetailSupportMultiCurrency, bankAcnt.getCurrency(), customID);
            // getSyncPeriods may split the range or omit parts of it. Each returned period gets
            // its own request and its own duplicate guard in syncHistory.
            for (SyncPeriod syncPeriod : syncPeriods) {
                BankDetailRequest request = buildRequest(bankAcnt, syncPeriod.getStartDate(), syncPeriod.getEndDate(), detailRequest);
                syncHistory(bankAcnt, syncPeriod.getStartDate(), syncPeriod.getEndDate(), request);
            }
        } else {
            List<SyncPeriod> syncPeriods = syncKit.getSyncPeriods(bankAcnt.getAccNo(), startDate, endDate, isDetailSupportMultiCurrency, bankAcnt.getCurrency(), customID);
            for (SyncPeriod syncPeriod : syncPeriods) {
                BankDetailRequest request = buildRequest(bankAcnt, syncPeriod.getStartDate(), syncPeriod.getEndDate(), detailRequest);
                syncHistory(bankAcnt, syncPeriod.getStartDate(), syncPeriod.getEndDate(), request);
            }
        }

    }

    /**
     * Builds a fresh bank request for one period. Client, business type, extra data, serial number
     * and page size come from the caller's request; account, login, version and currency come from
     * the account.
     */
    private BankDetailRequest buildRequest(BankAcnt bankAcnt, LocalDate startDate, LocalDate endDate, BankDetailRequest request) {
        BankDetailRequest bankDetailRequest = new BankDetailRequest();
        BankHeader bankHeader = new BankHeader();
        bankDetailRequest.setHeader(bankHeader);

        bankHeader.setAcnt(bankAcnt);
        bankHeader.setBizType(request.getHeader().getBizType());
        bankHeader.setSubBizType(request.getHeader().getSubBizType());
        bankHeader.setClientName(request.getHeader().getClientName());
        bankHeader.setClientVersion(request.getHeader().getClientVersion());
        bankHeader.setExtData(request.getHeader().getExtData());
        bankHeader.setBankVersionID(bankAcnt.getBankVersionId());
        bankHeader.setBankLoginID(bankAcnt.getBankLoginId());
        bankHeader.setBizSeqID(request.getHeader().getLogBizSeqID());
        bankHeader.setCustomerID(request.getHeader().getCustomerID());
        //将账号币别转换为银行币别
        String bankCurrency = CurrencyUtils.convert2Bank(bankAcnt.getCurrency());
        // The account currency is ISO by this point, so it is converted back to the bank's own
        // code for both the header and the request body.
        bankHeader.setBankCurrency(bankCurrency);

        bankDetailRequest.setPageSize(request.getPageSize());
        // Always page 1 regardless of the caller's page, so the bank call is not limited to the
        // page the caller asked for.
        bankDetailRequest.setPageNum(1);//默认1，要取全部
        bankDetailRequest.setBankCurrency(bankCurrency);

        bankDetailRequest.setStartDate(startDate);
        bankDetailRequest.setEndDate(endDate);
        bankDetailRequest.setExtData(request.getExtData());
        bankDetailRequest.setSerialNo(request.getSerialNo());

        return bankDetailRequest;
    }



    /**
     * Fetches today's details from the bank, persists them, and then rebuilds the paging cache and
     * its total that execute consults through isHavingPagingDetail.
     */
    private void syncToday(BankAcnt bankAcnt, LocalDate today, BankDetailRequest request) {

        String key = EB_DETAIL + request.getHeader().getCustomerID() + "_" + bankAcnt.getAccNo() + "_" + today.toString() + "_" + bankAcnt.getCurrency()+ "_" + isKeyRepeat;
        // A non-empty result means the key already existed, so another sync of the same account,
        // day and currency started within the last 30 seconds and this call returns without
        // querying. If an exception escapes below, the key is not deleted and simply expires.
        String result = CosmicCache.putIfAbsentWithExpire(key, "exist", 30, TimeUnit.SECONDS);
        if (StringUtils.isNotEmpty(result)) {
            logger.error("当前查询当日明细请求出现重复，请等待30s后查询");
            return;
        }
        logger.info("查询今日的明细起始日期 : {} - 结束日期 : {} ", today.toString(), today.toString());
        EBContext.initParameter();
        MDC.put("subBizName", "todayDetail");
        IDetail detail = BankBundleManager.getInstance().getImpl(bankAcnt.getBankVersionId(), IDetail.class, request);
        BankBundleManager.getInstance().getImpl(bankAcnt.getBankVersionId(), IDetail.class, request);
        EBBankDetailResponse response = null;
        FEPAccess access = null;
        long takeUpTime = 0;
        try {
            long startTime = System.currentTimeMillis();
            // The access handle obtained for the bank version and login is released in the finally
            // block even when the bank call throws. takeUpTime stays 0 if the call fails.
            access = FEPAccessUtil.access(EBContext.getContext().getBankVersionID(), EBContext.getContext().getBankLoginID());
            response = detail.detail(request);
            long endTime = System.currentTimeMillis();
            takeUpTime = endTime - startTime;
        } finally {
            FEPAccessUtil.release(access);
        }
        DetailSyncKit syncKit = SpringContextUtil.getBean(DetailSyncKit.class);
        String customID = EBContext.getContext().getCustomID();
        // Records the elapsed bank-call time for this account and day before the response is
        // filtered.
        syncKit.insert_sync_detail(bankAcnt.getAccNo(), customID, today, today, takeUpTime);
        // 只保留交易日期为当日的明细
        List<DetailInfo> detailInfoList = response.getDetails().stream()
                .filter(detailInfo -> detailInfo.getTransDate()!= null && detailInfo.getTransDate().compareTo(LocalDate.now()) == 0)
                .collect(Collectors.toList());
        // The filter compares with the date at this moment rather than the today parameter. It
        // also drops details whose transaction date is null.
        response.setDetails(detailInfoList);

        //入库
        dealResponse(bankAcnt, response, today, today);
        //重新计算总数
        syncService.removePagingTotalNum(bankAcnt.getAccNo(),today.toString(), bankAcnt.getCurrency(),isKeyRepeat);
        //list中过滤isRepeat
        if(isKeyRepeat != null){
            // Runs after dealResponse, so every filtered detail is stored but only those with
            // isKeyRepeat equal to 0 reach the paging cache.
            detailInfoList = detailInfoList.stream().filter(d->isKeyRepeat.equals(d.getIsKeyRepeat())).collect(Collectors.toList());
            logger.info("当日明细，缓存中过滤掉isKeyRepeat!={}的值，剩下交易明细数量为{}",isKeyRepeat,detailInfoList.size());
        }

        // dealResponse has already replaced each detail's currency with its ISO form on these same
        // objects, so this compares ISO codes with the account currency, ignoring case.
        detailInfoList = detailInfoList.stream().filter(detailInfo -> bankAcnt.getCurrency().equalsIgnoreCase(detailInfo.getCurrency())).collect(Collectors.toList());
        // Total removal, paging save and total save happen in this order so the stored total is
        // the size of the list just cached.
        syncService.savePagingDetail(detailInfoList,bankAcnt.getAccNo(),today.toString(), bankAcnt.getCurrency(),request.getPageSize(),isKeyRepeat);
        //重新刷新总数
        syncService.savePagingTotalNum(bankAcnt.getAccNo(),today.toString(), bankAcnt.getCurrency(),detailInfoList.size(),isKeyRepeat);

        CosmicCache.delete(key);
    }

    /**
     * Same guard and bank-call pattern as syncToday, for one history period. A sync record is also
     * written for both the failure and the success path.
     */
    private void syncHistory(BankAcnt bankAcnt, LocalDate startDate, LocalDate endDate, BankDetailRequest request) {
        // The key includes both dates, so different periods of the same account can be synced at
        // the same time.
        String key = EB_DETAIL + request.getHeader().getCustomerID() + "_" + bankAcnt.getAccNo() + "_" + startDate.toString() + "_" + endDate.toString() + "_" + bankAcnt.getCurrency() + "_" + isKeyRepeat;
        String result = CosmicCache.putIfAbsentWithExpire(key, "exist", 30, TimeUnit.SECONDS);
        if (StringUtils.isNotEmpty(result)) {
            logger.error("当前查询历史明细请求出现重复，请等待30s后查询");
            return;
        }
        logger.info("查询历史明细的起始日期 : {} - 结束日期 : {} ", startDate.toString(), endDate.toString());
        EBContext.initParameter();
        MDC.put("subBizName", "hisDetail");
        IHisDetail detail = BankBundleManager.getInstance().getImpl(bankAcnt.getBankVersionId(), IHisDetail.class, request);
        EBBankDetailResponse response;
        FEPAccess access = null;
        long takeUpTime = 0;
        DetailSyncKit syncKit = SpringContextUtil.getBean(DetailSyncKit.class);
        String customID = EBContext.getContext().getCustomID();
        try {
            long startTime = System.currentTimeMillis();
            access = FEPAccessUtil.access(EBContext.getContext().getBankVersionID(), EBContext.getContext().getBankLoginID());
            response = detail.hisDetail(request);
            long endTime = System.currentTimeMillis();
            takeUpTime = endTime - startTime;
        } catch (Exception ex) {
            syncKit.insertSyncDetailRecord(null, bankAcnt.getAccNo(), bankAcnt.getBankName(), customID, startDate, endDate, bankAcnt.getCurrency(), false);
            throw EBExceiptionUtil.serviceException(ex);
        } finally {
            FEPAccessUtil.release(access);
        }
        // This record is written only after a successful bank call and carries the elapsed time.
        syncKit.insert_sync_detail(bankAcnt.getAccNo(), customID, startDate, endDate, takeUpTime);
        // 只保留交易日期在查询区间内的明细
        List<DetailInfo> detailInfos = response.getDetails().stream().filter(detailInfo -> detailInfo.getTransDate() != null && detailInfo.getTransDate().isBefore(endDate.plusDays(1)) && detailInfo.getTransDate().isAfter(startDate.minusDays(1)))
                .collect(Collectors.toList());
        // isBefore(end+1) and isAfter(start-1) keep both ends inclusive. For 1 to 5 March, details
        // dated 1 March through 5 March stay, and 29 February and 6 March are dropped.
        response.setDetails(detailInfos);
        // A failure while storing is also recorded as a failed sync before it is rethrown. The
        // success record carries the filtered list.
        try {
            dealResponse(bankAcnt, response, startDate, endDate);
            syncKit.insertSyncDetailRecord(detailInfos, bankAcnt.getAccNo(), bankAcnt.getBankName(), customID, startDate, endDate, bankAcnt.getCurrency(), true);
        }catch (Exception ex) {//入库异常 也要记录下
            logger.info("插入数据库异常");
            syncKit.insertSyncDetailRecord(null, bankAcnt.getAccNo(), bankAcnt.getBankName(), customID, startDate, endDate, bankAcnt.getCurrency(), false);
            throw EBExceiptionUtil.serviceException(ex);
        }
        CosmicCache.delete(key);
    }

    /**
     * Every detail is checked and completed before the single insertOrUpdate call, so one invalid
     * detail aborts the whole batch with nothing stored.
     */
    private void dealResponse(BankAcnt bankAcnt, EBBankDetailResponse response, LocalDate startDate, LocalDate endDate) {
        // Caches one ISO conversion per distinct bank currency code within this batch.
        Map<String,String> currencyMap = new HashMap<>(16);
        List<DetailInfo> detailInfos = response.getDetails();
        logger.info("同步到 : {} 条交易明细 ", detailInfos.size());
        String accType = BankAcntPropertyConfig.getAccType(bankAcnt.getAccNo());
        for (DetailInfo detail : detailInfos) {
            // Missing amounts, currency or transaction time make Preconditions throw an
            // IllegalArgumentException with the localised message.
            Preconditions.checkArgument(Objects.nonNull(detail.getDebitAmount()), ResManager.loadKDString("返回的明细数据不完整,借款金额(DebitAmount)不能为空.如果是收款，可以填入零",
                    "DetailProcess_0", "ebg-aqap-business"));
            Preconditions.checkArgument(Objects.nonNull(detail.getCreditAmount()), ResManager.loadKDString("返回的明细数据不完整,贷款金额(CreditAmount)不能为空.如果是付款，可以填入零",
                    "DetailProcess_1", "ebg-aqap-business"));
            Preconditions.checkArgument(Objects.nonNull(detail.getCurrency()), ResManager.loadKDString("返回的明细数据不完整,币别(Currency)不能为空",
                    "DetailProcess_2", "ebg-aqap-business"));
            Preconditions.checkArgument(Objects.nonNull(detail.getTransTime()), ResManager.loadKDString("返回的明细数据不完整,交易时间(TransTime)不能为空",
                    "DetailProcess_3", "ebg-aqap-business"));
            detail.setBankLoginID(bankAcnt.getBankLoginId());
            detail.setBankVersionID(bankAcnt.getBankVersionId());
            String bankCurrency = detail.getCurrency();
            // If conversion yields an empty value, the bank's currency code is left on the detail
            // unchanged.
            if(!currencyMap.containsKey(bankCurrency)){
                currencyMap.put(bankCurrency,CurrencyUtils.convert2Iso(bankCurrency));
            }
            String currency = currencyMap.get(bankCurrency);
            if(!kd.ebg.egf.common.utils.string.StringUtils.isEmpty(currency)){
                detail.setCurrency(currency);
            }
            Preconditions.checkArgument(Objects.nonNull(detail.getCurrency()), ResManager.loadKDString("币别转换错误,币别(Currency)不能为空",
                    "DetailProcess_4", "ebg-aqap-business"));
            // Customer and account type are overwritten on every detail. Account number, name and
            // bank name below are filled only when the bank left them empty.
            detail.setCustomID(EBContext.getContext().getCustomID());
            detail.setAccType(accType);
            LocalDateTime transTime = detail.getTransTime();

            if(Objects.isNull(transTime)){
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("明细的交易日期不能为null", "DetailProcess_5", "ebg-aqap-business"));
            }
            LocalDate transDate = detail.getTransDate();
            if(Objects.isNull(transDate)){
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("明细的记账日期（transDate）不能为null", "DetailProcess_6", "ebg-aqap-business"));
            }

            if(kd.ebg.egf.common.utils.string.StringUtils.isEmpty(detail.getAccNo())){
                detail.setAccNo(bankAcnt.getAccNo());
            }
            if(kd.ebg.egf.common.utils.string.StringUtils.isEmpty(detail.getAccName())){
                detail.setAccName(bankAcnt.getAccName());
            }
            if(kd.ebg.egf.common.utils.string.StringUtils.isEmpty(detail.getBankName())){
                detail.setBankName(bankAcnt.getBankName());
            }
            // Both amounts are rounded half-up to 2 decimals, so 12.345 becomes 12.35 and 12.344
            // becomes 12.34.
            detail.setCreditAmount(detail.getCreditAmount().setScale(2, BigDecimal.ROUND_HALF_UP));
            detail.setDebitAmount(detail.getDebitAmount().setScale(2, BigDecimal.ROUND_HALF_UP));
        }
        // The period dates are passed along with the details, which lets the service handle rows
        // for exactly this account and range.
        DetailInfoService.getInstance().insertOrUpdate(detailInfos, bankAcnt, EBContext.getContext().getCustomID(), startDate, endDate);
    }

    /**
     * Accepts every request, so this process handles all detail requests routed to it.
     */
    @Override
    public boolean match(BankDetailRequest request) {
        return true;
    }

}
