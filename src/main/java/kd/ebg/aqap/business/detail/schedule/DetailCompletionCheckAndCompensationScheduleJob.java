/*
 * Scheduled job that finds days whose transaction details were not fully synced and queues them
 * for compensation. execute checks the feature switch and the payment config, turns the configured
 * scope into a start and end date, and calls init. init walks every non-deleted bank login of the
 * tenant and its accounts, and uses getDetailCompensationList to compare each account's sync
 * records with the date range, keeping only non-empty results per login. sync then calls submit
 * once per login, which sends one DetailCompletionRequest to that login's detail thread pool.
 * Compensation runs asynchronously, and execute returns once the tasks are queued.
 */
package kd.ebg.aqap.business.detail.schedule;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;
import kd.ebg.aqap.business.detail.bank.DetailCompletionRequest;
import kd.ebg.aqap.business.detail.task.DetailCompensationTask;
import kd.ebg.aqap.business.detail.utils.DetailCompensation;
import kd.ebg.aqap.business.detail.utils.DetailSyncKit;
import kd.ebg.aqap.business.payment.pool.EBThreadPools;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.properties.BusinessPropertyConfig;
import kd.ebg.aqap.common.framework.properties.SystemPropertyConfig;
import kd.ebg.aqap.common.model.DetailSyncRecord;
import kd.ebg.aqap.common.model.repository.DetailSyncRecordRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.cache.CosmicConstants;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.framework.service.bank.BankLoginService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.model.bank.login.BankLoginRel;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.MDC;

public class DetailCompletionCheckAndCompensationScheduleJob extends AbstractTask {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(DetailCompletionCheckAndCompensationScheduleJob.class);

    /**
     * Service beans are looked up from the Spring context when the job object is created, not on
     * each run.
     */
    private BankLoginService bankLoginService = SpringContextUtil.getBean(BankLoginService.class);

    private BankAcntService bankAcntService = SpringContextUtil.getBean(BankAcntService.class);

    private DetailSyncRecordRepository detailSyncRecordRepository = SpringContextUtil.getBean(DetailSyncRecordRepository.class);

    private DetailSyncKit syncKit = SpringContextUtil.getBean(DetailSyncKit.class);


    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        // These MDC keys mark this run's log lines as scheduled and record whether schedule
        // logging is on.
        MDC.put("schedule", "true");
        MDC.put("scheduleLog", String.valueOf(SystemPropertyConfig.isScheduleLogOpen()));
        if (!BusinessPropertyConfig.isOpenDetailCompletionCheckSwitch()) {
            logger.info("当前未开启交易明细完整性检查功能");
            return;
        }

