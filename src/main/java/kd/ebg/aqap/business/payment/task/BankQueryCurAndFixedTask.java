/*
 * Runs one bank status query for a batch of current-to-fixed deposit transfer records, with doBiz
 * passing the request and context given at construction to submitCaf. submitCaf sets the business
 * sequence number and logging context, then drops records whose sync count has reached 200. It
 * skips the bank call when the first remaining record is not yet submitted or was synced moments
 * ago. Otherwise it looks up the IQueryCurAndFixed implementation for the context's bank version
 * and calls it while holding FEP access for the bank version and login. It saves either the bank's
 * details or the pre-call records, and returns the request's own records wrapped in a response.
 */
package kd.ebg.aqap.business.payment.task;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.ebg.aqap.business.currentandfixed.atomic.IQueryCurAndFixed;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.aqap.business.currentandfixed.util.CAFUtil;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.properties.SystemPropertyConfig;
import kd.ebg.aqap.common.framework.services.CurAndFixedService;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.task.AbstractTask;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.MDC;

public class BankQueryCurAndFixedTask extends AbstractTask {

    EBGLogger logger = EBGLogger.getInstance().getLogger(BankQueryCurAndFixedTask.class);

    /**
     * 两次状态查询的间隔为3分钟
     */
    private static final int QUERY_PAY_INTERVAL_MINUTES = 3;

    private BankCurAndFixedRequest request;

    private EBContext context;

    public BankQueryCurAndFixedTask(BankCurAndFixedRequest request, EBContext context) {
        this.request = request;
        this.context = context;
    }

    @Override
    public Object doBiz() {
        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = submitCaf(request, context);
        return ebBankCurAndFixedResponse;
    }


