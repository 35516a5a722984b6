// Stand-in for the EBG framework's (kd.ebg.egf) repository of serial numbers already handed out, over the in-memory ORM.
// Entity aqap_bank_serial_no: number, custom_id, bank_version_id.
package kd.ebg.egf.common.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankSerialNo;

public class BankSerialNoRepository {

    private static final String ENTITY = "aqap_bank_serial_no";

    public boolean isExsist(String number, String customId, String bankVersionId) {
        return QueryServiceHelper.exists(ENTITY,
                QFilter.of("number=? and custom_id=? and bank_version_id=?", number, customId, bankVersionId).toArray());
    }

    /** Stores the number; a number already stored for the tenant and bank version is refused. */
    public synchronized void save(BankSerialNo serialNo) {
        if (isExsist(serialNo.getNumber(), serialNo.getCustomId(), serialNo.getBankVersionId())) {
            throw EBExceiptionUtil.duplicateException(serialNo.getNumber());
        }
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        row.set("number", serialNo.getNumber());
        row.set("custom_id", serialNo.getCustomId());
        row.set("bank_version_id", serialNo.getBankVersionId());
        SaveServiceHelper.save(new DynamicObject[]{row});
    }
}
