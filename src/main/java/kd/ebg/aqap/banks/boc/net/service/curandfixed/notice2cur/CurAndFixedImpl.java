/*
 * Packs the notice-deposit withdrawal request: the deposit identity under hactn plus the dactn
 * current account, the notice number, the amount as trnamt and the remark. Parsing is inherited
 * from AbstractBocCafImpl.
 */
package kd.ebg.aqap.banks.boc.net.service.curandfixed.notice2cur;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.net.service.curandfixed.AbstractBocCafImpl;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * b2e0135 通知存款支取：按支取通知从通知存单（存单号为关联活转通知的 reqNbr）支取到活期账户
 */
public class CurAndFixedImpl extends AbstractBocCafImpl {

    @Override
    protected void fill(Element rq, CurAndFixedInfo info) {
        fillDeposit(rq, info, info.getDetailSeqId(), "hactn", true);
        // The notice number as stored on the info, for example by CurAndFixedMakeNotify.parsed
        // from the bank's ntcno.
        JDomUtils.addChild(rq, "ntcno", info.getNotifyId());
        JDomUtils.addChild(rq, "trnamt", info.getAmount());
        JDomUtils.addChild(rq, "furinfo", info.getExplanation());
    }

    @Override
    public String getBizCode() {
        return "b2e0135";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("通知存款支取", "CurAndFixedImpl_7", "ebg-aqap-banks-boc-net", new Object[0]);
    }
}
