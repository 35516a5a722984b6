/*
 * Declares the two business operations of the signing-application module to the framework's
 * metadata collection. Each entry ties a business interface to the shared APPLY business name, a
 * sub-business name and a localized description, and type() marks the whole set as business
 * metadata.
 */
package kd.ebg.aqap.business.apply.atomic.desc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.apply.atomic.IApply;
import kd.ebg.aqap.business.apply.atomic.IQueryApply;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.frame.AtomicBizMeta;
import kd.ebg.aqap.common.framework.frame.AtomicBizMetaCollector;
import kd.ebg.aqap.common.framework.frame.AtomicMetaType;

public class ApplyAtomicBizMetaCollectorImpl implements AtomicBizMetaCollector {

    @Override
    public List<AtomicBizMeta> getAtomicBizMeta() {
        // Builds two entries: IApply as the APPLY sub-business and IQueryApply as the QUERY_APPLY
        // sub-business. Each description is looked up by its own resource key in the
        // ebg-aqap-business bundle, with the literal text as the default.
        return Lists.newArrayList(
                AtomicBizMeta.builder()
                        .bizInterface(IApply.class)
                        .bizName(BizName.APPLY.name())
                        .subBizName(BizName.Apply.APPLY.name())
                        .bizDesc(ResManager.loadKDString("签约申请", "ApplyAtomicBizMetaCollectorImpl_0", "ebg-aqap-business",
                                new Object[] {}))
                        .build(),
                AtomicBizMeta.builder()
                        .bizInterface(IQueryApply.class)
                        .bizName(BizName.APPLY.name())
                        .subBizName(BizName.Apply.QUERY_APPLY.name())
                        .bizDesc(ResManager.loadKDString("签约结果查询", "ApplyAtomicBizMetaCollectorImpl_1", "ebg-aqap-business",
                                new Object[] {}))
                        .build()
        );
    }

    /**
     * Reports BIZ so this collector's entries are grouped as business-level metadata rather than
     * another AtomicMetaType.
     */
    @Override
    public AtomicMetaType type() {
        return AtomicMetaType.BIZ;
    }
}
