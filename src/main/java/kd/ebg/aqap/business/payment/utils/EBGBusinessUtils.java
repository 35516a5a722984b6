/*
 * Updates in-memory PaymentInfo payment instructions after a bank call, and picks out the
 * instruction that matches a bank reply. The list and array overloads of setPaymentState and
 * setPaymentFailState first ask the pay implementation named by the first instruction for its
 * batch size. When that size is positive and exceeded, they log and change nothing; otherwise they
 * apply the single-item overload to each instruction and stamp it with the current time. The
 * single-item overloads copy the old status into the back-status fields before writing the new
 * state, error text and bank fields. The selectPaymentInfo overloads return the first
 * case-insensitive match on bank keys, or log and return null.
 */
package kd.ebg.aqap.business.payment.utils;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.entity.biz.status.UpdateOpState;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StrUtil;

public class EBGBusinessUtils {
    /**
     * Shared by all static methods; lookup misses are logged at info level, except the
     * account-and-amount lookup, which logs at error level.
     */
    static EBGLogger logger = EBGLogger.getInstance().getLogger(EBGBusinessUtils.class);

    /**
     * 设置更新时间和状态
     *
     * @param paymentInfos
     */
    public static void setPaymentUpdateTimeAndStatus(List<PaymentInfo> paymentInfos, LocalDateTime updateTime) {
        // Every item gets the same updateTime. Its status message and name are rebuilt from its
        // current status id, so status text already on the item is overwritten.
        for (PaymentInfo paymentInfo : paymentInfos) {
            paymentInfo.setUpdateTime(updateTime);
            PaymentState stateEnum = PaymentState.getEnumById(paymentInfo.getStatus());
            paymentInfo.setStatusMsg(stateEnum.getCnName());
            paymentInfo.setStatusName(stateEnum.getEnName());
        }
    }

    /**
     * 设置更新时间, 不修改状态
     *
     * @param paymentInfos
     */
    public static void setPaymentUpdateTimeAndStatus(PaymentInfo paymentInfos, LocalDateTime updateTime) {
        // Only the time is set here. Status fields are left as the caller set them, which is why
        // the batch loops below can call this after writing a new state.
        paymentInfos.setUpdateTime(updateTime);
    }

    /**
     * 设置付款指令状态
     *
     * @param paymentInfos
     * @param state
     * @param errorMsg
     * @param bankStatus
     * @param bankMsg
     */
    public static void setPaymentState(PaymentInfo[] paymentInfos, PaymentState state, String errorMsg,
                                       String bankStatus, String bankMsg) {
        // Stays 0 when the implementation class cannot be loaded or created, or when its name is
        // null. A zero size skips the limit check below, so the update goes ahead.
        int batchSize = 0;
        try {
            // Only the first element's implementation class is used for the whole array, so
            // callers must pass a non-empty array. An empty one throws an index exception, which
            // the catch does not cover.
            AbstractPayImpl abstractPay =
                    (AbstractPayImpl) Class.forName(paymentInfos[0].getImplClassName()).newInstance();
            batchSize = abstractPay.getBatchSize();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | NullPointerException e) {
            logger.error("更新付款状态异常", e);
        }
        // All-or-nothing: with a batch size of 20 and 25 instructions, the method logs and
        // returns, and none of the 25 is updated.
        if(batchSize > 0 && paymentInfos.length > batchSize){
            logger.error("当前付款待更新数量超过接口分组容纳数量");
            return;
        }
        for (PaymentInfo paymentInfo : paymentInfos) {
            setPaymentState(paymentInfo, state, errorMsg, bankStatus, bankMsg);
            // LocalDateTime.now() is read once per item, so the update times within one batch can
            // differ slightly.
            setPaymentUpdateTimeAndStatus(paymentInfo, LocalDateTime.now());
        }
    }

