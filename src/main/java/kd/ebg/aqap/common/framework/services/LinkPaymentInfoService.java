/*
 * Reads and writes link-payment detail rows through a ModelRowMapper bound to
 * aqap_bd_linkpaymentinfo, offered as one shared instance. Queries filter by batch sequence id,
 * optionally narrowed by detail sequence id. linkpayWithTransaction gathers every step's details
 * and its step-one payment, then saves both lists under one transaction handle, handing the
 * payments to PaymentInfoService.save so their bank-status history is also recorded.
 */
package kd.ebg.aqap.common.framework.services;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.ebg.aqap.common.model.LinkPayStepInfo;
import kd.ebg.aqap.common.model.LinkPaymentInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.ModelRowMapper;

/**
 * 联动支付明细（实体 aqap_bd_linkpaymentinfo，列名为字段名的下划线形式）
 */
public class LinkPaymentInfoService {

    private static final LinkPaymentInfoService instance = new LinkPaymentInfoService();

    private final ModelRowMapper<LinkPaymentInfo> mapper = new ModelRowMapper<>(LinkPaymentInfo.class, "aqap_bd_linkpaymentinfo");

    public static LinkPaymentInfoService getInstance() {
        return instance;
    }

    public List<LinkPaymentInfo> selectByBatchSeqId(String batchSeqId) {
        // The leading column argument makes the mapper sort the rows by detail_seq_id.
        return mapper.query("detail_seq_id", QFilter.of("batch_seq_id=?", batchSeqId));
    }

    public List<LinkPaymentInfo> selectByBatchSeqIdAndDetailSeqId(String batchSeqId, String detailSeqId) {
        return mapper.query(QFilter.of("batch_seq_id=? and detail_seq_id=?", batchSeqId, detailSeqId));
    }

    public void updateLinkPaymentInfo(List<LinkPaymentInfo> infos) {
        mapper.save(infos);
    }

    /** 在一个事务中登记联动明细及各自第一步的付款 */
    public void linkpayWithTransaction(List<LinkPayStepInfo> steps) {
        // Each step adds all of its details but exactly one payment, so payments ends with
        // steps.size() entries while details may hold more or fewer.
        List<LinkPaymentInfo> details = new ArrayList<>(steps.size());
        List<PaymentInfo> payments = new ArrayList<>(steps.size());
        for (LinkPayStepInfo step : steps) {
            details.addAll(step.getLinkPayDetails());
            payments.add(step.getStepOnePayment());
        }
        // Both saves below run under this handle, so they succeed or fail as a unit.
        TXHandle tx = TX.required();
        try {
            mapper.save(details);
            PaymentInfoService.getInstance().save(payments);
        } catch (RuntimeException e) {
            // Any RuntimeException from either save marks the handle for rollback before it is
            // rethrown to the caller.
            tx.markRollback();
            throw e;
        } finally {
            // The handle is closed on every path, whether the saves succeeded or were marked for
            // rollback.
            tx.close();
        }
    }
}
