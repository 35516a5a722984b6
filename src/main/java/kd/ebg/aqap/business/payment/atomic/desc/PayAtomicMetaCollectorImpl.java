/*
 * Supplies two business-type atomic meta entries. IPay is registered under the PAY business and
 * IQueryPay under QUERY_PAY, and each entry uses the same value for business and sub-business and
 * carries a localized description.
 */
package kd.ebg.aqap.business.payment.atomic.desc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.frame.AtomicBizMeta;
import kd.ebg.aqap.common.framework.frame.AtomicBizMetaCollector;
import kd.ebg.aqap.common.framework.frame.AtomicMetaType;

public class PayAtomicMetaCollectorImpl implements AtomicBizMetaCollector {

    @Override
    public List<AtomicBizMeta> getAtomicBizMeta() {
        // The returned list holds IPay first and then IQueryPay. Each builder chain produces an
        // independent entry, so registering another interface means appending another chain with
        // its own resource key.
        return Lists.newArrayList(
                AtomicBizMeta.builder().bizInterface(IPay.class)
                        .bizName(BizName.PAY.name())
                        .subBizName(BizName.PAY.name())// 子业务名称
                        .bizDesc(ResManager.loadKDString("付款", "PayAtomicMetaCollectorImpl_0", "ebg-aqap-business", new Object[0]))
                        .build(),
                AtomicBizMeta.builder().bizInterface(IQueryPay.class)
                        .bizName(BizName.QUERY_PAY.name())
                        .subBizName(BizName.QUERY_PAY.name())// 子业务名称
                        .bizDesc(ResManager.loadKDString("同步付款", "PayAtomicMetaCollectorImpl_1", "ebg-aqap-business", new Object[0]))
                        .build()
        );
    }

    @Override
    public AtomicMetaType type() {
        // Both entries are reported as business metadata.
        return AtomicMetaType.BIZ;
    }
}