    /**
     * 设置付款指令状态
     *
     * @param paymentInfos
     * @param state
     * @param errorMsg
     * @param bankStatus
     * @param bankMsg
     */
    public static void setPaymentState(List<PaymentInfo> paymentInfos, PaymentState state, String errorMsg,
                                       String bankStatus, String bankMsg) {
        int batchSize = 0;
        try {
            // As in the array version, the first element decides the batch size, so the list must
            // not be empty.
            AbstractPayImpl abstractPay =
                    (AbstractPayImpl) Class.forName(paymentInfos.get(0).getImplClassName()).newInstance();
            batchSize = abstractPay.getBatchSize();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | NullPointerException e) {
            logger.error("更新付款状态异常", e);
        }
        // Same rule as the array overload: a positive batch size smaller than the list size blocks
        // the whole update.
        if(batchSize > 0 && paymentInfos.size() > batchSize){
            logger.error("当前付款待更新数量超过接口分组容纳数量");
            return;
        }

        for (PaymentInfo paymentInfo : paymentInfos) {
            setPaymentState(paymentInfo, state, errorMsg, bankStatus, bankMsg);
            setPaymentUpdateTimeAndStatus(paymentInfo, LocalDateTime.now());
        }
    }

    /**
     * 设置付款指令状态, 不验证批量数量, 由调用方自行确认
     *
     * @param paymentInfos
     * @param state
     * @param errorMsg
     * @param bankStatus
     * @param bankMsg
     */
    public static void setPaymentStateWithoutBatchSizeCheck(List<PaymentInfo> paymentInfos, PaymentState state, String errorMsg,
                                       String bankStatus, String bankMsg) {
        // Any list size is accepted because no implementation class is looked up. An empty list
        // does nothing here instead of failing on a first-element lookup.
        for (PaymentInfo paymentInfo : paymentInfos) {
            setPaymentState(paymentInfo, state, errorMsg, bankStatus, bankMsg);
            setPaymentUpdateTimeAndStatus(paymentInfo, LocalDateTime.now());
        }
    }

    /**
     * 设置付款指令状态
     *
     * @param paymentInfos
     * @param errorMsg
     * @param bankStatus
     * @param bankMsg
     */
    public static void setPaymentFailState(PaymentInfo[] paymentInfos, String errorMsg,
                                       String bankStatus, String bankMsg) {
        // Same batch-size lookup as setPaymentState, but every instruction is then forced to the
        // FAIL state.
        int batchSize = 0;
        try {
            AbstractPayImpl abstractPay =
                    (AbstractPayImpl) Class.forName(paymentInfos[0].getImplClassName()).newInstance();
            batchSize = abstractPay.getBatchSize();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | NullPointerException e) {
            logger.error("更新付款状态异常", e);
        }
        if(batchSize > 0 && paymentInfos.length > batchSize){
            logger.error("当前付款待更新数量超过接口分组容纳数量");
            return;
        }
        for (PaymentInfo paymentInfo : paymentInfos) {
            setPaymentFailState(paymentInfo, errorMsg, bankStatus, bankMsg);
            setPaymentUpdateTimeAndStatus(paymentInfo, LocalDateTime.now());
        }
    }

    /**
     * 设置付款指令状态
     *
     * @param paymentInfos
     * @param errorMsg
     * @param bankStatus
     * @param bankMsg
     */
    public static void setPaymentFailState(List<PaymentInfo> paymentInfos, String errorMsg,
                                           String bankStatus, String bankMsg) {
        int batchSize = 0;
        try {
            AbstractPayImpl abstractPay =
                    (AbstractPayImpl) Class.forName(paymentInfos.get(0).getImplClassName()).newInstance();
            batchSize = abstractPay.getBatchSize();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | NullPointerException e) {
            logger.error("更新付款状态异常", e);
        }
        // If the count exceeds a positive batch size, no instruction is marked failed.
        if(batchSize > 0 && paymentInfos.size() > batchSize){
            logger.error("当前付款待更新数量超过接口分组容纳数量");
            return;
        }

        for (PaymentInfo paymentInfo : paymentInfos) {
            setPaymentFailState(paymentInfo, errorMsg, bankStatus, bankMsg);
            setPaymentUpdateTimeAndStatus(paymentInfo, LocalDateTime.now());
        }
    }

