/*
 * Registers one business-type atomic meta entry that binds the ICheck interface to the PAY
 * business and sub-business, with a localized description for checking business parameters before
 * the operation.
 */
package kd.ebg.aqap.business.payment.atomic.desc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.ICheck;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.frame.AtomicBizMeta;
import kd.ebg.aqap.common.framework.frame.AtomicBizMetaCollector;
import kd.ebg.aqap.common.framework.frame.AtomicMetaType;

public class CheckMetaCollectorImpl implements AtomicBizMetaCollector {

    @Override
    public List<AtomicBizMeta> getAtomicBizMeta() {
        // Both bizName and subBizName use the PAY constant's name(), so this entry shares its
        // business key with the pay and routing entries. The description comes from the
        // ebg-aqap-business resource bundle under the key CheckMetaCollectorImpl_0.
        return Lists.newArrayList(
                AtomicBizMeta.builder().bizInterface(ICheck.class)
                        .bizName(BizName.PAY.name())
                        .subBizName(BizName.PAY.name())
                        .bizDesc(ResManager.loadKDString("前置业务参数检查", "CheckMetaCollectorImpl_0", "ebg-aqap-business", new Object[0]))
                        .build()
        );
    }

    @Override
    public AtomicMetaType type() {
        // Marks every entry returned above as business metadata rather than another
        // AtomicMetaType.
        return AtomicMetaType.BIZ;
    }
}
