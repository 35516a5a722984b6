/*
 * Backs the login-lock monitoring list. Before a delete runs, it looks up each selected record's
 * lock_path and removes the matching ZooKeeper node through ClusterManager, telling the user
 * whether the node was cleared or already gone. After a successful delete the list is refreshed.
 * Non-delete operations fall through to the parent's beforeDoOperation. For delete, node cleanup
 * happens before the platform deletes the rows, and this class does not restore a node if that
 * delete later fails.
 */
package kd.ebg.aqap.formplugin.plugin.monitor;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.util.StringUtils;
import kd.ebg.egf.common.zookeeper.cluster.ClusterManager;

public class LoginLockMonitorPlugin extends AbstractListPlugin {
    /**
     * 实体标识
     */
    public static final String entityName = "aqap_login_lock_monitor";
    /**
     * 监控流水显示字段
     */
    public static final String properties = "time_stamp,thread_name,biz_type,date_time,node" +
            ",log_no,trace_no,bank_version,bank_login,lock_path";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        if (StringUtils.equals("delete", formOperate.getOperateKey())) {
            ListSelectedRowCollection selectedRowCollection = args.getListSelectedData();
            for (int i = 0; i < selectedRowCollection.size(); i++) {
                // The primary key is read as a Long so it can serve as the id filter for
                // re-querying the full monitor record.
                Long pid = (Long) selectedRowCollection.get(i).getPrimaryKeyValue();
                QFilter filter = QFilter.of("id=?", pid);
                DynamicObjectCollection dynamicObjectCollection = QueryServiceHelper.query(entityName, properties
                        , filter.toArray());
                // A selected record that no longer exists is skipped silently, with no
                // notification.
                if (dynamicObjectCollection.size() > 0) {
                    String nodePath = ((DynamicObject) dynamicObjectCollection.get(0)).getString("lock_path");
                    ClusterManager clusterManager = SpringContextUtil.getBean(ClusterManager.class);
                    // Existence is checked first so that a missing node gives the "already gone"
                    // tip rather than a delete attempt. If deleteNode returns false, no message is
                    // shown.
                    if (clusterManager.isExistedNode(nodePath)) {
                        if (clusterManager.deleteNode(nodePath)) {
                            this.getView().showSuccessNotification(ResManager.loadKDString("前置机锁Zookeeper临时节点清理完成", "LoginLockMonitorPlugin_0", "ebg-aqap" +
                                    "-formplugin"));
                        }
                    } else {
                        this.getView().showTipNotification(ResManager.loadKDString("前置机锁Zookeeper临时节点已不存在", "LoginLockMonitorPlugin_1", "ebg-aqap" +
                                "-formplugin"));
                    }
                }
            }
        } else {
            // Only non-delete operations reach the parent hook; the delete branch does not call
            // super.
            super.beforeDoOperation(args);
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if (StringUtils.equals("delete", formOperate.getOperateKey())) {
            // Refreshing only on success leaves the list as is when the delete was rejected, and
            // otherwise removes the deleted rows without a manual reload.
            if (args.getOperationResult().isSuccess()) {
                this.getView().invokeOperation("refresh");
            }
        }
    }

}
