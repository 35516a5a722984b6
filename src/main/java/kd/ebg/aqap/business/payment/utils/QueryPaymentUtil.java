/*
 * Splits payment records into per-bank-batch groups that still need a status query, then submits
 * one asynchronous bank query task per group. setOfPay and setOfForceQueryPay pick the records and
 * group them by bank batch sequence ID. async turns each group into a BankPayRequest through
 * getQueryPayRequest and builds an EBContext from the group's first record plus the caller's
 * request header. It then hands both to the query thread pool, unless a submit lock is held for
 * that batch.
 */
package kd.ebg.aqap.business.payment.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.cache.CachePayStorage;
import kd.ebg.aqap.business.payment.pool.EBThreadPools;
import kd.ebg.aqap.business.payment.task.BankQueryPayTask;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.entity.biz.status.UpdateOpState;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.JsonUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import net.sf.json.JSONObject;

public class QueryPaymentUtil {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPaymentUtil.class);

    public static final String IS_USER_HANDLED = "isUserHandled";

    /**
     * Keeps only records whose status is submitted, unknown or submitting, and returns them
     * grouped so each list shares one bank batch sequence ID. An empty input yields an empty set.
     */
    public static Set<List<PaymentInfo>> setOfPay(List<PaymentInfo> infos) {
        Map<String, List<PaymentInfo>> map = Maps.newHashMap();
        List<PaymentInfo> toQuery = infos.stream().filter(info ->
                        (info.getStatus() == PaymentState.SUBMITED.getId()
                                || (info.getStatus() == PaymentState.UNKNOWN.getId()
                                || info.getStatus() == PaymentState.SUBMITTING.getId()))
                ).collect(Collectors.toList());
        for (PaymentInfo info : toQuery) {
            // Records whose last update operation is manual handling or a payment failure are left
            // out of the query, compared without regard to case.
            if (UpdateOpState.MANUAL.getId().equalsIgnoreCase(info.getUpdateOperation())
                    || UpdateOpState.PAY_FAIL.getId().equalsIgnoreCase(info.getUpdateOperation())) {
                continue;
            }
            String bankBatchSeqId = info.getBankBatchSeqID();
            // HashMap accepts a null key, so all records without a bank batch sequence ID end up
            // together in one group.
            if (map.containsKey(bankBatchSeqId)) {
                map.get(bankBatchSeqId).add(info);
            } else {
                map.put(bankBatchSeqId, Lists.newArrayList());
                map.get(bankBatchSeqId).add(info);
            }
        }
        return Sets.newHashSet(map.values());
    }

    /**
     * Same grouping as setOfPay, but it selects only records already marked failed, and it skips
     * no update operations, so failed payments can be queried again.
     */
    public static Set<List<PaymentInfo>> setOfForceQueryPay(List<PaymentInfo> infos) {
        Map<String, List<PaymentInfo>> map = Maps.newHashMap();
        List<PaymentInfo> toQuery = infos.stream().filter(info ->
                info.getStatus() == PaymentState.FAIL.getId()
        ).collect(Collectors.toList());
        for (PaymentInfo info : toQuery) {
            String bankBatchSeqId = info.getBankBatchSeqID();
            if (map.containsKey(bankBatchSeqId)) {
                map.get(bankBatchSeqId).add(info);
            } else {
                map.put(bankBatchSeqId, Lists.newArrayList());
                map.get(bankBatchSeqId).add(info);
            }
        }
        return Sets.newHashSet(map.values());
    }

    public static void async(Set<List<PaymentInfo>> set, EBRequest queryPayRequest) {
        // The header's ext data is optional JSON that may carry a log tracking number. If it is
        // missing or fails to parse, loggerBankNo stays empty and the error is only logged.
        String extDate = queryPayRequest.getHeader().getExtData();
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
            // The request, and so the account lookup behind it, is built before the submit-lock
            // check below, so it is built even for batches that are then skipped.
            BankPayRequest request = getQueryPayRequest(infos);
            PaymentInfo paymentInfo = infos.get(0);
            String bankVersion = paymentInfo.getBankVersionID();
            // The login ID comes from the account found by the lookup, not from the payment
            // record, and it also selects the thread pool.
            String bankLoginId = request.getHeader().getAcnt().getBankLoginId();
            String bizType = queryPayRequest.getHeader().getBizType();
            String customerId = paymentInfo.getCustomID();
            String batchSeqId = paymentInfo.getBatchSeqId();
            String requestSeqId = "";
            // When the caller gives a request sequence ID, every group in this call shares it. A
            // new sequence is generated per group only when it is absent.
            if (queryPayRequest.getHeader().getRequestSeqID() == null) {
                requestSeqId = Sequence.genSequence();
            } else {
                requestSeqId = String.valueOf(queryPayRequest.getHeader().getRequestSeqID());
            }
            String logRequestSeqId = String.valueOf(queryPayRequest.getHeader().getLogRequestSeqID());
            String logBizSeqId = String.valueOf(queryPayRequest.getHeader().getLogBizSeqID());

            String accNo = paymentInfo.getAccNo();
            BankAcnt bankAcnt = new BankAcnt();
            bankAcnt.setAccNo(accNo);
            bankAcnt.setBankLoginId(bankLoginId);
            bankAcnt.setBankVersionId(bankVersion);
            String subBizType = bizType;
            // Any non-empty linked-payment type switches the context's sub-business name to
            // linkPay, whatever the caller's business type.
            if (StringUtils.isNotEmpty(paymentInfo.getLinkpayType())) {
                subBizType = "linkPay";
            }

            EBContext context = EBContext.builder()
                    .createTime(System.currentTimeMillis())
                    .customID(customerId)
                    .requestSeqID(requestSeqId)
                    .bizName(bizType)
                    .subBizName(subBizType)
                    .bankVersionID(bankVersion)
                    .bankLoginID(bankLoginId)
                    .bizSeqID(batchSeqId)
                    .logBizSeqID(logBizSeqId)
                    .logRequestSeqID(logRequestSeqId)
                    .loggerBatchNo(batchSeqId)
                    .loggerDetailNo(paymentInfo.getBankBatchSeqID())
                    .loggerBankNo(loggerBankNo)
                    .build();
            context.setBankAcnt(bankAcnt);
            String extData = queryPayRequest.getExtData();
            if (StringUtils.isNotEmpty(extData)) {
                // This reads the request's own ext data, not the header's. The isUserHandled value
                // must be stored as a string, because it is cast to String before being parsed as
                // a boolean.
                Map<String, Object> extMap = (Map<String, Object>) JsonUtil.fromJson(extData, Map.class);
                if (extMap.containsKey(IS_USER_HANDLED)) {
                    boolean isUserHandled = Boolean.parseBoolean((String) extMap.get(IS_USER_HANDLED));
                    Map<String, String> runningParams = new HashMap<>(16);
                    runningParams.put(IS_USER_HANDLED, String.valueOf(isUserHandled));
                    context.setRunningParams(runningParams);
                }
            }
            String bankBatchSeqID = paymentInfo.getBankBatchSeqID();
            // A held submit lock for this bank batch means a query is already in progress, so the
            // group is skipped rather than queued twice.
            if (CachePayStorage.checkSubmitLock(bankBatchSeqID)) {
                logger.info(String.format("查询付款正在处理中，批次号为%s，查询付款任务不提交线程池", bankBatchSeqID));
                continue;
            }

            logger.info(String.format("查询付款提交线程池（%s,%s）",
                    customerId, bankLoginId));
            // Tasks are routed to a pool chosen by customer ID and bank login ID.
            EBThreadPools.getQueryPayThreadPool(customerId, bankLoginId)
                    .submit(new BankQueryPayTask(request, context));
            logger.info("查询付款提交线程池:完成");
        }

    }


    /**
     * The list must be non-empty, because the batch ID, total amount and header all come from its
     * first record. The total amount is copied from that record rather than summed, while the
     * count is the list size; for example, three records whose first says 900 give amount 900 and
     * count 3.
     */
    public static BankPayRequest getQueryPayRequest(List<PaymentInfo> infos) {
        BankPayRequest request = new BankPayRequest();
        String bankBatchSeqID = infos.get(0).getBankBatchSeqID();
        BigDecimal totalAmount = infos.get(0).getTotalAmount();
        request.setBankBatchSeqID(bankBatchSeqID);
        request.setPaymentInfos(infos);
        request.setTotalAmount(totalAmount);
        request.setTotalCount(infos.size());
        request.setHeader(getHeader(infos.get(0)));
        return request;
    }

    private static BankHeader getHeader(PaymentInfo info) {
        BankHeader header = new BankHeader();
        // The account found here must not be null, because its currency is read directly below to
        // get the bank-side currency code.
        BankAcnt acnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(info.getAccNo(), info.getCustomID());
        String bankVersionID = info.getBankVersionID();
        String bankLoginID = info.getBankLoginID();
        String bankCurrency = CurrencyUtils.convert2Bank(acnt.getCurrency(), info.getBankVersionID(), info.getCustomID());
        header.setCustomerID(info.getCustomID());
        header.setBankCurrency(bankCurrency);
        header.setBankLoginID(bankLoginID);
        header.setBankVersionID(bankVersionID);
        header.setBizType(info.getBizType());
        header.setSubBizType(info.getSubBizType());
        header.setBizSeqID(info.getBankBatchSeqID());

        // The bank batch sequence ID becomes the business sequence and the internal batch ID the
        // logging sequence. Each call gets a fresh request sequence and a millisecond timestamp as
        // its log request ID.
        header.setLogBizSeqID(info.getBatchSeqID());
        header.setLogRequestSeqID(String.valueOf(System.currentTimeMillis()));
        header.setRequestSeqID(Sequence.genSequence());
        header.setAcnt(acnt);
        header.setClientName("ebc_bankQueryPayTask");
        header.setClientVersion("1.0");
        return header;
    }

}
