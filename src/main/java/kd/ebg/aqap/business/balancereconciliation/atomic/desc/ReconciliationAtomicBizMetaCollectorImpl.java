/*
 * Declares the atomic business operations of balance reconciliation to the framework's metadata
 * collection. getAtomicBizMeta builds one entry per bank-facing interface, each under the
 * BALANCE_RECONCILIATION business name with its own sub-business name and a localized description,
 * and type() labels the whole set as BIZ metadata.
 */
package kd.ebg.aqap.business.balancereconciliation.atomic.desc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balancereconciliation.atomic.IBalanceReconciliation;
import kd.ebg.aqap.business.balancereconciliation.atomic.IBalanceStatement;
import kd.ebg.aqap.business.balancereconciliation.atomic.IQueryBalanceReconciliation;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.frame.AtomicBizMeta;
import kd.ebg.aqap.common.framework.frame.AtomicBizMetaCollector;
import kd.ebg.aqap.common.framework.frame.AtomicMetaType;

public class ReconciliationAtomicBizMetaCollectorImpl implements AtomicBizMetaCollector {


    @Override
    public List<AtomicBizMeta> getAtomicBizMeta() {
        // Three entries: the pending-statement query (IBalanceStatement), the reconciliation
        // feedback (IBalanceReconciliation) and the reconciliation query
        // (IQueryBalanceReconciliation). loadKDString looks each description up by resource key in
        // the ebg-aqap-business project, with the Chinese text as default; the last two entries
        // share key _1 and so share one description.
        List<AtomicBizMeta> collectors = Lists.newArrayList(
                AtomicBizMeta.builder()
                        .bizInterface(IBalanceStatement.class)
                        .bizName(BizName.BALANCE_RECONCILIATION.name())
                        .subBizName(BizName.BalanceReconciliation.BALANCE_STATEMENT.name())
                        .bizDesc(ResManager.loadKDString("查询待经办余额对账","ReconciliationAtomicBizMetaCollectorImpl_0","ebg-aqap-business",new Object[0]))
                        .build()
                ,
                AtomicBizMeta.builder()
                        .bizInterface(IBalanceReconciliation.class)
                        .bizName(BizName.BALANCE_RECONCILIATION.name())
                        .subBizName(BizName.BalanceReconciliation.BALANCE_RECONCILIATION.name())
                        .bizDesc(ResManager.loadKDString("余额对账","ReconciliationAtomicBizMetaCollectorImpl_1","ebg-aqap-business",new Object[0]))
                        .build()
                ,
                AtomicBizMeta.builder()
                        .bizInterface(IQueryBalanceReconciliation.class)
                        .bizName(BizName.BALANCE_RECONCILIATION.name())
                        .subBizName(BizName.BalanceReconciliation.QUERY_BALANCE_RECONCILIATION.name())
                        .bizDesc(ResManager.loadKDString("余额对账","ReconciliationAtomicBizMetaCollectorImpl_1","ebg-aqap-business",new Object[0]))
                        .build()
        );
        // A new list is built on every call.
        return collectors;
    }

    @Override
    public AtomicMetaType type() {
        return AtomicMetaType.BIZ;
    }

}
