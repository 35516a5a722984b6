/*
 * Intercepts the list's delete operation on aqap_white_list records. For each selected row it
 * loads the record by primary key and sets its status field to "A". It then saves all loaded
 * records in one batch call. Operations with any other key pass through untouched.
 */
package kd.ebg.aqap.formplugin.plugin.safe;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class IPListPlugin extends AbstractFormPlugin implements ClickListener {

    public static String entity = "aqap_white_list";

    /**
     * 本模块中的白名单列表，删除操作改为逻辑删除，即状态更改为无效状态
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if ("delete".equalsIgnoreCase(operateKey)) {
            ListSelectedRowCollection collection = args.getListSelectedData();
            // A null or empty selection skips the save, so nothing is written.
            if (collection != null && collection.size() > 0) {
                int size = collection.size();
                DynamicObject[] dynamicObjects = new DynamicObject[size];
                // Each record is loaded with its own query, and the array keeps the selection
                // order for the single save call.
                for (int i = 0; i < size; i++) {
                    Object id = collection.get(i).getPrimaryKeyValue();
                    DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(id, entity);
                    dynamicObject.set("status", "A");
                    dynamicObjects[i] = dynamicObject;
                }
                SaveServiceHelper.save(dynamicObjects);
            }
        }
    }
}
