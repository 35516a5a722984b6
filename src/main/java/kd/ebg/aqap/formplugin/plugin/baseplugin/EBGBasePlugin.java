/*
 * Base list plugin for a filter panel with three linked common filters: bank version, bank account
 * and bank currency. A search click stores the chosen values in the page cache and re-runs
 * filterContainerInit with the arguments kept from the first init, so the account and currency
 * combo lists are rebuilt for the new selection. It then resets dependent filter values when the
 * bank version or account changed. The page cache is the shared state: selectedBankId and
 * selectedAcntId steer the combo lists, initCurrItemsList records belongBankVersionId and
 * defualtBankCurrency, and the F7 selectors and filter reset read them back. filterContainerInit
 * must have run before a search click, since the search reuses its stored arguments.
 */
package kd.ebg.aqap.formplugin.plugin.baseplugin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.plugin.util.InitComboItemUtil;
import kd.ebg.aqap.formplugin.util.CosmicDateUtil;
import kd.ebg.aqap.formplugin.util.StringUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.repository.bank.BankVersionRepository;

public class EBGBasePlugin extends AbstractListPlugin {
    private final static String ENTITY_KEY_BANK_ACNT = "aqap_bank_acnt";
    /**
     * Holds the arguments of the most recent filterContainerInit so a search click can rebuild the
     * combo lists; it stays null until that event has fired.
     */
    public FilterContainerInitArgs initArgs;

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        ListView view = (ListView) this.getView();
        ControlFilters controlFilters = view.getControlFilters();
        List<Object> bankVersionIds = controlFilters.getFilter("bank_version.id");
        if ("bank_acnt.id".equalsIgnoreCase(fieldName)) {
            // The account selector's filters are replaced with enabled accounts in status A. When
            // the first bank version filter value is present and not empty, the accounts are also
            // limited to that group.
            args.getQfilters().clear();
            args.getQfilters().add(new QFilter("enable", "=", "1"));
            args.getQfilters().add(new QFilter("status", "=", "A"));
            if(bankVersionIds.size() >0 && !"".equals(bankVersionIds.get(0))){
                args.getQfilters().add(new QFilter("group", "=",Long.parseLong(String.valueOf(bankVersionIds.get(0)))));
            }
        } else if ("bank_currency.id".equalsIgnoreCase(fieldName)) {
            args.getQfilters().clear();
            // belongBankVersionId is written by initCurrItemsList, from the selected account's
            // group or from the selected bank; without it the currency selector gets no filter.
            String bankVersionID = this.getPageCache().get("belongBankVersionId");
            if (!StringUtil.isNullOrEmpty(bankVersionID)) {
                args.getQfilters().add(new QFilter("bank_version", "=", Long.parseLong(bankVersionID)));
            }
        }
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        // String.valueOf on a missing filter value yields "null", which is mapped to "" so later
        // comparisons and cache entries use the empty string for no selection.
        String bankVersionId = String.valueOf((Object) args.getFilterValue("bank_version.id"));
        if ("null".equalsIgnoreCase(bankVersionId)) {
            bankVersionId = "";
        }
        String acntId = String.valueOf((Object) args.getFilterValue("bank_acnt.id"));
        if ("null".equalsIgnoreCase(acntId)) {
            acntId = "";
        }
        String bankCurrency = String.valueOf((Object) args.getFilterValue("bank_currency.id"));
        if ("null".equalsIgnoreCase(bankCurrency)) {
            bankCurrency = "";
        }
        String startDateTime = "";
        String endDateTime = "";


