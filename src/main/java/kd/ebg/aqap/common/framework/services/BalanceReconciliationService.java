/*
 * Stores a bank's monthly balance-reconciliation statements for one account and currency, and
 * counts each sync per month, inside a single new transaction. The one public method first reads
 * existing detail rows for the month range, then inserts months not yet stored and overwrites the
 * bank-supplied fields of rows whose handle status is "0"; rows with any other status are left as
 * they are. It then makes sure every month from start to end, inclusive, has a record row:
 * existing rows get their syncCount raised by one and missing months get a new row with count 1.
 * Any failure marks the transaction for rollback and is rethrown as a service exception.
 */
package kd.ebg.aqap.common.framework.services;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.aqap.common.model.BalanceReconciliationRecord;
import kd.ebg.aqap.common.model.repository.BalanceReconciliationDetailRepository;
import kd.ebg.aqap.common.model.repository.BalanceReconciliationRecordRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.collect.CollectionUtil;

import org.springframework.stereotype.Service;

@Service
public class BalanceReconciliationService {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceReconciliationService.class);

    /**
     * Not injected: set from the Spring context at the start of each insertOrUpdate call, so it is
     * null until the first call.
     */
    private BalanceReconciliationDetailRepository balanceDetailRepository;

    private BalanceReconciliationRecordRepository balanceRecordRepository;

    /**
     * All bankDetails are treated as belonging to the account and currency of the first element. A
     * null or empty list returns before any transaction is opened.
     */
    public void insertOrUpdate(String startMonthStr, String endMonthStr, List<BalanceReconciliationDetail> bankDetails) {

        balanceDetailRepository = SpringContextUtil.getBean(BalanceReconciliationDetailRepository.class);
        balanceRecordRepository = SpringContextUtil.getBean(BalanceReconciliationRecordRepository.class);

        if (CollectionUtil.isEmpty(bankDetails)) {
            return;
        }

        // Only the first element is read for the key, and the rest of the list is not checked
        // against it.
        String accNo = bankDetails.get(0).getAccNo();
        String currency = bankDetails.get(0).getCurrency();
        LocalDate startMonth = LocalDateUtil.parserMonth(startMonthStr);
        LocalDate endMonth = LocalDateUtil.parserMonth(endMonthStr);

        // requiresNew gives these writes their own transaction, so they commit or roll back apart
        // from any transaction the caller holds.
        TXHandle handle = TX.requiresNew();
        try {
            List<BalanceReconciliationDetail> dbDetails = balanceDetailRepository.findByAccNoAndCurrencyAndMonthBetween(accNo, currency, startMonth, endMonth);
            if (CollectionUtil.isEmpty(dbDetails)) {
                logger.info("账号{}币别{}在{}-{}准备插入记录{}条", accNo, currency, startMonthStr, endMonthStr, bankDetails.size());
                balanceDetailRepository.saveAll(bankDetails);
                logger.info("账号{}币别{}在{}-{}插入数据库成功，全部为新增记录{}条", accNo, currency, startMonthStr, endMonthStr, bankDetails.size());
            } else {
                // Keyed by the month string. If two stored rows share a month, the later one in
                // the query result wins.
                Map<String, BalanceReconciliationDetail> dbDetailMap = Maps.newHashMapWithExpectedSize(dbDetails.size());
                List<BalanceReconciliationDetail> saveDetails = new ArrayList<>(bankDetails.size());
                for (BalanceReconciliationDetail dbDetail : dbDetails) {
                    dbDetailMap.put(dbDetail.getMonth(), dbDetail);
                }
                int insertCount = 0;
                for (BalanceReconciliationDetail bankDetail : bankDetails) {
                    BalanceReconciliationDetail dbDetail = dbDetailMap.get(bankDetail.getMonth());
                    // Three cases: a stored row whose status is not "0" is skipped; a stored row
                    // with status "0" is updated in place; a month with no stored row is inserted
                    // as the bank sent it.
                    if (dbDetail != null && !"0".equals(dbDetail.getHandleStatus())) {
                        // 已反馈的对账单不再更新，以免银行对账单的系统扩展字段覆盖反馈时记下的银行流程实例号
                        logger.info("账号{}币别{}在{}已反馈，不做更新操作", bankDetail.getAccNo(), bankDetail.getCurrency(), bankDetail.getMonth());
                    } else if (dbDetail != null) {
                        logger.info("账号{}币别{}在{}已存在记录，做更新操作", bankDetail.getAccNo(), bankDetail.getCurrency(), bankDetail.getMonth());
                        // Only bank-supplied values are copied onto the stored entity, so its
                        // identity and handle status are kept.
                        dbDetail.setBalance(bankDetail.getBalance());
                        dbDetail.setStatementNo(bankDetail.getStatementNo());
                        dbDetail.setReserved1(bankDetail.getReserved1());
                        dbDetail.setReserved2(bankDetail.getReserved2());
                        dbDetail.setReserved3(bankDetail.getReserved3());
                        dbDetail.setReversedSysField(bankDetail.getReversedSysField());
                        dbDetail.setReversedBizField(bankDetail.getReversedBizField());
                        saveDetails.add(dbDetail);
                    } else {
                        insertCount++;
                        saveDetails.add(bankDetail);
                    }
                }
                logger.info("账号{}币别{}在{}-{}准备插入记录{}条", accNo, currency, startMonthStr, endMonthStr, saveDetails.size());
                // Gets the updated stored entities and the new bank entities in one list.
                balanceDetailRepository.updateAll(saveDetails);
                logger.info("账号{}币别{}在{}-{}插入数据库成功，其中新增记录{}条，更新记录{}条", accNo, currency, startMonthStr, endMonthStr, insertCount, dbDetails.size());
            }

            List<BalanceReconciliationRecord> insertRecords = new ArrayList<>(1);
            List<BalanceReconciliationRecord> updateRecords = new ArrayList<>(1);

            List<BalanceReconciliationRecord> dbRecords = balanceRecordRepository.findByAccNoAndCurrencyAndMonthBetween(accNo, currency, startMonth, endMonth);
            // Keyed by sync date, so a stored record matches only if its syncDate equals the
            // LocalDate produced by parserMonth for that month.
            Map<LocalDate, BalanceReconciliationRecord> dbRecordMap = new HashMap<>();

            if (CollectionUtil.isNotEmpty(dbRecords)) {
                for (BalanceReconciliationRecord dbRecord : dbRecords) {
                    dbRecordMap.put(dbRecord.getSyncDate(), dbRecord);
                }
            }

            // Inclusive of both ends: equal start and end months give one pass, and start and end
            // two months apart give three. A start after the end gives no passes and writes no
            // records.
            for (LocalDate tempMonth = startMonth; tempMonth.isBefore(endMonth) ||
                    tempMonth.isEqual(endMonth); tempMonth = tempMonth.plusMonths(1L)) {
                if (dbRecordMap.get(tempMonth) != null) {
                    BalanceReconciliationRecord record = dbRecordMap.get(tempMonth);
                    // Each call counts one more sync for every month in the range, even a month
                    // for which the bank sent no detail.
                    record.setSyncCount(record.getSyncCount() + 1);
                    updateRecords.add(record);
                } else {
                    BalanceReconciliationRecord record = new BalanceReconciliationRecord();
                    record.setSyncCount(1);
                    record.setAccNo(accNo);
                    record.setCurrency(currency);
                    record.setSyncDate(tempMonth);
                    record.setEnable(1);
                    insertRecords.add(record);
                }
            }


            int countSize = insertRecords.size() + updateRecords.size();


            logger.info("账号{}币别{}在{}-{}准备插入recode表{}条记录", accNo, currency, startMonthStr, endMonthStr, countSize);
            // New records and existing ones with raised counts are written in one call.
            balanceRecordRepository.saveOrUpdateAll(insertRecords, updateRecords);
            logger.info("账号{}币别{}在{}-{}插入recode表成功，新增{}条，更新{}条", accNo, currency, startMonthStr, endMonthStr, insertRecords.size(), updateRecords.size());

        } catch (Exception ex) {
            // The rollback mark takes effect when the handle is closed in the finally block.
            handle.markRollback();
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("余额对账待经办记录写入数据库出现异常",
                    "BalanceReconciliationService_0",
                    "ebg-aqap-common"),
                    ex);
        } finally {
            // Runs on both success and failure. An exception thrown here replaces any exception
            // already thrown from the catch block.
            try {
                handle.close();
            } catch (Exception e) {
                // errors on closing the transaction are reported to the caller
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("余额对账待经办记录写入数据库出现异常",
                        "BalanceReconciliationService_0",
                        "ebg-aqap-common"),
                        e);
            }
        }
    }

}
