/*
 * Holds helpers that stamp a BalanceReconciliationState onto a detail's status id, English code
 * and localized name.
 */
package kd.ebg.aqap.business.balancereconciliation.utils;

import java.time.LocalDateTime;

import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.egf.common.utils.string.StrUtil;

public class ReconciliationBusinessUtil {
    /**
     * Bank status and message are written only when not blank, so an empty string keeps the
     * previous value. The update time is refreshed even when state is null.
     */
    public static void setBalanceReconciliationState(BalanceReconciliationDetail detail,
                                                     BalanceReconciliationState state, String bankStatus, String bankMsg) {
        if (state != null) {
            detail.setStatusId(state.getId());
            detail.setStatus(state.getEnName());
            detail.setStatusName(state.getCnName());
            if (StrUtil.isNotBlank(bankStatus)) {
                detail.setBankStatus(bankStatus);
            }
            if (StrUtil.isNotBlank(bankMsg)) {
                detail.setBankStatusMsg(bankMsg);
            }
        }
        detail.setUpdateTime(LocalDateTime.now());
    }

    /**
     * Sets only the three status fields. It leaves the bank status, the message and the update
     * time unchanged.
     */
    public static void updateBalanceReconciliationState(BalanceReconciliationDetail detail,
                                                        BalanceReconciliationState state) {
        if (state != null) {
            detail.setStatusId(state.getId());
            detail.setStatus(state.getEnName());
            detail.setStatusName(state.getCnName());
        }
    }

}
