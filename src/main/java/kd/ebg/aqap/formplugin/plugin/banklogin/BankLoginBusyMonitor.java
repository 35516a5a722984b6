/*
 * Drives a list page that shows, per bank front-end login and time slot, blocked and normal
 * request counts, block rate, wait time, processing time and use rate. The filter panel supplies a
 * bank version, a login and a query date; filterContainerSearchClick stores them in the page cache
 * as selectedBankId, selectedBankLoginId, startDateTime and endDateTime, and filterContainerInit,
 * beforeDoOperation and beforeCreateListDataProvider read them back. setFilter keeps every other
 * column filter in rowQFilter. beforeCreateListDataProvider loads one day of statistics from the
 * repository, narrows them to the chosen login or version, sorts them by login ID, and installs an
 * in-memory provider that filters with rowQFilter through an Algo DataSet and pages the result.
 */
package kd.ebg.aqap.formplugin.plugin.banklogin;

import com.google.common.collect.Maps;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Input;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.input.CollectionInput;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.plugin.baseplugin.CompareEnum;
import kd.ebg.aqap.formplugin.plugin.util.ShowPageUtil;
import kd.ebg.aqap.formplugin.pojo.bizinfo.BankVersionInfo;
import kd.ebg.aqap.formplugin.service.info.InfoService;
import kd.ebg.aqap.formplugin.util.CosmicDateUtil;
import kd.ebg.aqap.formplugin.util.StringUtil;
import kd.ebg.aqap.formplugin.util.StringUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.monitor.LoginBusyMonitorInfo;
import kd.ebg.egf.common.model.monitor.LoginMonitorStatisticInfo;
import kd.ebg.egf.common.repository.bank.login.BankLoginRepository;
import kd.ebg.egf.common.repository.monitor.BankReqRecordRepository;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;

/**
 * 前置机登录繁忙监控列表
 */
public class BankLoginBusyMonitor extends AbstractListPlugin {
    /**
     * Both repositories and the info service are fetched from the Spring context once, when the
     * plugin instance is created.
     */
    private BankReqRecordRepository bankReqRecordRepository = SpringContextUtil.getBean(BankReqRecordRepository.class);
    private BankLoginRepository bankLoginRepository = SpringContextUtil.getBean(BankLoginRepository.class);
    /**
     * Kept so that filterContainerSearchClick can run filterContainerInit again with the last init
     * arguments and rebuild the combo columns; it is null until filterContainerInit has run once
     * on this instance.
     */
    private FilterContainerInitArgs initArgs;
    /**
     * 前置机登录状态监控页面初始化缓存标记
     */
    public static final String INIT_CACHE_KEY = "initCacheKey";
    /**
     * 前置机实体标识
     */
    private static final String ENTITY_KEY_BANK_LOGIN = "aqap_bank_login";

    /**
     * 获取银行版本信息的服务接口
     */
    private InfoService infoService = SpringContextUtil.getBean(InfoService.class);

    /**
     * 除前置机、银行版本、监控日期以外的行过滤条件
     */
    private LinkedList<QFilter> rowQFilter = new LinkedList<>();

