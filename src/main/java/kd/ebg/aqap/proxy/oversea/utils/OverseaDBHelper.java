/*
 * Looks up payments for the customer in the current EBContext by the bank's detail or batch
 * sequence id, and saves payments that handlers changed. Both queries filter on that customer, so
 * the context must be set on the thread before they are called.
 */
package kd.ebg.aqap.proxy.oversea.utils;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.ModelRowMapper;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 境外银行回执与对账单处理时查找库中的付款（当前客户的，实体 aqap_bd_paymentinfo）
 */
public class OverseaDBHelper {

    private static final ModelRowMapper<PaymentInfo> PAYMENTS = new ModelRowMapper<>(PaymentInfo.class, "aqap_bd_paymentinfo", "status", "status_id");

    private OverseaDBHelper() {
    }

    /**
     * 银行明细流水号（付款文件中的 EndToEndId，对账单中的客户参考号）对应的付款，没有时为 null
     */
    public static PaymentInfo getPaymentInfoByBankDetailSeqId(String bankDetailSeqId) {
        // A null or empty id returns null without running a query.
        if (StringUtils.isEmpty(bankDetailSeqId)) {
            return null;
        }
        List<PaymentInfo> infos = PAYMENTS.query(QFilter.of("custom_id=? and bank_detail_seq_id=?", EBContext.getContext().getCustomID(), bankDetailSeqId));
        // If several payments share the id, the first one returned is used.
        return infos.isEmpty() ? null : infos.get(0);
    }

    /**
     * 银行批次号（付款文件的 MsgId）下的付款
     */
    public static List<PaymentInfo> getPaymentInfoByBatchId(String bankBatchSeqId) {
        // Ordered by bank_detail_seq_id; an unknown batch id gives an empty list.
        return PAYMENTS.query("bank_detail_seq_id", QFilter.of("custom_id=? and bank_batch_seq_id=?", EBContext.getContext().getCustomID(), bankBatchSeqId));
    }

    /**
     * 保存回执与对账单改过状态的付款
     */
    public static void save(List<PaymentInfo> paymentInfos) {
        // An empty list skips the service call.
        if (!paymentInfos.isEmpty()) {
            PaymentInfoService.getInstance().save(paymentInfos);
        }
    }
}
