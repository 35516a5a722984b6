/*
 * Loads the enabled rows of aqap_bank, sorted by sort_num ascending, and turns each one into a
 * combo item whose caption is the bank name and whose value is the row id.
 */
package kd.ebg.aqap.formplugin.plugin.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class InitComboItemUtil {
    public List<ComboItem> initBankVersionList() {
        // The capacity of 16 is only a starting size; the list grows as needed and comes back
        // empty when no rows match.
        List<ComboItem> acctItems = new ArrayList<>(16);
        String selectProperties = "id, number, name";
        // Only id, number and name are selected, and only rows whose enable field equals "1" are
        // kept.
        DynamicObject[] banks = BusinessDataServiceHelper.load("aqap_bank", selectProperties, new QFilter[]{new QFilter("enable", "=", "1")}, "sort_num asc");
        if (banks != null && banks.length > 0) {
            for (int i = 0; i < banks.length; i++) {
                DynamicObject dynamicObject = banks[i];
                ComboItem item = new ComboItem();
                item.setCaption(new LocaleString(dynamicObject.getString("name")));
                item.setValue(dynamicObject.getString("id"));
                acctItems.add(item);
            }
        }
        return acctItems;
    }

}
