/*
 * Prepares payment rows and sends them to the bank, normally in this order. payPriority applies
 * configured rules, preTreatment fills in implementation and package key, packagePay groups rows
 * into bank batches with numbers and PACKAGED state, insertPay saves them, and async starts a
 * submission thread. prepareBankPayRequest and getHeader build the bank request for one batch. The
 * setKdFlagID helpers copy a bank number into the row's flag.
 */
package kd.ebg.aqap.business.payment.utils;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.priority.PayPriority;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.frame.BankVersion;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.zookeeper.node.SingleNodeIDGetter;

/**
 * 付款处理：选择实现、打包、入库、提交
 */
public class PaymentUtil {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(PaymentUtil.class);

    /**
     * 按付款规则配置（aqap_pay_rule_config）优先确定付款和查询实现
     */
    public static void payPriority(List<PaymentInfo> paymentInfos) {
        // A single PayPriority is reused for every row, and the finally block releases it even
        // when match throws.
        PayPriority priority = new PayPriority();
        try {
            for (PaymentInfo info : paymentInfos) {
                priority.match(info);
                // 规则命中时才有查询实现
                if (StringUtils.isNotEmpty(priority.getQueryPayImpl())) {
                    info.setImplClassName(priority.getImpl());
                    info.setQueryImplClassName(priority.getQueryPayImpl());
                    logger.info("付款明细{}按付款规则使用实现{}", info.getDetailSeqID(), priority.getImpl());
                }
            }
        } finally {
            priority.release();
        }
    }

    /**
     * 补充付款实现、查询实现和打包标识：银行有预处理实现时由它补充，否则按付款实现的 match 选择；
     * 付款规则已选定的实现保持不变
     */
    public static void preTreatment(List<PaymentInfo> paymentInfos) {
        BankBundleManager manager = BankBundleManager.getInstance();
        for (PaymentInfo info : paymentInfos) {
            String bankVersionID = info.getBankVersionID();
            // The implementation and query implementation already on the row are kept so they can
            // be restored after treatment.
            String impl = info.getImplClassName();
            String queryImpl = info.getQueryImplClassName();
            IPretreat pretreat = getPretreat(bankVersionID);
            // With a pretreatment implementation, that implementation alone fills the row and no
            // package key is set here. Otherwise the pay implementation is chosen by its match.
            if (pretreat != null) {
                pretreat.appendData(info);
            } else {
                IPay pay = manager.getImpl(bankVersionID, IPay.class, info);
                if (pay != null) {
                    info.setImplClassName(pay.getClass().getName());
                    if (pay.defaultQueryClass() != null) {
                        info.setQueryImplClassName(pay.defaultQueryClass().getName());
                    }
                }
                // Builds the package key, for example
                // "accNo=A1;sameBank=true;urgent=false;individual=true;". Rows differing in any of
                // these four values go into separate bank batches.
                info.setPackageKey("accNo=" + info.getAccNo() + ";sameBank=" + info.is2SameBank()
                        + ";urgent=" + info.is2Urgent() + ";individual=" + info.is2Individual() + ";");
            }
            // A previously set implementation, such as one from payPriority, overrides the result
            // of treatment, and its query implementation is restored with it.
            if (StringUtils.isNotEmpty(impl)) {
                info.setImplClassName(impl);
                info.setQueryImplClassName(queryImpl);
            }
        }
    }

    /**
     * 银行版本的预处理实现；预处理实现多声明 match 为 false，不按 match 选择
     */
    private static IPretreat getPretreat(String bankVersionID) {
        // Returns the first business implementation class of the bank version that is an
        // IPretreat, or null when the version is unknown or has none.
        BankVersion version = BankBundleManager.getInstance().getBankVersionInfo(bankVersionID);
        if (version != null) {
            for (Class<? extends IBankService> implClass : version.getBizImplClasses()) {
                if (IPretreat.class.isAssignableFrom(implClass)) {
                    return (IPretreat) BankBundleManager.getInstance().getImpl(implClass);
                }
            }
        }
        return null;
    }

