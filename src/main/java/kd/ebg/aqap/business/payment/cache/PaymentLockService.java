/*
 * Keeps payment lock records as rows of the aqap_payment_lock entity, identified by the key stored
 * in the number field. isDBLock checks whether such a row exists, save inserts one, and delete
 * removes every row with that number. Callers share the single instance created when the class
 * loads.
 */
package kd.ebg.aqap.business.payment.cache;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.context.EBContext;

public class PaymentLockService {

    private static PaymentLockService instance = new PaymentLockService();

    public static PaymentLockService getInstance() {
        return instance;
    }

    private String entity = "aqap_payment_lock";

    /**
     * 数据库中是否已加锁
     */
    public boolean isDBLock(String key) {
        QFilter filter = QFilter.of("number=?", key);
        // This is an existence check only. It is true as soon as any row with this number exists,
        // whatever its status or enable values.
        return QueryServiceHelper.exists(entity, filter.toArray());
    }

    /**
     * 保存加锁记录
     */
    public void save(String key) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(entity);
        dynamicObject.set("number", key);
        // The name field records the bank version id from the current EBContext. status and enable
        // are fixed to A and 1 for every saved row.
        dynamicObject.set("name", EBContext.getContext().getBankVersionID());
        dynamicObject.set("status", "A");
        dynamicObject.set("enable", "1");
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
    }

    public boolean delete(String key) {
        QFilter filter = QFilter.of("number=?", key);
        // Every row whose number matches is removed. The method returns true when at least one row
        // was deleted, so false means no record existed for the key.
        int result = DeleteServiceHelper.delete(entity, filter.toArray());
        return result > 0;
    }


}
