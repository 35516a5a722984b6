/*
 * Creates and updates bank account records in the aqap_bank_acnt entity, along with their
 * per-account extended attribute rows. save looks up the account number and hands off to update
 * when the number already belongs to the same custom_id. Otherwise it builds a new record from
 * required lookups (bank version, bank currency, bank login), an optional administrative division,
 * and optional attribute rows, then saves them in one transaction. update rewrites the same fields
 * on the existing record and refreshes three attribute rows that already exist. The class keeps no
 * mutable state; the static singleton and any other instance behave the same.
 */
package kd.ebg.aqap.common.framework.services;

import com.alibaba.dubbo.config.annotation.Service;
import com.google.common.collect.Lists;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.currency.BankCurrencyKey;
import kd.ebg.egf.common.model.currency.IsoCurrency;
import kd.ebg.egf.common.repository.currency.BankCurrencyRepository;
import kd.ebg.egf.common.repository.currency.IsoCurrencyRepository;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

@Service
public class BankAcntOpService {

    /**
     * Entity keys for the account itself, its key/value attribute rows, bank versions and
     * per-version currencies.
     */
    static final String BANKACNT_ENTITY = "aqap_bank_acnt";
    static final String ENTITY_KEY_OBJECT_PROPERTIES = "aqap_object_properties";
    static final String ENTITY_KEY_BANK = "aqap_bank";
    static final String ENTITY_KEY_BANK_CURRENCY = "aqap_bank_currency";
    /**
     * Fallback returned by getEbCurrencies only when the ISO currency repository yields nothing.
     */
    public final static List<String> EB_CURRENCIES = Lists.newArrayList("CNY", "USD", "HKD", "JPY", "EUR", "GBP", "CHF", "MOP",
            "TWD", "CAD", "AUD", "KRW", "NZD", "SGD");
    private static BankAcntOpService instance = new BankAcntOpService();

    public static BankAcntOpService getInstance() {
        return instance;
    }

    /**
     * Upper-cases every ISO code from the repository, e.g. "usd" becomes "USD"; Locale.ENGLISH
     * keeps the casing independent of the default locale. A null or empty repository result falls
     * back to EB_CURRENCIES.
     */
    public List<String> getEbCurrencies() {
        IsoCurrencyRepository isoCurrencyRepository = IsoCurrencyRepository.getInstance();
        List<IsoCurrency> isoCurrencies = isoCurrencyRepository.findAll();

        if (isoCurrencies != null && isoCurrencies.size() > 0) {
            List<String> result = new ArrayList<>(1);

            for (IsoCurrency currency : isoCurrencies) {
                result.add(currency.getIsoCode().toUpperCase(Locale.ENGLISH));
            }

            return result;

        }

        return EB_CURRENCIES;
    }

