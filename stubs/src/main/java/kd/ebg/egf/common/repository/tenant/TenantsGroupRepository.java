// Stand-in for the EBG framework's (kd.ebg.egf) repository of tenant groups, over the in-memory ORM.
// Entity aqap_tenant_group: id, number, name.
package kd.ebg.egf.common.repository.tenant;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.egf.common.model.tenant.TenantGroup;

public class TenantsGroupRepository {

    private static final String ENTITY = "aqap_tenant_group";

    public List<TenantGroup> findAll() {
        List<TenantGroup> result = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(ENTITY, "id, number, name", new QFilter[0], "id")) {
            TenantGroup group = new TenantGroup();
            group.setId(row.getLong("id"));
            group.setNumber(row.getString("number"));
            group.setName(row.getString("name"));
            result.add(group);
        }
        return result;
    }
}
