/*
 * Shows the listed toolbar items only when the current tenant ID is in TENANT_LIST, after the
 * inherited bank list has bound its data; for any other tenant they are hidden.
 */
package kd.ebg.aqap.formplugin.plugin.common;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;

public class EBSITListPlugin extends EbcAddBankListPlugin {
    public static List<String> TENANT_LIST = Arrays.asList("tenant_feature_sit_fi_test","tenant_devfi_dev");
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String tenantID = RequestContext.get().getTenantId();
        boolean isHide = TENANT_LIST.contains(tenantID);
        this.getView().setVisible(isHide,new String[]{"tblnew","baritemap1", "tbldel","tblsubmit","tblaudit","tbldisable","tblnamehistory"});
    }
}
