/*
 * Enumerates processing states, each with a numeric id, an English status name and a localized
 * Chinese label loaded through MultiLangEnumBridge; EbStatus maps these states onto its coarser
 * statuses.
 */
package kd.ebg.aqap.common.entity.biz.status;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public enum CurAndFixedState {
    INITIAL(0, "INITIAL", "初始化", "CurAndFixedState_0"),
    PACKAGED(7, "EB_PROCESSING", "银企处理中", "CurAndFixedState_1"),
    SUBMITTING(9, "EB_SUBMITTING", "银企提交中", "CurAndFixedState_2"),
    SUBMITED(10, "BANK_PROCESSING", "银行处理中", "CurAndFixedState_3"),
    UNKNOWN(11, "BANK_EXCEPTION", "交易结果未知", "CurAndFixedState_4"),
    SUCCESS(12, "BANK_SUCCESS", "交易成功", "CurAndFixedState_5"),
    FAIL(13, "BANK_FAIL", "交易失败", "CurAndFixedState_6"),
    /**
     * The four NTS_CANCEL states use ids 20 to 23, outside the 10 to 13 range that
     * EbStatus.byStateId recognizes, so EbStatus matches them by constant instead.
     */
    NTS_CANCEL_FINISHED(20, "NTS_CANCEL_FINISHED", "通知已取消", "CurAndFixedState_7"),
    NTS_CANCEL_FAILED(21, "NTS_CANCEL_FAILED", "通知取消失败", "CurAndFixedState_8"),
    NTS_CANCEL_SUBMITTED(22, "NTS_CANCEL_SUBMITTED", "通知取消银行处理中", "CurAndFixedState_9"),
    NTS_CANCEL_REQ(23, "NTS_CANCEL_REQ", "通知取消请求中", "CurAndFixedState_10");

    private final int id;
    private final String enName;
    private final MultiLangEnumBridge cnName;

    CurAndFixedState(int id, String enName, String cnName, String key) {
        this.id = id;
        this.enName = enName;
        this.cnName = new MultiLangEnumBridge(cnName, key, "ebg-aqap-common");
    }

    public int getId() {
        return id;
    }

    public String getEnName() {
        return enName;
    }

    public String getCnName() {
        return cnName.loadKDString();
    }

    /**
     * Linear scan over values(); ids are unique but not contiguous, so an id such as 8 or 14
     * returns null rather than throwing.
     */
    public static CurAndFixedState getEnumById(int id) {
        for (CurAndFixedState state : values()) {
            if (state.id == id) {
                return state;
            }
        }
        return null;
    }
}
