// Stand-in for the EBG framework's (kd.ebg.egf) repository of object properties, over the in-memory ORM.
// Entity aqap_object_properties: object_id (bank version, account no., "common_business", ...), object_name (e.g.
// "BANK_BUSINESS"), attr_key, attr_value, custom_id (blank on rows shared by all tenants).
package kd.ebg.egf.common.repository.properties;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.model.properties.ObjectProperties;
import kd.ebg.egf.common.model.properties.ObjectPropertiesKey;
import kd.ebg.egf.common.utils.string.StringUtils;

public class ObjectPropertiesRepository {

    private static final String ENTITY = "aqap_object_properties";

    /** The key's row: the tenant's own row, else the row shared by all tenants (blank custom_id); any row for a key without tenant. */
    public ObjectProperties findById(ObjectPropertiesKey key) {
        DynamicObject row = load(key);
        if (row == null) {
            return null;
        }
        ObjectProperties properties = new ObjectProperties();
        properties.setKey(key);
        properties.setAttrValue(row.getString("attr_value"));
        return properties;
    }

    /** Inserts or updates the value stored under the key. */
    public void save(ObjectProperties properties) {
        ObjectPropertiesKey key = properties.getKey();
        DynamicObject row = load(key);
        if (row == null || StringUtils.isNotEmpty(key.getCustomID()) && !key.getCustomID().equals(row.getString("custom_id"))) {
            row = BusinessDataServiceHelper.newDynamicObject(ENTITY);
            row.set("object_id", key.getObjectID());
            row.set("object_name", key.getObjectName());
            row.set("attr_key", key.getAttrKey());
            row.set("custom_id", key.getCustomID());
        }
        row.set("attr_value", properties.getAttrValue());
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    private DynamicObject load(ObjectPropertiesKey key) {
        QFilter filter = QFilter.of("object_id=? and object_name=? and attr_key=?", key.getObjectID(), key.getObjectName(), key.getAttrKey());
        DynamicObject shared = null;
        for (DynamicObject row : BusinessDataServiceHelper.load(ENTITY, "", filter.toArray())) {
            String customId = row.getString("custom_id");
            if (StringUtils.isEmpty(key.getCustomID()) || key.getCustomID().equals(customId)) {
                return row;
            }
            if (StringUtils.isEmpty(customId) && shared == null) {
                shared = row;
            }
        }
        return shared;
    }
}
