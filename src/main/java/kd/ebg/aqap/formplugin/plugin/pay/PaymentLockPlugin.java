/*
 * A list plugin that clears cache entries for the selected rows after an operation succeeds. Each
 * entry is keyed by the row's number. After data binding, it also sets the visibility of "tblnew"
 * according to whether the current tenant appears in TENANT_LIST.
 */
package kd.ebg.aqap.formplugin.plugin.pay;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.ebg.aqap.formplugin.util.StringUtils;
import kd.ebg.egf.common.cache.CosmicCache;

public class PaymentLockPlugin extends AbstractListPlugin {

    // 检查-是否隐藏新功能按钮
    public static List<String> TENANT_LIST = Arrays.asList("tenant_feature_sit_fi_test", "tenant_devfi_dev");

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        // A missing or failed result leaves the cache untouched.
        if (operationResult == null || !operationResult.isSuccess()) {
            return;
        }
        ListView listView = (ListView) this.getView();
        // The selection is read after the operation, and rows whose number is empty are skipped
        // because they have no cache key.
        ListSelectedRowCollection rows = listView.getSelectedRows();
        for (ListSelectedRow row : rows) {
            String key = row.getNumber();
            if (StringUtils.isNotEmpty(key)) {
                CosmicCache.delete(key);
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        String tenantID = RequestContext.get().getTenantId();
        // A listed tenant gets a visibility of true, so tblnew is shown for those tenants and
        // hidden for every other tenant.
        boolean isHide = TENANT_LIST.contains(tenantID);
        this.getView().setVisible(isHide, "tblnew");
    }
}
