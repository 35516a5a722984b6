package kd.ebg.aqap.business.detail.storage.sync;

/**
 * 明细同步时间段（与 detail.utils.SyncPeriod 同一结构）
 */
public class SyncPeriod extends kd.ebg.aqap.business.detail.utils.SyncPeriod {
}
