/*
 * Periodically picks financing records still in the submitted or unknown state and hands them to a
 * thread pool that queries the bank for their results. execute first selects records owned by this
 * node and not updated for more than 5 minutes. Only when there are none does it select other
 * nodes' records idle for more than 20 minutes, and it takes over ownership of those before
 * querying them. process groups the records by bank batch sequence ID. submit turns each group
 * into one BankFinancingRequest plus an EBContext, both built from the group's first record, and
 * queues a BankQueryFinancingTask on a pool chosen by customer and bank login.
 */
package kd.ebg.aqap.business.financing.schedule;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;
import kd.ebg.aqap.business.financing.bank.BankFinancingRequest;
import kd.ebg.aqap.business.payment.pool.EBThreadPools;
import kd.ebg.aqap.business.payment.task.BankQueryFinancingTask;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.FinancingState;
import kd.ebg.aqap.common.framework.properties.SystemPropertyConfig;
import kd.ebg.aqap.common.framework.services.FinancingService;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.MDC;

public class QueryFinancingScheduleJob extends AbstractTask {
    EBGLogger logger = EBGLogger.getInstance().getLogger(QueryFinancingScheduleJob.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        MDC.put("schedule", "true");
        MDC.put("scheduleLog", String.valueOf(SystemPropertyConfig.isScheduleLogOpen()));
        FinancingService service = FinancingService.getInstance();

        // 实例节点筛选条件: 最后更新时间距离现在时间5分钟以上
        LocalDateTime updateTime1 = LocalDateTime.now().minus(5, ChronoUnit.MINUTES);
        // Same limit passed to both selections, so one run handles at most this many records from
        // either source.
        int limitNum = 200;
        List<FinancingInfo> need2QueryInfos = service.selectByStatusAndOwnIsMe
                (FinancingState.SUBMITED.getId(), FinancingState.UNKNOWN.getId(), updateTime1, limitNum);
        logger.info("查询到当前实例节点符合条件的记录数：" + need2QueryInfos.size());
        if (!need2QueryInfos.isEmpty()) {
            logger.info("理财结果查询调度记录数：" + need2QueryInfos.size());
            process(need2QueryInfos, false);
        } else {
            // The other-node sweep runs only when this node found nothing of its own, and it uses
            // a longer idle window than the 5 minutes applied to this node's records.
            LocalDateTime updateTime2 = LocalDateTime.now().minus(20, ChronoUnit.MINUTES);
            need2QueryInfos = service.selectByStatusAndOwnIsNotMe
                    (FinancingState.SUBMITED.getId(), FinancingState.UNKNOWN.getId(), updateTime2, limitNum);
            logger.info("查询到其他实例节点符合条件的记录数：" + need2QueryInfos.size());
            process(need2QueryInfos, true);
        }
    }

