// Stand-in for the EBG framework's (kd.ebg.egf) repository of registered tenants, over the in-memory ORM.
// Entity aqap_tenants: id, number (customer no.), name, phone, email, group_id (aqap_tenant_group id), biz_system,
// insert_time, update_time.
package kd.ebg.egf.common.repository.tenant;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.model.tenant.Tenants;

public class TenantRespository {

    private static final String ENTITY = "aqap_tenants";

    public Tenants findByCustomNo(String customNo) {
        DynamicObject row = load(customNo);
        if (row == null) {
            return null;
        }
        Tenants tenant = new Tenants();
        tenant.setId(row.getLong("id"));
        tenant.setCustomNo(row.getString("number"));
        tenant.setName(row.getString("name"));
        tenant.setPhone(row.getString("phone"));
        tenant.setEmail(row.getString("email"));
        tenant.setGroupId(row.getLong("group_id"));
        tenant.setBizSystem(row.getString("biz_system"));
        tenant.setInsertTime(toLocal(row.getDate("insert_time")));
        tenant.setUpdateTime(toLocal(row.getDate("update_time")));
        return tenant;
    }

    /** Inserts the tenant, or updates the row of its customer no. */
    public void save(Tenants tenant) {
        DynamicObject row = load(tenant.getCustomNo());
        if (row == null) {
            row = BusinessDataServiceHelper.newDynamicObject(ENTITY);
            row.set("number", tenant.getCustomNo());
        }
        row.set("name", tenant.getName());
        row.set("phone", tenant.getPhone());
        row.set("email", tenant.getEmail());
        row.set("group_id", tenant.getGroupId());
        row.set("biz_system", tenant.getBizSystem());
        row.set("insert_time", tenant.getInsertTime() == null ? row.get("insert_time") : Timestamp.valueOf(tenant.getInsertTime()));
        row.set("update_time", Timestamp.valueOf(tenant.getUpdateTime() == null ? LocalDateTime.now() : tenant.getUpdateTime()));
        SaveServiceHelper.save(new DynamicObject[]{row});
        tenant.setId(row.getLong("id"));
    }

    private DynamicObject load(String customNo) {
        return BusinessDataServiceHelper.loadSingle(ENTITY, "", QFilter.of("number=?", customNo).toArray());
    }

    private static LocalDateTime toLocal(Date date) {
        return date == null ? null : new Timestamp(date.getTime()).toLocalDateTime();
    }
}
