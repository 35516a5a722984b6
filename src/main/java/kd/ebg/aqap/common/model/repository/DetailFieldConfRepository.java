/*
 * Looks up the field template for one bank version and detail interface, and copies its three
 * columns into a DetailFieldConf.
 */
package kd.ebg.aqap.common.model.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.common.model.DetailFieldConf;

import org.springframework.stereotype.Component;

/**
 * 明细字段模板配置（实体 aqap_detail_field_conf）
 */
@Component
public class DetailFieldConfRepository {

    private static final String ENTITY = "aqap_detail_field_conf";

    public DetailFieldConf findByBankVersionAndInterface(String bankVersion, String detailInterface) {
        QFilter filter = QFilter.of("bank_version=? and interface_name=?", bankVersion, detailInterface);
        DynamicObjectCollection rows = QueryServiceHelper.query(ENTITY, "bank_version,interface_name,field_conf", filter.toArray());
        // No match returns null, not an empty config, so callers must check for null.
        if (rows == null || rows.isEmpty()) {
            return null;
        }
        // If several rows match, only the first returned is used. The query sets no order, so
        // which row that is is not fixed.
        DynamicObject row = rows.get(0);
        DetailFieldConf conf = new DetailFieldConf();
        conf.setBankVersion(row.getString("bank_version"));
        conf.setInterfaceName(row.getString("interface_name"));
        conf.setFieldConf(row.getString("field_conf"));
        return conf;
    }
}
