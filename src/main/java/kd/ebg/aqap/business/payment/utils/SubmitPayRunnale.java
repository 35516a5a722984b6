package kd.ebg.aqap.business.payment.utils;

import java.util.List;
import java.util.Set;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.cache.CachePayStorage;
import kd.ebg.aqap.business.payment.pool.EBThreadPools;
import kd.ebg.aqap.business.payment.task.BankPayTask;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

import net.sf.json.JSONObject;

/**
 * Runs off the caller's thread; for each bank batch it builds a pay request and queues a
 * BankPayTask on the pool for that customer and account login.
 */
class SubmitPayRunnale implements Runnable {
    EBGLogger logger = EBGLogger.getInstance().getLogger(SubmitPayRunnale.class);

    Set<List<PaymentInfo>> set;

    EBRequest payRequest;

    public SubmitPayRunnale(Set<List<PaymentInfo>> set, EBRequest payRequest) {
        this.set = set;
        this.payRequest = payRequest;
    }

    @Override
    public void run() {
        // Parse errors are only logged; the per-batch fallback below then fills an empty or
        // missing number.
        String extDate = payRequest.getHeader().getExtData();
        String loggerBankNo = "";
        try {
            if (extDate != null) {
                JSONObject object = JSONObject.fromObject(extDate);
                loggerBankNo = (String) object.get("loggerBankNo");
            }
        } catch (Exception e) {
            logger.info("获取日志跟踪号异常：", e);
        }

        for (List<PaymentInfo> infos : set) {
            BankPayRequest request = PaymentUtil.prepareBankPayRequest(infos);
            // The first detail supplies customer, version and batch numbers for the whole batch,
            // so lists must be non-empty.
            PaymentInfo paymentInfo = infos.get(0);
            String bankVersion = paymentInfo.getBankVersionID();
            String bizType = payRequest.getHeader().getBizType();
            String subBizType = bizType;
            if (StringUtils.isNotEmpty(paymentInfo.getLinkpayType())) {
                subBizType = "linkPay";
            }
            String customerId = paymentInfo.getCustomID();
            String batchSeqId = paymentInfo.getBatchSeqId();
            String requestSeqId = "";
            if (payRequest.getHeader().getRequestSeqID() == null) {
                requestSeqId = Sequence.genSequence();
            } else {
                requestSeqId = String.valueOf(payRequest.getHeader().getRequestSeqID());
            }
            // Unlike the query path, the log request id is always a fresh timestamp rather than
            // taken from the incoming header.
            String logRequestSeqId = String.valueOf(System.currentTimeMillis());
            String logBizSeqId = String.valueOf(payRequest.getHeader().getLogBizSeqID());
            String bankLoginId = request.getHeader().getAcnt().getBankLoginId();
            logger.info("银行信息, accNo为{}", request.getHeader().getAcnt().getAccNo());
            logger.info("银行版本信息, bankLoginId为{}", bankLoginId);
            // falls back to this batch's own number when none was passed in
            String batchLoggerBankNo = loggerBankNo;
            if (StringUtils.isEmpty(batchLoggerBankNo)) {
                batchLoggerBankNo = paymentInfo.getBankBatchSeqID();
            }
            EBContext context = EBContext.builder()
                    .createTime(System.currentTimeMillis())
                    .customID(customerId)
                    .requestSeqID(requestSeqId)
                    .bizName(bizType)
                    .subBizName(subBizType)
                    .bankVersionID(bankVersion)
                    .bizSeqID(batchSeqId)
                    .bankLoginID(paymentInfo.getBankLoginID())
                    .logRequestSeqID(logRequestSeqId)
                    .logBizSeqID(logBizSeqId)
                    .loggerBatchNo(batchSeqId)
                    .loggerDetailNo(paymentInfo.getBankBatchSeqID())
                    .loggerBankNo(batchLoggerBankNo)
                    .build();
            context.setBankAcnt(request.getHeader().getAcnt());
            // Bound to the current thread so later logging in this iteration carries this batch's
            // ids; each iteration replaces it.
            EBContext.setContext(context);
            String bankBatchSeqID = paymentInfo.getBankBatchSeqID();
            // A batch whose submit lock is held is skipped, so it is not queued a second time
            // while already being paid.
            if (CachePayStorage.checkSubmitLock(bankBatchSeqID)) {
                logger.info(String.format("付款正在处理中，批次号为%s，付款任务不提交付款线程池", bankBatchSeqID));
                continue;
            }
            EBThreadPools.getPayThreadPool(customerId, bankLoginId)
                    .submit(new BankPayTask(request, context));
        }
    }
}
