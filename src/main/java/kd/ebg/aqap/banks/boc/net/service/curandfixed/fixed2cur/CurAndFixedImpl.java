/*
 * Packs the fixed-to-current withdrawal request for AbstractBocCafImpl: the deposit identity with
 * the detail sequence id as insid, the hactn tag and the receiving current account, then the
 * amount and remark. Parsing is inherited.
 */
package kd.ebg.aqap.banks.boc.net.service.curandfixed.fixed2cur;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.net.service.curandfixed.AbstractBocCafImpl;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * b2e0132 定期存款转活期存款：支取关联活转定的定期存单（存单号为其 reqNbr）到活期账户
 */
public class CurAndFixedImpl extends AbstractBocCafImpl {

    @Override
    protected void fill(Element rq, CurAndFixedInfo info) {
        // toCurrent true adds dactn holding the current account to credit.
        fillDeposit(rq, info, info.getDetailSeqId(), "hactn", true);
        JDomUtils.addChild(rq, "txnamt", info.getAmount());
        JDomUtils.addChild(rq, "furinfo", info.getExplanation());
    }

    @Override
    public String getBizCode() {
        return "b2e0132";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("定期存款转活期存款", "CurAndFixedImpl_6", "ebg-aqap-banks-boc-net", new Object[0]);
    }
}
