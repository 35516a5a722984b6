/*
 * Queries personal payments through CompanyQueryPayImpl's request and status mapping unchanged.
 * Only the description differs, and IndividualPayImpl names this class.
 */
package kd.ebg.aqap.banks.dlb.dc.service.payment.individual;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.dlb.dc.service.payment.company.CompanyQueryPayImpl;

/**
 * 对私单笔支付查询：报文与企业支付查询相同
 */
public class IndividualQueryPayImpl extends CompanyQueryPayImpl {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("对私支付查询", "IndividualQueryPayImpl_0", "ebg-aqap-banks-dlb-dc");
    }
}