    /**
     * Adds a new account or updates the existing one; needInsertAttr only affects the add path,
     * where it decides whether account-level attribute rows are created.
     */
    public void save(BankAcnt acnt, boolean needInsertAttr) {
        QFilter filter = QFilter.of("number=?", acnt.getAccNo());

        // First checks the number alone; the second check adds custom_id, so a number already
        // stored under a different custom_id is rejected instead of being overwritten.
        boolean isExist = QueryServiceHelper.exists(BANKACNT_ENTITY, filter.toArray());

        if (isExist) {
            if (!QueryServiceHelper.exists(BANKACNT_ENTITY, QFilter.of("number=? and custom_id=?", acnt.getAccNo(), acnt.getCustomID()).toArray())) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("账号[%s]已经绑定其他租户号。",
                        "BankAcntService_13", "ebg-aqap-common"), acnt.getAccNo()));
            }
            // Existence for this custom_id was just confirmed, so update finds the record.
            update(acnt);
        } else {
            // Nothing is persisted until the transaction at the end; every lookup failure below
            // throws before any write.
            final DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(BANKACNT_ENTITY);
            QFilter qFilter = QFilter.of("number=?", acnt.getBankVersionId());
            DynamicObject bankInfo = BusinessDataServiceHelper.loadSingle(ENTITY_KEY_BANK, "", qFilter.toArray());
            // checkNull throws a service exception naming the lookup step and the missing key, so
            // bankInfo is non-null from here on.
            checkNull(ResManager.loadKDString("查询银行版本", "BankAcntService_0", "ebg-aqap-common"), bankInfo, acnt.getBankVersionId());

            // The currency must be configured for this particular bank version, not merely exist
            // as a currency number.
            qFilter = QFilter.of("bank_version.number=? and number=?", acnt.getBankVersionId(), acnt.getCurrency());
            DynamicObject currencyInfo = BusinessDataServiceHelper.loadSingle(ENTITY_KEY_BANK_CURRENCY, "", qFilter.toArray());
            checkNull(ResManager.loadKDString("查询银行币别", "BankAcntService_1", "ebg-aqap-common"), currencyInfo, acnt.getCurrency());

            qFilter = QFilter.of("number=?", acnt.getBankLoginId());
            DynamicObject bankLoginInfo = BusinessDataServiceHelper.loadSingle("aqap_bank_login", "", qFilter.toArray());
            checkNull(ResManager.loadKDString("查询银行前置机", "BankAcntService_2", "ebg-aqap-common"), bankLoginInfo, acnt.getBankLoginId());
            // The login's id, not its number, is stored in the bank_login field.
            String pk = bankLoginInfo.getString("id");

            // 增加 口岸行政区划属性
            if (!StringUtils.isEmpty(acnt.getCity())) {
                // Matches division names with LIKE on the city trimmed before the "市" marker, e.g.
                // "深圳市" searches for "深圳".
                qFilter = QFilter.like("name", dealAcntCity(acnt.getCity()));
                DynamicObject[] addrInfoArray = BusinessDataServiceHelper.load("bd_admindivision", "fullname,masterid", qFilter.toArray());
                // Throws when no division matches, so index 0 exists below.
                checkArrayNull(ResManager.loadKDString("查询苍穹平台行政区划", "BankAcntService_3", "ebg-aqap-common"), addrInfoArray, acnt.getCity());

                // Used directly only when exactly one division matched; several matches are
                // resolved by province instead.
                String addr = addrInfoArray[0].getString("masterid");
                //如果查询出来的默认行政区划的条数只有1条，不管省份有没有填写，使用唯一的行政区划即可
                if (addrInfoArray.length == 1) {
                    dynamicObject.set("addr", addr);
                } else {
                    String addrWithProvince = getAddrWithProvince(acnt.getProvince(), addrInfoArray);
                    dynamicObject.set("addr", addrWithProvince);
                }
            }

            dynamicObject.set("number", acnt.getAccNo());
            dynamicObject.set("name", acnt.getAccName());

            dynamicObject.set("group", bankInfo);
            dynamicObject.set("currency", currencyInfo);
            dynamicObject.set("bank_login", pk);

            dynamicObject.set("bank_address", acnt.getBankAddress());
            dynamicObject.set("bank_login_id", acnt.getBankLoginId());
            dynamicObject.set("bank_name", acnt.getBankName());
            dynamicObject.set("bank_short_name", acnt.getBankShortName());
            dynamicObject.set("bank_version_id", acnt.getBankVersionId());

            dynamicObject.set("country", acnt.getCountry());
            dynamicObject.set("city", acnt.getCity());
            dynamicObject.set("province", acnt.getProvince());

            dynamicObject.set("iso_currency", acnt.getCurrency());
            dynamicObject.set("custom_id", acnt.getCustomID());

            // New accounts always start with status "A" and enabled.
            dynamicObject.set("status", "A");
            dynamicObject.set("enable", 1);

            // Stored as "1"/"0" here, while the bank_isReceipt attribute row below stores
            // "true"/"false".
            dynamicObject.set("has_receipt", acnt.getHasReceipt() ? "1" : "0");

            String accType = acnt.getAccType();
            // An empty type or "1" becomes "normal"; any other value, e.g. "2", is kept as given.
            if (StringUtils.isEmpty(accType) || "1".equalsIgnoreCase(accType)) {
                accType = "normal";
            }

            boolean receipt = acnt.getHasReceipt();
            String areaCode = acnt.getAreaCode();
            String cnaps = acnt.getCnaps();
            String switchCode = acnt.getSwiftCode();

            String accNo = acnt.getAccNo();

            DynamicObject[] dynamicObjects = null;
            // Builds one attribute row for each property config item of the bank version that is
            // flagged as account-level.
            if (needInsertAttr) {
                //保存接口中标注为账号级别的字段，保存到账号扩展字段表
                List<PropertyConfigItem> propertyConfigs = BankBundleManager.getInstance()
                        .getBankVersionInfo(acnt.getBankVersionId()).getPropertyConfig().getAllPropertyConfigItems();

                List<PropertyConfigItem> configItemInfos = propertyConfigs.stream().
                        filter(configItemInfo -> configItemInfo.isAccNo()).collect(Collectors.toList());
                int i = 0;
                if (CollectionUtil.isNotEmpty(configItemInfos)) {
                    dynamicObjects = new DynamicObject[configItemInfos.size()];
                    for (PropertyConfigItem c : configItemInfos) {
                        // This check runs before the key-specific overrides below, so a mandatory
                        // item without defaults aborts the save even if its value would come from
                        // the account.
                        if (c.isMustInput() && CollectionUtil.isEmpty(c.getDefaultValues())) {
                            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("%1$s字段[%2$s]不允许为空",
                                    "BankAcntService_10", "ebg-aqap-common"), c.getName(), c.getKey()));
                        } else {
                            // Starts from the first configured default, or "" when there is none;
                            // the known keys below replace it.
                            String val = "";
                            if ((c.getDefaultValues() != null) && (c.getDefaultValues().size() > 0)) {
                                val = c.getDefaultValues().get(0);
                            }
                            // Keys are compared case-insensitively; keys not listed here keep
                            // their default value.
                            if (c.getKey().equalsIgnoreCase("bank_accType")) {
                                val = accType;
                            } else if (c.getKey().equalsIgnoreCase("bank_isReceipt")) {
                                val = String.valueOf(receipt);
                            } else if (c.getKey().equalsIgnoreCase("bank_area_code")) {
                                val = areaCode;
                            } else if (c.getKey().equalsIgnoreCase("bank_cnap")) {
                                val = cnaps;
                            } else if (c.getKey().equalsIgnoreCase("bank_swift_code")) {
                                val = switchCode;
                            } else if (c.getKey().equalsIgnoreCase("accno_search_limit")) {
                                // Stays "false" unless the bank version has a detail search date
                                // strictly before today. A value such as yyyy-MM-dd has its dashes
                                // removed so that BASIC_ISO_DATE can parse yyyyMMdd; an unparsable
                                // value throws before anything is saved.
                                val = "false";
                                String detailSerachDateStr = BankPropertyConfig.getBankDetailSearchDate(acnt.getBankVersionId());
                                //若支持近期明细的话
                                if (StringUtils.isNotEmpty(detailSerachDateStr)) {
                                    LocalDate detailSearchDate = LocalDate.parse(detailSerachDateStr.replace("-", ""),
                                            DateTimeFormatter.BASIC_ISO_DATE);
                                    if (detailSearchDate.isBefore(LocalDate.now())) {
                                        val = "true";
                                    }
                                }
                            }
                            // Every filtered item either throws or fills its slot, so when the
                            // loop finishes, i equals the array length and the array has no null
                            // gaps.
                            dynamicObjects[i] = createDataEntity(c.getKey(), val, accNo);
                            i++;
                        }
                    }
                }
            }
            // The account and its attribute rows are saved under one handle; any exception marks a
            // rollback and is rethrown as a service exception, and the handle is closed in every
            // case.
            TXHandle h = TX.required();
            try {
                Object[] objects = SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
                // A null result is thrown inside the try, so it is wrapped the same way and also
                // triggers the rollback.
                if (objects == null) {
                    throw new Exception(ResManager.loadKDString("账号保存数据库失败", "BankAcntService_6", "ebg-aqap-common"));
                }
                if (dynamicObjects != null && dynamicObjects.length > 0) {
                    SaveServiceHelper.save(dynamicObjects);
                }
            } catch (Exception ex) {
                h.markRollback();
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("数据库保存异常",
                        "BankAcntService_7", "ebg-aqap-common"), ex);
            } finally {
                h.close();
            }
        }
    }

    /**
     * Each attribute row is identified by attr_key, object_id (the account number) and the fixed
     * object_name "BANK_BUSINESS"; getObjectEntity later finds rows by these three values.
     */
    private DynamicObject createDataEntity(String key, Object value, String accno) {
        DynamicObject dataEntity = BusinessDataServiceHelper
                .newDynamicObject(ENTITY_KEY_OBJECT_PROPERTIES);
        dataEntity.set("attr_key", key);
        dataEntity.set("attr_value", value);
        dataEntity.set("object_id", accno);
        dataEntity.set("object_name", "BANK_BUSINESS");
        return dataEntity;
    }


    /**
     * Returns silently when no record matches number and custom_id. Only the listed properties are
     * loaded, and number, custom_id and status are never changed here.
     */
    public void update(BankAcnt acnt) {
        String selectProperties =
                "name,group,currency,bank_login,addr,bank_address,bank_login_id,bank_name,bank_short_name,bank_version_id,country,city,province,iso_currency,enable,has_receipt";
        QFilter filter = QFilter.of("number=? and custom_id=?", acnt.getAccNo(), acnt.getCustomID());
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(BANKACNT_ENTITY, selectProperties,
                filter.toArray());
        if (dynamicObject != null) {
            QFilter qFilter = QFilter.of("number=?", acnt.getBankVersionId());
            DynamicObject bankInfo = BusinessDataServiceHelper.loadSingle(ENTITY_KEY_BANK, "", qFilter.toArray());
            checkNull(ResManager.loadKDString("查询银行版本", "BankAcntService_0", "ebg-aqap-common"), bankInfo, acnt.getBankVersionId());

            qFilter = QFilter.of("bank_version.number=? and number=?", acnt.getBankVersionId(), acnt.getCurrency());
            DynamicObject currencyInfo = BusinessDataServiceHelper.loadSingle(ENTITY_KEY_BANK_CURRENCY, "", qFilter.toArray());
            checkNull(ResManager.loadKDString("查询银行币别", "BankAcntService_1", "ebg-aqap-common"), currencyInfo, acnt.getCurrency());

            qFilter = QFilter.of("number=?", acnt.getBankLoginId());
            DynamicObject bankLoginInfo = BusinessDataServiceHelper.loadSingle("aqap_bank_login", "", qFilter.toArray());
            checkNull(ResManager.loadKDString("查询银行前置机", "BankAcntService_2", "ebg-aqap-common"), bankLoginInfo, acnt.getBankLoginId());
            String pk = bankLoginInfo.getString("id");

            // 增加 口岸行政区划属性
            if (!StringUtils.isEmpty(acnt.getCity())) {
                qFilter = QFilter.like("name", dealAcntCity(acnt.getCity()));
                DynamicObject[] addrInfoArray = BusinessDataServiceHelper.load("bd_admindivision", "fullname,masterid", qFilter.toArray());
                checkArrayNull(ResManager.loadKDString("查询苍穹平台行政区划", "BankAcntService_3", "ebg-aqap-common"), addrInfoArray, acnt.getCity());

                String addr = addrInfoArray[0].getString("masterid");
                //如果查询出来的默认行政区划的条数只有1条，不管省份有没有填写，使用唯一的行政区划即可
                if (addrInfoArray.length == 1) {
                    dynamicObject.set("addr", addr);
                } else {
                    String addrWithProvince = getAddrWithProvince(acnt.getProvince(), addrInfoArray);
                    dynamicObject.set("addr", addrWithProvince);
                }
            }

            dynamicObject.set("name", acnt.getAccName());

            dynamicObject.set("group", bankInfo);
            dynamicObject.set("currency", currencyInfo);
            dynamicObject.set("bank_login", pk);

            dynamicObject.set("bank_address", acnt.getBankAddress());
            dynamicObject.set("bank_login_id", acnt.getBankLoginId());
            dynamicObject.set("bank_name", acnt.getBankName());
            dynamicObject.set("bank_short_name", acnt.getBankShortName());
            dynamicObject.set("bank_version_id", acnt.getBankVersionId());

            dynamicObject.set("country", acnt.getCountry());
            dynamicObject.set("city", acnt.getCity());
            dynamicObject.set("province", acnt.getProvince());

            dynamicObject.set("iso_currency", acnt.getCurrency());
            dynamicObject.set("has_receipt", acnt.getHasReceipt() ? "1" : "0");
            // Updating always re-enables the account.
            dynamicObject.set("enable", 1);

            String accType = acnt.getAccType();
            if (StringUtils.isEmpty(accType) || "1".equalsIgnoreCase(accType)) {
                accType = "normal";
            }

            boolean receipt = acnt.getHasReceipt();
            String cnaps = acnt.getCnaps();
            String accNo = acnt.getAccNo();

            // Only these three attribute keys are refreshed. Unlike save, bank_isReceipt is passed
            // as a Boolean rather than a string, and area code and SWIFT code rows are left as
            // they are.
            Map<String, Object> params = new HashMap<>(16);
            params.put("bank_accType", accType);
            params.put("bank_isReceipt", receipt);
            params.put("bank_cnap", cnaps);
            // Attribute rows that do not exist yet are skipped, not created.
            List<DynamicObject> dynamicObjectList = getDynamicObjList(params, accNo);

            TXHandle h = TX.required();
            try {
                SaveServiceHelper.update(new DynamicObject[]{dynamicObject});
                // When no attribute rows were found, an empty array is passed.
                SaveServiceHelper.update(dynamicObjectList.toArray(new DynamicObject[dynamicObjectList.size()]));
            } catch (Exception ex) {
                h.markRollback();
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("数据库保存异常",
                        "BankAcntService_7", "ebg-aqap-common"), ex);
            } finally {
                h.close();
            }
            // Reloads the committed record. If its bank_login reference did not resolve, the login
            // id is set again and saved in a separate update outside the transaction above.
            filter = QFilter.of("number=? and custom_id=?", acnt.getAccNo(), acnt.getCustomID());
            DynamicObject dynamicObject1 = BusinessDataServiceHelper.loadSingle(BANKACNT_ENTITY, selectProperties,
                    filter.toArray());
            if (dynamicObject1.getDynamicObject("bank_login") == null) {
                dynamicObject1.set("bank_login", pk);
                SaveServiceHelper.update(new DynamicObject[]{dynamicObject1});
            }
        }
    }

    /**
     * Converts a missing lookup result into a service exception that includes the step description
     * and the key that was searched for.
     */
    private void checkNull(String tip, DynamicObject obj, String info) {
        if (obj == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("%1$s,[%2$s]不存在。",
                    "BankAcntService_11", "ebg-aqap-common"), tip, info));
        }
    }

    /**
     * Treats an empty result array the same as null.
     */
    private void checkArrayNull(String tip, DynamicObject[] obj, String info) {
        if (obj == null || obj.length == 0) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("%1$s,[%2$s]不存在。",
                    "BankAcntService_11", "ebg-aqap-common"), tip, info));
        }
    }

    /**
     * 处理账户中的口岸，去掉"市"及其后的部分
     */
    private String dealAcntCity(String city) {
        // Only a marker found after position 0 trims the string: "广州市" gives "广州", while a string
        // that starts with the marker, or has none, is returned unchanged.
        int index = city.indexOf(ResManager.loadKDString("市", "BankAcntService_9", "ebg-aqap-common"));
        if (index > 0) {
            return city.substring(0, index);
        } else {
            return city;
        }
    }

    /**
     * 处理省份，去掉"省"及其后的部分
     */
    private String dealAcntProvince(String city) {
        // Same trimming as dealAcntCity but with the "省" marker; the parameter holds a province
        // despite its name.
        int index = city.indexOf(ResManager.loadKDString("省", "BankAcntService_12", "ebg-aqap-common"));
        if (index > 0) {
            return city.substring(0, index);
        } else {
            return city;
        }
    }


    /**
     * Collects only the attribute rows that already exist; iteration follows HashMap order, which
     * does not affect the update.
     */
    private List<DynamicObject> getDynamicObjList(Map<String, Object> params, String accNo) {
        List<DynamicObject> dynamicObjectList = new ArrayList<>(1);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            DynamicObject dynamicObject = getObjectEntity(entry.getKey(), entry.getValue(), accNo);
            if (dynamicObject != null) {
                dynamicObjectList.add(dynamicObject);
            }
        }
        return dynamicObjectList;
    }

    /**
     * Loads only attr_value for the row with this key, account and "BANK_BUSINESS"; returns null
     * when there is no such row.
     */
    private DynamicObject getObjectEntity(String key, Object value, String accNo) {
        QFilter filter = QFilter
                .of("attr_key=? and object_id=? and object_name=?", key,
                        accNo, "BANK_BUSINESS");
        DynamicObject dynamicObject =
                BusinessDataServiceHelper.loadSingle(ENTITY_KEY_OBJECT_PROPERTIES,
                        "attr_value",
                        filter.toArray());
        if (dynamicObject != null) {
            dynamicObject.set("attr_value", value);
        }
        return dynamicObject;
    }

    /**
     * Returns true if the currency is registered for the bank version under custom id "admin";
     * otherwise it retries with the caller's customerNo and returns that result.
     */
    public boolean currencySupportedByBankVersionID(String isoCurrency, String bankVersionId, String customerNo) {
        BankCurrencyRepository bankCurrencyRepository = BankCurrencyRepository.getInstance();

        BankCurrencyKey key = new BankCurrencyKey();
        key.setBankVersionId(bankVersionId);
        key.setCustomID("admin");//先写死
        key.setIsoCode(isoCurrency);

        if (!bankCurrencyRepository.existsById(key)) {
            //加上账户的customid再次查找
            key.setCustomID(customerNo);
            return bankCurrencyRepository.existsById(key);
        } else {
            return true;
        }
    }

    /**
     * 如果省份没有填写，默认取第一个行政区划
     * 如果省份填写了，取对应省份下的行政区划
     *
     * @param province 账号中的省份
     */
    private String getAddrWithProvince(String province, DynamicObject[] addrInfoArray) {
        // With no province, the first division wins. Otherwise the first division whose fullname
        // contains the trimmed province is chosen, e.g. "广东省" matches a fullname containing "广东".
        // If nothing matches, it falls back to the first division.
        if (StringUtils.isEmpty(province)) {
            //如果省份没有填写默认返回第一个
            return addrInfoArray[0].getString("masterid");
        }
        for (int i = 0; i < addrInfoArray.length; i++) {
            String fullName = addrInfoArray[i].getString("fullname");
            if (StringUtils.isNotEmpty(fullName) && fullName.contains(dealAcntProvince(province))) {
                return addrInfoArray[i].getString("masterid");
            }
        }
        //如果都没匹配上默认返回第一个
        return addrInfoArray[0].getString("masterid");
    }
}
