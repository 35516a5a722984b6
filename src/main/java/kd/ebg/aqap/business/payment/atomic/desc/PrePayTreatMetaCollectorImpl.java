/*
 * Registers the IPretreat interface as a business-type atomic entry under the PAY business and
 * sub-business, described by a localized text for payment routing.
 */
package kd.ebg.aqap.business.payment.atomic.desc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.frame.AtomicBizMeta;
import kd.ebg.aqap.common.framework.frame.AtomicBizMetaCollector;
import kd.ebg.aqap.common.framework.frame.AtomicMetaType;

public class PrePayTreatMetaCollectorImpl implements AtomicBizMetaCollector {

    @Override
    public List<AtomicBizMeta> getAtomicBizMeta() {
        // This entry uses the same PAY/PAY pair as the ICheck and IPay entries, so those three
        // entries differ only by interface and description.
        return Lists.newArrayList(
                AtomicBizMeta.builder().bizInterface(IPretreat.class)
                        .bizName(BizName.PAY.name())
                        .subBizName(BizName.PAY.name())
                        .bizDesc(ResManager.loadKDString("付款路由", "PrePayTreatMetaCollectorImpl_0", "ebg-aqap-business", new Object[0]))
                        .build()
        );
    }

    @Override
    public AtomicMetaType type() {
        // Reports the entry as business metadata.
        return AtomicMetaType.BIZ;
    }
}
