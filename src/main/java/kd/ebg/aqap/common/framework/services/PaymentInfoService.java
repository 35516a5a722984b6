/*
 * Persists payments through a ModelRowMapper and queries them by batch, detail, link-pay detail,
 * status range and owning node. The node id from SingleNodeIDGetter decides ownership: some
 * queries keep only rows whose ebg_id equals it, others only rows with another owner or none.
 * Writes go through save, which, while holding the lock on the shared mapper, compares each
 * payment with its stored row and adds a history row to aqap_bd_payment_record when the bank
 * status or message changed. modifyOwnToMe and updateInvalidNodesFromSubmittingToUnknown take over
 * ownership or reset state and then call save inside the same lock.
 */
package kd.ebg.aqap.common.framework.services;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.ModelRowMapper;

import static kd.ebg.aqap.common.model.repository.ModelRowMapper.toDate;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.zookeeper.node.SingleNodeIDGetter;

/**
 * 付款信息（实体 aqap_bd_paymentinfo，列名为字段名的下划线形式，状态列为 status_id）。
 * ebg_id 为处理该付款的节点；银行状态每次变化记一条同步历史（实体 aqap_bd_payment_record：
 * payment_id, status_id, bank_status, bank_msg, update_time）。
 */
public class PaymentInfoService {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(PaymentInfoService.class);

    private static final String RECORD_ENTITY = "aqap_bd_payment_record";

    private static final PaymentInfoService instance = new PaymentInfoService();

    /**
     * The trailing pair maps the model's status property to column status_id; this mapper is also
     * the lock object for every load-compare-save sequence in the class.
     */
    private final ModelRowMapper<PaymentInfo> mapper = new ModelRowMapper<>(PaymentInfo.class, "aqap_bd_paymentinfo",
            "status", "status_id");

    public static PaymentInfoService getInstance() {
        return instance;
    }

    private static String nodeID() {
        // Looked up on every call, so each query uses the node id current at that moment.
        return SingleNodeIDGetter.getInstance().nodeID();
    }

    public boolean batchSeqIDExist(String batchSeqID) {
        return mapper.exists(QFilter.of("batch_seq_id=?", batchSeqID).toArray());
    }

    public List<PaymentInfo> selectByBatchSeqID(String batchSeqID) {
        return mapper.query("detail_seq_id", QFilter.of("batch_seq_id=?", batchSeqID));
    }

    public List<PaymentInfo> selectByBatchSeqIDAndDetailSeqID(String batchSeqID, String detailSeqID) {
        return mapper.query(QFilter.of("batch_seq_id=? and detail_seq_id=?", batchSeqID, detailSeqID));
    }

    public List<PaymentInfo> selectByBatchSeqIDAndLinkpayDetailSeqId(String batchSeqID, String linkpayDetailSeqId) {
        // Rows come back sorted on insert_time.
        return mapper.query("insert_time", QFilter.of("batch_seq_id=? and linkpay_detail_seq_id=?", batchSeqID, linkpayDetailSeqId));
    }

    /** 状态在 [from, to] 之间、最后更新早于 updateTime、由本节点处理的付款，最多 limit 条 */
    public List<PaymentInfo> selectByStatusAndOwnIsMe(int from, int to, LocalDateTime updateTime, int limit) {
        // from and to may be given in either order; min and max normalise them, so from 5, to 2
        // selects status 2 through 5. All matching rows are loaded sorted by update_time and limit
        // trims the list afterwards in memory.
        return limit(mapper.query("update_time", QFilter.of("status_id>=? and status_id<=? and update_time<? and ebg_id=?",
                Math.min(from, to), Math.max(from, to), toDate(updateTime), nodeID())), limit);
    }

    public List<PaymentInfo> selectByStatusAndOwnIsNotMe(int from, int to, LocalDateTime updateTime, int limit) {
        // Same range rules as the method above, but keeps rows owned by any other node or by none.
        return limit(mapper.query("update_time", QFilter.of("status_id>=? and status_id<=? and update_time<?",
                Math.min(from, to), Math.max(from, to), toDate(updateTime)), notMe()), limit);
    }

    public List<PaymentInfo> findByStatusAndUpdateTimeAfterAndEbgID(int status, LocalDateTime updateTime) {
        // Keeps rows updated strictly after updateTime and owned by this node, sorted on
        // insert_time.
        return mapper.query("insert_time", QFilter.of("status_id=? and update_time>? and ebg_id=?", status, toDate(updateTime), nodeID()));
    }

    /** 插入时间在两个时间之间（先后不限）、非本节点处理的付款 */
    public List<PaymentInfo> findByStatusAndInsertTimeBetweenAndEbgIDNot(int status, LocalDateTime time1, LocalDateTime time2) {
        // The bounds are swapped when time1 is later; both bounds are inclusive, so equal times
        // select a single instant.
        LocalDateTime begin = time1.isBefore(time2) ? time1 : time2;
        LocalDateTime end = time1.isBefore(time2) ? time2 : time1;
        return mapper.query("insert_time", QFilter.of("status_id=? and insert_time>=? and insert_time<=?", status, toDate(begin), toDate(end)), notMe());
    }

    private static QFilter notMe() {
        // The explicit null test is needed because a plain inequality does not match a null ebg_id
        // in SQL, so unowned rows would be missed.
        return QFilter.of("ebg_id is null or ebg_id<>?", nodeID());
    }