        logger.info("交易明细完整度检查及补偿调度任务开始");
        long start = System.currentTimeMillis();
        // When this configured value is false, no check runs, but the elapsed time is still logged
        // below.
        boolean isPaymentAllowed = SystemPropertyConfig.NOT_PAYMENT_ALLOW.getCurrentValueAsBoolean();
        if (!isPaymentAllowed) {
            logger.info("非支付通道为关闭状态，不允许进行交易明细查询");
        } else {
            String scope = BusinessPropertyConfig.getDetailCompletionCheckScope();
            if (StringUtils.isEmpty(scope)) {
                logger.info("交易明细完整性检查时间范围为空，");
                return;
            }
            // The scope holds two comma-separated day counts, start first. Each count is
            // incremented by one before DateUtil.preDay is applied to now, so a scope of 7,1
            // passes 8 and 2.
            String[] scopes = scope.split(",");
            Date now = new Date();
            Date startDate = null;
            Date endDate = null;
            try {
                startDate = DateUtil.preDay(now, Integer.parseInt(scopes[0]) + 1);
                endDate = DateUtil.preDay(now, Integer.parseInt(scopes[1]) + 1);
            } catch (Exception e) {
                logger.info("交易明细完整性检查时间范围格式有误{}", e.getMessage());
            }
            init(startDate, endDate);
            logger.info("交易明细完整度检查及补偿调度任务，检查日期为{}至{}", startDate, endDate);
        }
        long end = System.currentTimeMillis();
        logger.info("交易明细完整度检查及补偿调度任务结束，耗时{}毫秒", end - start);
    }

    public void init(Date startDate, Date endDate) {
        List<BankLogin> bankLogins = bankLoginService.getNotDeleteByCustomId(RequestContext.get().getTenantId());
        if (CollectionUtil.isNotEmpty(bankLogins)) {
            logger.info("获取未删除前置机{}个", bankLogins.size());
            List<BankLoginRel> bankLoginRels = bankLoginService.getAllDetailBankLoginRel();
            if (CollectionUtil.isNotEmpty(bankLoginRels)) {
                logger.info("获取交易明细专属前置机{}个", bankLoginRels.size());
            }
            Map<String, List<DetailCompensation>> groupMap = new HashMap<>(16);
            for (BankLogin bankLogin : bankLogins) {
                String bankLoginId = bankLogin.getKey().getBankLoginId();
                List<BankAcnt> bankAcnts = bankAcntService.getNotDeleteAcntByBankLoginIDAndCustomID(bankLoginId, RequestContext.get().getTenantId());
                if (CollectionUtil.isEmpty(bankAcnts)) {
                    logger.info("前置机{}下账号为空，跳过本次循环", bankLoginId);
                    continue;
                }
                List<DetailCompensation> detailCompensationList = getDetailCompensationList(bankAcnts, bankLoginId, startDate, endDate);
                // Only logins with at least one compensation are stored, which lets submit read
                // the first entry of each list.
                if (CollectionUtil.isNotEmpty(detailCompensationList)) {
                    groupMap.put(bankLoginId, detailCompensationList);
                }
            }
            sync(groupMap);
        } else {
            logger.info("当前不存在未删除的前置机列表，跳过本次任务");
        }
    }

    public List<DetailCompensation> getDetailCompensationList(List<BankAcnt> bankAcnts, String bankLoginId, Date startDate, Date endDate) {
        List<DetailCompensation> compensationList = new ArrayList<>(16);
        LocalDate startLocalDate = LocalDateUtil.date2LocalDate(startDate);
        LocalDate endLocalDate = LocalDateUtil.date2LocalDate(endDate);
        for (BankAcnt bankAcnt : bankAcnts) {
            // Records are matched on the account's custom id, number and currency within the start
            // and end dates.
            List<DetailSyncRecord> records = detailSyncRecordRepository.findByCustomIDAndAccNoAndCurrencyAndSyncDateBetween(bankAcnt.getCustomID(), bankAcnt.getAccNo(), bankAcnt.getCurrency(), startLocalDate, endLocalDate);
            LocalDate temp = LocalDateUtil.date2LocalDate(startDate);
            Set<LocalDate> recordDate = new HashSet<>(16);
            // When records exist, a day is compensated if its record is marked not completed and
            // has fewer than the maximum compensation attempts, or if it has no record at all.
            // Example: in a five-day range with records for days 1, 2 and 4, where only day 2 is
            // incomplete and under the limit, the result is day 2, then day 3, then day 5.
            if (records != null && records.size() != 0) {
                List<LocalDate> localDates = new ArrayList<>();
                for (DetailSyncRecord record : records) {
                    recordDate.add(record.getSyncDate());
                    if (CosmicConstants.DETAIL_RECORD_NOT_COMPLETED.equals(record.getIsCompleted()) && record.getCompensationCount() < CosmicConstants.DETAIL_COMPENSATION_MAX_COUNT) {
                        localDates.add(record.getSyncDate());
                    }
                }
                // Walks every day from start to end inclusive. A day with any record, complete or
                // not, is skipped, so no day is added twice.
                for (; temp.isBefore(endLocalDate) || temp.isEqual(endLocalDate); temp = temp.plusDays(1)) {
                    if (!recordDate.contains(temp)) {
                        localDates.add(temp);
                    }
                }
                compensationList.addAll(syncKit.getDetailCompensations(localDates, bankAcnt));
            } else {
                logger.info("账号{}本次需要补偿的日期为{}至{}", bankAcnt.getAccNo(), startLocalDate.toString(), endLocalDate.toString());
                compensationList.add(new DetailCompensation(bankAcnt, startLocalDate, endLocalDate));
            }
        }
        return compensationList;
    }

    public void sync(Map<String, List<DetailCompensation>> groupMap) {
        // Each login gets its own submission. An empty map submits nothing.
        if (!groupMap.isEmpty()) {
            logger.info("当前有{}个前置机存在账号需补偿交易明细", groupMap.size());
            Iterator<Map.Entry<String, List<DetailCompensation>>> iterators = groupMap.entrySet().iterator();

            while (iterators.hasNext()) {
                Map.Entry<String, List<DetailCompensation>> entry = iterators.next();

                submit(entry.getKey(), entry.getValue());

            }
        }
    }


    private void submit(String bankLoginID, List<DetailCompensation> detailCompensations) {
        String bizType = "detailCompensation";
        // Tenant and trace ids come from the request context of the scheduling thread. A missing
        // trace id is replaced by the current time in milliseconds, and that value is used only in
        // the log line below.
        String customId = RequestContext.get().getTenantId();
        String traceId = RequestContext.get().getTraceId();
        if (StringUtils.isEmpty(traceId)) {
            traceId = String.valueOf(System.currentTimeMillis());
        }

        // This one generated sequence serves as the log business sequence, the batch number and
        // the detail number. The other sequence fields each get a fresh value.
        String bizSeqID = Sequence.gen18Sequence();
        logger.info("当前节点处理提交补偿交易明细traceId为" + traceId);
        // The bank version is read only from the first compensation's account. init guarantees
        // that this list is non-empty.
        EBContext context = EBContext.builder()
                .createTime(System.currentTimeMillis())
                .customID(customId)
                .requestSeqID("")
                .bizName(bizType)
                .subBizName(bizType)
                .bankVersionID(detailCompensations.get(0).getBankAcnt().getBankVersionId())
                .bankLoginID(bankLoginID)
                .bizSeqID(Sequence.gen18Sequence())
                .requestSeqID(Sequence.genSequence())

                .logBizSeqID(bizSeqID)
                .logRequestSeqID(Sequence.gen18Sequence())
                .loggerBatchNo(bizSeqID)
                .loggerDetailNo(bizSeqID)
                .loggerBankNo(Sequence.gen18Sequence())
                .schedule(true)
                .build();
        // The context gets a new account with an empty account number rather than one of the
        // batch's accounts, since one request spans several accounts.
        BankAcnt bankAcnt = new BankAcnt();
        bankAcnt.setAccNo("");
        context.setBankAcnt(bankAcnt);
        // The context is set on the submitting thread and is also handed to the task.
        EBContext.setContext(context);

        DetailCompletionRequest request = new DetailCompletionRequest();
        request.setDetailCompensations(detailCompensations);
        BankHeader header = new BankHeader();
        header.setBizType(bizType);
        header.setSubBizType(bizType);
        header.setCustomerID(customId);
        request.setHeader(header);

        logger.info(String.format("补偿交易明细提交线程池（%s,%s）", customId, bankLoginID));
        // The task goes to a pool chosen by tenant and bank login. The success log only means the
        // task was queued, not that compensation finished.
        EBThreadPools.getDetailThreadPool(customId, bankLoginID).submit(new DetailCompensationTask(request, context));
        logger.info("提交补偿交易明细线程池成功（{},{}）", customId, bankLoginID);

    }
}
