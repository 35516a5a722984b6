/*
 * Spring component that reads and updates aqap_bank records through the platform query and save
 * helpers: one method looks up the number for an id, the other disables every record with a given
 * number.
 */
package kd.ebg.aqap.formplugin.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.springframework.stereotype.Component;

/**
 * 银行版本
 */
@Component
public class EbcBankVersionRepository {

    private static final String ENTITY_NAME = "aqap_bank";

    /**
     * 根据ID获取银行版本号
     */
    public String getBankVersionByID(String id) {
        // Long.parseLong throws NumberFormatException for a null or non-numeric id before any
        // query runs.
        DynamicObjectCollection datas = QueryServiceHelper.query(ENTITY_NAME, "number", new QFilter[]{
                new QFilter("id", "=", Long.parseLong(id))
        });
        if (datas != null && datas.size() > 0) {
            return datas.get(0).getString("number");
        }
        // A missing record gives an empty string, not null.
        return "";
    }

    /**
     * 禁用银行版本
     */
    public void disableByBankVersion(String bankVersion) {
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_NAME, "id, number, enable", new QFilter[]{
                new QFilter("number", "=", bankVersion)
        });
        for (DynamicObject dynamicObject : dynamicObjects) {
            // Sets enable to the string 0 on every loaded record; with no match, save is still
            // called with an empty array.
            dynamicObject.set("enable", "0");
        }
        SaveServiceHelper.save(dynamicObjects);
    }
}
