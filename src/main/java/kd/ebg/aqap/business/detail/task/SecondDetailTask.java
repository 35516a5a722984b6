/*
 * Runs as a pooled background task that queries history transaction details from the bank for each
 * account in a SecondDetailRequest, one account at a time, and stores the combined rows. doBiz
 * loops over the accounts and calls syncHistory for each one. syncHistory builds a per-account
 * BankDetailRequest with buildRequest, calls the bank's IHisDetail implementation while holding an
 * FEP access, and hands the rows to dealResponse to fill in shared fields. Rows from accounts that
 * queried without error are saved in one transaction, after any rows from an earlier run of the
 * same day are cleared.
 */
package kd.ebg.aqap.business.detail.task;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.business.detail.bank.SecondDetailRequest;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.properties.BankAcntPropertyConfig;
import kd.ebg.aqap.common.framework.properties.SystemPropertyConfig;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.repository.SecondDetailInfoRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.task.AbstractTask;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.MDC;

/**
 * 发给 EB 的通道为第二通道的时候
 */
public class SecondDetailTask extends AbstractTask {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(SecondDetailTask.class);
    private SecondDetailInfoRepository repository = SpringContextUtil.getBean(SecondDetailInfoRepository.class);

    /**
     * Carries the date range, account list, page size, header and extra data shared by every
     * account queried.
     */
    private SecondDetailRequest request;

    /**
     * The caller's context is installed on the worker thread by doBiz and again by syncHistory,
     * and its login, version and custom IDs feed logging, locking and the repository calls.
     */
    private EBContext context;

    public SecondDetailTask(SecondDetailRequest request, EBContext context){
        this.request = request;
        this.context = context;
    }


    @Override
    public Object doBiz() {
        // The pool thread may still hold MDC keys from an earlier task, so they are cleared and
        // rebuilt from this context before anything is logged.
        EBContext.setContext(context);
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC(context);
        //设置与调度日志相关的MDC
        MDC.put("schedule", Boolean.TRUE.toString());
        MDC.put("scheduleLog", String.valueOf(SystemPropertyConfig.isScheduleLogOpen()));
        //默认标识为流程日志
        MDC.put("bussiness_type", "bussiness_process");
        MDC.put("bankVersionID", context.getBankVersionID());
        logger.infoIndex("开始进行异步线程池处理,{}", context.getBizSeqID());
        logger.info("异步线程池处理第二通道交易明细查询开始，customID={},bankLoginID={}", context.getCustomID(), context.getBankLoginID());
        // 记录开始时间和结束时间
        LocalDate startDate = request.getStartDate();
        LocalDate endDate = request.getEndDate();
        List<BankAcnt> bankAcnts = request.getBankAcnts();
        // 交易明细列表
        List<DetailInfo> detailInfos = new ArrayList<>(16);
        List<String> errorAccNos = new ArrayList<>(16);
        // A null or empty account list skips querying and ends at the no-details log below.
        if (CollectionUtil.isNotEmpty(bankAcnts)) {
            for (BankAcnt bankAcnt : bankAcnts) {
                // One account's exception is logged and its number recorded, and the loop moves
                // on, so the other accounts' rows are still saved.
                try {
                    List<DetailInfo> details = syncHistory(bankAcnt, startDate, endDate, request);
                    if (CollectionUtil.isNotEmpty(details)) {
                        detailInfos.addAll(details);
                    }
                } catch (Exception ex) {
                    errorAccNos.add(bankAcnt.getAccNo());
                    logger.info("{}查询账号{}历史明细起始日期 : {} - 结束日期 : {}的交易明细异常，异常信息:{}", context.getBankLoginID(), bankAcnt.getAccNo(), startDate, endDate, ex.getMessage() );
                }
            }
        }

        // 批量插入交易明细
        if (CollectionUtil.isNotEmpty(detailInfos)) {
            logger.info("{}第二通道交易明细准备插入，总数量{}", context.getBankLoginID(), detailInfos.size());
            //判断执行结果
            boolean rst = true;
            // The delete and the save share this transaction, so if saveAll fails the rollback
            // also undoes the delete.
            TXHandle txHandle = TX.required();
            try {
                Date date = new Date();
                // Today's date as an eight-digit yyyyMMdd integer, the form both repository calls
                // take for createDate.
                int createDate = Integer.parseInt(DateUtil.formatDate(date, "yyyyMMdd"));
                // Rows already created today for this login in this date range mean the task has
                // run before. They are deleted before saving, with the failed account numbers
                // passed as the NotIn list so those accounts are left out of the delete.
                if(repository.exitsByBankLoginIdAndCreateDateAndTransDateBetween(context.getBankLoginID(),createDate,startDate,endDate)){
                    //第一次拉取历史明细的时候数据库是没数据的 如果是第二次拉 则先删后插
                    repository.deleteByBankLoginIdAndCreateDateAndAccNoNotIn(context.getBankLoginID(),createDate,startDate,endDate,errorAccNos);
                }
                repository.saveAll(detailInfos);
            } catch (Exception ex) {
                // A failure only changes logging: rst suppresses the success line, and the error
                // is logged, not thrown, so doBiz still returns null.
                rst = false;
                txHandle.markRollback();
                logger.info("{}第二通道交易明细插入失败，原因：{}", context.getBankLoginID(), ex.getMessage());
                logger.info(ex.getMessage(), ex);
            }finally {
                // Exceptions from closing are swallowed so they cannot escape doBiz after the
                // outcome is decided.
                if(txHandle != null){
                    try{
                        txHandle.close();
                    }catch (Throwable e){
                        // 忽略关闭事务时的异常
                    }
                }
            }
            if (rst){
                logger.info("{}第二通道交易明细插入成功，总数量{}",context.getBankLoginID(), detailInfos.size());
            }
        } else {
            logger.info("前置机{}未同步到交易明细", context.getBankLoginID());
        }
        logger.info("异步线程池处理第二通道交易明细查询结束，customID={},bankLoginID={}", context.getCustomID(), context.getBankLoginID());
        return null;
    }