        Object object = args.getFilterValue("trans_date");
        // A two-element list is an explicit start and end date, each parsed at midnight. A
        // one-element list is a CompareEnum id whose start and end dates are used, the end going
        // through timeTranslateBeforeDay. Any other value leaves both times empty.
        if (object instanceof List) {
            List<String> list = (List<String>) object;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                if (list.size() == 2) {
                    startDateTime = CosmicDateUtil.timeTranslate(sdf.parse(list.get(0) + " 00:00:00"));
                    endDateTime = CosmicDateUtil.timeTranslate(sdf.parse(list.get(1) + " 00:00:00"));
                } else if (list.size() == 1) {
                    startDateTime = CosmicDateUtil.timeTranslate(sdf.parse(CompareEnum.getCompareEnumByID(list.get(0)).getStartDate()));
                    endDateTime = CosmicDateUtil.timeTranslateBeforeDay(sdf.parse(CompareEnum.getCompareEnumByID(list.get(0)).getEndDate()));
                }
            } catch (ParseException e) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("日期格式转换异常","EBGBasePlugin_0","ebg-aqap-formplugin",new Object[0]),e);
            }
        }
        // Counts as changed when the new value differs from the cached one, except when the value
        // is empty and nothing is cached. For example, no cache with "" gives false, cache "12"
        // with "" gives true, and no cache with "12" gives true.
        boolean isBankVersionChanaged = (!bankVersionId.equalsIgnoreCase(this.getPageCache().get("selectedBankId"))) &&
                (!"".equalsIgnoreCase(bankVersionId) || this.getPageCache().get("selectedBankId") != null);
        boolean isAcntChanaged = (!acntId.equalsIgnoreCase(this.getPageCache().get("selectedAcntId"))) &&
                (!"".equalsIgnoreCase(acntId) || this.getPageCache().get("selectedAcntId") != null);

        // The new selection is cached before filterContainerInit runs, because initAcctItemsList
        // and initCurrItemsList read selectedBankId and selectedAcntId from the cache.
        this.getPageCache().put("selectedBankId", bankVersionId);
        this.getPageCache().put("selectedAcntId", acntId);
        this.getPageCache().put("bankCurrency", bankCurrency);
        this.getPageCache().put("startDateTime", startDateTime);
        this.getPageCache().put("endDateTime", endDateTime);
        if (StringUtils.isNotBlank(bankVersionId)) {
            BankVersionRepository bankVersionRepository = SpringContextUtil.getBean(BankVersionRepository.class);
            DynamicObject bankVersion = bankVersionRepository.loadDynamicObjectByID(Long.valueOf(bankVersionId));
            this.getPageCache().put("bank_version", bankVersion.getString("number"));
        } else {
            this.getPageCache().put("bank_version", "");
        }

        // Rebuilding the combos first lets initCurrItemsList cache defualtBankCurrency for the
        // newly selected account before cacheCommonFilter uses it.
        filterContainerInit(initArgs);//刷新过滤面板
        cacheCommonFilter(args.getSearchClickEvent(), isBankVersionChanaged, isAcntChanaged);
    }

    private void cacheCommonFilter(SearchClickEvent searchClickEvent, boolean isBankVersionChanaged,
                                   boolean isAcntChanaged) {
        if (searchClickEvent.getFilterValues() != null) {
            List<Map<String, List<Object>>> customfilter = (List<Map<String, List<Object>>>) searchClickEvent
                    .getFilterValues().get("customfilter");
            // Each custom filter item is a map whose FieldName list names the field and whose
            // Value entry is overwritten in place by commonFilterChange.
            if (customfilter != null) {
                Iterator iterator = customfilter.iterator();
                while (iterator.hasNext()) {
                    Map<String, java.util.List<Object>> filteritem = (Map<String, java.util.List<Object>>) iterator
                            .next();

                    String fieldName = filteritem.get("FieldName").get(0).toString();
                    // A changed bank version clears both the account and currency values and drops
                    // their cache entries. A changed account alone sets the currency to the
                    // account's cached default currency id, or to empty when the account was
                    // cleared.
                    if (isBankVersionChanaged && fieldName.startsWith("bank_acnt")) {
                        commonFilterChange(filteritem, "");
                        this.getPageCache().remove("selectedAcntId");
                    } else if (isBankVersionChanaged && fieldName.startsWith("bank_currency")) {
                        commonFilterChange(filteritem, "");
                        this.getPageCache().remove("bankCurrency");
                    } else if (isAcntChanaged && fieldName.startsWith("bank_currency")) {
                        String acntId = this.getPageCache().get("selectedAcntId");
                        String bankCurrency = this.getPageCache().get("defualtBankCurrency");
                        if (StringUtil.isNullOrEmpty(acntId)) {
                            bankCurrency = "";
                        }
                        commonFilterChange(filteritem, bankCurrency);
                        this.getPageCache().put("bankCurrency", bankCurrency);
                    }
                }
            }
        }
    }

    /**
     * Replaces the Value entry with a one-element list, using "" for a null or empty val; a null
     * map is left alone.
     */
    protected void commonFilterChange(Map<String, List<Object>> commonFilter, String val) {
        if (commonFilter != null) {
            List<Object> commonList = new ArrayList<Object>(16);
            if (StringUtil.isNullOrEmpty(val)) {
                commonList.add("");
            } else {
                commonList.add(val);
            }

            commonFilter.put("Value", commonList);
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // Stored so filterContainerSearchClick can call this method again after each search.
        initArgs = args;
        // Each of the three linked columns has its existing combo list cleared and a freshly built
        // one set; other columns are left unchanged.
        for (FilterColumn filterColumn : args.getFilterContainerInitEvent().getCommonFilterColumns()) {
            CommonFilterColumn commonFilterColumn = (CommonFilterColumn) filterColumn;
            String fieldName = commonFilterColumn.getFieldName();
            if (fieldName.equalsIgnoreCase("bank_version.name")) {
                List<ComboItem> bankItems = new InitComboItemUtil().initBankVersionList();
                List<ComboItem> currencyItems = commonFilterColumn.getComboItems();
                currencyItems.clear();

                commonFilterColumn.setComboItems(bankItems);
            } else if (fieldName.equalsIgnoreCase("bank_acnt.number")) {
                List<ComboItem> acctItems = initAcctItemsList();
                List<ComboItem> currencyItems = commonFilterColumn.getComboItems();
                currencyItems.clear();

                commonFilterColumn.setComboItems(acctItems);
            } else if (fieldName.equalsIgnoreCase("bank_currency.name")) {
                List<ComboItem> items = initCurrItemsList();
                List<ComboItem> currencyItems = commonFilterColumn.getComboItems();
                currencyItems.clear();

                commonFilterColumn.setComboItems(items);
            }

        }
    }

    protected List<ComboItem> initAcctItemsList() {
        List<ComboItem> acctItems = new ArrayList<>(16);
        String selectProperties = "id, number, name";
        QFilter[] qfilters;
        // With a cached bank id the accounts are limited to that bank group, otherwise all enabled
        // accounts are listed. Each item shows the account number and carries the account id as
        // value.
        if (StringUtil.isNotNil(this.getPageCache().get("selectedBankId"))) {
            qfilters = new QFilter[]{QFilter.of("group.id=? and enable=?",
                    new Object[]{Long.parseLong(this.getPageCache().get("selectedBankId")), "1"})};
        } else {
            qfilters = new QFilter[]{QFilter.of("enable=?",
                    new Object[]{"1"})};
        }
        DynamicObject[] accountBanks = BusinessDataServiceHelper.load(ENTITY_KEY_BANK_ACNT, selectProperties, qfilters);
        if (accountBanks != null && accountBanks.length > 0) {
            for (int i = 0; i < accountBanks.length; i++) {
                DynamicObject cashAcct = accountBanks[i];
                ComboItem item = new ComboItem();
                item.setCaption(new LocaleString(cashAcct.getString("number")));
                item.setValue(cashAcct.getString("id"));
                acctItems.add(item);
            }
        }
        return acctItems;
    }

    protected List<ComboItem> initCurrItemsList() {
        List<ComboItem> items = new ArrayList<>(16);
        String bankVersionId;
        String defualtCurrency = "";
        // The bank version comes from the selected account's group when an account is chosen,
        // otherwise from the selected bank. With neither, or with an account id that matches no
        // record, belongBankVersionId is removed and an empty list is returned.
        if (StringUtil.isNotNil(this.getPageCache().get("selectedAcntId"))) {
            String acntId = this.getPageCache().get("selectedAcntId");
            DynamicObject dynamicObject = QueryServiceHelper.queryOne("aqap_bank_acnt", "id, group.id, number, currency.number",
                    new QFilter[]{QFilter.of("id=?", new Object[]{Long.parseLong(acntId)})});
            if (dynamicObject == null) {
                this.getPageCache().remove("belongBankVersionId");
                return items;
            }
            bankVersionId = dynamicObject.getString("group.id");
            this.getPageCache().put("belongBankVersionId", bankVersionId);
            defualtCurrency = dynamicObject.getString("currency.number");
        } else if (StringUtil.isNotNil(this.getPageCache().get("selectedBankId"))) {
            bankVersionId = this.getPageCache().get("selectedBankId");
            this.getPageCache().put("belongBankVersionId", bankVersionId);
        } else {
            this.getPageCache().remove("belongBankVersionId");
            return items;
        }
        String selectProperties = "id, number, name";
        // Lists the currencies defined for the resolved bank version, shown by name with their id
        // as value.
        QFilter[] qfilters = {QFilter.of("bank_version.id=?", new Object[]{Long.parseLong(bankVersionId)})};
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("aqap_bank_currency", selectProperties, qfilters);
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            for (int i = 0; i < dynamicObjects.length; i++) {
                DynamicObject cashAcct = dynamicObjects[i];
                ComboItem item = new ComboItem();
                item.setCaption(new LocaleString(cashAcct.getString("name")));
                item.setValue(cashAcct.getString("id"));
                items.add(item);

                // The currency whose number equals the account's currency, ignoring case, is
                // cached as defualtBankCurrency. For example, account currency CNY with currency
                // rows CNY and USD caches the CNY row's id. Nothing is written when no row matches
                // or no account is selected.
                if (StringUtil.isNotNil(defualtCurrency) && defualtCurrency.equalsIgnoreCase(cashAcct.getString("number"))) {
                    this.getPageCache().put("defualtBankCurrency", cashAcct.getString("id"));
                }
            }
        }

        return items;
    }

}
