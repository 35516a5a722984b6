/*
 * Restricts the bank account choices of a list's filters to accounts flagged has_receipt = 1,
 * narrowed by the chosen bank version and login. filterContainerInit keeps its arguments in
 * initArgs and fills the acc_no.number and bank_login.number combos from IDs held in the page
 * cache. filterContainerSearchClick copies the searched bank version, login, account and date
 * range into that cache, then re-runs filterContainerInit with the kept arguments so the combos
 * follow the last search; init must therefore have run first. The two F7 hooks apply the same
 * receipt rule to account pickers.
 */
package kd.ebg.aqap.formplugin.plugin.common;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.aqap.formplugin.util.StringUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;

public class EbcCommonFilterContainerPlugin extends AbstractListPlugin implements BeforeF7SelectListener {

    private static final String ENTITY_KEY_BANK_ACNT = "aqap_bank_acnt";

    private static final String ENTITY_KEY_BANK_Login = "aqap_bank_login";
    /**
     * Used by both time-translation methods to turn Date values into year-month-day
     * hour:minute:second text.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * 缓存 FilterContainerInitArgs
     */
    private FilterContainerInitArgs initArgs;

    /**
     * Only the acc_no.id field is changed: its existing filters are replaced by the receipt rule
     * plus, when set, the bank version and login already chosen in the control filters.
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        ListView view = (ListView) getView();
        ControlFilters controlFilters = view.getControlFilters();
        // 银行账户条件控制
        List<Object> bankVersionIds = controlFilters.getFilter("bank_version.id");
        List<Object> bankLoginIds = controlFilters.getFilter("bank_login.id");
        if ("acc_no.id".equalsIgnoreCase(fieldName)) {
            // 有权限的银行帐号“有回单”的才能查询，其他不能
            args.getQfilters().clear();
            args.getQfilters().add(new QFilter("has_receipt", "=", "1"));
            // Only the first value counts and an empty string means unset; with bank version IDs
            // [7, 9] only group.id = 7 is added.
            if (bankVersionIds.size() > 0 && !"".equals(bankVersionIds.get(0))) {
                args.getQfilters().add(new QFilter("group.id", "=", bankVersionIds.get(0)));
            }
            if (bankLoginIds.size() > 0 && !"".equals(bankLoginIds.get(0))) {
                args.getQfilters().add(new QFilter("bank_login.id", "=", bankLoginIds.get(0)));
            }

        }
    }

    /**
     * Reacts only when the property name equals aqap_bank_acnt. Without a bank version number on
     * the current entity nothing is filtered, not even by receipt; the login number narrows
     * further only alongside a bank version.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String fieldKey = e.getProperty().getName();
        if (StringUtils.equals(fieldKey, ENTITY_KEY_BANK_ACNT)) {
            IDataModel model = this.getModel();
            String bankVersion = (String) model.getDataEntity().get("bank_version.number");
            String bankLogin = (String) model.getDataEntity().get("bank_login.number");
            if (StringUtils.isNotBlank(bankVersion)) {
                model.getDataEntityType().getName();
                List<QFilter> qFilters = new ArrayList<QFilter>(100);
                // 按银行版本编码过滤
                QFilter qFilter = new QFilter("group.number", "=", bankVersion);
                qFilters.add(qFilter);
                ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
                showParameter.setShowApproved(false);
                if (StringUtils.isNotBlank(bankLogin)) {
                    QFilter qFilter2 = new QFilter("bank_login.number", "=", bankLogin);
                    qFilters.add(qFilter2);
                }
                // 名细查询的时候，下拉框的银行帐号只带【有回单】
                QFilter qFilter3 = new QFilter("has_receipt", "=", "1");
                qFilters.add(qFilter3);
                // Replaces the popup's list filters with the version, optional login and receipt
                // conditions.
                showParameter.getListFilterParameter().setQFilters(qFilters);
            }
        }
    }

    /**
     * 批量设置公共筛选的值
     *
     * @param args See also {@link FilterContainerSearchClickArgs}.
     */
    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        FilterParameter filters = args.getFilterParameter();
        List<QFilter> qList = filters.getQFilters();
        String bankVersionId = "";
        String bankLoginId = "";
        String acntId = "";
        String startDateTime="";
        String endDateTime= "";
        // Each filter is classified by property prefix; a later filter with the same prefix
        // overwrites an earlier one, and anything absent stays an empty string.
        for (QFilter filter : qList) {
            // 若条件是bank_version.id 则读取该值
            if (filter.getProperty().startsWith("bank_version")) {
                bankVersionId = String.valueOf(filter.getValue());
            } else if(filter.getProperty().startsWith("bank_acnt")){
                acntId = String.valueOf(filter.getValue());
            }else if(filter.getProperty().startsWith("bank_login")){
                bankLoginId = String.valueOf(filter.getValue());
            }else if(filter.getProperty().startsWith("trans_date")){
                // The start is this filter's own Date value and the end is the Date of its first
                // nested filter, moved back one day, so an end at midnight of day D is cached as
                // midnight of day D-1.
                startDateTime = timeTranslate(filter.getValue());
                endDateTime = timeTranslateBeforeDay((((QFilter.QFilterNest) filter.getNests(true).get(0)).getFilter()).getValue());
            }
        }
        // 保存筛选数据到缓存作用域
        getPageCache().put("selectedBankId", bankVersionId);
        // Only selectedBankId and selectedBankLoginId are read back in this class, by the combo
        // item builders.
        getPageCache().put("selectedBankLoginId", bankLoginId);
        getPageCache().put("selectedAcntId", acntId);
        getPageCache().put("startDateTime", startDateTime);
        // The cache must be written before the re-init below because the item builders read these
        // keys; initArgs is still null if filterContainerInit has not run.
        getPageCache().put("endDateTime", endDateTime);

