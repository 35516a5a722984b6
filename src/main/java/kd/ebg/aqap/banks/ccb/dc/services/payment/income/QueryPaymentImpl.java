/*
 * Inherits pack, parse and biz code 6W1503 from the individual query, so only the description
 * differs.
 */
package kd.ebg.aqap.banks.ccb.dc.services.payment.income;

import kd.bos.dataentity.resource.ResManager;

/**
 * 劳务代发结果查询(6W1503)
 */
public class QueryPaymentImpl extends kd.ebg.aqap.banks.ccb.dc.services.payment.individual.QueryPaymentImpl {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("劳务代发结果查询", "QueryPaymentImpl_6", "ebg-aqap-banks-ccb-dc", new Object[0]);
    }
}