    /**
     * Client and business fields come from the outer request's header, while bank version and
     * login come from the account itself, so each account is routed to its own bank.
     */
    private BankDetailRequest buildRequest(BankAcnt acnt, LocalDate startDate, LocalDate endDate, SecondDetailRequest detailRequest) {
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

        // The account currency is translated to the bank's code using the context's version and
        // custom ID, and the result is set on both the header and the body.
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
     * Any exception from the implementation lookup, the bank call or dealResponse propagates to
     * the per-account catch in doBiz.
     */
    private List<DetailInfo> syncHistory(BankAcnt bankAcnt, LocalDate startDate, LocalDate endDate, SecondDetailRequest secondDetailRequest) {
        BankDetailRequest request = buildRequest(bankAcnt, startDate, endDate, secondDetailRequest);
        logger.info("{}查询账号{}历史明细的起始日期 : {} - 结束日期 : {} ", context.getBankLoginID(),bankAcnt.getAccNo(), startDate.toString(), endDate.toString());
        EBContext.setContext(context);
        EBContext.initParameter();
        MDC.put("subBizName", "hisDetail");
        // The implementation is chosen by the account's bank version ID, so accounts of different
        // banks in one request reach different implementations.
        IHisDetail detail = BankBundleManager.getInstance().getImpl(bankAcnt.getBankVersionId(), IHisDetail.class, request);

        EBBankDetailResponse response;
        FEPAccess access = null;
        try {
            // 标识为请求银行日志
            MDC.put("bussiness_type", "bussiness_bank");
            // The FEP access is held only around the bank call and is released in finally even
            // when hisDetail throws. The MDC business type is switched to bank logging for that
            // span only.
            access = FEPAccessUtil.access(context.getBankVersionID(), context.getBankLoginID());
            response = detail.hisDetail(request);
        } finally {
            FEPAccessUtil.release(access);
            //恢复MDC
            MDC.put("bussiness_type", "bussiness_process");
        }
        List<DetailInfo> detailInfos = response.getDetails();
        dealResponse(bankAcnt, detailInfos);
        return detailInfos;
    }

    /**
     * Modifies the list in place, and every row of one call shares one timestamp for insert and
     * update time and one account type.
     */
    private void dealResponse(BankAcnt bankAcnt, List<DetailInfo> detailInfos) {
        Map<String, String> currencyMap = new HashMap<>(16);
        logger.info("{}账号{}同步到 : {} 条交易明细 ", context.getBankLoginID(), bankAcnt.getAccNo(), detailInfos.size());
        String accType = BankAcntPropertyConfig.getAccType(bankAcnt.getAccNo());
        LocalDateTime localDateTime = LocalDateTime.now();
        for (DetailInfo detail : detailInfos) {
            detail.setInsertTime(localDateTime);
            detail.setUpdateTime(localDateTime);
            detail.setBankLoginID(bankAcnt.getBankLoginId());
            detail.setBankVersionID(bankAcnt.getBankVersionId());
            //set currency
            String bankCurrency = detail.getCurrency();
            // Each distinct bank currency code is converted once per call and cached. When the
            // conversion is empty, the row keeps the bank's code.
            if (!currencyMap.containsKey(bankCurrency)) {
                currencyMap.put(bankCurrency, CurrencyUtils.convert2Iso(bankCurrency));
            }
            String currency = currencyMap.get(bankCurrency);
            if (!StringUtils.isEmpty(currency)) {
                detail.setCurrency(currency);
            }
            detail.setCustomID(context.getCustomID());

            detail.setAccType(accType);
            // 明细缺少账号、户名、银行名称时用账户信息补全
            if (StringUtils.isEmpty(detail.getAccNo())) {
                detail.setAccNo(bankAcnt.getAccNo());
            }
            if (StringUtils.isEmpty(detail.getAccName())) {
                detail.setAccName(bankAcnt.getAccName());
            }
            if (StringUtils.isEmpty(detail.getBankName())) {
                detail.setBankName(bankAcnt.getBankName());
            }

            // 交易金额统一保留两位小数
            detail.setCreditAmount(detail.getCreditAmount().setScale(2, BigDecimal.ROUND_HALF_UP));
            detail.setDebitAmount(detail.getDebitAmount().setScale(2, BigDecimal.ROUND_HALF_UP));

        }
    }
}
