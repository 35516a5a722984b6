/*
 * Sends personal payments through CompanyPayImpl's packing and parsing unchanged, code 416B300001.
 * Only the description and the follow-up query class, IndividualQueryPayImpl, differ.
 */
package kd.ebg.aqap.banks.dlb.dc.service.payment.individual;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.dlb.dc.service.payment.company.CompanyPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;

/**
 * 对私单笔支付：报文与企业支付相同，收款方为个人账户
 */
public class IndividualPayImpl extends CompanyPayImpl {

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return IndividualQueryPayImpl.class;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("对私支付", "IndividualPayImpl_0", "ebg-aqap-banks-dlb-dc");
    }
}
