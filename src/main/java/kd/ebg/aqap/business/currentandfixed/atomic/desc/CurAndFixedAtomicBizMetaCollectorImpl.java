/*
 * Registers the current/fixed conversion atomic business descriptors with the framework's
 * collector mechanism. getAtomicBizMeta builds a new list of three AtomicBizMeta entries, each
 * binding a business interface to a BizName pair and a description loaded through ResManager. type
 * marks the whole set as BIZ metadata.
 */
package kd.ebg.aqap.business.currentandfixed.atomic.desc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.currentandfixed.atomic.ICurAndFixed;
import kd.ebg.aqap.business.currentandfixed.atomic.ICurAndFixedPretreat;
import kd.ebg.aqap.business.currentandfixed.atomic.IQueryCurAndFixed;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.frame.AtomicBizMeta;
import kd.ebg.aqap.common.framework.frame.AtomicBizMetaCollector;
import kd.ebg.aqap.common.framework.frame.AtomicMetaType;

public class CurAndFixedAtomicBizMetaCollectorImpl implements AtomicBizMetaCollector {
    @Override
    public List<AtomicBizMeta> getAtomicBizMeta() {
        // The conversion entry and the pretreat (routing) entry both use CURRENTANDFIXED for
        // bizName and subBizName, so that name pair alone does not tell them apart; only
        // bizInterface differs. The query entry uses QUERY_CURRENTANDFIXED. The second argument of
        // each loadKDString call is the resource key the description is looked up by.
        return Lists.newArrayList(
                AtomicBizMeta.builder()
                        .bizInterface(ICurAndFixed.class)
                        .bizName(BizName.CURRENTANDFIXED.name())
                        .subBizName(BizName.CURRENTANDFIXED.name())
                        .bizDesc(ResManager.loadKDString("活期定期通知账户转换","CurAndFixedAtomicBizMetaCollectorImpl_0","ebg-aqap-business",new Object[0]))
                        .build()
                ,
                AtomicBizMeta.builder()
                        .bizInterface(IQueryCurAndFixed.class)
                        .bizName(BizName.QUERY_CURRENTANDFIXED.name())
                        .subBizName(BizName.QUERY_CURRENTANDFIXED.name())
                        .bizDesc(ResManager.loadKDString("活期定期转换结果查询","CurAndFixedAtomicBizMetaCollectorImpl_1","ebg-aqap-business",new Object[0]))
                        .build()
                ,
                // =====================  转换路由  =========================
                AtomicBizMeta.builder()
                        .bizInterface(ICurAndFixedPretreat.class)
                        .bizName(BizName.CURRENTANDFIXED.name())
                        .subBizName(BizName.CURRENTANDFIXED.name())
                        .bizDesc(ResManager.loadKDString("活期定期通知转换路由","CurAndFixedAtomicBizMetaCollectorImpl_2","ebg-aqap-business",new Object[0]))
                        .build()
        );
    }

    /**
     * Reports these entries as BIZ metadata rather than another AtomicMetaType.
     */
    @Override
    public AtomicMetaType type() {
        return AtomicMetaType.BIZ;
    }


}
