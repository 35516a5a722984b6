/*
 * Maps each current, fixed and notice deposit operation to the fully qualified name of the class
 * that carries it out for this bank, so callers can load the implementation by name. Each getter
 * returns a fixed class name and keeps no state.
 */
package kd.ebg.aqap.banks.cmb.opa.service.curandfixed;

import kd.ebg.aqap.banks.cmb.opa.service.curandfixed.cur2fixed.CurAndFixedImpl;
import kd.ebg.aqap.banks.cmb.opa.service.curandfixed.notice2cur.WithDrawNotiiImpl;
import kd.ebg.aqap.business.currentandfixed.atomic.AbstractCurAndFiexdPretreatImpl;
import kd.ebg.aqap.business.currentandfixed.atomic.ICurAndFixedPretreat;

public class CurAndFixedAdapter
        extends AbstractCurAndFiexdPretreatImpl implements ICurAndFixedPretreat {
    @Override
    public String getCurToFixedImplClassName() {
        return CurAndFixedImpl.class.getName();
    }

    @Override
    public String getFixedToCurImplClassName() {
        // Four classes in different packages share the simple name CurAndFixedImpl, so only the
        // current-to-fixed one is imported and the rest are written out in full.
        return kd.ebg.aqap.banks.cmb.opa.service.curandfixed.fixed2cur.CurAndFixedImpl.class.getName();
    }

    @Override
    public String getCurToNoticeImplClassName() {
        return kd.ebg.aqap.banks.cmb.opa.service.curandfixed.fixed2notice.CurAndFixedImpl.class.getName();
    }

    @Override
    public String getNoticeToCurImplClassName() {
        return kd.ebg.aqap.banks.cmb.opa.service.curandfixed.notice2cur.CurAndFixedImpl.class.getName();
    }

    @Override
    public String getWithDrawNoticeBalImplClassName() {
        // Withdrawing a notice balance is the only operation whose implementation has its own
        // class name.
        return WithDrawNotiiImpl.class.getName();
    }
}
