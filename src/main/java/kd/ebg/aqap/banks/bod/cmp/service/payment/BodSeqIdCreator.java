/*
 * Supplies the bank detail sequence ID from Sequence.gen8Sequence on each call, while the
 * developer, business code and description hooks all return null.
 */
package kd.ebg.aqap.banks.bod.cmp.service.payment;

import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.utils.Sequence;

public class BodSeqIdCreator implements IBankDetailSeqIDCreator {

    @Override
    public String getBankDetailSeqID() {
       return Sequence.gen8Sequence();
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }
}
