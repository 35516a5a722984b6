// Stand-in for the EBG framework's (kd.ebg.egf) repository of bank versions, over the in-memory ORM.
// Entity aqap_bank: id, number (bank version id, e.g. "ICBC_DC"), name (version name), bank_name, enable ("1"/"0"), sort_num.
package kd.ebg.egf.common.repository.bank;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class BankVersionRepository {

    private static final String ENTITY = "aqap_bank";

    /** The whole stored row, to be changed and saved back. */
    public DynamicObject loadDynamicObjectByBankVersionID(String bankVersionId) {
        return BusinessDataServiceHelper.loadSingle(ENTITY, "", QFilter.of("number=?", bankVersionId).toArray());
    }

    public DynamicObject loadDynamicObjectByID(Long id) {
        return BusinessDataServiceHelper.loadSingle(id, ENTITY);
    }

    public DynamicObject[] loadEnableDynamicObjects() {
        return BusinessDataServiceHelper.load(ENTITY, "", QFilter.of("enable=?", "1").toArray(), "sort_num asc");
    }

    public int countEnableBankVersion() {
        return QueryServiceHelper.query(ENTITY, "id", QFilter.of("enable=?", "1").toArray()).size();
    }
}
