package kd.ebg.aqap.common.framework.biz;

/**
 * 版本实现的业务功能点
 */
public enum BizName {
    // 资金管理
    BALANCE,//余额查询
    BALANCE_RECONCILIATION,//余额对账单下载
    APPLY,//电子回单申请
    DETAIL,//流水下载

    //付款
    PAY,
    QUERY_PAY,
    SYNC_ACCOUNT,
    OVERSEAPAY,
    LINK_PAY,//联动支出
    UPDATE_PAY_STATUS,

    //票据
    NOTE_PAYABLE,//付款
    QUERY_NOTE_PAYABLE,//查询付款结果
    NOTE_RECEIVABLE,//收款登记
    QUERY_NOTE_RECEIVABLE,//查询收款登记结果
    NOTE_DETAIL,//票据明细

    //活期定期
    QUERY_CURRENTANDFIXED,
    UPDATE_CAF_STATUS,
    CURRENTANDFIXED,

    //理财
    BUY_FINANCING,
    QUERY_BUY_FINANCING,
    REDEEM_FINANCING,
    QUERY_REDEEM_FINANCING,
    QUERY_FINANCING,
    UPDATE_FINANCING_STATUS;

    /**
     * Nested enums split one top-level function into sub-kinds; Balance, for example, splits
     * BALANCE into today, history and batch queries.
     */
    public enum Balance {
        TODAY_BALANCE,//当日余额
        HISTORY_BALANCE,//历史余额
        BATCH_BALANCE//批量余额
    }

    public enum BalanceReconciliation {
        BALANCE_STATEMENT,//余额对账单下载
        BALANCE_RECONCILIATION,//余额对账单申请
        QUERY_BALANCE_RECONCILIATION//余额对账单查询
    }

    public enum Apply {
        APPLY,//电子回单申请
        QUERY_APPLY,//电子回单查询
    }

    public enum Detail {
        TODAY_DETAIL,//当日流水
        HISTORY_DETAIL//历史流水
    }

    public enum Pay {
        COMPANY,//企业转账，包含内转、行内转账、跨行转账和全国范围内转账/汇款。
        INDIVIDUAL,//个人转账，包含内转、行内转账、跨行转账和全国范围内转账/汇款。
        INCOME,//工资发放，包含内转、行内转账、跨行转账和全国范围内转账/汇款。
        PAY_FOR_CAPITAL_ALLOCATION,//资金调拨，包含内转、行内转账、跨行转账和全国范围内转账/汇款
        SALARY,//工资代发
        PAY_FOR_SALARY,//批量代发（通用）
        PAY_FOR_LINKPAY, //联动支出
        PAY_FOR_AGENTPAY //代理商支出
    }

    /**
     * QueryPay lists the same constants in the same order as Pay, so each payment kind has a
     * matching result query; adding to one list without the other breaks that pairing.
     */
    public enum QueryPay {
        COMPANY,//企业转账，包含内转、行内转账、跨行转账和全国范围内转账/汇款。
        INDIVIDUAL,//个人转账，包含内转、行内转账、跨行转账和全国范围内转账/汇款。
        INCOME,//工资发放，包含内转、行内转账、跨行转账和全国范围内转账/汇款。
        PAY_FOR_CAPITAL_ALLOCATION,//资金调拨，包含内转、行内转账、跨行转账和全国范围内转账/汇款
        SALARY,//工资代发
        PAY_FOR_SALARY,//批量代发（通用）
        PAY_FOR_LINKPAY,//联动支出
        PAY_FOR_AGENTPAY //代理商支出
    }
}
