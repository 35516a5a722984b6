/*
 * Scheduled task that sends result queries for current/fixed conversion records still awaiting an
 * outcome. execute runs two lookups with a five-minute update-time cutoff: one for the
 * SUBMITED/UNKNOWN state pair and one for the NTS_CANCEL_SUBMITTED/NTS_CANCEL_REQ pair. It merges
 * them, drops records whose sync count is missing or not below 200, groups the rest by batch
 * sequence id, and calls submitCaf per batch. submitCaf picks a query sub type and installs a
 * schedule-flagged EBContext. It then builds the request and submits a BankQueryCurAndFixedTask to
 * the query pool without any repeat check.
 */
package kd.ebg.aqap.business.currentandfixed.schedule;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.payment.pool.EBThreadPools;
import kd.ebg.aqap.business.payment.task.BankQueryCurAndFixedTask;
import kd.ebg.aqap.common.constant.CurAndFixedBizType;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.framework.properties.SystemPropertyConfig;
import kd.ebg.aqap.common.framework.services.CurAndFixedService;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.MDC;

public class QueryCurAndFixedScheduleJob extends AbstractTask {
    EBGLogger logger = EBGLogger.getInstance().getLogger(QueryCurAndFixedScheduleJob.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // These MDC entries mark log output from this run as scheduled and record whether schedule
        // logging is on; this method puts them and never removes them.
        MDC.put("schedule", "true");
        MDC.put("scheduleLog", String.valueOf(SystemPropertyConfig.isScheduleLogOpen()));
        LocalDateTime updateTime = LocalDateTime.now().minus(5, ChronoUnit.MINUTES);
        // The same value is both the limit given to each lookup and the sync count ceiling in the
        // filter below, so changing it moves both.
        int limit = 200;
        List<CurAndFixedInfo> need2QueryCAFInfos = CurAndFixedService.getInstance().findByStatusBetweenUpdateTimeLowerSyncCount(
                CurAndFixedState.SUBMITED.getId()
                , CurAndFixedState.UNKNOWN.getId(), updateTime, limit);

        List<CurAndFixedInfo> need2QueryCAFInfos2 = CurAndFixedService.getInstance().findByStatusBetweenUpdateTimeLowerSyncCount(
                CurAndFixedState.NTS_CANCEL_SUBMITTED.getId()
                , CurAndFixedState.NTS_CANCEL_REQ.getId(), updateTime, limit);
        // addAll needs the first lookup to return a modifiable list.
        need2QueryCAFInfos.addAll(need2QueryCAFInfos2);

        // A null sync count drops the record. A non-numeric one makes parseInt throw and ends the
        // whole run. For example, "199" is kept and "200" is dropped.
        need2QueryCAFInfos = need2QueryCAFInfos.stream().filter(curAndFixedInfo -> curAndFixedInfo.getSyncCount() != null && Integer.parseInt(curAndFixedInfo.getSyncCount()) < limit).collect(Collectors.toList());

        if (!need2QueryCAFInfos.isEmpty()) {
            // One bank query is made per batch id. A group can mix records from both lookups when
            // they share a batch id.
            Map<String, List<CurAndFixedInfo>> collect = need2QueryCAFInfos
                    .stream().collect(Collectors.groupingBy(CurAndFixedInfo::getBatchSeqId));
            logger.info("归类后的collect------>", collect);
            for (Map.Entry<String, List<CurAndFixedInfo>> item : collect.entrySet()) {
                submitCaf(item.getValue());
            }
        }
    }

