/*
 * Writes property rows for the common business object and checks that BusinessPropertyConfig reads
 * them in place of its defaults. The store is cleared after each test, so rows from one test do
 * not reach the next.
 */
package kd.ebg.aqap.common.framework.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.junit.After;
import org.junit.Test;

public class BusinessPropertyConfigTest {

    @After
    public void clearStore() {
        ORM.clear();
    }

    /**
     * Each row carries the object name COMMON_BUSINESS; only object_id, key and value vary.
     */
    private static void store(String objectId, String key, String value) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("aqap_object_properties");
        row.set("object_id", objectId);
        row.set("object_name", PropertyName.COMMON_BUSINESS.name());
        row.set("attr_key", key);
        row.set("attr_value", value);
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    @Test
    public void aStoredValueOverridesTheDefault() {
        assertFalse(BusinessPropertyConfig.isSearchFromBankLimit1Year());
        store("common_business", "search_from_bank_limit1year", "true");
        assertTrue(BusinessPropertyConfig.isSearchFromBankLimit1Year());
    }

    @Test
    public void aValueOfAnotherObjectOrNotANumberFallsBackToTheDefault() {
        // A row under another object id is ignored, and a non-numeric value under the right id
        // falls back to the default of 3.
        store("NORINCO", "search_from_bank_max_num", "7");
        assertEquals(3, BusinessPropertyConfig.getSearchFromBankMaxNum());
        store("common_business", "search_from_bank_max_num", "many");
        assertEquals(3, BusinessPropertyConfig.getSearchFromBankMaxNum());
    }
}