    /**
     * Rebuilds rowQFilter on every call and drops the login, bank version and query date filters,
     * because those three are handled through the page cache; only the remaining column filters
     * reach the DataSet filtering in getCollection.
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        List<QFilter> qFilters = e.getQFilters();
        // Clearing first stops filters from an earlier search from piling up; with a null or empty
        // filter list, rowQFilter stays empty and every row is shown.
        rowQFilter.clear();
        if (CollectionUtil.isNotEmpty(qFilters)) {
            for (QFilter qFilter : qFilters) {
                // Property names are compared without regard to case, so any casing of these three
                // keys is skipped.
                if ("bd_bank_login.id".equalsIgnoreCase(qFilter.getProperty())
                        || "bd_bank_version.id".equalsIgnoreCase(qFilter.getProperty())
                        || "query_date".equalsIgnoreCase(qFilter.getProperty())) {
                    continue;
                } else {
                    rowQFilter.add(qFilter);
                }
            }
        }
    }

    /**
     * 银行登录账号F7显示控制，过滤所选银行版本下已启用的前置机记录
     *
     * @param args
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        ListView view = (ListView) this.getView();
        ControlFilters controlFilters = view.getControlFilters();
        // Reads the bank versions currently chosen in the filter panel; only the first value is
        // used below.
        List<Object> bankVersionIds = controlFilters.getFilter("bd_bank_version.id");
        if ("bd_bank_login.id".equalsIgnoreCase(fieldName)) {
            // Existing F7 filters are removed first, so when no version is chosen this method adds
            // no restriction at all.
            args.getQfilters().clear();
            // An empty-string first value counts as no selection. A value that is not numeric
            // makes Long.parseLong throw NumberFormatException.
            if (bankVersionIds.size() > 0 && !"".equals(bankVersionIds.get(0))) {
                // Limits the F7 to logins whose group is the chosen version and whose enable flag
                // is "1".
                args.getQfilters().add(QFilter.of("group.id=? and enable=?",
                        Long.parseLong(String.valueOf(bankVersionIds.get(0))), "1"));
            }
        }
    }

    /**
     * Acts only on btn_chart. It opens login_busy_monitor_chart with the bank login ID and the
     * cached date range; filterContainerSearchClick or the default range in
     * beforeCreateListDataProvider must have filled these cache entries first.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if ("btn_chart".equals(formOperate.getOperateKey())) {
            // If any of the three cache entries is nil, a tip is shown and the method returns
            // before the chart form is opened; args is left unchanged.
            if (StringUtil.isNil(getPageCache().get("selectedBankLoginId")) ||
                    StringUtil.isNil(getPageCache().get("startDateTime")) ||
                    StringUtil.isNil(getPageCache().get("endDateTime"))) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择银行前置机和监控日期。", "BankLoginBusyMonitor_0", "ebg-aqap-formplugin"));
                return;
            }
            Map<String, Object> customParams = new HashMap<>(16);
            String bankLoginID = getPageCache().get("selectedBankLoginId");
            String customID = RequestContext.get().getTenantId();
            // The cache holds the login entity id. The tenant-scoped repository lookup turns it
            // into the bank login ID string, which is the key the statistics use.
            String bankLoginName = bankLoginRepository.findByFId(bankLoginID, customID).getKey().getBankLoginId();
            customParams.put("bankLoginName", bankLoginName);
            customParams.put("startDateTime", getPageCache().get("startDateTime"));
            customParams.put("endDateTime", getPageCache().get("endDateTime"));
            ShowPageUtil.showFormPage("login_busy_monitor_chart", customParams, getView());
        }
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        // String.valueOf turns a missing value into the text "null". That text is replaced by an
        // empty string so the equals checks against cached values below compare like with like.
        String bankVersionId = String.valueOf(args.getFilterValue("bd_bank_version.id"));
        if ("null".equalsIgnoreCase(bankVersionId)) {
            bankVersionId = "";
        }
        String bankLoginId = String.valueOf(args.getFilterValue("bd_bank_login.id"));
        if ("null".equalsIgnoreCase(bankLoginId)) {
            bankLoginId = "";
        }
        String startDateTime = "";
        String endDateTime = "";

        // query_date arrives as a list. Two entries are explicit from and to days; one entry is a
        // CompareEnum id for a preset range. Any other shape leaves both bounds empty, and
        // beforeCreateListDataProvider then returns without a provider.
        Object object = args.getFilterValue("query_date");
        if (object instanceof List) {
            List<String> list = (List<String>) object;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                if (list.size() == 2) {
                    // The start day gets 00:00:00 and the end day 23:59:59 appended, so both whole
                    // days fall inside the range before CosmicDateUtil formats the values.
                    startDateTime = CosmicDateUtil.timeTranslate(sdf.parse(list.get(0) + " 00:00:00"));
                    endDateTime = CosmicDateUtil.timeTranslate(sdf.parse(list.get(1) + " 23:59:59"));
                } else if (list.size() == 1) {
                    // For a preset, both bounds come from the CompareEnum entry; the end bound
                    // goes through timeTranslateBeforeMinute instead of timeTranslate.
                    startDateTime = CosmicDateUtil.timeTranslate(sdf.parse(CompareEnum.getCompareEnumByID(list.get(0)).getStartDate()));
                    endDateTime = CosmicDateUtil.timeTranslateBeforeMinute(sdf.parse(CompareEnum.getCompareEnumByID(list.get(0)).getEndDate()));
                }
            } catch (ParseException e) {
                // A padded value that does not match yyyy-MM-dd HH:mm:ss is rethrown as a service
                // exception that wraps the ParseException.
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("日期格式转换异常", "BankLoginBusyMonitor_1", "ebg-aqap-formplugin"), e);
            }
        }

        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            sf.parse(startDateTime);
            sf.parse(endDateTime);
        } catch (Exception ex) {
            new Date();
            new Date();
        }
        // A change counts only when the new value differs from the cached one and is not merely
        // empty replacing a missing entry. Cached null with new "" gives false; cached "12" with
        // new "" gives true; cached "12" with new "15" gives true.
        boolean isBankVersionChanaged = !bankVersionId.equals(getPageCache().get("selectedBankId")) &&
                (!"".equals(bankVersionId) || getPageCache().get("selectedBankId") != null);

        boolean isBankLoginChanaged = !bankLoginId.equals(getPageCache().get("selectedBankLoginId")) &&
                (!"".equals(bankLoginId) || getPageCache().get("selectedBankLoginId") != null);

        // These writes must come before filterContainerInit, because initBankLoginItemsList reads
        // selectedBankId to build the login combo for the newly chosen version.
        getPageCache().put("selectedBankId", bankVersionId);
        getPageCache().put("selectedBankLoginId", bankLoginId);
        getPageCache().put("isBankVersionChanaged", isBankVersionChanaged + "");
        getPageCache().put("startDateTime", startDateTime);
        getPageCache().put("endDateTime", endDateTime);
        // Marks that a search has run, which stops beforeCreateListDataProvider from resetting the
        // range to today.
        getPageCache().put("SearchCondition", "yes");
        // Reuses the arguments captured by the last filterContainerInit, so the combo items are
        // replaced on those same column objects.
        this.filterContainerInit(initArgs);
        this.cacheCommonFilter(args.getSearchClickEvent(), isBankVersionChanaged, isBankLoginChanaged);
    }

    /**
     * When the bank version changed, blanks the value of each login entry in the search event's
     * customfilter list and clears the cached login id, so a login picked under the previous
     * version is not kept together with the new one.
     */
    private void cacheCommonFilter(SearchClickEvent searchClickEvent, boolean isBankVersionChanaged, boolean isBankLoginChanaged) {
        if (searchClickEvent.getFilterValues() != null) {
            List<Map<String, List<Object>>> customfilter = (List<Map<String, List<Object>>>) searchClickEvent.getFilterValues().get("customfilter");
            if (customfilter != null) {
                for (Map<String, List<Object>> filteritem : customfilter) {
                    // Each entry must carry a non-empty FieldName list; its first element names
                    // the field, and the prefix bd_bank_login selects the login filter.
                    String fieldName = filteritem.get("FieldName").get(0).toString();

                    if (isBankVersionChanaged && fieldName.startsWith("bd_bank_login")) {

                        commonFilterChange(filteritem);
                        // Overwrites the id stored moments earlier in filterContainerSearchClick,
                        // so the chart check and the data provider both see no login as selected.
                        getPageCache().put("selectedBankLoginId", null);
                    }
                }
            }
        }
    }


