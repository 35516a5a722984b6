/*
 * Hands financing batches to background thread pools and records state changes on FinancingInfo
 * records. The async methods build a fresh EBContext from the first info and the bank request
 * header, carrying over the caller's log and logger ids. That lets the worker thread see the same
 * customer, bank version, login and tracing ids. Work then continues in BankFinancingTask or
 * BankQueryFinancingTask, on a pool chosen by customer and bank login. setState writes a
 * FinancingState and its messages onto infos, and the list form also stamps the update time.
 */
package kd.ebg.aqap.business.financing.util;

import java.time.LocalDateTime;
import java.util.List;

import kd.ebg.aqap.business.financing.bank.BankFinancingRequest;
import kd.ebg.aqap.business.payment.pool.EBThreadPools;
import kd.ebg.aqap.business.payment.task.BankFinancingTask;
import kd.ebg.aqap.business.payment.task.BankQueryFinancingTask;
import kd.ebg.aqap.common.entity.biz.status.FinancingState;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StrUtil;

public class FinancingUtil {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(FinancingUtil.class);

    /**
     * 提交异步任务
     * @param infos 理财信息
     * @param request 银行申请
     */
    public static void async(List<FinancingInfo> infos, BankFinancingRequest request) {
        // Only the first info is read, so the list must be non-empty. Its customer, bank version,
        // login and batch id stand for the whole batch.
        FinancingInfo info = infos.get(0);

        String bankVersion = info.getBankVersionID();
        String customId = info.getCustomId();
        String batchSeqId = info.getBatchSeqId();
        String bankLoginId = info.getBankLoginID();
        String requestSeqId = String.valueOf(request.getHeader().getRequestSeqID());
        String bizType = request.getHeader().getBizType();
        String subBizType =  request.getHeader().getSubBizType();

        logger.info("银行信息, accNo为{}", info.getAccNo());
        logger.info("银行版本信息, bankLoginId为{}", bankLoginId);

        // The current thread's context supplies only the log and logger tracing ids. Everything
        // else comes from the info and the request header, and the task receives the context built
        // here. The platform batch id becomes the new context's business sequence id.
        EBContext ebContext = EBContext.getContext();
        EBContext context = EBContext.builder()
                .createTime(System.currentTimeMillis())
                .customID(customId)
                .requestSeqID(requestSeqId)
                .bizName(bizType)
                .subBizName(subBizType)
                .bankVersionID(bankVersion)
                .bizSeqID(batchSeqId)
                .bankLoginID(info.getBankLoginID())
                .logRequestSeqID(ebContext.getLogRequestSeqID())
                .logBizSeqID(ebContext.getLogBizSeqID())
                .loggerBatchNo(ebContext.getLogger_batch_no())
                .loggerDetailNo(ebContext.getLogger_detail_no())
                .loggerBankNo(ebContext.getLogger_bank_no())
                .build();
        // The account from the request header is attached after the build step.
        context.setBankAcnt(request.getHeader().getAcnt());
        // The pool is chosen by customer and bank login, and the submitted task's result is not
        // awaited here.
        EBThreadPools.getFinancingThreadPool(customId, bankLoginId).submit(new BankFinancingTask(request, context));
    }


    /**
     * Performs the same context hand-off as async, but submits a BankQueryFinancingTask to the
     * query pool for this customer and login.
     */
    public static void asyncQuery(List<FinancingInfo> infos, BankFinancingRequest request) {
        FinancingInfo info = infos.get(0);

        String bankVersion = info.getBankVersionID();
        String customId = info.getCustomId();
        String batchSeqId = info.getBatchSeqId();
        String bankLoginId = info.getBankLoginID();
        String requestSeqId = String.valueOf(request.getHeader().getRequestSeqID());
        String bizType = request.getHeader().getBizType();
        String subBizType =  request.getHeader().getSubBizType();

        logger.info("银行信息, accNo为{}", info.getAccNo());
        logger.info("银行版本信息, bankLoginId为{}", bankLoginId);

        EBContext ebContext = EBContext.getContext();
        EBContext context = EBContext.builder()
                .createTime(System.currentTimeMillis())
                .customID(customId)
                .requestSeqID(requestSeqId)
                .bizName(bizType)
                .subBizName(subBizType)
                .bankVersionID(bankVersion)
                .bizSeqID(batchSeqId)
                .bankLoginID(info.getBankLoginID())
                .logRequestSeqID(ebContext.getLogRequestSeqID())
                .logBizSeqID(ebContext.getLogBizSeqID())
                .loggerBatchNo(ebContext.getLogger_batch_no())
                .loggerDetailNo(ebContext.getLogger_detail_no())
                .loggerBankNo(ebContext.getLogger_bank_no())
                .build();
        context.setBankAcnt(request.getHeader().getAcnt());
        EBThreadPools.getQueryFinancingThreadPool(customId, bankLoginId).submit(new BankQueryFinancingTask(request, context));
    }



    /**
     * Applies the same state and messages to every info, and stamps each one with its own
     * LocalDateTime.now() call.
     */
    public static void setState(List<FinancingInfo> FinancingInfos, FinancingState state, String errorMsg, String bankStatus, String bankMsg) {
        for (FinancingInfo info : FinancingInfos) {
            setState(info, state, errorMsg, bankStatus, bankMsg);
            setUpdateTimeAndStatus(info, LocalDateTime.now());
        }
    }

    /**
     * Sets status id, English name and CN name from the state. A blank errorMsg is replaced by the
     * state's CN name. When errorMsg holds a <Check> section, that text is appended to the status
     * message after a comma. This overload does not touch the update time.
     */
    public static void setState(FinancingInfo info, FinancingState state,
                                String errorMsg, String bankStatus, String bankMsg) {
        String Lsignal = "<Check>";
        String Rsignal = "</Check>";//检票实体返回内容特征位
        String check = "";
        info.setStatus(state.getId());
        info.setStatusName(state.getEnName());
        info.setStatusMsg(state.getCnName());

        if (StrUtil.isBlank(errorMsg)) {
            errorMsg = state.getCnName();
        } else {
            if (errorMsg.contains(Lsignal)) {//中间件如果返回了检票实体，则提取相关信息
                int left = errorMsg.indexOf(Lsignal);
                int right = errorMsg.indexOf(Rsignal);
                // Takes the text strictly between the first <Check> and the first </Check>; the
                // full errorMsg, markers included, is still what gets stored below.
                check = errorMsg.substring(left + Lsignal.length(), right);

            }

        }
        // Messages over 250 characters are cut to their first 246 characters plus "...", making
        // 249 in total. For example, a 300-character message is stored as 249 characters, while
        // one of exactly 250 is kept whole.
        if (errorMsg.length() > 250) {
            info.setErrorMsg(errorMsg.substring(0, 246) + "...");
        } else {
            info.setErrorMsg(errorMsg);
        }

        // A blank bank status or bank message leaves the existing value in place instead of
        // clearing it.
        if (StrUtil.isNotBlank(bankStatus)) {
            info.setBankStatus(bankStatus);
        }
        if (StrUtil.isNotBlank(bankMsg)) {
            info.setBankMsg(bankMsg);
        }

        if (StrUtil.isNotBlank(check)) {
            info.setStatusMsg(state.getCnName() + "," + check);
        }

    }

    /**
     * Sets only the update time on the info.
     */
    public static void setUpdateTimeAndStatus(FinancingInfo info, LocalDateTime updateTime) {
        info.setUpdateTime(updateTime);
    }


}
