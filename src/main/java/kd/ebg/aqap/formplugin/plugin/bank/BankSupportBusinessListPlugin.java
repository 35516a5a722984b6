/*
 * List plugin for the bank support business tree. After data is bound, it shows the new and audit
 * toolbar buttons only when the current tenant id is one of the two ids in TENANT_LIST, and hides
 * them otherwise.
 */
package kd.ebg.aqap.formplugin.plugin.bank;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.list.plugin.AbstractTreeListPlugin;

/**
 * @description: 银行支持业务定义界面list 区分逻辑
 */
public class BankSupportBusinessListPlugin extends AbstractTreeListPlugin {

    /**
     * 仅这些租户显示新增、审核按钮
     */
    public static List<String> TENANT_LIST = Arrays.asList("tenant_feature_sit_fi_test", "tenant_devfi_dev");


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String tenantID = RequestContext.get().getTenantId();
        boolean isHide = TENANT_LIST.contains(tenantID);
        getView().setVisible(isHide, "tblnew", "tblaudit");
    }

}