    private static <T> List<T> limit(List<T> list, int limit) {
        // A limit of zero or below means no limit. A trimmed result is copied into a new ArrayList
        // instead of returning a view of the full list; for example 7 rows with limit 5 return the
        // first 5, and limit 0 returns all 7.
        return limit > 0 && list.size() > limit ? new ArrayList<>(list.subList(0, limit)) : list;
    }

    /**
     * 把其他节点的付款改为本节点处理：只改存储中版本和处理节点仍与传入记录一致的（期间未被他人改动），返回改成功的记录
     */
    public List<PaymentInfo> modifyOwnToMe(List<PaymentInfo> infos, String bankBatchSeqId) {
        List<PaymentInfo> changed = new ArrayList<>(infos.size());
        // Holding the mapper lock keeps the load, compare and save steps from interleaving with
        // other callers in this JVM; save takes the same monitor again, which Java allows for the
        // thread that already holds it.
        synchronized (mapper) {
            for (PaymentInfo info : infos) {
                DynamicObject stored = mapper.load(info.getId());
                // A payment is taken over only if the stored row still has the expected bank batch
                // id and the same owner as the caller's copy and, when the caller's copy carries a
                // version, the same version; a null version skips that check.
                if (stored != null && Objects.equals(stored.getString("bank_batch_seq_id"), bankBatchSeqId)
                        && Objects.equals(stored.getString("ebg_id"), info.getEbgID())
                        && (info.getVersion() == null || stored.getInt("version") == info.getVersion())) {
                    // Only the in-memory copies that passed the check are changed and returned;
                    // the others are left untouched.
                    info.setEbgID(nodeID());
                    info.setUpdateTime(LocalDateTime.now());
                    changed.add(info);
                }
            }
            // Saved through save so that a bank status change carried by these copies still gets a
            // history row.
            save(changed);
        }
        logger.info("bankBatchSeqId:{} 改为本节点处理 {}/{} 条", bankBatchSeqId, changed.size(), infos.size());
        return changed;
    }

    /** 失效节点上提交中的付款改为结果未知 */
    public void updateInvalidNodesFromSubmittingToUnknown(List<String> nodes) {
        // A null or empty node list returns at once, before any query or lock.
        if (nodes == null || nodes.isEmpty()) {
            return;
        }
        synchronized (mapper) {
            // Selects only SUBMITTING rows whose owner is one of the given nodes.
            List<PaymentInfo> infos = mapper.query(QFilter.of("status_id=?", PaymentState.SUBMITTING.getId()),
                    new QFilter("ebg_id", "in", nodes));
            for (PaymentInfo info : infos) {
                // Status id, English name and Chinese message are all taken from UNKNOWN so the
                // three stay consistent.
                info.setStatus(PaymentState.UNKNOWN.getId());
                info.setStatusName(PaymentState.UNKNOWN.getEnName());
                info.setStatusMsg(PaymentState.UNKNOWN.getCnName());
                info.setUpdateTime(LocalDateTime.now());
            }
            save(infos);
        }
    }

    /** 保存付款（按 id 新增或更新），银行状态或银行信息有变化时记同步历史 */
    public void save(List<PaymentInfo> infos) {
        // Most saves record no history, so the list starts with room for one entry.
        List<DynamicObject> records = new ArrayList<>(1);
        synchronized (mapper) {
            for (PaymentInfo info : infos) {
                // Each payment is compared with its stored row before the batch save overwrites
                // it; new payments with no stored row and payments with an empty bank status add
                // no history.
                DynamicObject stored = mapper.load(info.getId());
                if (stored != null && StringUtils.isNotEmpty(info.getBankStatus())
                        && (!Objects.equals(stored.getString("bank_status"), info.getBankStatus())
                        || !Objects.equals(stored.getString("bank_msg"), info.getBankMsg()))) {
                    // The history row takes the incoming status and bank values and the current
                    // time. For example, stored bank_status A with incoming B adds one row; the
                    // same status and the same message add none.
                    DynamicObject record = BusinessDataServiceHelper.newDynamicObject(RECORD_ENTITY);
                    record.set("payment_id", info.getId());
                    record.set("status_id", info.getStatus());
                    record.set("bank_status", info.getBankStatus());
                    record.set("bank_msg", info.getBankMsg());
                    record.set("update_time", new Date());
                    records.add(record);
                }
            }
            // Payments are saved while the lock is still held, so no other caller here can change
            // a row between the comparison and this write.
            mapper.save(infos);
        }
        // History rows are saved only after the payments are written and the lock is released; if
        // this call fails, the payments are already saved.
        SaveServiceHelper.save(records.toArray(new DynamicObject[0]));
    }

    /** 付款最近一次同步的银行状态和银行信息；没有同步历史时两者为空 */
    public PaymentInfo selectUpdateRecords(String id) {
        // The returned object carries only id, status, bank status and bank message.
        PaymentInfo record = new PaymentInfo();
        record.setId(id);
        // Sorting newest first with id as a tie-breaker and taking one row makes the latest entry
        // win even when two share an update_time.
        DynamicObjectCollection rows = QueryServiceHelper.query(RECORD_ENTITY, "status_id,bank_status,bank_msg",
                QFilter.of("payment_id=?", id).toArray(), "update_time desc, id desc", 1);
        // With no history rows, only the id is set.
        if (!rows.isEmpty()) {
            DynamicObject row = rows.get(0);
            record.setStatus(row.getInt("status_id"));
            record.setBankStatus(row.getString("bank_status"));
            record.setBankMsg(row.getString("bank_msg"));
        }
        return record;
    }
}
