// Stand-in for the EBG framework's (kd.ebg.egf) repository of the currencies a bank version supports (entity aqap_bank_currency).
package kd.ebg.egf.common.repository.currency;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.egf.common.model.currency.BankCurrencyKey;

public class BankCurrencyRepository {

    private static final String ENTITY = "aqap_bank_currency";
    private static final BankCurrencyRepository INSTANCE = new BankCurrencyRepository();

    public static BankCurrencyRepository getInstance() {
        return INSTANCE;
    }

    /** Bank currencies are kept per bank version; the key's customID does not narrow the search. */
    public boolean existsById(BankCurrencyKey key) {
        QFilter filter = QFilter.of("bank_version.number=? and number=?", key.getBankVersionId(), key.getIsoCode());
        return QueryServiceHelper.exists(ENTITY, filter.toArray());
    }
}
