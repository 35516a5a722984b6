/*
 * Keeps the instance-registration table in step with InstanceReg models. It converts is_valid
 * between the strings "1"/"0" and a boolean, and start_time between Date and LocalDateTime.
 * findAll loads every row, clearHistory deletes rows marked invalid, and save upserts each model
 * keyed by node_info: it loads that node's row or creates one, then overwrites every other column.
 */
package kd.ebg.aqap.common.model.repository;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.InstanceReg;
import kd.ebg.egf.common.utils.LocalDateUtil;

import org.springframework.stereotype.Component;

/**
 * 服务实例注册记录（实体 aqap_instance_reg），以节点信息 node_info 为键
 */
@Component
public class InstanceRegRepository {

    private static final String ENTITY = "aqap_instance_reg";

    private static final String PROPERTIES = "id,node_info,instance_id,host_name,app_name,cluster_name,node_path,monitor_port,type,start_time,is_valid";

    /**
     * 清理已失效的实例记录
     */
    public void clearHistory() {
        // Deletes by the string "0", the same form save writes for an invalid instance. Rows
        // holding any other value are kept.
        DeleteServiceHelper.delete(ENTITY, QFilter.of("is_valid=?", "0").toArray());
    }

    public List<InstanceReg> findAll() {
        DynamicObject[] rows = BusinessDataServiceHelper.load(ENTITY, PROPERTIES, new QFilter[0]);
        List<InstanceReg> result = new ArrayList<>(rows == null ? 0 : rows.length);
        if (rows != null) {
            for (DynamicObject row : rows) {
                // The row id is loaded but not copied into the model, so node_info is the only key
                // a caller gets back.
                InstanceReg reg = new InstanceReg();
                reg.setNodeInfo(row.getString("node_info"));
                reg.setInstanceId(row.getString("instance_id"));
                reg.setHostName(row.getString("host_name"));
                reg.setAppName(row.getString("app_name"));
                reg.setClusterName(row.getString("cluster_name"));
                reg.setNodePath(row.getString("node_path"));
                reg.setMonitorPort(row.getString("monitor_port"));
                reg.setType(row.getString("type"));
                // start_time goes through LocalDateUtil to become a LocalDateTime.
                reg.setStartTime(LocalDateUtil.date2LocalDateTime(row.getDate("start_time")));
                // Any value other than exactly "1", null included, reads as not valid.
                reg.setValid("1".equals(row.getString("is_valid")));
                result.add(reg);
            }
        }
        return result;
    }

    /**
     * 按节点信息新增或更新
     */
    public void save(List<InstanceReg> instanceRegs) {
        List<DynamicObject> toSave = new ArrayList<>(instanceRegs.size());
        for (InstanceReg reg : instanceRegs) {
            // One lookup per model, so N models cost N loads before a single batch save.
            DynamicObject row = BusinessDataServiceHelper.loadSingle(ENTITY, PROPERTIES,
                    QFilter.of("node_info=?", reg.getNodeInfo()).toArray());
            // node_info is written only on a new row. An existing row keeps its key and has all
            // other columns overwritten, including with nulls.
            if (row == null) {
                row = BusinessDataServiceHelper.newDynamicObject(ENTITY);
                row.set("node_info", reg.getNodeInfo());
            }
            row.set("instance_id", reg.getInstanceId());
            row.set("host_name", reg.getHostName());
            row.set("app_name", reg.getAppName());
            row.set("cluster_name", reg.getClusterName());
            row.set("node_path", reg.getNodePath());
            row.set("monitor_port", reg.getMonitorPort());
            row.set("type", reg.getType());
            LocalDateTime startTime = reg.getStartTime();
            // A null start time is stored as null instead of being passed to the converter.
            row.set("start_time", startTime == null ? null : LocalDateUtil.localDateTime2Date(startTime));
            row.set("is_valid", reg.isValid() ? "1" : "0");
            toSave.add(row);
        }
        // An empty input list saves nothing. If two models in one call share a node_info that has
        // no row yet, both lookups miss and each model gets its own new object.
        if (!toSave.isEmpty()) {
            SaveServiceHelper.save(toSave.toArray(new DynamicObject[0]));
        }
    }
}
