/*
 * Tells the shared current/fixed deposit framework which class handles each transfer direction for
 * this bank, by returning fully qualified class names. Four of the named classes share the simple
 * name CurAndFixedImpl and differ only by package, so the fully qualified references below are
 * what keep them apart.
 */
package kd.ebg.aqap.banks.boc.net.service.curandfixed;

import kd.ebg.aqap.banks.boc.net.service.curandfixed.cur2fixed.CurAndFixedImpl;
import kd.ebg.aqap.banks.boc.net.service.curandfixed.notice2cur.CurAndFixedMakeNotify;
import kd.ebg.aqap.business.currentandfixed.atomic.AbstractCurAndFiexdPretreatImpl;
import kd.ebg.aqap.business.currentandfixed.atomic.ICurAndFixedPretreat;

public class CurAndFixedAdapter extends AbstractCurAndFiexdPretreatImpl implements ICurAndFixedPretreat {

    public CurAndFixedAdapter() {
        super();
    }

    public String getCurToFixedImplClassName() {
        return CurAndFixedImpl.class.getName();
    }

    public String getFixedToCurImplClassName() {
        return kd.ebg.aqap.banks.boc.net.service.curandfixed.fixed2cur.CurAndFixedImpl.class.getName();
    }

    public String getCurToNoticeImplClassName() {
        return kd.ebg.aqap.banks.boc.net.service.curandfixed.cur2notice.CurAndFixedImpl.class.getName();
    }

    /**
     * Notice-to-current returns the notify maker, while the notice2cur CurAndFixedImpl is the one
     * returned for notice balance withdrawal below.
     */
    public String getNoticeToCurImplClassName() {
        return CurAndFixedMakeNotify.class.getName();
    }

    public String getWithDrawNoticeBalImplClassName() {
        return kd.ebg.aqap.banks.boc.net.service.curandfixed.notice2cur.CurAndFixedImpl.class.getName();
    }
}