        /**
         * 当选择银行后，重新从数据库中加载符合的银行帐号
         */
        this.filterContainerInit(initArgs);
    }



    /**
     * Casts the filter value to Date and formats it; a non-Date value throws ClassCastException.
     */
    private String timeTranslate (Object dateStr){
        Date time = (Date)dateStr;
        String timeFormat = sdf.format(time);
        return timeFormat;
    }
    /**
     * Same as timeTranslate, but first shifts the Date back one day with DateUtil.preDay.
     */
    private String timeTranslateBeforeDay(Object dateStr){
        Date time = (Date)dateStr;
        time = DateUtil.preDay(time);
        String timeFormat = sdf.format(time);
        return timeFormat;
    }

    /**
     * Keeps args for filterContainerSearchClick, then rebuilds the account and login column
     * options from the page cache; other columns are left as they are.
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        initArgs = args;
        final Iterator<FilterColumn> filterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns().iterator();
        while (filterColumns.hasNext()) {
            // 循环设置每个字段信息
            final FilterColumn filterColumn = filterColumns.next();
            // Every common filter column is assumed to be a CommonFilterColumn; another type would
            // throw ClassCastException.
            CommonFilterColumn commonFilterColumn = (CommonFilterColumn)filterColumn;
            String fieldName = commonFilterColumn.getFieldName();
            if (fieldName.equalsIgnoreCase("acc_no.number")) {
                List<ComboItem> acctItems = initAcctItemsList();
                List currencyItems = commonFilterColumn.getComboItems();
                currencyItems.clear();
                commonFilterColumn.setComboItems(acctItems);
            } else if (fieldName.equalsIgnoreCase("bank_login.number")) {
                List<ComboItem> bankLoginItems = initBankLoginItemsList();
                List currencyItems = commonFilterColumn.getComboItems();
                currencyItems.clear();
                commonFilterColumn.setComboItems(bankLoginItems);
            }
        }
    }

    /**
     * Builds account options, each captioned with the account number and valued with its id.
     */
    protected List<ComboItem> initAcctItemsList() {
        List<ComboItem> acctItems = new ArrayList<ComboItem>(100);
        String selectProperties = "id, number, name";
        // 按缓存的银行版本、登录方式过滤有回单的银行帐号
        QFilter[] qfilters;
        // Picks the narrowest filter the cache allows: with a login cached, version, login and
        // receipt; with only a bank version, version and receipt; otherwise receipt alone. A
        // cached bank version ID of 5 with no login gives group.id = 5 and has_receipt = 1.
        if (StringUtil.isNotNil(this.getPageCache().get("selectedBankLoginId"))) {
            qfilters = new QFilter[]{new QFilter("group.id", "=", this.getPageCache().get("selectedBankId")),
                    new QFilter("bank_login.id", "=", this.getPageCache().get("selectedBankLoginId")),
                    new QFilter("has_receipt", "=", "1")};
        } else if (StringUtil.isNotNil(this.getPageCache().get("selectedBankId"))) {
            qfilters = new QFilter[]{new QFilter("group.id", "=", this.getPageCache().get("selectedBankId")),
                    new QFilter("has_receipt", "=", "1")};
        } else {
            qfilters = new QFilter[]{
                    new QFilter("has_receipt", "=", "1")};
        }
        DynamicObject[] accountBanks = BusinessDataServiceHelper.load(ENTITY_KEY_BANK_ACNT, selectProperties, qfilters);
        // A null or empty load leaves the list empty.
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


    /**
     * Builds login options for the cached bank version, captioned with number and valued with id;
     * with no bank version cached it returns an empty list without querying.
     */
    protected List<ComboItem> initBankLoginItemsList() {
        List<ComboItem> bankLoginItems = new ArrayList<ComboItem>(100);
        QFilter[] qfilters = new QFilter[1];
        String selectProperties = "id, number, name";
        // 未选择银行版本时不加载登录方式
        if (StringUtil.isNotNil(this.getPageCache().get("selectedBankId"))) {
            qfilters = new QFilter[]{
                    new QFilter("group.id", "=", this.getPageCache().get("selectedBankId"))};
        } else {
            return bankLoginItems;
        }
        DynamicObject[] accountBanks = BusinessDataServiceHelper.load(ENTITY_KEY_BANK_Login, selectProperties, qfilters);
        if (accountBanks != null && accountBanks.length > 0) {
            for (int i = 0; i < accountBanks.length; i++) {
                DynamicObject cashAcct = accountBanks[i];
                ComboItem item = new ComboItem();
                item.setCaption(new LocaleString(cashAcct.getString("number")));
                item.setValue(cashAcct.getString("id"));
                bankLoginItems.add(item);
            }
        }
        return bankLoginItems;
    }
}
