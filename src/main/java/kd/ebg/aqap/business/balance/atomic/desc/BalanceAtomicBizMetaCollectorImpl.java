/*
 * Registers the balance business types with the atomic framework. It returns one metadata entry
 * per query interface, each with the BALANCE business name, a sub-business name and a localized
 * description, and reports itself as BIZ metadata.
 */
package kd.ebg.aqap.business.balance.atomic.desc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.atomic.IHisBatchBalance;
import kd.ebg.aqap.business.balance.atomic.ITodayBatchBalance;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.frame.AtomicBizMeta;
import kd.ebg.aqap.common.framework.frame.AtomicBizMetaCollector;
import kd.ebg.aqap.common.framework.frame.AtomicMetaType;

public class BalanceAtomicBizMetaCollectorImpl implements AtomicBizMetaCollector {
    public BalanceAtomicBizMetaCollectorImpl() {
    }

    public List<AtomicBizMeta> getAtomicBizMeta() {
        // Four entries: today, history, today batch and history batch. Both batch interfaces use
        // the BATCH_BALANCE sub-name, so they differ only by interface class and description. A
        // new balance interface only becomes visible if it is added here.
        return Lists.newArrayList(new AtomicBizMeta[]{AtomicBizMeta.builder().bizInterface(IBalance.class).bizName(BizName.BALANCE.name()).subBizName(BizName.Balance.TODAY_BALANCE.name()).bizDesc(ResManager.loadKDString("今日余额查询","BalanceAtomicBizMetaCollectorImpl_0","ebg-aqap-business",new Object[0])).build(), AtomicBizMeta.builder().bizInterface(IHisBalance.class).bizName(BizName.BALANCE.name()).subBizName(BizName.Balance.HISTORY_BALANCE.name()).bizDesc(ResManager.loadKDString("历史余额查询","BalanceAtomicBizMetaCollectorImpl_1","ebg-aqap-business",new Object[0])).build(), AtomicBizMeta.builder().bizInterface(ITodayBatchBalance.class).bizName(BizName.BALANCE.name()).subBizName(BizName.Balance.BATCH_BALANCE.name()).bizDesc(ResManager.loadKDString("当日批量余额查询","BalanceAtomicBizMetaCollectorImpl_2","ebg-aqap-business",new Object[0])).build(), AtomicBizMeta.builder().bizInterface(IHisBatchBalance.class).bizName(BizName.BALANCE.name()).subBizName(BizName.Balance.BATCH_BALANCE.name()).bizDesc(ResManager.loadKDString("历史批量余额查询","BalanceAtomicBizMetaCollectorImpl_3","ebg-aqap-business",new Object[0])).build()});
    }

    /**
     * Marks these entries as business metadata rather than another AtomicMetaType.
     */
    public AtomicMetaType type() {
        return AtomicMetaType.BIZ;
    }

}
