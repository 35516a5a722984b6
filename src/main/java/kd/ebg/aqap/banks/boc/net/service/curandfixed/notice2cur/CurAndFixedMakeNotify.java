/*
 * Packs the make-withdrawal-notice request. After the inherited parse, it stores the bank's notice
 * number on the info so later withdrawal or cancel requests can send it as ntcno.
 */
package kd.ebg.aqap.banks.boc.net.service.curandfixed.notice2cur;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.net.service.curandfixed.AbstractBocCafImpl;
import kd.ebg.aqap.banks.boc.net.service.curandfixed.InternalCurUtil;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * b2e0134 通知存款建立支取通知：对关联活转通知的通知存单（存单号为其 reqNbr）建立支取通知，银行返回通知编号
 */
public class CurAndFixedMakeNotify extends AbstractBocCafImpl {

    @Override
    protected void fill(Element rq, CurAndFixedInfo info) {
        fillDeposit(rq, info, info.getDetailSeqId(), "tactn", false);
        JDomUtils.addChild(rq, "trnamt", info.getAmount());
        // The notice date comes from InternalCurUtil.testDate, given 1 and today's date formatted
        // as BASIC_ISO_DATE (yyyyMMdd).
        JDomUtils.addChild(rq, "ntcdat", InternalCurUtil.testDate(1, LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE)));
        JDomUtils.addChild(rq, "furinfo", info.getExplanation());
    }

    @Override
    protected void parsed(CurAndFixedInfo info, Element rs) {
        // rs is null when the reply holds no rs, and the notice id is then left unchanged; an rs
        // without ntcno sets it to null.
        if (rs != null) {
            info.setNotifyId(rs.getChildTextTrim("ntcno"));
        }
    }

    @Override
    public String getBizCode() {
        return "b2e0134";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("通知存款建立支取通知", "CurAndFixedMakeNotify_0", "ebg-aqap-banks-boc-net", new Object[0]);
    }
}
