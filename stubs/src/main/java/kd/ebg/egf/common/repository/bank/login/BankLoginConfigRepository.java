// Stand-in for the EBG framework's (kd.ebg.egf) repository of stored bank-login parameters, over the in-memory ORM.
// Entity aqap_bank_login_config, one row per parameter: number (bank login id), custom_id, bank_version_id,
// bank_config_id, bank_config_value, name, input_type, nullable, readonly, config_type.
package kd.ebg.egf.common.repository.bank.login;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

public class BankLoginConfigRepository {

    private static final String ENTITY = "aqap_bank_login_config";

    public DynamicObject findByBankLoginIDAndCustomIDAndBankConfigID(String bankLoginId, String customId, String bankConfigId) {
        return QueryServiceHelper.queryOne(ENTITY, "bank_config_id, bank_config_value, name",
                QFilter.of("number=? and custom_id=? and bank_config_id=?", bankLoginId, customId, bankConfigId).toArray());
    }

    public void delete(String bankLoginId, String configType) {
        DeleteServiceHelper.delete(ENTITY, QFilter.of("number=? and config_type=?", bankLoginId, configType).toArray());
    }
}
