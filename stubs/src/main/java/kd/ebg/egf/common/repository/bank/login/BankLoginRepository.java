// Stand-in for the EBG framework's (kd.ebg.egf) repository of bank logins (front machines), over the in-memory ORM.
// Entity aqap_bank_login: id, number (bank login id, "<bankVersion>-<n>"), name (login name), custom_id,
// bank_version_id, bank_version_name, bank_name (each read from the group reference, an aqap_bank row with
// number/name/bank_name, when the row lacks it), enable ("1" in use, "0" deleted), config_type ("0" master, "1" exclusive).
package kd.ebg.egf.common.repository.bank.login;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.model.bank.login.BankLoginKey;

public class BankLoginRepository {

    private static final String ENTITY = "aqap_bank_login";

    public BankLogin findById(String bankLoginId, String customId) {
        return first(QFilter.of("number=? and custom_id=?", bankLoginId, customId));
    }

    public BankLogin findById(BankLoginKey key) {
        return findById(key.getBankLoginId(), key.getCustomId());
    }

    /** By the row's primary key (the form's FId). */
    public BankLogin findByFId(String id, String customId) {
        return first(QFilter.of("id=? and custom_id=?", id, customId));
    }

    public List<BankLogin> findByCustomId(String customId) {
        return find(QFilter.of("custom_id=?", customId));
    }

    public List<BankLogin> findAllByCustomerIDAndEnable(String customId, String enable) {
        return find(QFilter.of("custom_id=? and enable=?", customId, enable));
    }

    /** The tenant's logins of the bank version that are in use. */
    public List<BankLogin> findByBankVersionIdAndCustomId(String bankVersionId, String customId) {
        List<BankLogin> result = new ArrayList<>();
        for (BankLogin login : findAllByCustomerIDAndEnable(customId, "1")) {
            if (bankVersionId != null && bankVersionId.equals(login.getBankVersionId())) {
                result.add(login);
            }
        }
        return result;
    }

    private BankLogin first(QFilter filter) {
        List<BankLogin> logins = find(filter);
        return logins.isEmpty() ? null : logins.get(0);
    }

    private List<BankLogin> find(QFilter filter) {
        List<BankLogin> result = new ArrayList<>();
        for (DynamicObject row : BusinessDataServiceHelper.load(ENTITY, "", filter.toArray(), "number")) {
            BankLogin login = new BankLogin();
            login.setKey(new BankLoginKey(row.getString("number"), row.getString("custom_id")));
            login.setBankLoginName(row.getString("name"));
            login.setBankVersionId(value(row, "bank_version_id", "group.number"));
            login.setBankVersionName(value(row, "bank_version_name", "group.name"));
            login.setBankName(value(row, "bank_name", "group.bank_name"));
            login.setEnable(row.getString("enable"));
            login.setConfigType(row.getString("config_type"));
            result.add(login);
        }
        return result;
    }

    private static String value(DynamicObject row, String field, String fromGroup) {
        String v = row.getString(field);
        return v != null ? v : row.getString(fromGroup);
    }
}