    /**
     * 设置付款指令状态
     *
     * @param paymentInfo
     * @param errorMsg
     * @param bankStatus
     * @param bankMsg
     */
    public static void setPaymentFailState(PaymentInfo paymentInfo, final String errorMsg,
                                           String bankStatus, String bankMsg) {
        //记录历史状态
        paymentInfo.setBackStatus(paymentInfo.getStatus());
        // The previous status and message are saved before they are overwritten, so the old values
        // stay readable after the change.
        paymentInfo.setBackStatusMsg(paymentInfo.getStatusMsg());

        EBContext ebContext = EBContext.getContext();
        // PAY_FAIL is recorded only when a context exists and its business name equals the PAY
        // enum name, ignoring case. Without a context, or in any other business, the change is
        // recorded as SYSTEM.
        if (ebContext != null && BizName.PAY.name().equalsIgnoreCase(ebContext.getBizName())) {
            paymentInfo.setUpdateOperation(UpdateOpState.PAY_FAIL.getId());
        } else {
            paymentInfo.setUpdateOperation(UpdateOpState.SYSTEM.getId());
        }
        PaymentState state = PaymentState.FAIL;
        paymentInfo.setStatus(state.getId());
        paymentInfo.setStatusName(state.getEnName());
        paymentInfo.setStatusMsg(state.getCnName());

        // A blank error message falls back to the FAIL state's Chinese name, so the stored error
        // text is never blank.
        String useErrMsg = errorMsg;
        if (StrUtil.isBlank(useErrMsg)) {
            useErrMsg = state.getCnName();
        }
        // Longer messages are cut to 246 characters plus "...", so a 300-character message is
        // stored as 249 characters. A message of exactly 250 characters is kept whole.
        if (useErrMsg.length() > 250) {
            paymentInfo.setErrorMsg(useErrMsg.substring(0, 246) + "...");
        } else {
            paymentInfo.setErrorMsg(useErrMsg);
        }

        // Blank bank values leave the existing bank status and message in place instead of
        // clearing them.
        if (StrUtil.isNotBlank(bankStatus)) {
            paymentInfo.setBankStatus(bankStatus);
        }

        if (StrUtil.isNotBlank(bankMsg)) {
            paymentInfo.setBankMsg(bankMsg);
        }
    }

    /**
     * 更新付款单状态
     * @param paymentInfo
     * @param state
     * @param errorMsg
     * @param bankStatus
     * @param bankMsg
     */
    public static void setPaymentState(PaymentInfo paymentInfo, PaymentState state, final String errorMsg,
                                       String bankStatus, String bankMsg) {

        //记录历史状态
        paymentInfo.setBackStatus(paymentInfo.getStatus());
        paymentInfo.setBackStatusMsg(paymentInfo.getStatusMsg());
        // The update operation is PAY_FAIL only for the FAIL state; any other state, including
        // null, is recorded as SYSTEM.
        if (state != null && PaymentState.FAIL == state) {
            paymentInfo.setUpdateOperation(UpdateOpState.PAY_FAIL.getId());
        } else {
            paymentInfo.setUpdateOperation(UpdateOpState.SYSTEM.getId());
        }

        // With a null state, only the back-status fields and the update operation change. Status,
        // error text and bank fields keep their values.
        if(state != null){
            paymentInfo.setStatus(state.getId());
            paymentInfo.setStatusName(state.getEnName());
            paymentInfo.setStatusMsg(state.getCnName());

            String useErrMsg = errorMsg;
            if (StrUtil.isBlank(useErrMsg)) {
                useErrMsg = state.getCnName();
            }
            // Same truncation as in setPaymentFailState: anything over 250 characters becomes 246
            // characters followed by "...".
            if (useErrMsg.length() > 250) {
                paymentInfo.setErrorMsg(useErrMsg.substring(0, 246) + "...");
            } else {
                paymentInfo.setErrorMsg(useErrMsg);
            }

            if (StrUtil.isNotBlank(bankStatus)) {
                paymentInfo.setBankStatus(bankStatus);
            }

            if (StrUtil.isNotBlank(bankMsg)) {
                paymentInfo.setBankMsg(bankMsg);
            }
        }
    }

