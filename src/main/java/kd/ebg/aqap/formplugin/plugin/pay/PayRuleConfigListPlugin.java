/*
 * List plugin for payment rule configs (aqap_pay_rule_config), acting before each list operation
 * runs. It blocks new records and reordering while the tree's all-items root node is chosen. It
 * writes status changes for disable, enable and modify straight to storage. It reorders rules
 * within a group by swapping sort_num with the neighbouring rule. Each of these branches uses only
 * the first selected row.
 */
package kd.ebg.aqap.formplugin.plugin.pay;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ITreeListView;
import kd.bos.mvc.list.TreeListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.formplugin.plugin.common.EbcAddBankListPlugin;

public class PayRuleConfigListPlugin extends EbcAddBankListPlugin {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if ("moveup".equalsIgnoreCase(formOperate.getOperateKey())
                || "movedown".equalsIgnoreCase(formOperate.getOperateKey())) {
            check(args);
        } else if ("new".equalsIgnoreCase(formOperate.getOperateKey())) {
            TreeView treeView = getView().getControl("treeview");
            // The focus node is a map of the tree node's properties; its text is compared with the
            // root label loaded in the current language.
            Map<String, Object> focusNode = treeView.getTreeState().getFocusNode();
            String text = (String) focusNode.get("text");
            if (ResManager.loadKDString("全部", "PayRuleConfigListPlugin_0", "ebg-aqap-formplugin", new Object[]{}).equals(text)) {
                getView().showTipNotification(ResManager.loadKDString("请选中银行版本，再进行新增操作", "PayRuleConfigListPlugin_1", "ebg-aqap-formplugin", new Object[]{}));
                args.setCancel(true);
            }
        } else if ("disable".equalsIgnoreCase(formOperate.getOperateKey())
                || "enable".equalsIgnoreCase(formOperate.getOperateKey())) {
            // Precondition: at least one row is selected, and only the first one is changed.
            ListSelectedRow s = args.getListSelectedData().get(0);
            Object pk = s.getPrimaryKeyValue();
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(pk, "aqap_pay_rule_config");
            if (dynamicObject != null) {
                // disable writes C and enable writes A, and the record is saved here before the
                // platform runs the operation.
                dynamicObject.set("status", "disable".equalsIgnoreCase(formOperate.getOperateKey()) ? "C" : "A");
                SaveServiceHelper.update(dynamicObject);
            }
        } else if ("modify".equalsIgnoreCase(formOperate.getOperateKey())) {
            ListSelectedRow s = args.getListSelectedData().get(0);
            Object pk = s.getPrimaryKeyValue();
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(pk, "aqap_pay_rule_config");
            if (dynamicObject != null) {
                // Starting modify resets the rule's status to A and saves it at once.
                dynamicObject.set("status", "A");
                SaveServiceHelper.update(dynamicObject);
            }
        }
    }

    /**
     * 排序
     */
    private void check(BeforeDoOperationEventArgs args) {
        //根据节点取出选择的
        ITreeListView treeView = this.getTreeListView();
        // Uses the first selected tree node, and relies on the list view being a TreeListView.
        String text = (String) ((Map<?, ?>) ((TreeListView) treeView).getSelectedNodes().get(0)).get("text");
        //选中全部节点时不能移动
        if (ResManager.loadKDString("全部", "PayRuleConfigListPlugin_0", "ebg-aqap-formplugin", new Object[]{}).equalsIgnoreCase(text)) {
            getView().showTipNotification(ResManager.loadKDString("请选中银行版本，再进行移动操作", "PayRuleConfigListPlugin_2", "ebg-aqap-formplugin", new Object[]{}));
            args.setCancel(true);
        } else {
            FormOperate formOperate = (FormOperate) args.getSource();
            // The selected row's primary key must be a Long, since it is unboxed here.
            long pid = (Long) args.getListSelectedData().get(0).getPrimaryKeyValue();
            QFilter filter = QFilter.of("id=?", new Object[]{pid});
            // Only group_id and sort_num are loaded, which is all the swap needs.
            DynamicObject dynamicObject1 = BusinessDataServiceHelper.loadSingle("aqap_pay_rule_config", "group_id, sort_num", filter.toArray());
            if (dynamicObject1 != null) {
                long sortNum = dynamicObject1.getLong("sort_num");
                //获取组ID
                long groupID = dynamicObject1.getLong("group_id");
                long otherSortNum = sortNum;
                boolean isMoveUp = true;
                if ("moveup".equalsIgnoreCase(formOperate.getOperateKey())) {
                    isMoveUp = true;
                    // Example: a rule at sort_num 3 moving up looks for sort_num 2 in the same
                    // group; moving down looks for 4.
                    otherSortNum = sortNum - 1;
                } else if ("movedown".equalsIgnoreCase(formOperate.getOperateKey())) {
                    isMoveUp = false;
                    otherSortNum = sortNum + 1;
                }
                if ("moveup".equalsIgnoreCase(formOperate.getOperateKey())
                        || "movedown".equalsIgnoreCase(formOperate.getOperateKey())) {
                    filter = QFilter.of("group_id=? and sort_num=?", new Object[]{groupID, otherSortNum});
                    DynamicObject dynamicObject2 = BusinessDataServiceHelper.loadSingle("aqap_pay_rule_config", "sort_num", filter.toArray());
                    // The two rules trade numbers, so 3 and 2 become 2 and 3 and the group keeps
                    // the same set of sort values. The list is then refreshed to show the new
                    // order.
                    if (dynamicObject2 != null) {
                        dynamicObject1.set("sort_num", otherSortNum);
                        dynamicObject2.set("sort_num", sortNum);
                        SaveServiceHelper.update(dynamicObject1);
                        SaveServiceHelper.update(dynamicObject2);
                        BillList billList = getControl("billlistap");
                        billList.refresh();
                    } else {
                        // No rule holds the neighbouring number, so the rule is treated as already
                        // first or last. Nothing is saved and only a tip is shown.
                        if (isMoveUp) {
                            getView().showTipNotification(ResManager.loadKDString("已移动至顶部", "PayRuleConfigListPlugin_3", "ebg-aqap-formplugin", new Object[]{}));
                        } else {
                            getView().showTipNotification(ResManager.loadKDString("已移动至底部", "PayRuleConfigListPlugin_4", "ebg-aqap-formplugin", new Object[]{}));
                        }
                    }
                } else {
                    filter = QFilter.of("group_id=? and sort_num>?", new Object[]{groupID, otherSortNum});
                    DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("aqap_pay_rule_config", "sort_num", filter.toArray());
                    for (DynamicObject dynamicObject : dynamicObjects) {
                        Long sn = dynamicObject.getLong("sort_num");
                        dynamicObject.set("sort_num", sn - 1);
                    }
                    SaveServiceHelper.update(dynamicObjects);

                }
            } else {
                // The selected row's record was not found, so nothing is moved.
                getView().showTipNotification(ResManager.loadKDString("数据未查到", "PayRuleConfigListPlugin_5", "ebg-aqap-formplugin", new Object[]{}));
            }
        }
    }
}