    /**
     * 按实现类和打包标识分组，按实现的批量笔数拆包，分配银行批次号、银行明细号，状态置为已打包
     */
    public static Set<List<PaymentInfo>> packagePay(List<PaymentInfo> paymentInfos) {
        Map<String, List<PaymentInfo>> groups = new LinkedHashMap<>(16);
        for (PaymentInfo info : paymentInfos) {
            // A single row without an implementation rejects the whole list before any numbers are
            // assigned.
            if (StringUtils.isEmpty(info.getImplClassName())) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString(
                        "银行版本[%1$s]没有适用于付款明细[%2$s]的付款实现", "PaymentUtil_0", "ebg-aqap-business"),
                        info.getBankVersionID(), info.getDetailSeqID()));
            }
            // The group key is the implementation class plus "|" plus the package key.
            // LinkedHashMap keeps groups in the order their first row appears.
            groups.computeIfAbsent(info.getImplClassName() + '|' + info.getPackageKey(), k -> new ArrayList<>(16)).add(info);
        }
        BankBundleManager manager = BankBundleManager.getInstance();
        // The node id and one timestamp are shared by every pack built in this call.
        String nodeID = SingleNodeIDGetter.getInstance().nodeID();
        LocalDateTime now = LocalDateTime.now();
        Set<List<PaymentInfo>> set = new LinkedHashSet<>(16);
        for (List<PaymentInfo> group : groups.values()) {
            PaymentInfo first = group.get(0);
            String bankVersionID = first.getBankVersionID();
            IPay pay = manager.getImplByClassName(bankVersionID, IPay.class, first.getImplClassName());
            if (pay == null) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString(
                        "银行版本[%1$s]中没有付款实现%2$s", "PaymentUtil_1", "ebg-aqap-business"),
                        bankVersionID, first.getImplClassName()));
            }
            // A batch size of zero or less puts the whole group into one pack. With 5 rows and a
            // batch size of 2, the packs hold 2, 2 and 1 rows.
            int batchSize = pay.getBatchSize() > 0 ? pay.getBatchSize() : group.size();
            IBankBatchSeqIDCreator batchCreator = manager.getBatchSeqIdImplOrNull(bankVersionID);
            IBankDetailSeqIDCreator detailCreator = manager.getDetailSeqIdImplOrNull(bankVersionID);
            for (List<PaymentInfo> pack : Lists.partition(group, batchSize)) {
                // Each pack gets its own bank batch number, from the bank version's creator if it
                // has one, otherwise from a 16-digit sequence.
                String bankBatchSeqID = batchCreator != null ? batchCreator.getBankBatchSeqID() : Sequence.gen16Sequence();
                int serialNo = 1;
                for (PaymentInfo info : pack) {
                    info.setBankBatchSeqID(bankBatchSeqID);
                    info.setBankDetailSeqID(detailCreator != null ? detailCreator.getBankDetailSeqID() : Sequence.genSequence());
                    // An existing bank serial number is kept, but the counter still advances. In a
                    // pack of 3 where only the second row has one, the first row gets "1" and the
                    // third gets "3".
                    if (StringUtils.isEmpty(info.getBankSerialNo())) {
                        info.setBankSerialNo(String.valueOf(serialNo));
                    }
                    serialNo++;
                    info.setStatus(PaymentState.PACKAGED.getId());
                    info.setStatusName(PaymentState.PACKAGED.getEnName());
                    info.setStatusMsg(PaymentState.PACKAGED.getCnName());
                    info.setEbgID(nodeID);
                    info.setPackageTime(now);
                    // Submit and sync counts start again at zero for the newly packaged row.
                    info.setSubmitCount(0);
                    info.setSyncCount(0);
                }
                // Lists.partition returns views of the group, so each pack is copied into its own
                // list.
                set.add(new ArrayList<>(pack));
                logger.info("付款打包完成，银行批次号{}，笔数{}，实现{}", bankBatchSeqID, pack.size(), first.getImplClassName());
            }
        }
        return set;
    }

    /**
     * 每个银行批次的总金额、总笔数
     */
    public static void recountTotalAmount(Set<List<PaymentInfo>> set) {
        // Every row in a pack receives the pack's total amount and row count. For example, amounts
        // of 100 and 50 give each row a total of 150 and a count of 2.
        for (List<PaymentInfo> infos : set) {
            BigDecimal totalAmount = PaymentAmountUtils.getTotalAmount(infos);
            for (PaymentInfo info : infos) {
                info.setTotalAmount(totalAmount);
                info.setTotalCount(infos.size());
            }
        }
    }

    public static void insertPay(List<PaymentInfo> paymentInfos) {
        LocalDateTime now = LocalDateTime.now();
        for (PaymentInfo info : paymentInfos) {
            // An existing insert time is kept, while the update time is always reset to now before
            // saving.
            if (info.getInsertTime() == null) {
                info.setInsertTime(now);
            }
            info.setUpdateTime(now);
        }
        PaymentInfoService.getInstance().save(paymentInfos);
    }

    /**
     * 在新线程中按银行批次提交付款线程池
     */
    public static void async(Set<List<PaymentInfo>> set, EBRequest payRequest) {
        // The daemon thread does not keep the JVM running, and the caller returns without waiting
        // for the submission.
        Thread thread = new Thread(new SubmitPayRunnale(set, payRequest), "aqap-submitPay");
        thread.setDaemon(true);
        thread.start();
    }

    public static BankPayRequest prepareBankPayRequest(List<PaymentInfo> paymentInfos) {
        BankPayRequest bankPayRequest = new BankPayRequest();
        // An empty list yields a request with no rows, totals, batch number or header. Otherwise
        // the first row supplies the batch number and header for all rows.
        if (!paymentInfos.isEmpty()) {
            PaymentInfo info = paymentInfos.get(0);
            bankPayRequest.setPaymentInfos(paymentInfos);
            bankPayRequest.setTotalCount(paymentInfos.size());
            bankPayRequest.setTotalAmount(PaymentAmountUtils.getTotalAmount(paymentInfos));
            bankPayRequest.setBankBatchSeqID(info.getBankBatchSeqID());
            bankPayRequest.setHeader(getHeader(info));
        }
        return bankPayRequest;
    }

    private static BankHeader getHeader(PaymentInfo info) {
        BankHeader header = new BankHeader();
        // The account is looked up with the row's account number and customer id, and its currency
        // is converted to the bank's currency code.
        BankAcnt acnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(info.getAccNo(), info.getCustomID());
        header.setCustomerID(info.getCustomID());
        header.setBankCurrency(CurrencyUtils.convert2Bank(acnt.getCurrency(), info.getBankVersionID(), info.getCustomID()));
        header.setBankLoginID(info.getBankLoginID());
        header.setBankVersionID(info.getBankVersionID());
        header.setBizType(info.getBizType());
        header.setSubBizType(info.getSubBizType());
        // The bank batch number becomes the business sequence, and the batch number is used for
        // log correlation.
        header.setBizSeqID(info.getBankBatchSeqID());
        header.setLogBizSeqID(info.getBatchSeqID());
        header.setLogRequestSeqID(String.valueOf(System.currentTimeMillis()));
        header.setRequestSeqID(Sequence.genSequence());
        header.setAcnt(acnt);
        header.setClientName("ebc_bankPayTask");
        header.setClientVersion("1.0");
        return header;
    }

    public static void setKdFlagID(PaymentInfo paymentInfo, String kdFlagID) {
        paymentInfo.setKdFlagID(kdFlagID);
    }

    public static void setKdFlagIDByBankDetailSeqID(PaymentInfo paymentInfo) {
        // The flag id is set to the bank detail number, or in the methods below, to the bank batch
        // number.
        paymentInfo.setKdFlagID(paymentInfo.getBankDetailSeqID());
    }

    public static void setKdFlagIDByBankBatchSeqID(PaymentInfo paymentInfo) {
        paymentInfo.setKdFlagID(paymentInfo.getBankBatchSeqID());
    }

    public static void setKdFlagIDByBankBatchSeqID(PaymentInfo[] paymentInfos) {
        for (PaymentInfo paymentInfo : paymentInfos) {
            paymentInfo.setKdFlagID(paymentInfo.getBankBatchSeqID());
        }
    }
}
