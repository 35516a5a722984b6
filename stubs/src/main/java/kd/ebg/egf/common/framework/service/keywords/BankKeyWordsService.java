// Stand-in for the EBG framework's (kd.ebg.egf) service of a bank version's same-bank keywords (bank names used to
// recognise the bank). Entity aqap_bank_same_word (as 030's SameBankKeyWordsRepository keeps it): bank_version, bank_key.
package kd.ebg.egf.common.framework.service.keywords;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BankKeyWordsService {

    private static final BankKeyWordsService INSTANCE = new BankKeyWordsService();

    public static BankKeyWordsService getInstance() {
        return INSTANCE;
    }

    public List<String> getKeyWords(String bankVersionId) {
        List<String> result = new ArrayList<>();
        QFilter filter = QFilter.of("bank_version=?", bankVersionId);
        for (DynamicObject row : QueryServiceHelper.query("aqap_bank_same_word", "bank_key", filter.toArray(), "id")) {
            result.add(row.getString("bank_key"));
        }
        return result;
    }
}