    /**
     * 向银行发起查询定活互转交易状态请求，处理请求/返回报文<br>
     *
     * @param request 银行请求参数
     * @return 包含请求明细的响应，无需查询时返回null
     */
    public EBBankCurAndFixedResponse submitCaf(BankCurAndFixedRequest request, EBContext context) {
        //请求头中没有业务流水号时使用新生成的流水号
        String bizSeqID = Sequence.gen18Sequence();
        // The freshly generated number is what gets logged below, even when the header already
        // carries its own number.
        if (StringUtils.isEmpty(request.getHeader().getBizSeqID())) {
            request.getHeader().setBizSeqID(bizSeqID);
        }
        context.setBizName("queryCurrentAndFixed");
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC(context);

        if (SystemPropertyConfig.isScheduleLogOpen()) {
            MDC.put("schedule", "true");
        }
        MDC.put("bussiness_type", "bussiness_process");
        // Making this context current lets the EBContext.getContext() check after the bank call
        // read the throwable recorded during this run.
        EBContext.setContext(context);
        logger.infoIndex("开始查询定活互转业务状态处理,{}", bizSeqID);
        logger.info("开始查询定活互转业务状态,总记录数：{}条", request.getCafInfos().size());

        List<CurAndFixedInfo> curAndFixedInfos = request.getCafInfos();
        //同步次数达到上限的记录不再查询
        int limitNum = 200;
        // A null sync count is treated as zero, and counts are parsed from strings here. With the
        // limit of 200, a record at "199" is kept and one at "200" is dropped.
        curAndFixedInfos = curAndFixedInfos.stream()
                .filter(curAndFixedInfo -> curAndFixedInfo.getSyncCount() == null || Integer.parseInt(curAndFixedInfo.getSyncCount()) < limitNum)
                .collect(Collectors.toList());

        // Every record was filtered out, so nothing is saved. The log shows the first original
        // record's batch and count.
        if (curAndFixedInfos.isEmpty()) {
            logger.info("银行批次号：{}, 同步次数：{}, 允许的最大同步次数：{}",
                    request.getCafInfos().get(0).getBatchSeqId(),
                    request.getCafInfos().get(0).getSyncCount(),
                    limitNum);
            return null;
        }
        // The first record's status decides for the whole batch: packaged or initial means the
        // batch has not reached the bank yet.
        CurAndFixedState state= CurAndFixedState.getEnumById(curAndFixedInfos.get(0).getStatus());
        if (CurAndFixedState.PACKAGED==state|| CurAndFixedState.INITIAL==state) {
            logger.info("当前请求信息还未提交到银行，不允许从银行查询状态");
            return null;
        }

        LocalDateTime submitSuccessTime=curAndFixedInfos.get(0).getSubmitSuccessTime();
        LocalDateTime updateTime=curAndFixedInfos.get(0).getUpdateTime();
        // The call is skipped when submission succeeded over 2 minutes ago and the records were
        // updated within the last 3 minutes. Example: submitted 10:00, updated 10:04, now 10:05
        // gives 10:03 after 10:00 and 10:02 before 10:04, so there is no query. If either time is
        // null, the check does not apply.
        if (Objects.nonNull(submitSuccessTime)&&Objects.nonNull(updateTime)) {
            if (LocalDateTime.now().plusMinutes(-2).isAfter(submitSuccessTime)
                    && LocalDateTime.now().plusMinutes(-3).isBefore(updateTime)) {
                logger.info("3分钟内已经从银行同步过了,本次不再从银行查询");
                return null;
            }
        }

        CurAndFixedService curAndFixedService = CurAndFixedService.getInstance();
        String bankVersionID = context.getBankVersionID();
        IQueryCurAndFixed caf = (IQueryCurAndFixed) BankBundleManager.getInstance().getImpl(bankVersionID, IQueryCurAndFixed.class, request);
        logger.info("银行插件的实现类为：{}", caf.getClass());
        // This stamping happens before the bank call, so the fallback list saved below carries it
        // even when the call fails.
        CAFUtil.setCAFInfoUpdateTimeAndStatus(curAndFixedInfos, LocalDateTime.now());
        //记录抛异常之前的状态
        List<CurAndFixedInfo> result = curAndFixedInfos;
        FEPAccess access = null;
        boolean isException = false;
        try {
            EBContext.initParameter();
            MDC.put("bussiness_type", "bussiness_bank");
            access = FEPAccessUtil.access(context.getBankVersionID(), context.getBankLoginID());
            EBBankCurAndFixedResponse ebBankCurAndFixedResponse = caf.queryCurrentAndFixed(request);

            // A throwable recorded after sending means the bank may have acted. The records are
            // therefore marked UNKNOWN and result keeps the filtered list.
            if (Objects.nonNull(EBContext.getContext().getThrowableAfterSend())) {
                CAFUtil.setState(curAndFixedInfos, CurAndFixedState.UNKNOWN,
                        MultiLang.getUnknownStatusTip(), "", "");
            } else {
                // Both throws are caught below, which leaves result as the pre-call records and
                // sets isException.
                if (ebBankCurAndFixedResponse == null) {
                    throw new IllegalStateException(MultiLang.getReturnNotEmptyTip());
                }
                if (ebBankCurAndFixedResponse.getDetails() == null) {
                    throw new IllegalStateException(MultiLang.getReturnDataEmptyTip());
                }
                result = ebBankCurAndFixedResponse.getDetails();
            }
        } catch (Exception e) {
            MDC.put("bussiness_type", "bussiness_process");
            logger.error("查询定活相关交易状态失败", e);
            isException = true;
        } finally {
            FEPAccessUtil.release(access);
            MDC.put("bussiness_type", "bussiness_process");

        }
        // The sync count rises only after a clean call in working hours, so calls at night, at
        // weekends or after errors do not use up the limit.
        for (CurAndFixedInfo curAndFixedInfo : result) {
            curAndFixedInfo.setUpdateTime(LocalDateTime.now());
            if (isWorkingTime() && !isException) {
                curAndFixedInfo.addSyncCount();
            }
        }
        curAndFixedService.save(result);

        //返回请求中的明细信息
        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = new EBBankCurAndFixedResponse();
        ebBankCurAndFixedResponse.setHeader(request.getHeader());
        ebBankCurAndFixedResponse.setBatchSeqId(request.getBatchSeqId());
        ebBankCurAndFixedResponse.setDetails(request.getCafInfos());
        return ebBankCurAndFixedResponse;
    }

    // 工作日6点到17点之间
    private boolean isWorkingTime() {
        // Returns true Monday (1) to Friday (5) from hour 6 to hour 17 inclusive, in the JVM
        // default time zone, so 17:59 counts and 18:00 does not.
        LocalDateTime now = LocalDateTime.now();
        int hour = now.getHour();
        int week = now.getDayOfWeek().getValue();
        if (week < 1 || week > 5) {
            return false;
        }
        return hour >= 6 && hour <= 17;
    }
}
