/*
 * Edits a list of detail-note conditions in a child form and hands the list back to the parent. On
 * open it stores the bankversion parameter in the page cache. If a JSON list was passed in
 * customnoteselectdetail, it rebuilds the entry grid from that list, reloading each custom note by
 * id. Clicking btnok validates every row and requires all rows to share one logic value. It then
 * converts the rows into maps of id, field, name and logic, returns the list to the parent view
 * and closes. The map shape read on open is the one written on confirm, so a returned result can
 * be passed back in to reopen the form.
 */
package kd.ebg.aqap.formplugin.plugin.paramsconfig;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.utils.collect.CollectionUtil;

public class DetailNoteConfigFormPlugin extends AbstractFormPlugin {
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        String bankVersion = (String) getView().getFormShowParameter().getCustomParam("bankversion");
        // Cached under bank_version so that the field F7 list opened from this form can read it
        // from its parent view's page cache.
        getPageCache().put("bank_version", bankVersion);
        String customnoteselectdetail = (String) getView().getFormShowParameter().getCustomParam("customnoteselectdetail");
        if(!StringUtils.isEmpty(customnoteselectdetail)) {
            List<Map<String, Object>> list = (List<Map<String, Object>>) SerializationUtils
                    .fromJsonStringToList(customnoteselectdetail, Map.class);
            if (CollectionUtil.isNotEmpty(list)) {
                this.updateEntryData("entryentity", list);
            }
        }
    }

    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners(new String[]{"btnok"});
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if ("btnok".equals(key)) {

            List<Map<String, Object>> paraList = this.getMaps("entryentity");
            // A null list means validation failed and an error is already shown, so the form stays
            // open. An empty entry grid yields an empty list, which is still returned.
            if (paraList == null) {
                return;
            }


            this.getView().returnDataToParent(paraList);
            this.getView().close();
        }
    }

    private List<Map<String, Object>> getMaps(String entityName) {
        // Collects the distinct logic values seen so far; a second distinct value means the rows
        // mix logics. Example: rows with logic A, A, B fail on the third row.
        Set<String> logicSet = new HashSet(2);
        DynamicObjectCollection entryEntityData = this.getModel().getEntryEntity(entityName);
        List<Map<String, Object>> paraList = new ArrayList(entryEntityData.size());
        for (int i = 0; i < entryEntityData.size(); ++i) {
            DynamicObject dynamicObject = (DynamicObject) entryEntityData.get(i);
            // Stops at the first invalid row, so later rows are not examined.
            if (!this.checkValid(dynamicObject)) {
                return null;
            }
            logicSet.add(dynamicObject.get("logic").toString());
            if (logicSet.size() > 1) {
                this.getView().showErrorNotification(ResManager.loadKDString("逻辑配置只能选择相同的，请检查。", "DetailNoteConfigFormPlugin_0", "ebg-aqap-formplugin"));
                return null;
            }
            Map<String, Object> para = new HashMap(5);
            // field_name is a reference to a custom note, and its id, number and name are copied
            // into the map.
            DynamicObject fieldName = (DynamicObject) dynamicObject.get("field_name");
            String number = fieldName.get("number").toString();
            String name = fieldName.get("name").toString();
            para.put("id", fieldName.get("id").toString());
            para.put("field", number);
            para.put("name", name);
            para.put("logic", dynamicObject.get("logic").toString());
            paraList.add(para);
        }

        return paraList;
    }

    private boolean checkValid(DynamicObject dynamicObject) {

        // Both the field reference and the logic must be non-blank. Otherwise an error
        // notification is shown and the caller aborts.
        if (!StringUtils.isBlank(dynamicObject.get("field_name")) && !StringUtils.isBlank(dynamicObject.get("logic"))) {
            return true;
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("请填写必录项。", "DetailNoteConfigFormPlugin_1", "ebg-aqap-formplugin"));
            return false;
        }
    }



    private void updateEntryData(String entryName, List<Map<String, Object>> dataList) {
        if (!dataList.isEmpty()) {
            // Model changes are made in init mode between beginInit and endInit, and updateView
            // then redraws the entry.
            this.getModel().beginInit();
            // Existing rows are removed and exactly dataList.size() new rows are created, so row i
            // of the grid receives item i of the list.
            this.getModel().deleteEntryData(entryName);
            this.getModel().batchCreateNewEntryRow(entryName, dataList.size());
            DynamicObjectCollection entryEntityData = this.getModel().getEntryEntity(entryName);

            for (int i = 0; i < dataList.size(); ++i) {
                Map<String, Object> item = (Map) dataList.get(i);
                DynamicObject dynamicObject = (DynamicObject) entryEntityData.get(i);
                // Each row's note is reloaded from aqap_custom_note by its saved id.
                QFilter filter = QFilter.of("id=?", Long.valueOf(item.get("id").toString()));
                DynamicObject field = BusinessDataServiceHelper.loadSingle("aqap_custom_note", "id,number,name,bank_version", filter.toArray());
                dynamicObject.set("field_name", field);
                dynamicObject.set("logic", item.get("logic"));
            }

            this.getModel().endInit();
            this.getView().updateView(entryName);
        }
    }
}
