/*
 * Reads and updates financing records through a ModelRowMapper and tracks in eb_seq_id which node
 * owns each record, using the node id from SingleNodeIDGetter. Queries select by batch, business
 * number, time, status range and owner. The ownership and status changes touch only records whose
 * stored state still matches, and every write holds a lock on the shared mapper, so writes do not
 * interleave within one process. Status changes go through setState, which keeps the status id,
 * the names and the update time in step.
 */
package kd.ebg.aqap.common.framework.services;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.ebg.aqap.common.entity.biz.status.FinancingState;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.aqap.common.model.repository.ModelRowMapper;
import kd.ebg.egf.common.zookeeper.node.SingleNodeIDGetter;

/**
 * 理财记录（实体 aqap_bd_financing，列名为字段名的下划线形式）；eb_seq_id 为处理该记录的节点
 */
public class FinancingService {

    private static final FinancingService instance = new FinancingService();

    private final ModelRowMapper<FinancingInfo> mapper = new ModelRowMapper<>(FinancingInfo.class, "aqap_bd_financing");

    public static FinancingService getInstance() {
        return instance;
    }

    /**
     * Read on every call, so each filter uses the node id current at query time.
     */
    private static String nodeID() {
        return SingleNodeIDGetter.getInstance().nodeID();
    }

    public boolean batchSeqIDExist(String batchSeqID) {
        return mapper.exists(QFilter.of("batch_seq_id=?", batchSeqID).toArray());
    }

    /** 业务号是否已有完成或在途（非失败）的记录 */
    public boolean existsByDetailBizNo(String detailBizNo) {
        // Returns false when the business number has no records or only FAIL records.
        return mapper.exists(QFilter.of("detail_biz_no=? and status<>?", detailBizNo, FinancingState.FAIL.getId()).toArray());
    }

    public List<FinancingInfo> selectByBatchSeqID(String batchSeqID) {
        return mapper.query("detail_seq_id", QFilter.of("batch_seq_id=?", batchSeqID));
    }

    public List<FinancingInfo> selectByBatchSeqIDAndDetailSeqID(String batchSeqID, String detailSeqID) {
        return mapper.query(QFilter.of("batch_seq_id=? and detail_seq_id=?", batchSeqID, detailSeqID));
    }

    /** 插入时间早于 time、状态为 status 的记录 */
    public List<FinancingInfo> selectByCreateTimeBeforeAndStatus(LocalDateTime time, int status) {
        return mapper.query("insert_time", QFilter.of("insert_time<? and status=?", ModelRowMapper.toDate(time), status));
    }

    /** 8 小时内插入、最后更新早于 updateTime、非本节点处理的记录 */
    public List<FinancingInfo> findByStatusAndUpdateTimeLessThanAndInsertTimeAfterAndEbgIdNot(int status, LocalDateTime updateTime) {
        // The eight-hour window is measured from the time of the call, and notMe is applied as an
        // extra filter.
        return mapper.query("insert_time", QFilter.of("status=? and update_time<? and insert_time>?", status,
                ModelRowMapper.toDate(updateTime), ModelRowMapper.toDate(LocalDateTime.now().minusHours(8))), notMe());
    }

    /**
     * Inclusive status range in either order, owned by this node, oldest update first, cut to
     * limit.
     */
    public List<FinancingInfo> selectByStatusAndOwnIsMe(int from, int to, LocalDateTime updateTime, int limit) {
        return limit(mapper.query("update_time", QFilter.of("status>=? and status<=? and update_time<? and eb_seq_id=?",
                Math.min(from, to), Math.max(from, to), ModelRowMapper.toDate(updateTime), nodeID())), limit);
    }

    public List<FinancingInfo> selectByStatusAndOwnIsNotMe(int from, int to, LocalDateTime updateTime, int limit) {
        return limit(mapper.query("update_time", QFilter.of("status>=? and status<=? and update_time<?",
                Math.min(from, to), Math.max(from, to), ModelRowMapper.toDate(updateTime)), notMe()), limit);
    }

    /**
     * Records with no owner yet count as not owned by this node.
     */
    private static QFilter notMe() {
        return QFilter.of("eb_seq_id is null or eb_seq_id<>?", nodeID());
    }

    private static List<FinancingInfo> limit(List<FinancingInfo> list, int limit) {
        // A limit of zero or less means no limit; with 50 matches and limit 10, a new list of the
        // first 10 is returned.
        return limit > 0 && list.size() > limit ? new ArrayList<>(list.subList(0, limit)) : list;
    }

    /** 把其他节点的记录改为本节点处理：只改存储中处理节点和状态仍与传入记录一致的，返回改成功的记录 */
    public List<FinancingInfo> modifyOwnToMe(List<FinancingInfo> infos) {
        List<FinancingInfo> changed = new ArrayList<>(infos.size());
        synchronized (mapper) {
            for (FinancingInfo info : infos) {
                DynamicObject stored = mapper.load(info.getId());
                // The owner and the status must both still equal the caller's copy; a record that
                // another node claimed or moved since it was read is left out.
                if (stored != null && Objects.equals(stored.getString("eb_seq_id"), info.getEbSeqId())
                        && stored.get("status") != null && Objects.equals(stored.getInt("status"), info.getStatus())) {
                    info.setEbSeqId(nodeID());
                    info.setUpdateTime(LocalDateTime.now());
                    changed.add(info);
                }
            }
            mapper.save(changed);
        }
        return changed;
    }

    /** 把存储中仍为 from 状态的记录改为 to 状态（改为提交中时记下提交时间），返回改成功的记录 */
    public List<FinancingInfo> compareAndStateState(List<FinancingInfo> infos, FinancingState from, FinancingState to) {
        List<FinancingInfo> changed = new ArrayList<>(infos.size());
        synchronized (mapper) {
            for (FinancingInfo info : infos) {
                DynamicObject stored = mapper.load(info.getId());
                if (stored != null && stored.get("status") != null && stored.getInt("status") == from.getId()) {
                    setState(info, to);
                    // For SUBMITTING the submit time is copied from the update time just set, so
                    // both hold the same instant.
                    if (to == FinancingState.SUBMITTING) {
                        info.setSubmitSuccessTime(info.getUpdateTime());
                    }
                    changed.add(info);
                }
            }
            mapper.save(changed);
        }
        return changed;
    }

    private static void setState(FinancingInfo info, FinancingState state) {
        info.setStatus(state.getId());
        info.setStatusName(state.getEnName());
        info.setStatusMsg(state.getCnName());
        info.setUpdateTime(LocalDateTime.now());
    }

    /** 失效节点上提交中的记录改为结果未知 */
    public void updateInvalidNodesFromSubmittingToUnknown(List<String> nodes) {
        // A null or empty node list returns before any query or save.
        if (nodes == null || nodes.isEmpty()) {
            return;
        }
        synchronized (mapper) {
            List<FinancingInfo> infos = mapper.query(QFilter.of("status=?", FinancingState.SUBMITTING.getId()),
                    new QFilter("eb_seq_id", "in", nodes));
            // Every matching record moves to UNKNOWN, however long it has been submitting.
            infos.forEach(info -> setState(info, FinancingState.UNKNOWN));
            mapper.save(infos);
        }
    }

    public void insertAll(List<FinancingInfo> infos) {
        save(infos);
    }

    public void save(List<FinancingInfo> infos) {
        synchronized (mapper) {
            mapper.save(infos);
        }
    }
}