    /**
     * Keeps the status id but overwrites the status message and both bank fields with the
     * arguments, even blank or null ones, unlike setPaymentState, which skips blank bank values.
     */
    public static void setPaymentsWithoutStauts(List<PaymentInfo> paymentInfos, String statusMsg, String bankStatus, String bankMsg){
        for (PaymentInfo paymentInfo : paymentInfos) {
            paymentInfo.setBackStatus(paymentInfo.getStatus());
            paymentInfo.setBackStatusMsg(paymentInfo.getStatusMsg());
            paymentInfo.setUpdateOperation(UpdateOpState.SYSTEM.getId());

            paymentInfo.setStatusMsg(statusMsg);
            paymentInfo.setBankStatus(bankStatus);
            paymentInfo.setBankMsg(bankMsg);
        }
    }

    /**
     * Like the list version, but the status message is left untouched and only the bank fields are
     * overwritten.
     */
    public static void setPaymentWithoutStauts(PaymentInfo paymentInfos, String bankStatus, String bankMsg){
            paymentInfos.setBackStatus(paymentInfos.getStatus());
            paymentInfos.setBackStatusMsg(paymentInfos.getStatusMsg());
            paymentInfos.setUpdateOperation(UpdateOpState.SYSTEM.getId());

            paymentInfos.setBankStatus(bankStatus);
            paymentInfos.setBankMsg(bankMsg);
    }

    /**
     * 按银行批次号和顺序号选择指令
     *
     * @param paymentInfos
     * @return
     */
    public static PaymentInfo selectPaymentInfo(PaymentInfo[] paymentInfos, final String bankBatchSeq, String bankSerialNo){
        // Both the batch sequence and the serial number must match, ignoring case. The first match
        // wins, so duplicate keys resolve to the earliest element.
        for (PaymentInfo paymentInfo : paymentInfos) {
            if(paymentInfo.getBankBatchSeqID().equalsIgnoreCase(bankBatchSeq)
                && paymentInfo.getBankSerialNo().equalsIgnoreCase(bankSerialNo)){
                return paymentInfo;
            }
        }

        // No match returns null, so callers must check for null. The message includes both keys
        // for tracing.
        String errorMsg = String.format(ResManager.loadKDString("也许返回了意外的付款指令批次号和顺序号:%1$s, %2$s",
                "EBGBusinessUtils_4", "ebg-aqap-business"), bankBatchSeq, bankSerialNo);
        logger.info(errorMsg);
        return null;
    }

    /**
     * 按银行批次号和顺序号选择指令
     *
     * @param paymentInfos
     * @return
     */
    public static PaymentInfo selectPaymentInfo(List<PaymentInfo> paymentInfos, final String bankBatchSeq, String bankSerialNo){
        // Same matching rule as the array overload: first element whose batch sequence and serial
        // number both match, ignoring case.
        for (PaymentInfo paymentInfo : paymentInfos) {
            if(paymentInfo.getBankBatchSeqID().equalsIgnoreCase(bankBatchSeq)
                    && paymentInfo.getBankSerialNo().equalsIgnoreCase(bankSerialNo)){
                return paymentInfo;
            }
        }

        String errorMsg = String.format(ResManager.loadKDString("也许返回了意外的付款指令批次号和顺序号:%1$s, %2$s",
                "EBGBusinessUtils_4", "ebg-aqap-business"), bankBatchSeq, bankSerialNo);
        logger.info(errorMsg);
        return null;
    }

    /**
     * 按银行明细流水号选择指令
     *
     * @param paymentInfos
     * @param bankDetailSeqID
     * @return
     */
    public static PaymentInfo selectPaymentInfo(PaymentInfo[] paymentInfos, String bankDetailSeqID){
        // Matches on the bank detail sequence id alone, ignoring case, and returns the first hit.
        for (PaymentInfo paymentInfo : paymentInfos) {
            if(paymentInfo.getBankDetailSeqID().equalsIgnoreCase(bankDetailSeqID)){
                return paymentInfo;
            }
        }

        String errorMsg = String.format(ResManager.loadKDString("也许返回了意外的付款指令流水号:%s",
                "EBGBusinessUtils_5", "ebg-aqap-business"), bankDetailSeqID);
        logger.info(errorMsg);
        return null;
    }

