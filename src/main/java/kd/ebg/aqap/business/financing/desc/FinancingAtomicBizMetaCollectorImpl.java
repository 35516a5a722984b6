/*
 * Registers five financing operations with the framework's atomic business catalogue: buying,
 * querying a buy result, redeeming, querying a redemption, and listing financing. Each entry ties
 * a business interface to one BizName constant, used as both business and sub-business name, plus
 * a description loaded through ResManager. The collector reports all of its entries as type BIZ.
 */
package kd.ebg.aqap.business.financing.desc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.financing.atomic.IBuyFinancing;
import kd.ebg.aqap.business.financing.atomic.IQueryBuyFinancing;
import kd.ebg.aqap.business.financing.atomic.IQueryFinancing;
import kd.ebg.aqap.business.financing.atomic.IQueryRedeemFinancing;
import kd.ebg.aqap.business.financing.atomic.IRedeemFinancing;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.frame.AtomicBizMeta;
import kd.ebg.aqap.common.framework.frame.AtomicBizMetaCollector;
import kd.ebg.aqap.common.framework.frame.AtomicMetaType;

public class FinancingAtomicBizMetaCollectorImpl implements AtomicBizMetaCollector {

    @Override
    public List<AtomicBizMeta> getAtomicBizMeta() {
        // Using the same BizName for bizName and subBizName means lookups by either name reach the
        // same interface. Each description passes a Chinese source text together with a resource
        // key, FinancingAtomicBizMetaCollectorImpl_0 through _4, in the ebg-aqap-business project,
        // so the text can be localized; a new entry needs its own key.
        return Lists.newArrayList(
                AtomicBizMeta.builder()
                        .bizInterface(IBuyFinancing.class)
                        .bizName(BizName.BUY_FINANCING.name())
                        .subBizName(BizName.BUY_FINANCING.name())
                        .bizDesc(ResManager.loadKDString("购买理财", "FinancingAtomicBizMetaCollectorImpl_0", "ebg-aqap-business", new Object[0]))
                        .build(),
                AtomicBizMeta.builder()
                        .bizInterface(IQueryBuyFinancing.class)
                        .bizName(BizName.QUERY_BUY_FINANCING.name())
                        .subBizName(BizName.QUERY_BUY_FINANCING.name())
                        .bizDesc(ResManager.loadKDString("查询购买理财结果", "FinancingAtomicBizMetaCollectorImpl_1", "ebg-aqap-business", new Object[0]))
                        .build(),
                AtomicBizMeta.builder()
                        .bizInterface(IRedeemFinancing.class)
                        .bizName(BizName.REDEEM_FINANCING.name())
                        .subBizName(BizName.REDEEM_FINANCING.name())
                        .bizDesc(ResManager.loadKDString("赎回理财", "FinancingAtomicBizMetaCollectorImpl_2", "ebg-aqap-business", new Object[0]))
                        .build(),
                AtomicBizMeta.builder()
                        .bizInterface(IQueryRedeemFinancing.class)
                        .bizName(BizName.QUERY_REDEEM_FINANCING.name())
                        .subBizName(BizName.QUERY_REDEEM_FINANCING.name())
                        .bizDesc(ResManager.loadKDString("查询赎回理财", "FinancingAtomicBizMetaCollectorImpl_3", "ebg-aqap-business", new Object[0]))
                        .build(),
                AtomicBizMeta.builder()
                        .bizInterface(IQueryFinancing.class)
                        .bizName(BizName.QUERY_FINANCING.name())
                        .subBizName(BizName.QUERY_FINANCING.name())
                        .bizDesc(ResManager.loadKDString("查询理财列表", "FinancingAtomicBizMetaCollectorImpl_4", "ebg-aqap-business", new Object[0]))
                        .build()
        );
    }

    /**
     * Every descriptor returned by getAtomicBizMeta is classed under this one type.
     */
    @Override
    public AtomicMetaType type() {
        return AtomicMetaType.BIZ;
    }

}
