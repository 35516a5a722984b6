/*
 * Scheduled task that pushes packaged financing batches to the bank. Each run first moves
 * financing records that were left submitting on invalid nodes to unknown. It then loads packaged
 * records using a cutoff eight hours before now. Only if that finds nothing does it look at other
 * nodes' packaged records idle for 30 minutes, and it submits only the ones modifyOwnToMe returns.
 * Records are grouped by bank batch sequence number, and each group becomes one
 * BankFinancingRequest whose context, header and account come from its first record; the request
 * is queued on a thread pool picked by customer ID and bank login ID.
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
import kd.ebg.aqap.business.payment.task.BankFinancingTask;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.FinancingState;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.services.EBGNodeService;
import kd.ebg.aqap.common.framework.services.FinancingService;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

public class FinancingScheduleJob extends AbstractTask {

    EBGLogger logger = EBGLogger.getInstance().getLogger(FinancingScheduleJob.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        FinancingService service = FinancingService.getInstance();
        //把某些节点异常导致的状态为提交中的改为未确认
        logger.info("理财调度—>修改失效节点的理财提交中为未确认");
        // Gets the invalid node IDs from the node service, so their stranded submitting records
        // are set to unknown before any new submission is made.
        List<String> nonExistences = ((EBGNodeService) SpringContextUtil.getBean(EBGNodeService.class)).getInValidNodes();
        service.updateInvalidNodesFromSubmittingToUnknown(nonExistences);

        //查询8小时内已打包状态的理财信息，发起理财请求
        logger.info("理财调度—>查询8小时内已打包状态的理财信息，发起理财请求");
        // Cutoff example: a run at 14:00 passes 06:00 together with the PACKAGED status id.
        LocalDateTime updateTime = LocalDateTime.now().minus(8, ChronoUnit.HOURS);
        List<FinancingInfo> financingInfos = service.selectByCreateTimeBeforeAndStatus
                (updateTime, FinancingState.PACKAGED.getId());
        // Other nodes' records are examined only when this query comes back empty, so a run that
        // finds packaged records here never takes over other nodes' batches.
        if (!financingInfos.isEmpty()) {
            logger.info(String.format("获取到未提交的理财业务请求：%d条", financingInfos.size()));
            process(financingInfos, false);
        } else {
            logger.info("理财调度—>查询非本节点的，但是上次更新时间超过30分钟的理财");
            // The cutoff passed is 30 minutes before now, for example 13:30 for a run at 14:00.
            updateTime = LocalDateTime.now().minus(30, ChronoUnit.MINUTES);
            financingInfos = service.findByStatusAndUpdateTimeLessThanAndInsertTimeAfterAndEbgIdNot(PaymentState.PACKAGED.getId(), updateTime);
            if (!financingInfos.isEmpty()) {
                logger.info(String.format("获取到其他节点未提交的理财:%d条", financingInfos.size()));
                process(financingInfos, true);
            }
        }
    }


    /**
     * Groups records by bank batch sequence number so each bank batch goes out as one request;
     * groupingBy throws if any record's bank batch sequence number is null. With isModifyOwnToMe
     * set, each group is first passed to modifyOwnToMe, and an exception in one group is logged so
     * the loop moves on. Without it, an exception from submit ends the loop.
     */
    private void process(List<FinancingInfo> infos, boolean isModifyOwnToMe) {
        FinancingService financingInfoService = FinancingService.getInstance();
        if (!infos.isEmpty()) {
            logger.info("理财调度处理->按照理财批次号分组");
            Map<String, List<FinancingInfo>> collect = infos.stream().collect(Collectors.groupingBy(FinancingInfo::getBankBatchSeqId));
            if (isModifyOwnToMe) {
                Iterator<Map.Entry<String, List<FinancingInfo>>> iterator = collect.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, List<FinancingInfo>> next = iterator.next();
                    String bankBatchSeqId = next.getKey();
                    List<FinancingInfo> infoList = next.getValue();
                    try {
                        logger.info("尝试修改其他节点的理财所有者为本节点. bankBatchSeqId:{}", bankBatchSeqId);
                        // Only the records that modifyOwnToMe returns are submitted; an empty
                        // result skips the group.
                        List<FinancingInfo> save = financingInfoService.modifyOwnToMe(infoList);
                        if (!save.isEmpty()) {
                            this.submit(save);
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

    private void submit(List<FinancingInfo> financingInfos) {
        // The first record decides the business type, bank version, customer, account, batch and
        // log numbers for the whole group. The list must therefore be non-empty, and its records
        // should share these values.
        FinancingInfo financingInfo = financingInfos.get(0);
        String bankVersion = financingInfo.getBankVersionID();
        String bizType;
        // Financing type B, compared without regard to case, maps to buyFinancing; any other
        // value, null included, maps to redeemFinancing.
        if ("B".equalsIgnoreCase(financingInfo.getFinancingType())) {
            bizType = "buyFinancing";
        } else {
            bizType = "redeemFinancing";
        }
        String customId = financingInfo.getCustomId();
        String batchSeqId = financingInfo.getBatchSeqId();
        BankAcnt bankAcnt = new BankAcnt();
        bankAcnt.setAccNo(financingInfo.getAccNo());
        bankAcnt.setBankLoginId(financingInfo.getBankLoginID());
        bankAcnt.setBankVersionId(bankVersion);
        // Falls back to the current epoch milliseconds when the request context has no trace ID,
        // so the log request sequence is never empty.
        String traceId = RequestContext.get().getTraceId();
        if (StringUtils.isEmpty(traceId)) {
            traceId = String.valueOf(System.currentTimeMillis());
        }
        logger.info("当前节点处理提交理财traceId为" + traceId);
        EBContext context = EBContext.builder().createTime(System.currentTimeMillis())
                .customID(customId).requestSeqID("")
                .bizName(bizType)
                .subBizName(bizType)
                .bankVersionID(bankVersion)
                .bankLoginID(financingInfo.getBankLoginID())
                .bizSeqID(batchSeqId)
                .logBizSeqID(Sequence.gen18Sequence())
                .logRequestSeqID(traceId)
                .loggerBatchNo(batchSeqId)
                .loggerDetailNo(financingInfos.get(0).getBankBatchSeqId())
                .loggerBankNo(financingInfos.get(0).getBankBatchSeqId())
                .build();
        context.setBankAcnt(bankAcnt);
        // The context is installed before the request is built, and the same object is also handed
        // to BankFinancingTask below.
        EBContext.setContext(context);
        BankFinancingRequest request = prepareBankFinancingRequest(financingInfos, bizType);
        // If the account lookup in getHeader yields null, this line throws before anything is
        // queued.
        String bankLoginId = request.getHeader().getAcnt().getBankLoginId();
        logger.info("准备提交理财调度记录数{}", financingInfos.size());

        logger.info(String.format("理财提交理财线程池（%s,%s）", customId, bankLoginId));
        // The pool is looked up by customer ID and by the bank login ID of the account that
        // getHeader loaded, not the record's own login ID.
        EBThreadPools.
                getFinancingThreadPool(customId, bankLoginId).
                submit(new BankFinancingTask(request, context));
        logger.info("提交理财线程池成功");
    }

    /**
     * For an empty list this returns a request with no header or records. submit never gets that
     * far with one, because it reads the first record before calling here.
     */
    private BankFinancingRequest prepareBankFinancingRequest(List<FinancingInfo> financingInfos,
                                                             String bizType) {
        BankFinancingRequest bankFinancingRequest = new BankFinancingRequest();
        if (!financingInfos.isEmpty()) {
            FinancingInfo financingInfo = financingInfos.get(0);
            bankFinancingRequest.setInfos(financingInfos);
            bankFinancingRequest.setBatchSeqId(financingInfo.getBatchSeqId());
            bankFinancingRequest.setHeader(getHeader(financingInfo, bizType));
        }
        return bankFinancingRequest;
    }

    private BankHeader getHeader(FinancingInfo financingInfo, String bizType) {
        BankHeader header = new BankHeader();
        String accNo = financingInfo.getAccNo();
        // The account is loaded from the account service instead of being built from the record,
        // so the header carries the stored account for this customer and account number.
        BankAcnt acnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(accNo, financingInfo.getCustomId());
        String bankVersion = financingInfo.getBankVersionID();
        String currency = financingInfo.getCurrency();
        header.setBankVersionID(bankVersion);
        header.setBankCurrency(currency);
        header.setSubBizType(bizType);
        header.setBizType(bizType);
        // The log sequence here is the current epoch milliseconds and is separate from the trace
        // ID used in the context. The request sequence comes from Sequence.genSequence instead.
        header.setLogRequestSeqID(String.valueOf(System.currentTimeMillis()));
        header.setRequestSeqID(Sequence.genSequence());
        header.setClientName("ebc_bankFinancingTask");
        header.setClientVersion("1.0");
        header.setAcnt(acnt);
        logger.info("组装理财银行请求头完成");
        return header;
    }

}
