/*
 * Collapses the detailed payment, financing and CurAndFixedState states into five coarse statuses,
 * mostly by numeric state id through byStateId.
 */
package kd.ebg.aqap.common.entity.biz.status;

public enum EbStatus {
    EB_PROCESSING, BANK_PROCESSING, BANK_EXCEPTION, BANK_SUCCESS, BANK_FAIL;

    public String getName() {
        return name();
    }

    /**
     * Example: PaymentState.SUBMITTING has id 9, which byStateId does not list, so it maps to
     * EB_PROCESSING; a null state throws NullPointerException.
     */
    public static EbStatus convertBankState2EBG(PaymentState state) {
        return byStateId(state.getId());
    }

    public static EbStatus convertBankState2EBG(FinancingState state) {
        return byStateId(state.getId());
    }

    public static EbStatus convertBankState2EBG(CurAndFixedState state) {
        // Cancel states are matched by constant first because their ids 20 to 23 would otherwise
        // fall to the default and all read as EB_PROCESSING.
        switch (state) {
            case NTS_CANCEL_FINISHED:
                return BANK_SUCCESS;
            case NTS_CANCEL_FAILED:
                return BANK_FAIL;
            case NTS_CANCEL_SUBMITTED:
                return BANK_PROCESSING;
            case NTS_CANCEL_REQ:
                return EB_PROCESSING;
            default:
                return byStateId(state.getId());
        }
    }

    // 状态编号：10 已提交银行，11 结果未知，12 成功，13 失败，其余为银企处理中
    private static EbStatus byStateId(int id) {
        switch (id) {
            case 10:
                return BANK_PROCESSING;
            case 11:
                return BANK_EXCEPTION;
            case 12:
                return BANK_SUCCESS;
            case 13:
                return BANK_FAIL;
            default:
                return EB_PROCESSING;
        }
    }
}