    /**
     * 按银行明细流水号选择指令
     *
     * @param paymentInfos
     * @param bankDetailSeqID
     * @return
     */
    public static PaymentInfo selectPaymentInfo(List<PaymentInfo> paymentInfos, String bankDetailSeqID){
        // Same detail-id matching as the array overload; a miss is logged at info level and
        // returns null.
        for (PaymentInfo paymentInfo : paymentInfos) {
            if(paymentInfo.getBankDetailSeqID().equalsIgnoreCase(bankDetailSeqID)){
                return paymentInfo;
            }
        }

        String errorMsg = String.format(ResManager.loadKDString("也许返回了意外的付款指令流水号:%s",
                "EBGBusinessUtils_5", "ebg-aqap-business"), bankDetailSeqID);
        logger.info(errorMsg);
        return null;
    }

    /**
     * 按收款帐号和金额选择指令
     *
     * @param paymentInfos
     * @param incomeAccNo
     * @param amount
     * @return
     */
    public static PaymentInfo selectPaymentInfo(PaymentInfo[] paymentInfos, String incomeAccNo, BigDecimal amount){
        // The reply amount is cut to two decimals, rounding down, before comparison: 100.129
        // becomes 100.12. BigDecimal.equals also compares scale, so a stored 100.1 does not match
        // 100.10.
        BigDecimal formatedAmount = amount.setScale(2, BigDecimal.ROUND_DOWN);
        for (PaymentInfo paymentInfo : paymentInfos) {
            if(paymentInfo.getIncomeAccNo().equalsIgnoreCase(incomeAccNo)
                    &&  paymentInfo.getAmount().equals(formatedAmount)){
                return paymentInfo;
            }
        }

        // The logged amount is the original argument, not the truncated value used for matching.
        String errorMsg = String.format(ResManager.loadKDString("也许返回了意外的收款帐号:%s",
                "EBGBusinessUtils_6", "ebg-aqap-business"), incomeAccNo)
        + String.format(ResManager.loadKDString("或意外的金额:%s",
        "EBGBusinessUtils_7", "ebg-aqap-business"), amount);
        logger.error(errorMsg);
        return null;
    }

    /**
     * 按收款帐号和金额选择指令
     *
     * @param paymentInfos
     * @param incomeAccNo
     * @param amount
     * @return
     */
    public static PaymentInfo selectPaymentInfo(List<PaymentInfo> paymentInfos, String incomeAccNo, BigDecimal amount){
        // Same two-decimal, round-down truncation and scale-sensitive equals as the array
        // overload.
        BigDecimal formatedAmount = amount.setScale(2, BigDecimal.ROUND_DOWN);
        for (PaymentInfo paymentInfo : paymentInfos) {
            if(paymentInfo.getIncomeAccNo().equalsIgnoreCase(incomeAccNo)
                    && paymentInfo.getAmount().equals(formatedAmount)){
                return paymentInfo;
            }
        }

        String errorMsg = String.format(ResManager.loadKDString("也许返回了意外的收款帐号:%s",
                "EBGBusinessUtils_6", "ebg-aqap-business"), incomeAccNo)
                + String.format(ResManager.loadKDString("或意外的金额:%s",
                "EBGBusinessUtils_7", "ebg-aqap-business"), amount);
        logger.error(errorMsg);
        return null;
    }


    /**
     * Wraps the given list in a new response without copying it, so later changes to the
     * instructions show through the response.
     */
    public static EBBankPayResponse buildQueryPayResponse(List<PaymentInfo> paymentInfos){
        EBBankPayResponse ebBankPayResponse = new EBBankPayResponse();

        ebBankPayResponse.setPaymentInfos(paymentInfos);
        return ebBankPayResponse;
    }

    /**
     * Every instruction in the list gets the same bank reference id.
     */
    public static void setBankRefId(List<PaymentInfo> paymentInfos, String bankRefId){
        for(PaymentInfo paymentInfo : paymentInfos){
            paymentInfo.setBankRefID(bankRefId);
        }
    }

    /**
     * Array counterpart: assigns one bank reference id to every element.
     */
    public static void setBankRefId(PaymentInfo[] paymentInfos, String bankRefId){
        for(PaymentInfo paymentInfo : paymentInfos){
            paymentInfo.setBankRefID(bankRefId);
        }
    }

}
