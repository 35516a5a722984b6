/*
 * Decides which account-days still need a bank query for transaction details, and records the
 * outcome of each query. Per-day sync records are read through the repositories, keyed by
 * customer, account, date and, when the bank supports it, currency. getSyncDates and canSync pass
 * each day through isInsert, and calculateSyncPeriod merges the chosen days into continuous
 * ranges. After a query, insertSyncDetailRecord writes one record per past day with the detail
 * count, completion state and retry counters, and isInsert reads these values on later runs.
 * insert_sync_detail separately logs a query run with its elapsed time.
 */
package kd.ebg.aqap.business.detail.utils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.constant.SyncDetailTypeEnum;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.properties.BusinessPropertyConfig;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.DetailSyncRecord;
import kd.ebg.aqap.common.model.repository.DetailSyncRecordRepository;
import kd.ebg.aqap.common.model.repository.SyncDetailRepository;
import kd.ebg.egf.common.cache.CosmicConstants;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class DetailSyncKit {
    EBGLogger log = EBGLogger.getInstance().getLogger(DetailSyncKit.class);
    /**
     * Window used by syncRecently: a record updated less than this many minutes ago counts as
     * recently synced.
     */
    private static final int NOT_SYNC_MINUTES = 3;
    /**
     * Used only as the initial capacity of the date map in insertSyncDetailRecord; the map grows
     * as needed.
     */
    private static final int SYNC_DATE_MERGE_LENGTH = 1;


    @Autowired
    private DetailSyncRecordRepository detailSyncRecordRepository;

    @Autowired
    private BankAcntRepository bankAcntRepository;
    @Autowired
    private SyncDetailRepository syncDetailRepository;

    /**
     * 判断在接下来的记录是否应该插入
     *
     * @param record  数据库记录
     */
    private boolean isInsert(DetailSyncRecord record, String accNo, String customId, LocalDate date, int maxNum) {
        try {


            // 库里没有记录，又没有在查询中，那么就是true
            if (Objects.isNull(record)) {
                return true;
            }

            if (0 == record.getEnable()) {
                // 当前不在查询状态，需要满足条件才插入新数据
                // 如果查询次数大于最大查询次数，那么就不查询
                if (null != record.getSyncCount() && record.getSyncCount() >= maxNum) {
                    log.info("帐号 : {} 日期 : {} 已经达到次数{}，大于或等于最大次数{}，不再查询", accNo, date.toString(), record.getSyncCount(), maxNum);
                    return false;
                } else {
                    return true;
                }
            } else {
                if (CosmicConstants.DETAIL_RECORD_NOT_COMPLETED.equals(record.getIsCompleted())) {
                    log.info("帐号 : {} 日期 : {} 没有联查成功过，本次仍然联查银行", accNo, date.toString());
                    return true;
                }
                if (EBContext.getContext().isForceQueryDetail()) {
                    // 重跑
                    return true;
                }
                log.info("帐号 : {} 日期 : {} 已经查询过，不再查询", accNo, date.toString());
            }
        } catch (Exception e) {
            log.info("插入或者更新同步记录失败", e);
            // 那么这一次不查询
            return false;
        }
        return false;
    }

    /**
     * 只是把这个帐号日期包含在此次查询中，并没有真正的按照帐号、银行、日期做索引，所以存在问题，不建议使用这个方法
     */
    public boolean insert_sync_detail_record(String accNo, String customId, LocalDate date) {
        // Writes only when no record of any currency exists for this customer, account and day;
        // otherwise returns true without writing.
        if (detailSyncRecordRepository.findByCustomIDAndAccNoAndSyncDate(customId, accNo, date).size() == 0) {
            //DO NOT support MULTI CURRENCY
            try {
                // Today and future days are never recorded, yet the method still returns true for
                // them; false comes only from an exception while building or saving.
                if (LocalDate.now().isAfter(date)) {
                    DetailSyncRecord toInsert = new DetailSyncRecord();
                    toInsert.setAccNo(accNo);
                    toInsert.setCustomID(customId);
                    toInsert.setId(Sequence.genSequence());
                    toInsert.setSyncDate(date);
                    toInsert.setDetailCount(1);

                    detailSyncRecordRepository.save(toInsert);// 这里存在不少问题，比如没有加多币种
                }
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ordinary-query form; isCompensation is passed as false.
     */
    public void insertSyncDetailRecord(List<DetailInfo> detailInfos, String accNo, String bankName, String customId,
                                       LocalDate startDate, LocalDate endDate,
                                       String currency, boolean isSearchFromBankSuccess) {
        insertSyncDetailRecord(detailInfos, accNo, bankName, customId, startDate, endDate, currency, false, isSearchFromBankSuccess);
    }

    public void insertSyncDetailRecord(List<DetailInfo> detailInfos, String accNo, String bankName, String customId,
                                       LocalDate startDate, LocalDate endDate,
                                       String currency, boolean isCompensation, boolean isSearchFromBankSuccess) {
        // Inclusive day count, so the array has one slot per day: a start on the 1st and an end on
        // the 3rd give 3 slots, and a detail dated the 2nd lands at index 1. Every detail's
        // transaction date must fall inside the range, or the index falls outside the array.
        int diffDays = (int) (endDate.toEpochDay() - startDate.toEpochDay()) + 1;
        int[] detailCountArray = new int[diffDays];
        if (!CollectionUtils.isEmpty(detailInfos)) {
            detailInfos.stream().forEach(detailInfo -> {
                int diffDay = (int) (detailInfo.getTransDate().toEpochDay() - startDate.toEpochDay());
                detailCountArray[diffDay]++;
            });
        }

        // Existing rows for the range are indexed by sync date, so each day in the loop below can
        // choose between update and insert.
        DynamicObject[] detailSyncRecords = detailSyncRecordRepository.loadByCustomIDAndAccNoAndCurrencyAndSyncDateBetween(customId, accNo, currency, startDate, endDate);
        Map<LocalDate, DynamicObject> dateMap = new HashMap<>(SYNC_DATE_MERGE_LENGTH);
        if (detailSyncRecords != null && detailSyncRecords.length > 0) {
            for (DynamicObject detailSyncRecord : detailSyncRecords) {
                dateMap.put(LocalDateUtil.date2LocalDate(detailSyncRecord.getDate("sync_date")), detailSyncRecord);
            }
        }
        LocalDate temp = LocalDate.from(startDate);
        // Existing rows size updDatas, and the remaining days of the range size insertDatas.
        // Either array may end partly filled, which is why saving copies only the filled prefix.
        int updCount = detailSyncRecords == null ? 0 : detailSyncRecords.length;
        DynamicObject[] updDatas = new DynamicObject[updCount];
        DynamicObject[] insertDatas = new DynamicObject[diffDays - updCount];
        int updNum = 0;
        int insertNum = 0;
        boolean isDoWhile = false;
        // Walks the range day by day but only while the day is strictly before today, so a range
        // that ends today leaves today unrecorded.
        while ((temp.isBefore(endDate) || temp.isEqual(endDate)) && LocalDate.now().isAfter(temp)) {
            isDoWhile = true;
            int detailCount = detailCountArray[(int) (temp.toEpochDay() - startDate.toEpochDay())];
            if (dateMap.get(temp) != null) {
                DynamicObject detailSyncRecord = dateMap.get(temp);
                detailSyncRecord.set("enable", 1);
                detailSyncRecord.set("detail_count", detailCount);
                detailSyncRecord.set("modifytime", Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant()));
                // A stored sync count of 0 is raised to 1 here, and an ordinary successful query
                // then adds one: stored 0 becomes 2. A compensation run raises compensation_count
                // instead and does not add to sync_count.
                int syncCount = detailSyncRecord.getInt("sync_count") == 0 ? 1 : detailSyncRecord.getInt("sync_count");
                if (isCompensation) {
                    detailSyncRecord.set("compensation_count", detailSyncRecord.getInt("compensation_count") + 1);
                } else {
                    if (isSearchFromBankSuccess) {
                        syncCount += 1;
                    }
                }
                detailSyncRecord.set("sync_count", syncCount);
                detailSyncRecord.set("currency", currency);
                detailSyncRecord.set("bank_name", bankName);
                // Success sets the completed flag, with a separate value for compensation, and
                // clears the error text. On failure the stored is_completed value is kept and only
                // the context's exception message, cut to 256 characters, is written.
                if (isSearchFromBankSuccess) {
                    detailSyncRecord.set("is_completed", isCompensation ? CosmicConstants.DETAIL_RECORD_BC_COMPLETED : CosmicConstants.DETAIL_RECORD_IS_COMPLETED);
                    detailSyncRecord.set("compensation_detail", "");
                } else {
                    String exceptionMsg = EBContext.getContext().getExceptionMsg();
                    if (StringUtils.isNotEmpty(exceptionMsg)) {
                        detailSyncRecord.set("compensation_detail", exceptionMsg.length() > 256 ? exceptionMsg.substring(0, 256) : exceptionMsg);
                    }
                }
                updDatas[updNum] = detailSyncRecord;
                updNum++;
            } else {
                // A new row for a day with no record starts enabled. An ordinary success starts
                // sync_count at 1; a compensation run starts compensation_count at 1 and
                // sync_count at 0.
                DynamicObject detailSyncRecord = BusinessDataServiceHelper.newDynamicObject("aqap_detail_sync_record");
                Date insertTime = Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant());
                detailSyncRecord.set("id", Sequence.genSequence());
                detailSyncRecord.set("createtime", insertTime);
                detailSyncRecord.set("modifytime", insertTime);
                detailSyncRecord.set("acc_no", accNo);
                detailSyncRecord.set("custom_id", customId);
                Date syncDate = Date.from(temp.atStartOfDay().atZone(ZoneId.systemDefault()).toInstant());
                detailSyncRecord.set("sync_date", syncDate);
                detailSyncRecord.set("detail_count", detailCount);
                detailSyncRecord.set("bank_name", bankName);
                detailSyncRecord.set("enable", 1);
                detailSyncRecord.set("currency", currency);
                if (isSearchFromBankSuccess) {
                    detailSyncRecord.set("is_completed", isCompensation ? CosmicConstants.DETAIL_RECORD_BC_COMPLETED : CosmicConstants.DETAIL_RECORD_IS_COMPLETED);
                } else {
                    detailSyncRecord.set("is_completed", CosmicConstants.DETAIL_RECORD_NOT_COMPLETED);
                    String exceptionMsg = EBContext.getContext().getExceptionMsg();
                    if (StringUtils.isNotEmpty(exceptionMsg)) {
                        detailSyncRecord.set("compensation_detail", exceptionMsg.length() > 256 ? exceptionMsg.substring(0, 256) : exceptionMsg);
                    }
                }
                if (isCompensation) {
                    detailSyncRecord.set("compensation_count", 1);
                    detailSyncRecord.set("sync_count", 0);
                } else {
                    detailSyncRecord.set("compensation_count", 0);
                    if (isSearchFromBankSuccess) {
                        detailSyncRecord.set("sync_count", 1);
                    } else {
                        detailSyncRecord.set("sync_count", 0);
                    }
                }
                insertDatas[insertNum] = detailSyncRecord;
                insertNum++;
            }
            temp = temp.plusDays(1);
        }
        // Updates and inserts are saved as two separate batches, each trimmed to the rows actually
        // filled.
        if (updNum > 0) {
            SaveServiceHelper.save(Arrays.copyOf(updDatas, updNum));
        }
        if (insertNum > 0 && isDoWhile) {
            SaveServiceHelper.save(Arrays.copyOf(insertDatas, insertNum));
        }
    }


    /**
     * 插入对帐同步记录
     */
    public boolean insert_sync_detail(String accNo, String customId, LocalDate startDate, LocalDate endDate, long takeUpTime) {
        // Any failure while loading the account or saving the run entry is swallowed and reported
        // as false.
        try {
            DynamicObject acnt = bankAcntRepository.loadSingleByAccno(accNo);
            // The entry is typed as a detail search and stores the caller's elapsed time for the
            // whole start-to-end range.
            syncDetailRepository.save(acnt, customId, startDate, endDate, SyncDetailTypeEnum.SEARCH_DETAIL.getType(), takeUpTime);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public boolean canSync(String accNo, LocalDate date, boolean isDetailSupportMultiCurrency, String currency, String customId) {
        DetailSyncRecord record;
        List<DetailSyncRecord> byCustomIDAndAccNoAndSyncDate;
        // With multi-currency support the lookup is narrowed to the currency. Otherwise records of
        // every currency for the day qualify, and only the first one returned is checked.
        if (isDetailSupportMultiCurrency) {
            byCustomIDAndAccNoAndSyncDate = detailSyncRecordRepository.findByCustomIDAndAccNoAndCurrencyAndSyncDate(customId, accNo, currency, date);
        } else {
            byCustomIDAndAccNoAndSyncDate = detailSyncRecordRepository.findByCustomIDAndAccNoAndSyncDate(customId, accNo, date);
        }
        record = byCustomIDAndAccNoAndSyncDate.isEmpty() ? null : byCustomIDAndAccNoAndSyncDate.get(0);
        // The retry ceiling comes from business configuration and is read on every call.
        int maxNum = BusinessPropertyConfig.getSearchFromBankMaxNum();
        return isInsert(record, accNo, customId, date, maxNum);

    }

    public List<SyncPeriod> getSyncPeriods(String accNo, LocalDate startDate, LocalDate endDate, boolean isDetailSupportMultiCurrency, String currency, String customID) {
        // Picks the days that need querying, then merges them into continuous ranges.
        List<LocalDate> syncDates = getSyncDates(accNo, startDate, endDate, isDetailSupportMultiCurrency, currency, customID);
        return calculateSyncPeriod(syncDates);
    }

    /**
     * Builds one compensation entry per merged range of the given days, all for the same account;
     * an empty or null list gives an empty result. The caller's list is sorted in place as a side
     * effect.
     */
    public List<DetailCompensation> getDetailCompensations(List<LocalDate> syncDates, BankAcnt bankAcnt) {
        List<DetailCompensation> result = new ArrayList<>(16);
        if (CollectionUtils.isEmpty(syncDates)) {
            return result;
        }
        List<SyncPeriod> syncPeriods = calculateSyncPeriod(syncDates);
        for (SyncPeriod syncPeriod : syncPeriods) {
            log.info("账号{}本次需要补偿的日期为{}-{}", bankAcnt.getAccNo(), syncPeriod.getStartDate().toString(), syncPeriod.getEndDate().toString());
            result.add(new DetailCompensation(bankAcnt, syncPeriod.getStartDate(), syncPeriod.getEndDate()));
        }
        return result;
    }

    /**
     * 计算时间周期
     */
    private List<SyncPeriod> calculateSyncPeriod(List<LocalDate> date2Sync) {
        if (date2Sync.isEmpty()) {
            return new ArrayList<>(1);
        }
        //按照时间顺序排序
        date2Sync.sort((d1, d2) -> {
            if (d1.isBefore(d2)) {
                return -1;
            } else if (d1.isAfter(d2)) {
                return 1;
            } else {
                return 0;
            }
        });
        List<SyncPeriod> result = new ArrayList<>(1);
        SyncPeriod tempPeriod = new SyncPeriod();
        tempPeriod.setStartDate(date2Sync.get(0));
        tempPeriod.setEndDate(date2Sync.get(0).plusDays(1));
        for (LocalDate localDate : date2Sync) {
            if (localDate.isAfter(tempPeriod.getEndDate())) {
                tempPeriod.setEndDate(tempPeriod.getEndDate().minusDays(1));
                result.add(tempPeriod);
                tempPeriod = new SyncPeriod();
                tempPeriod.setStartDate(localDate);
                tempPeriod.setEndDate(localDate.plusDays(1));
            } else {
                tempPeriod.setEndDate(localDate.plusDays(1));
            }
        }
        // The last period still holds the provisional end one day past its final date, so its end
        // is pulled back to the last date in the list.
        LocalDate lastInDate2Sync = date2Sync.get(date2Sync.size() - 1);
        if (tempPeriod.getEndDate().isAfter(lastInDate2Sync)) {
            tempPeriod.setEndDate(lastInDate2Sync);
        }
        result.add(tempPeriod);
        return result;
    }

    /**
     * 在开始时间，结束时间之间，找出需要同步的日期
     */
    public List<LocalDate> getSyncDates(String accNo, LocalDate startDate, LocalDate endDate, boolean isDetailSupportMultiCurrency, String currency, String customID) {
        // 待插入数据
        List<LocalDate> dates = new ArrayList<>(1);
        // 查询数据库
        List<DetailSyncRecord> records;
        // The whole range is read from the database once and then matched day by day in memory
        // below.
        if (isDetailSupportMultiCurrency) {
            records = detailSyncRecordRepository.findByCustomIDAndAccNoAndCurrencyAndSyncDateBetween(customID, accNo, currency, startDate, endDate);
        } else {
            records = detailSyncRecordRepository.findByCustomIDAndAccNoAndSyncDateBetween(customID, accNo, startDate, endDate);
        }

        LocalDate temp = LocalDate.from(startDate);

        int maxNum = BusinessPropertyConfig.getSearchFromBankMaxNum();

        // Tests each day from startDate to endDate inclusive; an endDate before startDate yields
        // an empty list.
        while (temp.isBefore(endDate) || temp.isEqual(endDate)) {

            // 遍历比较
            DetailSyncRecord inDB = null;
            for (DetailSyncRecord record : records) {
                //账号，和天数一样
                if (record.getAccNo().equalsIgnoreCase(accNo)
                        && record.getSyncDate().equals(temp)) {
                    inDB = record;
                    break;
                }
            }

            if (isInsert(inDB, accNo, customID, temp, maxNum)) {
                dates.add(temp);
            }
            temp = temp.plusDays(1);
        }
        return dates;
    }

    /**
     * True when the record's update time falls within the last NOT_SYNC_MINUTES minutes of the
     * system clock; for example, an update 2 minutes ago counts.
     */
    private boolean syncRecently(DetailSyncRecord record) {
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime latestTime = now.minusMinutes(NOT_SYNC_MINUTES);

        LocalDateTime lastUpdateTime = record.getUpdateTime();

        return lastUpdateTime.isAfter(latestTime);
    }
}