    /**
     * An empty list does nothing. Grouping by bank batch sequence ID makes each bank batch one
     * query task. When isModifyOwnToMe is true, each group is first reassigned to this node and
     * only the records modifyOwnToMe returns are submitted. An exception on one group is logged
     * and the loop continues with the next group.
     */
    private void process(List<FinancingInfo> infos, boolean isModifyOwnToMe) {
        FinancingService service = FinancingService.getInstance();
        if (!infos.isEmpty()) {
            Map<String, List<FinancingInfo>> collect = infos.stream()
                    .collect(Collectors.groupingBy(FinancingInfo::getBankBatchSeqId));
            if (isModifyOwnToMe) {
                Iterator<Map.Entry<String, List<FinancingInfo>>> iterator = collect.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, List<FinancingInfo>> next = iterator.next();
                    String bankBatchSeqId = next.getKey();
                    List<FinancingInfo> infoList = next.getValue();
                    try {
                        logger.info("尝试修改其他节点的理财所有者为本节点. bankBatchSeqId:{}", bankBatchSeqId);
                        List<FinancingInfo> save = service.modifyOwnToMe(infoList);
                        // An empty result means nothing in the group was taken over, so it is
                        // skipped; submit reads element 0 and needs a non-empty list.
                        if (!save.isEmpty()) {
                            submit(save);
                        }
                    } catch (Exception e) {
                        logger.info("尝试处理其他节点的理财失败, bankBatchSeqId:{}", bankBatchSeqId);
                    }
                }
            } else {
                for (Map.Entry<String, List<FinancingInfo>> entry : collect.entrySet()) {
                    logger.info(String.format("理财提交线程池，批次号为%s", entry.getKey()));
                    submit(entry.getValue());
                }
            }
        }
    }

    /**
     * Needs a non-empty list. Account, bank version, customer, batch ID and financing type come
     * only from the first record and are used for the whole group.
     */
    private void submit(List<FinancingInfo> financingInfos) {
        FinancingInfo info = financingInfos.get(0);
        String accNo = info.getAccNo();
        String bankVersion = info.getBankVersionID();
        String customerId = info.getCustomId();
        String batchSeqId = info.getBatchSeqId();
        BankAcnt bankAcnt = new BankAcnt();
        bankAcnt.setAccNo(accNo);
        bankAcnt.setBankLoginId(info.getBankLoginID());
        bankAcnt.setBankVersionId(bankVersion);
        String bizType;
        // "B" in any case selects the buy query. Any other value, including null, selects the
        // redeem query.
        if ("B".equalsIgnoreCase(info.getFinancingType())) {
            bizType = "queryBuyFinancing";
        } else {
            bizType = "queryRedeemFinancing";
        }
        // When the request context has no trace ID, the current time in milliseconds is used
        // instead, so log lines still carry a request sequence value.
        String traceId = RequestContext.get().getTraceId();
        if (StringUtils.isEmpty(traceId)) {
            traceId = String.valueOf(System.currentTimeMillis());
        }
        logger.info("当前节点处理理财查询traceId为" + traceId);
        EBContext context = EBContext.builder()
                .createTime(System.currentTimeMillis())
                .customID(customerId)
                .requestSeqID("")
                .bizName(bizType)
                .subBizName(bizType)
                .bankVersionID(bankVersion)
                .bankLoginID(info.getBankLoginID())
                .bizSeqID(batchSeqId)
                .logBizSeqID(Sequence.gen18Sequence())
                .logRequestSeqID(traceId)
                .schedule(true)
                .build();
        context.setBankAcnt(bankAcnt);
        // The context is set on the scheduler thread and is also passed into the task, which runs
        // on a pool thread.
        EBContext.setContext(context);
        logger.info("准备提交同步理财状态调度记录数：" + financingInfos.size());
        BankFinancingRequest request = prepareBankFinancingRequest(financingInfos, bizType);
        // The pool key uses the login ID of the account loaded in getHeader, not the login ID
        // copied onto the record.
        String bankLoginId =  request.getHeader().getAcnt().getBankLoginId();
        EBThreadPools.getQueryFinancingThreadPool(customerId, bankLoginId).submit(new BankQueryFinancingTask(request, context));
        logger.info("提交理财状态线程池成功");
    }

    /**
     * An empty list yields a request with no infos, batch ID or header.
     */
    private BankFinancingRequest prepareBankFinancingRequest(List<FinancingInfo> financingInfos, String bizType) {
        BankFinancingRequest bankFinancingRequest = new BankFinancingRequest();
        if (!financingInfos.isEmpty()) {
            FinancingInfo financingInfo = financingInfos.get(0);
            bankFinancingRequest.setInfos(financingInfos);
            bankFinancingRequest.setBatchSeqId(financingInfo.getBatchSeqId());
            bankFinancingRequest.setHeader(getHeader(financingInfo, bizType));
        }
        return bankFinancingRequest;
    }

    /**
     * Unlike the bare BankAcnt placed in the context, the header's account is loaded through
     * BankAcntService. The log request sequence here is the current millisecond time, not the
     * trace ID that submit uses.
     */
    private BankHeader getHeader(FinancingInfo financingInfo, String bizType) {
        BankHeader header = new BankHeader();
        String accNo = financingInfo.getAccNo();
        BankAcnt acnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(accNo, financingInfo.getCustomId());
        String bankVersion = financingInfo.getBankVersionID();
        String currency = financingInfo.getCurrency();
        header.setBankVersionID(bankVersion);
        header.setBankCurrency(currency);
        header.setSubBizType(bizType);
        header.setBizType(bizType);
        header.setLogRequestSeqID(String.valueOf(System.currentTimeMillis()));
        header.setRequestSeqID(Sequence.genSequence());
        header.setClientName("ebc_bankQueryFinancingTask");
        header.setClientVersion("1.0");
        header.setAcnt(acnt);
        logger.info("组装查询理财银行请求头完成");
        return header;
    }
}
