/*
 * Registers the two detail query kinds with the atomic business framework as BIZ-type metadata,
 * pairing each interface with a sub-business name and a localized description.
 */
package kd.ebg.aqap.business.detail.atomic.desc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.frame.AtomicBizMeta;
import kd.ebg.aqap.common.framework.frame.AtomicBizMetaCollector;
import kd.ebg.aqap.common.framework.frame.AtomicMetaType;

public class DetailAtomicBizMetaCollectorImpl implements AtomicBizMetaCollector {
    @Override
    public List<AtomicBizMeta> getAtomicBizMeta() {
        // Both entries share the DETAIL business name and differ only in interface, sub-business
        // name and description: IDetail maps to TODAY_DETAIL and IHisDetail maps to
        // HISTORY_DETAIL. A new list is built on every call.
        return Lists.newArrayList(
                AtomicBizMeta.builder()
                        .bizInterface(IDetail.class)
                        .bizName(BizName.DETAIL.name())
                        .subBizName(BizName.Detail.TODAY_DETAIL.name())
                        .bizDesc(ResManager.loadKDString("今日明细", "DetailAtomicBizMetaCollectorImpl_0", "ebg-aqap-business"))
                        .build(),
                AtomicBizMeta.builder()
                        .bizInterface(IHisDetail.class)
                        .bizName(BizName.DETAIL.name())
                        .subBizName(BizName.Detail.HISTORY_DETAIL.name())
                        .bizDesc(ResManager.loadKDString("历史明细", "DetailAtomicBizMetaCollectorImpl_1", "ebg-aqap-business"))
                        .build()
        );
    }

    @Override
    public AtomicMetaType type() {
        return AtomicMetaType.BIZ;
    }
}
