/*
 * Scheduled task that picks up current/fixed conversion records in the PACKAGED state and hands
 * them to the bank submission thread pool. execute looks them up with a cutoff eight hours back,
 * groups them by implementation class name, splits each group with CAFUtil.packageCaf, and calls
 * submitCaf once per package. submitCaf builds an EBContext from the first record and installs it.
 * It then assembles a BankCurAndFixedRequest whose header comes from getHeader. Finally it submits
 * a BankCurAndFixedTask unless the batch's de-duplication lock in CacheCafStorage is already held.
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
import kd.ebg.aqap.business.currentandfixed.cache.CacheCafStorage;
import kd.ebg.aqap.business.currentandfixed.util.CAFUtil;
import kd.ebg.aqap.business.payment.pool.EBThreadPools;
import kd.ebg.aqap.business.payment.task.BankCurAndFixedTask;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.framework.services.CurAndFixedService;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

public class CurAndFixedScheduleJob extends AbstractTask {
    EBGLogger logger = EBGLogger.getInstance().getLogger(CurAndFixedScheduleJob.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        logger.info("付款调度 tenantid=" + requestContext.getTenantId());// 当前租户
        logger.info("付款调度 accountid=" + requestContext.getAccountId());// 云id

        CurAndFixedService service = CurAndFixedService.getInstance();
        // Cutoff passed to the lookup: when now is 14:00, this is 06:00 of the same day.
        LocalDateTime time = LocalDateTime.now().minus(8, ChronoUnit.HOURS);
        List<CurAndFixedInfo> curAndFixedInfos = service.findByTimeAndStatus(time, CurAndFixedState.PACKAGED.getId());
        if (!curAndFixedInfos.isEmpty()) {
            // Records of different implementation classes never share a package; within a class,
            // groupingBy keeps the order the lookup returned.
            Map<String, List<CurAndFixedInfo>> collect = curAndFixedInfos
                    .stream().collect(Collectors.groupingBy(CurAndFixedInfo::getImplClassName));
            logger.info(String.format("获取到未提交的定活业务请求：%d条", curAndFixedInfos.size()));
            for (Map.Entry<String, List<CurAndFixedInfo>> item : collect.entrySet()) {
                // Each list from packageCaf becomes its own request, with its own context, header
                // and lock check.
                for (List<CurAndFixedInfo> infos : CAFUtil.packageCaf(item.getValue())) {
                    submitCaf(infos);
                }
            }
        }
    }

    /**
     * 按实现类名分组之后的一组记录
     */
    private void submitCaf(List<CurAndFixedInfo> curAndFixedInfos) {
        // The first record stands for the whole package. Bank version, sub type, custom id, batch
        // id and account come only from it, and other records' values are not consulted. An empty
        // list throws here from get(0).
        CurAndFixedInfo curAndFixedInfo = curAndFixedInfos.get(0);
        String bankVersion = curAndFixedInfo.getBankVersion();
        String bizType = "currentAndFixed";
        String subBizType = curAndFixedInfo.getSubBizType();
        String customId = curAndFixedInfo.getCustomId();//企业编号
        String batchSeqId = curAndFixedInfo.getBatchSeqId();

        BankAcnt bankAcnt = new BankAcnt();
        bankAcnt.setAccNo(curAndFixedInfo.getAccNo());
        bankAcnt.setBankLoginId(curAndFixedInfo.getBankLoginId());
        bankAcnt.setBankVersionId(bankVersion);

        String traceId = RequestContext.get().getTraceId();

        // When the request context has no trace id, the current time in milliseconds is used as
        // the log trace id.
        if (StringUtils.isEmpty(traceId)) {
            traceId = String.valueOf(System.currentTimeMillis());
        }
        logger.info("当前节点处理提交付款traceId为" + traceId);

        // requestSeqID is empty, while bizSeqID and all three logger numbers carry the batch
        // sequence id. logBizSeqID is generated anew on each call.
        EBContext context = EBContext.builder()
                .createTime(System.currentTimeMillis())
                .customID(customId)
                .requestSeqID("")
                .bizName(bizType)
                .subBizName(subBizType)
                .bankVersionID(bankVersion)
                .bankLoginID(curAndFixedInfo.getBankLoginId())
                .bizSeqID(batchSeqId)
                .logBizSeqID(Sequence.gen18Sequence())
                .logRequestSeqID(traceId)
                .loggerBatchNo(batchSeqId)
                .loggerDetailNo(curAndFixedInfo.getBatchSeqId())
                .loggerBankNo(curAndFixedInfo.getBatchSeqId())
                .build();
        context.setBankAcnt(bankAcnt);
        // The context is installed before the request is prepared, and the same object is also
        // handed to the task below.
        EBContext.setContext(context);
        BankCurAndFixedRequest request = prepareBankCurAndFixedRequest(curAndFixedInfos);

        // The pool key uses the login id of the account found by the lookup in getHeader, not the
        // record's own bankLoginId. If that lookup yields no account, getAcnt() is null and this
        // line throws.
        String bankLoginId = request.getHeader().getAcnt().getBankLoginId();
        // The lock is taken on the batch sequence id. If it is held, the package is only logged
        // and left for a later run. Nothing in this class releases the lock, so it stays held
        // until its 30 second expiry unless released elsewhere.
        if (CacheCafStorage.checkRepeat(batchSeqId)) {
            logger.info("当前定活互转业务正在处理中，批次流水号{}", batchSeqId);
        } else {
            logger.info("准备提交定活互转业务调度记录数{}", curAndFixedInfos.size());
            logger.info(String.format("付款提交定活线程池（%s,%s）", customId, bankLoginId));
            // The thread pool is chosen per custom id and bank login id.
            EBThreadPools.getCurAndFixedThreadPool(customId, bankLoginId)
                    .submit(new BankCurAndFixedTask(request, context));
            logger.info("调度提交CAF线程池成功");
        }

    }

    /**
     * An empty list yields a request with no header. submitCaf never passes one, because it has
     * already called get(0).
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

    private BankHeader getHeader(CurAndFixedInfo curAndFixedInfo) {
        BankHeader header = new BankHeader();
        String accNo = curAndFixedInfo.getAccNo();
        // The account is fetched from BankAcntService by account number and custom id rather than
        // built from the record; its bank login id later selects the thread pool.
        BankAcnt acnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(accNo, curAndFixedInfo.getCustomId());

        String bankVersion = curAndFixedInfo.getBankVersion();
        String currency = curAndFixedInfo.getCurrency();
        String subBizType = curAndFixedInfo.getSubBizType();
        header.setBankVersionID(bankVersion);
        header.setBankCurrency(currency);
        header.setSubBizType(subBizType);
        header.setBizType("currentAndFixed");

        // The log request seq id is the current millisecond time, separate from the requestSeqID
        // produced by Sequence.genSequence.
        String RequestFromBank = String.valueOf(System.currentTimeMillis());
        header.setLogRequestSeqID(RequestFromBank);
        header.setRequestSeqID(Sequence.genSequence());
        header.setClientName("ebc_bankCurAndFixedTask");
        header.setClientVersion("1.0");
        header.setAcnt(acnt);
        logger.info("组装定活银行请求头完成");
        return header;
    }
}
