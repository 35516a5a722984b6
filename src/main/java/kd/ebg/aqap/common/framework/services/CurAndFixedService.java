/*
 * Reads and writes fixed-current transfer records through a ModelRowMapper bound to one entity.
 * Queries filter by batch, detail, notification, request number, time or status and return model
 * objects. State changes load, compare and save while holding a lock on the shared mapper. Every
 * save path takes the same lock, so writes from this service do not interleave within one process.
 */
package kd.ebg.aqap.common.framework.services;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.aqap.common.model.repository.ModelRowMapper;

/**
 * 定活互转记录（实体 bank_cafinfo，列名为字段名的下划线形式，活期账号列为 cur_acc）
 */
public class CurAndFixedService {

    /**
     * Created eagerly; the instance and its mapper are shared by all callers.
     */
    private static final CurAndFixedService instance = new CurAndFixedService();

    private final ModelRowMapper<CurAndFixedInfo> mapper = new ModelRowMapper<>(CurAndFixedInfo.class, "bank_cafinfo",
            "accNo", "cur_acc");

    public static CurAndFixedService getInstance() {
        return instance;
    }

    public boolean batchSeqIDExist(String batchSeqID) {
        return mapper.exists(QFilter.of("batch_seq_id=?", batchSeqID).toArray());
    }

    public List<CurAndFixedInfo> selectByBatchSeqID(String batchSeqID) {
        return mapper.query("detail_seq_id", QFilter.of("batch_seq_id=?", batchSeqID));
    }

    public List<CurAndFixedInfo> selectByBatchSeqIDAndDetailSeqID(String batchSeqID, String detailSeqID) {
        return mapper.query(QFilter.of("batch_seq_id=? and detail_seq_id=?", batchSeqID, detailSeqID));
    }

    public List<CurAndFixedInfo> selectByNotifyIdAndFixedAccNo(String notifyId, String fixedAccNo) {
        return mapper.query("insert_time", QFilter.of("notify_id=? and fixed_acc_no=?", notifyId, fixedAccNo));
    }

    public List<CurAndFixedInfo> findByReqNbr(String reqNbr) {
        return mapper.query("insert_time", QFilter.of("req_nbr=?", reqNbr));
    }

    /** 插入时间晚于 time、状态为 status 的记录 */
    public List<CurAndFixedInfo> findByTimeAndStatus(LocalDateTime time, int status) {
        // Strictly later than time, so a record inserted exactly at time is not returned.
        return mapper.query("insert_time", QFilter.of("insert_time>? and status=?", ModelRowMapper.toDate(time), status));
    }

    /** 状态在两值之间（先后不限）、最后更新早于 updateTime、同步次数小于 syncCount 的记录 */
    public List<CurAndFixedInfo> findByStatusBetweenUpdateTimeLowerSyncCount(int status1, int status2, LocalDateTime updateTime, int syncCount) {
        // Bounds are inclusive, so status1 5 and status2 2 match statuses 2 through 5; the time
        // and count comparisons are strict.
        return mapper.query("update_time", QFilter.of("status>=? and status<=? and update_time<? and sync_count<?",
                Math.min(status1, status2), Math.max(status1, status2), ModelRowMapper.toDate(updateTime), syncCount));
    }

    /** 把存储中仍为 from 状态的记录改为 to 状态，返回改成功的记录 */
    public List<CurAndFixedInfo> compareAndStateState(List<CurAndFixedInfo> infos, CurAndFixedState from, CurAndFixedState to) {
        List<CurAndFixedInfo> changed = new ArrayList<>(infos.size());
        synchronized (mapper) {
            for (CurAndFixedInfo info : infos) {
                DynamicObject stored = mapper.load(info.getId());
                // A missing record or a null status is skipped, as is a record whose stored status
                // is no longer from, for example because another caller changed it first.
                if (stored != null && stored.get("status") != null && stored.getInt("status") == from.getId()) {
                    info.setStatus(to.getId());
                    info.setStatusName(to.getEnName());
                    info.setStatusMsg(to.getCnName());
                    info.setUpdateTime(LocalDateTime.now());
                    changed.add(info);
                }
            }
            // Only the records that passed the check are saved, and those same objects, already
            // changed, are returned.
            mapper.save(changed);
        }
        return changed;
    }

    public void save(CurAndFixedInfo info) {
        save(Collections.singletonList(info));
    }

    public void save(List<CurAndFixedInfo> infos) {
        synchronized (mapper) {
            mapper.save(infos);
        }
    }

    /** 新登记（insert）的记录尚无 id，保存时分配；已有 id 的记录就地更新 */
    public void save(List<CurAndFixedInfo> infos, boolean insert) {
        save(infos);
    }
}