    /**
     * Replaces the entry's Value with a one-element list that holds an empty string; a null entry
     * is ignored.
     */
    protected void commonFilterChange(Map<String, List<Object>> commonFilter) {
        if (commonFilter != null) {
            List<Object> commonList = new ArrayList<>(16);
            commonList.add("");
            commonFilter.put("Value", commonList);
        }
    }

    /**
     * Stores the init args for later reuse and fills the login and bank version combo columns from
     * current data each time it runs, including each rerun from filterContainerSearchClick.
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        this.initArgs = args;
        final ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        // True only when the page cache already holds "YES" under INIT_CACHE_KEY; it gates the
        // default bank version below.
        boolean isInit = Objects.equals(this.getView().getPageCache().get(INIT_CACHE_KEY), "YES");


        // Builds a map from the list's preset filters, keyed by property, with the value as text;
        // for a list value, the first element is used.
        List<QFilter> qFilters = listShowParameter.getListFilterParameter().getQFilters();
        if(qFilters.size()>0){
            Map<String,String> qFilterMap = Maps.newHashMapWithExpectedSize(16);
            for (Iterator qFilterIterator=qFilters.iterator();qFilterIterator.hasNext();){
                QFilter qFilter = (QFilter) qFilterIterator.next();
                // toString is called before the list check, so every preset filter must have a
                // non-null value.
                String value = qFilter.getValue().toString();
                if(qFilter.getValue() instanceof  List){
                    value=((List)qFilter.getValue()).get(0).toString();
                }
                qFilterMap.put(qFilter.getProperty(),value);
            }
        }

        Iterator filterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns().iterator();
        while(filterColumns.hasNext()) {
            FilterColumn filterColumn = (FilterColumn)filterColumns.next();
            CommonFilterColumn commonFilterColumn = (CommonFilterColumn)filterColumn;
            String fieldName = commonFilterColumn.getFieldName();
            // The login combo depends on selectedBankId in the page cache, so it stays empty until
            // a bank version has been chosen or set as the default.
            if (fieldName.equals("bd_bank_login.number")) {
                List<ComboItem> bankLoginItems = this.initBankLoginItemsList();
                List currencyItems = commonFilterColumn.getComboItems();
                currencyItems.clear();
                commonFilterColumn.setComboItems(bankLoginItems);
            } else if (fieldName.equals("bd_bank_version.name")) {
                List<ComboItem> bankVersionItems = this.initBankVersionItemsList();
                List currencyItems = commonFilterColumn.getComboItems();
                currencyItems.clear();
                commonFilterColumn.setComboItems(bankVersionItems);
            // When versions exist and isInit is true, the first version becomes the column default
            // and is written to selectedBankId, so the login combo and the data provider use it.
            if (bankVersionItems.size() > 0 && isInit) {
                this.getView().getPageCache().put(INIT_CACHE_KEY, "YES");
                commonFilterColumn.setDefaultValue(((ComboItem) bankVersionItems.get(0)).getValue());
                getPageCache().put("selectedBankId", bankVersionItems.get(0).getValue());
            }

        }
    }
    }



    /**
     * 获取所选银行版本下的前置机下拉选项
     */
    protected List<ComboItem> initBankLoginItemsList() {
        List<ComboItem> bankLoginItems = new ArrayList<>(16);
        QFilter[] qfilters = new QFilter[3];
        String selectProperties = "id, number, name";
        // Without a cached bank version no query runs and an empty list is returned.
        if (StringUtils.isNotEmpty(getPageCache().get("selectedBankId"))) {
            // Selects logins of that version with enable "1" and config_type "0"; Long.parseLong
            // needs the cached id to be numeric.
            qfilters[0] = new QFilter("group.id", "=", Long.parseLong(getPageCache().get("selectedBankId")));
            qfilters[1] = new QFilter("enable", "=", "1");
            qfilters[2] = new QFilter("config_type", "=", "0");
            DynamicObject[] accountBanks = BusinessDataServiceHelper.load(ENTITY_KEY_BANK_LOGIN, selectProperties, qfilters);
            if (accountBanks != null && accountBanks.length > 0) {
                for (int i = 0; i < accountBanks.length; i++) {
                    DynamicObject cashAcct = accountBanks[i];
                    ComboItem item = new ComboItem();
                    // The caption is the login number and the value is the entity id as text.
                    item.setCaption(new LocaleString(cashAcct.getString("number")));
                    item.setValue(cashAcct.getString("id"));
                    bankLoginItems.add(item);
                }
            }
            return bankLoginItems;
        } else {
            return bankLoginItems;
        }
    }