    /**
     * 按批次流水号分组之后的一组记录
     */
    private void submitCaf(List<CurAndFixedInfo> curAndFixedInfos) {
        CurAndFixedInfo curAndFixedInfo = curAndFixedInfos.get(0);
        String bankVersion = curAndFixedInfo.getBankVersion();
        String bizType = "queryCurrentAndFixed";
        String subBizType = curAndFixedInfo.getSubBizType();
        String qSubBizType;
        // The query sub type follows only the first record's status. Either cancel state gives
        // cancelNotification; any other status passes the record's sub type through
        // CurAndFixedBizType.findQByName.
        if (curAndFixedInfo.getStatus() == CurAndFixedState.NTS_CANCEL_SUBMITTED.getId() ||
                curAndFixedInfo.getStatus() == CurAndFixedState.NTS_CANCEL_REQ.getId()) {
            qSubBizType = "cancelNotification";
        } else {
            qSubBizType = CurAndFixedBizType.findQByName(subBizType);
        }

        String customId = curAndFixedInfo.getCustomId();//企业编号
        String batchSeqId = curAndFixedInfo.getBatchSeqId();

        BankAcnt bankAcnt = new BankAcnt();
        bankAcnt.setAccNo(curAndFixedInfo.getAccNo());
        bankAcnt.setBankLoginId(curAndFixedInfo.getBankLoginId());
        bankAcnt.setBankVersionId(bankVersion);

        String traceId = RequestContext.get().getTraceId();

        // When the request context has no trace id, the current time in milliseconds becomes the
        // log trace id.
        if (StringUtils.isEmpty(traceId)) {
            traceId = String.valueOf(System.currentTimeMillis());
        }
        logger.info("当前节点处理提交付款traceId为" + traceId);

        // The context has the same shape as in the submit job, except that bizName is
        // queryCurrentAndFixed, subBizName is the query sub type chosen above, and schedule is
        // true.
        EBContext context = EBContext.builder()
                .createTime(System.currentTimeMillis())
                .customID(customId)
                .requestSeqID("")
                .bizName(bizType)
                .subBizName(qSubBizType)
                .bankVersionID(bankVersion)
                .bankLoginID(curAndFixedInfo.getBankLoginId())
                .bizSeqID(batchSeqId)
                .logBizSeqID(Sequence.gen18Sequence())
                .logRequestSeqID(traceId)
                .loggerBatchNo(batchSeqId)
                .loggerDetailNo(curAndFixedInfo.getBatchSeqId())
                .loggerBankNo(curAndFixedInfo.getBatchSeqId())
                .schedule(true)
                .build();
        context.setBankAcnt(bankAcnt);
        EBContext.setContext(context);
        BankCurAndFixedRequest request = prepareBankCurAndFixedRequest(curAndFixedInfos);

        // The pool key uses the login id of the account found in getHeader; if no account is
        // found, getAcnt() is null and this throws.
        String bankLoginId = request.getHeader().getAcnt().getBankLoginId();
        // getHeader writes the record's own sub type, so it is overwritten here to match the query
        // sub type in the context.
        request.getHeader().setSubBizType(qSubBizType);
        logger.info("准备提交CAF_QUERY调度记录数{}", curAndFixedInfos.size());
        // The pool is chosen by custom id and the looked-up login id. Each batch found on this run
        // is submitted with no repeat check.
        EBThreadPools.getQueryCurAndFixedThreadPool(customId, bankLoginId)
                .submit(new BankQueryCurAndFixedTask(request, context));
        logger.info("提交CAF_QUERY线程池成功");

    }

    /**
     * Copies all records and the first record's batch id into the request. An empty list gives a
     * request with no header, which submitCaf never produces because it calls get(0) first.
     */
    private BankCurAndFixedRequest prepareBankCurAndFixedRequest(List<CurAndFixedInfo> curAndFixedInfos) {
        BankCurAndFixedRequest bankCurAndFixedRequest = new BankCurAndFixedRequest();
        if (!curAndFixedInfos.isEmpty()) {
            CurAndFixedInfo curAndFixedInfo = curAndFixedInfos.get(0);
            // 设置数据
            bankCurAndFixedRequest.setCafInfos(curAndFixedInfos);
            bankCurAndFixedRequest.setBatchSeqId(curAndFixedInfo.getBatchSeqId());

            // 设置header
            bankCurAndFixedRequest.setHeader(getHeader(curAndFixedInfo));
        }

        return bankCurAndFixedRequest;
    }

    /**
     * Builds the same header as the submit job, but with bizType queryCurrentAndFixed and its own
     * client name. Its sub type is replaced by the caller afterwards.
     */
    private BankHeader getHeader(CurAndFixedInfo curAndFixedInfo) {
        BankHeader header = new BankHeader();
        String accNo = curAndFixedInfo.getAccNo();
        BankAcnt acnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(accNo, curAndFixedInfo.getCustomId());

        String bankVersion = curAndFixedInfo.getBankVersion();
        String currency = curAndFixedInfo.getCurrency();
        String subBizType = curAndFixedInfo.getSubBizType();
        header.setBankVersionID(bankVersion);
        header.setBankCurrency(currency);
        header.setSubBizType(subBizType);
        header.setBizType("queryCurrentAndFixed");

        String RequestFromBank = String.valueOf(System.currentTimeMillis());
        header.setLogRequestSeqID(RequestFromBank);
        header.setRequestSeqID(Sequence.genSequence());
        header.setClientName("ebc_bankQueryCurAndFixedTask");
        header.setClientVersion("1.0");
        header.setAcnt(acnt);
        logger.info("组装定活结果查询银行请求头完成");
        return header;
    }
}
