/*
 * Looks up bank-account rows of the entity "aqap_bank_acnt" for form plugins. It gets a bank
 * version number by account id, checks whether enabled accounts exist for a login or for a version
 * plus currency, and loads single accounts by id or account number. It also loads account lists by
 * version and custom id, or by version or login together with the receipt flag. The methods share
 * only the entity name and can be called in any order.
 */
package kd.ebg.aqap.formplugin.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

import org.springframework.stereotype.Component;

/**
 * 银行账户
 *
 */
@Component
public class EbcBankAcntRepository {


    private static final String ENTITY_NAME = "aqap_bank_acnt";


    /**
     * Reads only "group.number" from the first matching row; when no row matches it returns an
     * empty string rather than null, so callers cannot tell an unknown id apart from an empty
     * version number.
     */
    public String getBankVersionByAcntID(Long bankAcntid) {
        String selectFiled = "group.number";
        DynamicObjectCollection datas = QueryServiceHelper.query(ENTITY_NAME, selectFiled, new QFilter[]{
                new QFilter("id", "=", bankAcntid)
        });
        // The result is read only when at least one row came back, so get(0) is never called on an
        // empty collection.
        if (datas != null && datas.size() != 0) {
            String bankVersioin = (String) datas.get(0).get(selectFiled);
            return bankVersioin;
        } else {
            return "";
        }

    }

    /**
     * Only enabled accounts ("enable" equal to "1") count, so a login whose accounts are all
     * disabled yields false.
     */
    public boolean exitsAcntByBankLogin(String bankLogin) {

        return QueryServiceHelper.exists(ENTITY_NAME, new QFilter[]{
                new QFilter("bank_login.number", "=", bankLogin),
                new QFilter("enable", "=", "1")
        });
    }

    /**
     * All three filters must match: version number, currency number and the enabled flag.
     */
    public boolean existAcntByBankVersonAndCurrency(String bankVersion, String currency) {

        return QueryServiceHelper.exists(ENTITY_NAME, new QFilter[]{
                new QFilter("group.number", "=", bankVersion),
                new QFilter("currency.number", "=", currency),
                new QFilter("enable", "=", "1")
        });
    }

    /**
     * Only the three listed properties are requested, so the returned object carries account
     * number, currency number and the version's bank name, and nothing is filtered by the enabled
     * flag.
     */
    public DynamicObject getAcntByID(Long ID) {
        DynamicObject dy = BusinessDataServiceHelper.loadSingle(ENTITY_NAME, "number, currency.number, group.bank_name", new QFilter[]{
                new QFilter("id", "=", ID)
        });
        return dy;
    }

    /**
     * No enable filter here, so disabled accounts are returned as well; the property list includes
     * status, enable, custom_id, has_receipt and country for callers to check themselves.
     */
    public DynamicObject getAcntByAccno(String accno) {
        DynamicObject dy = BusinessDataServiceHelper.loadSingle(ENTITY_NAME, "number, group, group.bank_name, bank_login, status, enable, custom_id, has_receipt,country", new QFilter[]{
                new QFilter("number", "=", accno)
        });
        return dy;
    }


    /**
     * Matches the version by its id, not by its number, and keeps only enabled accounts that
     * belong to the given custom id.
     */
    public DynamicObject[] selectByBankVersionIdAndCustomId(Long bankVersionId, String customId) {
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_NAME, "number, group, bank_login", new QFilter[]{
                new QFilter("group.id", "=", bankVersionId),
                new QFilter("custom_id", "=", customId),
                new QFilter("enable", "=", "1")
        });
        return dynamicObjects;
    }

    /**
     * 根据银行版本和是否有回单查询对应的银行账户列表
     */
    public DynamicObject[] selectByBankVersionAndHasReceipt(String bankVersion, boolean hasReceipt) {
        // The boolean is stored as 1 or 0, so true is sent as 1; unlike
        // selectByBankVersionIdAndCustomId there is no enable filter.
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_NAME, "number, group, bank_login", new QFilter[]{
                new QFilter("group.number", "=", bankVersion),
                new QFilter("has_receipt", "=", hasReceipt ? 1 : 0)
        });
        return dynamicObjects;
    }

    /**
     * 根据银行登录号和是否有回单查询对应的银行账户列表
     */
    public DynamicObject[] selectByBankLoginAndHasReceipt(String bankLogin, boolean hasReceipt) {
        // Same shape as the version query but keyed on the login number, again without an enable
        // filter.
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_NAME, "number, group, bank_login", new QFilter[]{
                new QFilter("bank_login.number", "=", bankLogin),
                new QFilter("has_receipt", "=", hasReceipt ? 1 : 0)
        });
        return dynamicObjects;
    }

}
