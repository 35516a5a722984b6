/*
 * Keeps the enterprise query's message and status handling, so it still queries by REQUEST_SN1,
 * the bank batch serial number. Only the biz code and the description change.
 */
package kd.ebg.aqap.banks.ccb.dc.services.payment.individual;

import kd.bos.dataentity.resource.ResManager;

/**
 * 单笔代发代扣结果查询(6W1503)：应答与单笔付款结果查询相同
 */
public class QueryPaymentImpl extends kd.ebg.aqap.banks.ccb.dc.services.payment.company.QueryPaymentImpl {

    @Override
    public String getBizCode() {
        return "6W1503";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("单笔代发代扣结果查询", "QueryPaymentImpl_5", "ebg-aqap-banks-ccb-dc", new Object[0]);
    }
}
