// Stand-in for the EBG framework's (kd.ebg.egf) repository of links between exclusive and master bank logins.
// Entity aqap_bank_login_rel: master_number (master login id), config_type (business type the exclusive login
// serves, e.g. "pay", "detail"), exclusive_number (exclusive login id).
package kd.ebg.egf.common.repository.bank.login;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.model.bank.login.BankLoginRel;

public class BankLoginRelRepository {

    private static final String ENTITY = "aqap_bank_login_rel";
    private static final String FIELDS = "master_number, config_type, exclusive_number";

    public DynamicObject findByMasterNumber(String masterNumber) {
        return QueryServiceHelper.queryOne(ENTITY, FIELDS, QFilter.of("master_number=?", masterNumber).toArray());
    }

    public DynamicObject findByConfigTypeAndMasterNumber(String configType, String masterNumber) {
        return QueryServiceHelper.queryOne(ENTITY, FIELDS,
                QFilter.of("config_type=? and master_number=?", configType, masterNumber).toArray());
    }

    public DynamicObjectCollection findByConfigTypeAndMasterNumberIn(String configType, List<String> masterNumbers) {
        QFilter filter = QFilter.of("config_type=?", configType).and(new QFilter("master_number", "in", masterNumbers));
        return QueryServiceHelper.query(ENTITY, FIELDS, filter.toArray());
    }

    public List<BankLoginRel> findByConfigType(String configType) {
        List<BankLoginRel> result = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(ENTITY, FIELDS, QFilter.of("config_type=?", configType).toArray())) {
            BankLoginRel rel = new BankLoginRel();
            rel.setMasterNumber(row.getString("master_number"));
            rel.setConfigType(row.getString("config_type"));
            rel.setExclusiveNumber(row.getString("exclusive_number"));
            result.add(rel);
        }
        return result;
    }

    public void save(String masterNumber, String configType, String exclusiveNumber) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        row.set("master_number", masterNumber);
        row.set("config_type", configType);
        row.set("exclusive_number", exclusiveNumber);
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    public void deleteByExclusiveNumber(String exclusiveNumber) {
        DeleteServiceHelper.delete(ENTITY, QFilter.of("exclusive_number=?", exclusiveNumber).toArray());
    }
}
