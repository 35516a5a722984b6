/*
 * Rejects a payment batch when a payment above a configured amount matches a non-failed payment
 * already inserted today. A match means the same payer account, payee account, currency, amount
 * and explanation. checkPaymentDuplication takes the bank version from the first payment and picks
 * the foreign or domestic switch for that bank. getDuplicationCheckResult then queries each
 * payment in turn and collects matches in a DuplicationPaymentResult, whose JSON is passed to a
 * duplicate exception. The switch and the threshold are read per bank version from
 * BankPropertyConfig, and when the switch is off no query is made.
 */
package kd.ebg.aqap.business.payment.duplication;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 业务单据防重服务
 *
 */
public class DuplicationPaymentChecker {
    static EBGLogger logger = EBGLogger.getInstance().getLogger(DuplicationPaymentChecker.class);

    private static DuplicationPaymentChecker instance = new DuplicationPaymentChecker();

    public static DuplicationPaymentChecker getInstance() {
        return instance;
    }

    public static void checkPaymentDuplication(List<PaymentInfo> paymentInfoList) {
        logger.info("业务要素防重检查");
        // The whole batch is treated as sharing the first payment's bank version. An empty list
        // throws here on get(0).
        String bankVersionID = paymentInfoList.get(0).getBankVersionID();
        DuplicationPaymentResult duplicationPaymentResult = getInstance().getDuplicationCheckResult(paymentInfoList,
                isForeignBank(bankVersionID));
        if (duplicationPaymentResult.isHasDuplication()) {
            // This is thrown only when at least one payment matched. The text passed is the
            // result's JSON map from detail sequence id to message.
            throw EBExceiptionUtil.duplicateException(duplicationPaymentResult.toString());
        }
    }

    /**
     * 判断是否为外资银行
     *
     * @param bankVersionID 银行版本
     */
    private static boolean isForeignBank(String bankVersionID) {
        return BankBundleManager.getInstance().isForeignBank(bankVersionID);
    }

    /**
     * 获取业务单据防重校验结果
     *
     * @param paymentInfoList 付款信息
     * @param isOverseaPay   是否海外付款
     */
    public DuplicationPaymentResult getDuplicationCheckResult(List<PaymentInfo> paymentInfoList, boolean isOverseaPay) {
        // 初始化结果
        DuplicationPaymentResult duplicationPaymentResult = new DuplicationPaymentResult();
        String bankVersionID = paymentInfoList.get(0).getBankVersionID();
        // 判断是否开启防重验证开关
        boolean isHasDuplication = false;
        // isOverseaPay only selects which switch is read. From checkPaymentDuplication it is the
        // bank's foreign flag, not a per-payment attribute.
        if (isOpenDuplicationPayment(bankVersionID, isOverseaPay)) {
            // 循环校验每笔付款信息
            for (PaymentInfo paymentInfo : paymentInfoList) {
                // 校验当日是否付款
                String existBatchSeqID = checkTodayDuplicationPayment(paymentInfo);
                if (StringUtils.isNotEmpty(existBatchSeqID)) {
                    isHasDuplication = true;
                    duplicationPaymentResult.addDuplicationPayment(paymentInfo, existBatchSeqID);
                }
            }
        } else {
            logger.info("业务单据防重付款验证开关未启用，跳过检查");
        }
        // The flag comes from the loop's own tracking. With the switch off it stays false, and the
        // result's toString gives an empty string.
        duplicationPaymentResult.setHasDuplication(isHasDuplication);
        return duplicationPaymentResult;
    }

    /**
     * 是否开启业务单据防重付款验证开关
     */
    private boolean isOpenDuplicationPayment(String bankVersionID, boolean isForeignBank) {
        if (isForeignBank) {
            // 外资银行
            logger.info("获取外资银行'业务单据防重付款验证开关");
            return BankPropertyConfig.isAntiDuplicationForeignPayment(bankVersionID);
        } else {
            // 国内银行
            logger.info("获取国内银行'业务单据防重付款验证开关");
            return BankPropertyConfig.isAntiDuplicationPayment(bankVersionID);
        }

    }

    /**
     * 防重校验金额
     *
     * @param bankVersionID 银行版本
     * @return 防重校验金额
     */
    private BigDecimal getCheckPayAmount(String bankVersionID) {
        String value = BankPropertyConfig.getAntiDuplicationPaymentAmount(bankVersionID);
        BigDecimal checkPayAmount;
        try {
            // The threshold must be a whole number. For example, "10000" gives 10000. "10000.50"
            // fails parsing and becomes 0 after the error is logged, which puts every positive
            // amount under the check.
            checkPayAmount = BigDecimal.valueOf(Long.parseLong(value));
        } catch (Exception e) {
            checkPayAmount = BigDecimal.valueOf(0);
            logger.error("获取防重复验证单据金额异常", e);
        }
        return checkPayAmount;
    }

    /**
     * 判断同一金额当天是否重复付款
     *
     * @param paymentInfo 付款信息
     * @return 业务批次号
     */
    private String checkTodayDuplicationPayment(PaymentInfo paymentInfo) {
        String batchSeqID = "";
        // 获取防重校验金额
        BigDecimal checkAmount = getCheckPayAmount(paymentInfo.getBankVersionID());

        // 判断当前付款金额是否大于防重校验金额
        if (paymentInfo.getAmount().compareTo(checkAmount) > 0) {

            // 查询付款表数据，已存在交易状态不为失败的（交易中或交易成功），则判断为重复付款
            QFilter qf = QFilter.of("acc_no=?", paymentInfo.getAccNo());
            qf.and(QFilter.of("income_acc_no=?", paymentInfo.getIncomeAccNo()));
            qf.and(QFilter.of("currency=?", paymentInfo.getCurrency()));
            qf.and(QFilter.of("amount=?", paymentInfo.getAmount()));
            qf.and(QFilter.of("explanation=?", paymentInfo.getExplanation()));
            // The window runs from the start of today up to, but not including, the start of
            // tomorrow, using LocalDate.now() in the default time zone. Only payments inserted on
            // the current calendar day count.
            qf.and(QFilter.of("insert_time>=?", LocalDate.now().atStartOfDay()));
            qf.and(QFilter.of("insert_time<?", LocalDate.now().plusDays(1).atStartOfDay()));
            // Failed payments are excluded, so repeating a payment that failed earlier today is
            // not flagged. Payments still in progress or already successful are flagged.
            qf.and(QFilter.of("status_id<>?", PaymentState.FAIL.getId()));
            // Only batch_seq_id is loaded. When several rows match, the batch id of the first
            // returned row is reported.
            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("aqap_bd_paymentinfo",
                    "batch_seq_id", qf.toArray());
            if (dynamicObjects != null && dynamicObjects.length > 0) {
                batchSeqID = dynamicObjects[0].getString("batch_seq_id");
                logger.info("业务单据防重付款验证开关启用，当前付款金额满足'防重复验证单据金额'条件，检查不通过");
            } else {
                logger.info("业务单据防重付款验证开关启用，当前付款金额满足'防重复验证单据金额'条件，检查通过");
            }
        } else {
            logger.info("业务单据防重付款验证开关启用，当前付款金额不满足'防重复验证单据金额'条件，跳过检查");
        }
        // An empty string signals no duplicate, and the caller treats any non-empty value as a
        // hit.
        return batchSeqID;
    }

}
