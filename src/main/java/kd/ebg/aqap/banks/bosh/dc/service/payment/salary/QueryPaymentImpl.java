/*
 * Reuses the parent transfer-result query unchanged for salary payments, overriding only the
 * description shown for this query.
 */
package kd.ebg.aqap.banks.bosh.dc.service.payment.salary;

import kd.bos.dataentity.resource.ResManager;

/**
 * 上海银行代发工资结果查询：逐笔代发走的是转账接口，按原交易流水号查转账结果
 */
public class QueryPaymentImpl extends kd.ebg.aqap.banks.bosh.dc.service.payment.QueryPaymentImpl {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发工资结果查询", "SalaryQueryPaymentImpl_0", "ebg-aqap-banks-bosh-dc", new Object[0]);
    }
}