    /**
     * 获取系统支持银行列表
     */
    protected List<ComboItem> initBankVersionItemsList() {

        // The numbers of the versions reported by InfoService form the in-list for the aqap_bank
        // query below.
        List<BankVersionInfo> bankVersionList = this.infoService.getBankVersionInfoList();

        List<String> bankVersionIDList = new ArrayList<>(16);
        for (BankVersionInfo bankVersionInfo : bankVersionList) {
            bankVersionIDList.add(bankVersionInfo.getBankVersionID());
        }

        List<ComboItem> items = new ArrayList<>(16);
        String selectProperties = "id, number, name";
        // Only banks whose number is in that list, with enable "1" and status "C", become items.
        DynamicObject[] objects = BusinessDataServiceHelper.load("aqap_bank", selectProperties, new QFilter[]{new QFilter("number", "in", bankVersionIDList), QFilter.of("enable=? and status=?", "1", "C")});
        if (objects != null && objects.length > 0) {
            for (int i = 0; i < objects.length; i++) {
                DynamicObject cashAcct = objects[i];
                ComboItem item = new ComboItem();
                // The caption is the bank name and the value is the record id; filterContainerInit
                // stores that id as selectedBankId, and later code parses it as a long.
                item.setCaption(new LocaleString(cashAcct.getString("name")));
                item.setValue(cashAcct.getString("id"));
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Builds the whole row list in memory for one day, then installs an anonymous ListDataProvider
     * that filters and pages that list each time the list asks for data.
     */
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {

        String SearchCondition = getPageCache().get("SearchCondition");
        String customID = RequestContext.get().getTenantId();
        // The default applies only while no search has run and isFirstInit is absent from the page
        // cache.
        if (StringUtil.isNil(SearchCondition) && getPageCache().get("isFirstInit") == null) {
            //初始情况下默认显示今天的数据内容，截取开始时间为今天的凌晨12点，结束时间为当前时间
            LocalDateTime now = LocalDateTime.now();
            LocalDateTime start = this.getStartTime(now);
            // Midnight and the current time are both converted with a fixed UTC+8 offset before
            // being formatted into the cache.
            Date datestart = Date.from(start.atZone(ZoneOffset.ofHours(8)).toInstant());
            Date dateend = Date.from(now.atZone(ZoneOffset.ofHours(8)).toInstant());
            getPageCache().put("startDateTime", DateUtil.formatDate(datestart, "yyyy-MM-dd HH:mm:ss"));
            getPageCache().put("endDateTime", DateUtil.formatDate(dateend, "yyyy-MM-dd HH:mm:ss"));
        }
        String startTime1 = getPageCache().get("startDateTime");
        String endTime1 = getPageCache().get("endDateTime");
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date s = new Date();
        Date e = new Date();
        // Empty or unparsable bounds, such as after a query_date with an unexpected number of
        // entries, end the method without setting a provider.
        try {
            s = sf.parse(startTime1);
            e = sf.parse(endTime1);
        } catch (Exception e1) {
            return;
        }
        // Ranges over more than one day are refused with a tip, because the slots are later
        // matched against a single yyyyMMdd prefix taken from the start.
        if (!DateUtil.isSameDay(s, e)) {
            this.getView().showTipNotification(ResManager.loadKDString("仅支持查询同一天的记录，监控日期范围请选择同一天。", "BankLoginBusyMonitor_3", "ebg-aqap-formplugin"));
            return;
        }
        IPageCache iPageCache = this.getPageCache();
        String dataCountCacheKey = "page_data_data_count";
        // The cached strings are parsed again as LocalDateTime for the repository call, which
        // returns the tenant's statistics keyed by bank login ID.
        LocalDateTime startTime = LocalDateTime.parse(iPageCache.get("startDateTime"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        LocalDateTime endTime = LocalDateTime.parse(iPageCache.get("endDateTime"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        Map<String, List<LoginMonitorStatisticInfo>> infoMap = bankReqRecordRepository.getStatisticMapByCustomID(customID, startTime, endTime);
        Map<String, List<LoginMonitorStatisticInfo>> details = new HashMap<>(16);
        // A slot is kept only if its time_slot text starts with the start day as eight digits;
        // slots from any other day are dropped in every branch below.
        String date = startTime.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        //选定对应的银行登录ID，则单独处理该账户的监控结果
        if (!StringUtil.isNil(iPageCache.get("selectedBankLoginId"))) {
            String bankLoginID = iPageCache.get("selectedBankLoginId");
            // The cached entity id becomes the login ID string, which is then matched against the
            // infoMap keys regardless of case.
            String bankLoginName = bankLoginRepository.findByFId(bankLoginID, customID).getKey().getBankLoginId();
            for (Map.Entry<String, List<LoginMonitorStatisticInfo>> m : infoMap.entrySet()) {
                if (m.getKey().equalsIgnoreCase(bankLoginName)) {
                    List<LoginMonitorStatisticInfo> list = m.getValue().stream().filter(a -> a.getTimeSlot().startsWith(date)).collect(Collectors.toList());
                    details.put(m.getKey(), list);
                }
            }
        } else if (StringUtil.isNil(iPageCache.get("selectedBankLoginId")) && StringUtil.isNotNil(iPageCache.get("selectedBankId"))) {
            QFilter[] qfilters = new QFilter[3];
            String selectProperties = "id, number, name";
            qfilters[0] = new QFilter("group.id", "=", Long.parseLong(getPageCache().get("selectedBankId")));
            qfilters[1] = new QFilter("enable", "=", "1");
            qfilters[2] = new QFilter("config_type", "=", "0");
            // loadFromCache returns the matching records in a map keyed by primary key; only the
            // values are used.
            Map<Object, DynamicObject> accountBanks = BusinessDataServiceHelper.loadFromCache(ENTITY_KEY_BANK_LOGIN, selectProperties, qfilters);
            if (accountBanks != null && accountBanks.size() > 0) {
                for (Map.Entry<Object, DynamicObject> entry : accountBanks.entrySet()) {
                    DynamicObject cashAcct = entry.getValue();
                    String bankLoginID = cashAcct.getString("number");
                    for (Map.Entry<String, List<LoginMonitorStatisticInfo>> m : infoMap.entrySet()) {
                        if (m.getKey().equalsIgnoreCase(bankLoginID)) {
                            List<LoginMonitorStatisticInfo> list = m.getValue().stream().filter(a -> a.getTimeSlot().startsWith(date)).collect(Collectors.toList());
                            details.put(m.getKey(), list);
                        }
                    }
                }
            }
        } else {
            // With neither a login nor a version, statistics for every login are shown.
            for (Map.Entry<String, List<LoginMonitorStatisticInfo>> m : infoMap.entrySet()) {
                List<LoginMonitorStatisticInfo> list = m.getValue().stream().filter(a -> a.getTimeSlot().startsWith(date)).collect(Collectors.toList());
                details.put(m.getKey(), list);
            }
        }

        // Flattens the map into one row per login and time slot, pairing each statistic with its
        // login key.
        List<LoginBusyMonitorInfo> totalInfos = new ArrayList<>(16);
        for (Map.Entry<String, List<LoginMonitorStatisticInfo>> m : details.entrySet()) {
            List<LoginMonitorStatisticInfo> d = m.getValue();
            for (LoginMonitorStatisticInfo oneDetail : d) {
                LoginBusyMonitorInfo loginBusyMonitorInfo = new LoginBusyMonitorInfo();
                loginBusyMonitorInfo.setBankLoginID(m.getKey());
                loginBusyMonitorInfo.setLoginMonitorStatisticInfo(oneDetail);
                totalInfos.add(loginBusyMonitorInfo);
            }
        }
        /**
         * 前置登录监控列表数据源排序规则，按照前置机ID升序
         */
        totalInfos.sort(Comparator.comparing(LoginBusyMonitorInfo::getBankLoginID));

        // The anonymous provider keeps references to totalInfos, rowQFilter and iPageCache, so it
        // always filters with the current contents of rowQFilter.
        args.setListDataProvider(new ListDataProvider() {
            public int getRealCount() {
                // With no column filters, the count is the list size. Otherwise every row goes
                // through getCollection, so the count covers only rows that pass rowQFilter.
                return rowQFilter.isEmpty() || totalInfos.isEmpty() ? totalInfos.size() : getCollection(totalInfos, 0, 0).size();
            }

            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                // page stays 0, so each id that getCollection assigns equals the row's index in
                // the list passed to it.
                int page = 0;
                List<LoginBusyMonitorInfo> filteredInfos = totalInfos;
                if (!rowQFilter.isEmpty() && !totalInfos.isEmpty()) {
                    filteredInfos = new ArrayList<>();
                    // The full list is filtered first, and each surviving id is used as an index
                    // into totalInfos. If rows 0, 3 and 7 pass, filteredInfos holds those three
                    // rows in that order.
                    for (DynamicObject obj : getCollection(totalInfos, page, limit)) {
                        filteredInfos.add(totalInfos.get(((Number) obj.get("id")).intValue()));
                    }
                }
                // The page slice is converted again, so the ids shown restart at 0 on each page
                // and rowQFilter runs a second time on rows that already passed it.
                List<LoginBusyMonitorInfo> finalData = getStartToEnd(start, limit, filteredInfos, page);
                DynamicObjectCollection dObjectCollection = getCollection(finalData, page, limit);
                this.getQueryResult().setCollection(dObjectCollection);
                // The data count is the filtered total rather than the page size; the page size
                // goes into the cache under page_data_data_count.
                this.getQueryResult().setDataCount(filteredInfos.size());
                iPageCache.put(dataCountCacheKey, dObjectCollection.size() + "");
                return dObjectCollection;
            }

            /**
             * 根据索引范围返回指定列表数据内容
             * @param start
             * @param limit
             * @param totalInfos
             * @param page
             * @return
             */
            private List<LoginBusyMonitorInfo> getStartToEnd(int start, int limit, List<LoginBusyMonitorInfo> totalInfos, int page) {
                List<LoginBusyMonitorInfo> data = new ArrayList<>();
                // Copies rows from start up to start+limit and stops at the end of the list. With
                // size 25, start 20 and limit 10, rows 20 to 24 are returned; a start at or past
                // the size gives an empty list.
                int end = start + limit;
                int size = totalInfos.size();
                if (size >= end) {
                    for (int i = start; i < end; i++) {
                        LoginBusyMonitorInfo dynamicObject = totalInfos.get(i);
                        data.add(dynamicObject);
                    }
                } else {
                    for (int i = start; i < size; i++) {
                        LoginBusyMonitorInfo dynamicObject = totalInfos.get(i);
                        data.add(dynamicObject);
                    }
                }
                return data;
            }

            /**
             * 获取列表数据
             * @param totalInfos
             * @param page
             * @param pageSize
             * @return
             */
            private DynamicObjectCollection getCollection(List<LoginBusyMonitorInfo> totalInfos, int page, int pageSize) {
                // Produces a collection shaped like aqap_login_busy_monitor and adds one object
                // for each input row that passes every rowQFilter.
                String selectFields = "id, time_slot, bank_login, block_num, normal_num, block_rate, wait_time, process_time, use_rate";
//                接口返回数据映射字段
                String[] fields = {"id", "time_slot", "bank_login", "block_num", "normal_num",
                        "block_rate", "wait_time", "process_time", "use_rate"};
//                接口映射字段对应数据库字段类型
                DataType[] datatype = {DataType.IntegerType,
                        DataType.AnyType,
                        DataType.AnyType,
                        DataType.LongType,
                        DataType.LongType,
                        DataType.StringType,
                        DataType.LongType,
                        DataType.LongType,
                        DataType.StringType};
                // The query supplies a collection with the entity's field layout; for an empty
                // input list it is returned unchanged.
                DynamicObjectCollection dCollection = QueryServiceHelper.query("aqap_login_busy_monitor", selectFields, null);
                if (totalInfos.isEmpty()) {
                    return dCollection;
                }
                int i = 0;
                Collection<Object[]> coll = new ArrayList<>(10);
                for (LoginBusyMonitorInfo l : totalInfos) {
                    // The id is page*pageSize plus a running index. normal_num is total minus
                    // blocked, so 50 total and 8 blocked give 42. The order of the values must
                    // match fields and datatype.
                    coll.add(new Object[]{page * pageSize + i++, l.getLoginMonitorStatisticInfo().getTimeSlot(),
                            l.getBankLoginID(),
                            l.getLoginMonitorStatisticInfo().getBlockCount(),
                            l.getLoginMonitorStatisticInfo().getTotalCount().intValue() - l.getLoginMonitorStatisticInfo().getBlockCount().intValue(),
                            l.getLoginMonitorStatisticInfo().getBlockRate(),
                            l.getLoginMonitorStatisticInfo().getTotalBlockTime(),
                            l.getLoginMonitorStatisticInfo().getTotalProcessTime(),
                            l.getLoginMonitorStatisticInfo().getProcessRate()

                    });
                }
                /***
                 * 创建指定结构的数据行
                 */
                RowMeta rowMeta = RowMetaFactory.createRowMeta(fields, datatype);
                CollectionInput inputs = new CollectionInput(rowMeta, coll);
                // An Algo DataSet over the in-memory rows lets each QFilter's string form serve as
                // a DataSet filter expression.
                DataSet resultDataSet = Algo.create(this.getClass().getName()).createDataSet(new Input[]{inputs});
                // Each filter is applied to the result of the one before, so a row must pass all
                // of them.
                for (QFilter qFilter : rowQFilter) {
                    resultDataSet = resultDataSet.filter(qFilter.toString());
                }
                for (Row row : resultDataSet) {
                    // addNew appends to the collection returned by the query above, so the new
                    // objects come after any rows that query produced.
                    DynamicObject data = dCollection.addNew();
                    data.set("id", row.get("id"));
                    data.set("time_slot", row.get("time_slot"));
                    data.set("bank_login", row.get("bank_login"));
                    data.set("block_num", row.get("block_num"));
                    data.set("normal_num", row.get("normal_num"));
                    data.set("block_rate", row.get("block_rate"));
                    data.set("wait_time", row.get("wait_time"));
                    data.set("process_time", row.get("process_time"));
                    data.set("use_rate", row.get("use_rate"));
                }
                return dCollection;
            }
        });
    }

    /**
     * 返回今日开始时间
     * @param now
     * @return LocalDateTime
     */
    private LocalDateTime getStartTime(LocalDateTime now) {
        // Keeps only the date part of now, so the result is midnight at the start of the same day.
        int year = now.getYear();
        int month = now.getMonthValue();
        int dayOfMonth = now.getDayOfMonth();
        return LocalDateTime.of(year, month, dayOfMonth, 0, 0, 0);
    }

    /**
     * 显示指定页面
     * @param entityKey
     */
    public void showFormPage(String entityKey) {
        // Opens the given form id as a modal in edit status, without custom parameters.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(entityKey);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setStatus(OperationStatus.EDIT);
        this.getView().showForm(showParameter);
    }


}
