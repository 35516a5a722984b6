/*
 * Runs one bank status query for a batch of financing purchase or redemption records as a task,
 * with doBiz passing the request and context given at construction to submit. submit sets up the
 * logging context and drops records synced 200 times. It returns null when nothing is left, when
 * the first record is not yet submitted, or when it was synced in the last 3 minutes. Otherwise
 * the header's biz type picks the buy or redeem plugin for the first record's bank version, which
 * is called under FEP access. Any records obtained are stamped and saved, and the request's own
 * records are returned.
 */
package kd.ebg.aqap.business.payment.task;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.ebg.aqap.business.financing.atomic.IQueryBuyFinancing;
import kd.ebg.aqap.business.financing.atomic.IQueryRedeemFinancing;
import kd.ebg.aqap.business.financing.bank.BankFinancingRequest;
import kd.ebg.aqap.business.financing.bank.EBBankFinancingResponse;
import kd.ebg.aqap.business.financing.util.FinancingUtil;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.aqap.common.entity.biz.status.FinancingState;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.services.FinancingService;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.task.AbstractTask;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;

import org.slf4j.MDC;

public class BankQueryFinancingTask extends AbstractTask {

    EBGLogger logger = EBGLogger.getInstance().getLogger(BankQueryFinancingTask.class);

    /**
     * 两次状态查询的间隔为3分钟
     */
    private static final int QUERY_FINANCING_INTERVAL_MINUTES = 3;

    private BankFinancingRequest request;

    private EBContext context;

    public BankQueryFinancingTask(BankFinancingRequest request, EBContext context) {
        this.request = request;
        this.context = context;
    }

    @Override
    public Object doBiz() {
        EBBankFinancingResponse ebBankFinancingResponse = submit(request, context);
        return ebBankFinancingResponse;
    }


    public EBBankFinancingResponse submit(BankFinancingRequest request, EBContext context) {
        EBBankFinancingResponse response;
        EBContext.setContext(context);
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC(context);
        MDC.put("bussiness_type", "bussiness_process");

        logger.infoIndex("开始进行查询理财业务处理,{}", context.getBizSeqID());
        logger.info("开始查询理财业务,总记录数：{}条", request.getInfos().size());

        List<FinancingInfo> infos = request.getInfos();
        // An empty batch returns null here, before the first record is read for the bank version.
        if (infos.isEmpty()) {
            return null;
        }
        // The plugin is chosen by the first record's bank version, while FEP access below uses the
        // context's bank version and login.
        String                 bankVersion = infos.get(0).getBankVersionID();
        //同步次数达到上限的记录不再查询
        int limitNum = 200;
        // Counts are integers here; null counts as zero, so a record at 199 is kept and one at 200
        // is dropped.
        infos = infos.stream()
                .filter(info -> info.getSyncCount() == null || info.getSyncCount() < limitNum)
                .collect(Collectors.toList());

        if (infos.isEmpty()) {
            logger.info("银行批次号：{}, 同步次数：{}, 允许的最大同步次数：{}",
                    request.getInfos().get(0).getBankBatchSeqId(),
                    request.getInfos().get(0).getSyncCount(),
                    limitNum);
            return null;
        }

        // The first record's status stands for the batch; packaged or initial means nothing has
        // been sent to the bank yet.
        FinancingState state = FinancingState.getEnumById(infos.get(0).getStatus());
        if (FinancingState.PACKAGED == state || FinancingState.INITIAL == state) {
            logger.info("当前理财信息还未提交到银行，不允许从银行查询付款状态");
            return null;
        }

        LocalDateTime lastQueryTime = infos.get(0).getLastSyncTime();
        if (Objects.nonNull(lastQueryTime)) {
            // This skips when the last sync is under 3 minutes old. With a last sync at 10:00, now
            // 10:02 gives 09:59, which is before 10:00, so there is no query. Now 10:03 gives
            // exactly 10:00, which is not before, so the query goes ahead.
            if (LocalDateTime.now().plusMinutes(-QUERY_FINANCING_INTERVAL_MINUTES).isBefore(lastQueryTime)) {
                logger.info("3分钟内已经从银行同步过了,本次不再从银行查询");
                return null;
            }
        }

        FinancingService financingService = FinancingService.getInstance();
        List<FinancingInfo> result = null;
        FEPAccess access = null;
        boolean isException = false;
        try {
            EBContext.initParameter();
            access = FEPAccessUtil.access(context.getBankVersionID(), context.getBankLoginID());

            MDC.put("bussiness_type", "bussiness_bank");

            // The comparison ignores case. Any other biz type, null included, goes to the redeem
            // query.
            if ("queryBuyFinancing".equalsIgnoreCase(request.getHeader().getBizType())) {
                IQueryBuyFinancing queryFinancing = (IQueryBuyFinancing) BankBundleManager.getInstance().getImpl(bankVersion, IQueryBuyFinancing.class, request);
                response = queryFinancing.queryBuyFinancing(request);
            } else {
                IQueryRedeemFinancing queryFinancing = (IQueryRedeemFinancing) BankBundleManager.getInstance().getImpl(bankVersion, IQueryRedeemFinancing.class, request);
                response = queryFinancing.queryRedeemFinancing(request);
            }
            MDC.put("bussiness_type", "bussiness_process");
            // A throwable after sending means the bank outcome is uncertain, so the pre-call
            // records are marked UNKNOWN and saved instead of the response.
            if (Objects.nonNull(EBContext.getContext().getThrowableAfterSend())) {
                FinancingUtil.setState(infos, FinancingState.UNKNOWN,
                        MultiLang.getUnknownStatusTip(), "", "");
                result = infos;
            } else {
                // These throws leave result null, so after an exception nothing is saved or
                // stamped.
                if (response == null) {
                    throw new IllegalStateException(MultiLang.getReturnNotEmptyTip());
                }
                if (response.getInfos() == null) {
                    throw new IllegalStateException(MultiLang.getReturnDataEmptyTip());
                }
                result = response.getInfos();
            }
        } catch (Exception e) {
            isException = true;
            logger.error("查询理财结果过程中出现异常", e);
        } finally {
            FEPAccessUtil.release(access);
            MDC.put("bussiness_type", "bussiness_process");
        }
        // One timestamp is shared by every record in the batch as both last sync time and update
        // time.
        LocalDateTime queryTime = LocalDateTime.now();
        if (result != null && !result.isEmpty()) {
            for (FinancingInfo info : result) {
                info.setLastSyncTime(queryTime);
                info.setUpdateTime(queryTime);
                // The count rises only after a clean call in working hours, which keeps off-hours
                // polling from reaching the 200 limit.
                if (isWorkingTime() && !isException) {
                    info.addSyncCount();
                }
            }
            financingService.save(result);
        }
        //返回请求中的理财信息
        response = new EBBankFinancingResponse();
        response.setHeader(request.getHeader());
        response.setBatchSeqId(request.getBatchSeqId());
        response.setInfos(request.getInfos());
        return response;
    }

    // 工作日6点到17点之间
    private boolean isWorkingTime() {
        // Returns true Monday (1) to Friday (5) from hour 6 through hour 17 in the JVM default
        // time zone, so 17:59 counts and 18:00 does not.
        LocalDateTime now = LocalDateTime.now();
        int hour = now.getHour();
        int week = now.getDayOfWeek().getValue();
        if (week < 1 || week > 5) {
            return false;
        }
        return hour >= 6 && hour <= 17;
    }
}
