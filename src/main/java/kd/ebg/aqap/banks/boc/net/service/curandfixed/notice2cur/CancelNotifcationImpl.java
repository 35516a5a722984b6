/*
 * Packs the request that cancels a withdrawal notice and remaps the inherited parse result into
 * cancel-specific states.
 */
package kd.ebg.aqap.banks.boc.net.service.curandfixed.notice2cur;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.net.service.curandfixed.AbstractBocCafImpl;
import kd.ebg.aqap.business.currentandfixed.util.CAFUtil;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * b2e0136 撤销通知存款支取通知：撤销已建立的支取通知，银行受理为通知取消处理中，否则为取消失败
 */
public class CancelNotifcationImpl extends AbstractBocCafImpl {

    @Override
    protected void fill(Element rq, CurAndFixedInfo info) {
        // insid is the detail sequence id prefixed with C, so it differs from the insid that
        // CurAndFixedMakeNotify sends for the same sequence id.
        fillDeposit(rq, info, "C" + info.getDetailSeqId(), "tactn", false);
        JDomUtils.addChild(rq, "ntcno", info.getNotifyId());
    }

    @Override
    protected void parsed(CurAndFixedInfo info, Element rs) {
        // After the base parse, SUBMITED means the last rs accepted it under an outer B001. Every
        // other state, including UNKNOWN from a bad outer code, becomes cancel failed, and the
        // bank code and message are kept.
        boolean accepted = info.getStatus() == CurAndFixedState.SUBMITED.getId();
        CAFUtil.setState(info, accepted ? CurAndFixedState.NTS_CANCEL_SUBMITTED : CurAndFixedState.NTS_CANCEL_FAILED, "", info.getBankStatus(), info.getBankMsg());
    }

    @Override
    public String getBizCode() {
        return "b2e0136";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤销通知存款支取通知", "CancelNotifcationImpl_0", "ebg-aqap-banks-boc-net", new Object[0]);
    }
}
