/*
 * Looks up bank-login rows of the entity "aqap_bank_login", whose login number is stored as "<bank
 * version>-<login>". Two methods split that stored number at its last hyphen, one returning the
 * part before it and one the part after. Other methods check whether logins exist and load single
 * logins or enabled logins of a bank version. getBankLoginIDs turns loaded rows into a list of
 * their "number" values, and getEnableMasterBankLoginIDsByBankVersionID feeds its own query result
 * through it.
 */
package kd.ebg.aqap.formplugin.repository;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

import org.springframework.stereotype.Component;

/**
 * 银行登录账户
 */
@Component
public class EbcBankLoginRepository {


    private static final String ENTITY_NAME = "aqap_bank_login";
    /**
     * Shared by the single and list loads and by the master-login query; it must keep "number",
     * because getBankLoginIDs reads that property.
     */
    private static final String SELECT_PROPERTIES = "id, number, name, enable, config_type";

    /**
     * 根据ID获取银行版本号,规则：银行版本号-登录号
     */
    public String getBankVersionByBankLoginID(Long bankLoginID) {
        String bankLoginKey = "number";
        DynamicObjectCollection datas = QueryServiceHelper.query(ENTITY_NAME, bankLoginKey, new QFilter[]{
                new QFilter("id", "=", bankLoginID)
        });
        if (datas != null && datas.size() > 0) {
            String bankLogin = (String) datas.get(0).get(bankLoginKey);
            // Cuts at the last hyphen, so "BOC-123" gives index 3 and the result "BOC". The stored
            // number must contain a hyphen, because with index -1 substring(0, -1) throws
            // StringIndexOutOfBoundsException.
            int index = bankLogin.lastIndexOf("-");
            return bankLogin.substring(0, index);
        } else {
            return "";
        }
    }

    /**
     * 根据ID获取登录号,规则：银行版本号-登录号
     */
    public String getBankLoginNumberByID(Long ID) {
        String bankLoginKey = "number";
        DynamicObjectCollection datas = QueryServiceHelper.query(ENTITY_NAME, bankLoginKey, new QFilter[]{
                new QFilter("id", "=", ID)
        });
        if (datas != null && datas.size() > 0) {
            String bankLogin = (String) datas.get(0).get(bankLoginKey);
            int index = bankLogin.lastIndexOf("-");
            // Takes the part after the last hyphen, so "BOC-123" gives "123"; without a hyphen
            // index is -1 and substring(0) returns the whole number unchanged.
            return bankLogin.substring(index + 1);
        } else {
            return "";
        }
    }

    /**
     * 是否存在银行登录账户启用
     */
    public boolean exitsBankLoginByBankVersion(String bankVersion) {
        // Counts only rows of the version whose "enable" is "1"; disabled logins alone give false.
        return QueryServiceHelper.exists(ENTITY_NAME, new QFilter[]{
                new QFilter("group.number", "=", bankVersion),
                new QFilter("enable", "=", "1")
        });
    }

    /**
     * The argument is compared with the login's "number" field, and the enabled flag is not
     * checked.
     */
    public boolean exitsBankLogin(String bankLoginID) {
        return QueryServiceHelper.exists(ENTITY_NAME, new QFilter[]{
                new QFilter("number", "=", bankLoginID)});
    }

    /**
     * Matches on "number" and loads the shared property set; the enabled flag is not checked.
     */
    public DynamicObject getBankLoginByBankLoginID(String bankLoginID) {
        return BusinessDataServiceHelper.loadSingle(ENTITY_NAME, SELECT_PROPERTIES, new QFilter[]{
                new QFilter("number", "=", bankLoginID)
        });
    }

    /**
     * Despite the parameter name, the value is matched against the version's number
     * ("group.number"), and only enabled logins are returned.
     */
    public DynamicObject[] getEnableBankLoginByBankVersionID(String bankVersionID) {
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_NAME, SELECT_PROPERTIES, new QFilter[]{
                new QFilter("group.number", "=", bankVersionID),
                new QFilter("enable", "=", "1")
        });

        return dynamicObjects;
    }

    /**
     * A null or empty array gives an empty list, never null; the output keeps the input order, one
     * entry per row.
     */
    public List<String> getBankLoginIDs(DynamicObject[] dynamicObjects) {
        List<String> result = new ArrayList<>(16);
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                result.add(dynamicObject.getString("number"));
            }
        }
        return result;
    }

    /**
     * 获取启用的主账户登录号
     */
    public List<String> getEnableMasterBankLoginIDsByBankVersionID(String bankVersionID) {
        // Besides version number and the enabled flag, rows must have config_type equal to "0".
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(ENTITY_NAME, SELECT_PROPERTIES, new QFilter[]{
                new QFilter("group.number", "=", bankVersionID),
                new QFilter("enable", "=", "1"),
                new QFilter("config_type", "=", "0")
        });


        // The query returns a DynamicObjectCollection, so it is copied into an array to reuse
        // getBankLoginIDs.
        return getBankLoginIDs(dynamicObjects.toArray(new DynamicObject[0]));
    }



}
