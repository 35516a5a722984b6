// Stand-in for the EBG framework's (kd.ebg.egf) repository of ISO currencies (platform currency table bd_currency, code in "number").
package kd.ebg.egf.common.repository.currency;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.egf.common.model.currency.IsoCurrency;

public class IsoCurrencyRepository {

    private static final String ENTITY = "bd_currency";
    private static final IsoCurrencyRepository INSTANCE = new IsoCurrencyRepository();

    public static IsoCurrencyRepository getInstance() {
        return INSTANCE;
    }

    public List<IsoCurrency> findAll() {
        List<IsoCurrency> result = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(ENTITY, "number", new QFilter[0])) {
            IsoCurrency currency = new IsoCurrency();
            currency.setIsoCode(row.getString("number"));
            result.add(currency);
        }
        return result;
    }
}
