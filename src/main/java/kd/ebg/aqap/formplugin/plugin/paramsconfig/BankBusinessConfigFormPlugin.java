package kd.ebg.aqap.formplugin.plugin.paramsconfig;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.lang.MultiLang;
import kd.ebg.aqap.formplugin.plugin.util.ControlUtil;
import kd.ebg.aqap.formplugin.pojo.bizinfo.PropertyConfigInfo;
import kd.ebg.aqap.formplugin.pojo.bizinfo.PropertyConfigItemInfo;
import kd.ebg.aqap.formplugin.service.info.InfoService;
import kd.ebg.aqap.formplugin.util.StringUtils;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.ShowByFieldAndVal;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.db.QueryCacheUtil;
import kd.ebg.egf.common.utils.log.OperationLogUtil;

public class BankBusinessConfigFormPlugin extends AbstractBillPlugIn implements ClickListener {

    /**
     * Business entity whose rows link to a bank group; it is queried by id to read group.number
     * and by group.number to detect an existing record when adding.
     */
    private final static String ENTITY_KEY_BANK_BUSINESS = "aqap_bank_business";

    /**
     * Key/value store for the parameters: each row holds attr_key, attr_value, object_id (the bank
     * version), object_name (the property name) and custom_id (the tenant).
     */
    private final static String ENTITY_KEY_BUSINESSPROERTY_CONFIG = "aqap_object_properties";

    /**
     * Bank entity; its number field is the bank version string returned by getBankVersion(String).
     */
    private final static String ENTITY_KEY_BANK = "aqap_bank";

    /**
     * Pattern used to turn DATE items into stored strings on save and to parse them back into Date
     * values on load: four-digit year, month and day joined by hyphens.
     */
    private final static String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Key of the form container that receives the generated group panels and their items.
     */
    private final static String CONTAINER_KEY_CONTAINER = "conentpanel";


    /**
     * Filled by getBankBusinessConfig on its first call and reused for the life of this plugin
     * instance, whatever bank version later calls pass.
     */
    private PropertyConfigInfo myPropertyConfigInfo;


    /**
     * Resolved from the Spring context when the plugin is constructed; supplies the config items
     * and the display names used in log messages.
     */
    private InfoService infoService = SpringContextUtil.getBean(InfoService.class);

    private EBGLogger logger = EBGLogger.getInstance().getLogger(BankBusinessConfigFormPlugin.class);


    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Every field change re-runs the show-by-field rules, because any field may control the
        // visibility of another item; only the salary switch also toggles the salary group.
        String fieldKey = e.getProperty().getName();
        if (StringUtils.equals(fieldKey, "IS_OPEN_PAY_FOR_SALARY")) {
            setShowOrHideSalary();
        }
        setFieldShowOrHide();
    }

    private void setFieldShowOrHide() {
        // Goes to infoService directly rather than through the cached getBankBusinessConfig, so
        // each property change fetches the configuration again.
        PropertyConfigInfo propertyConfigInfo = getBankConfigItems(getBankVersion());
        // Only items that declare a controlling field and value take part in this rule; all other
        // items keep the visibility set elsewhere.
        List<PropertyConfigItemInfo> newPropertyConfigItemInfos = propertyConfigInfo.getConfigItems().stream()
                .filter(b -> b.getShowByFieldAndVal() != null).collect(Collectors.toList());
        if (newPropertyConfigItemInfos != null) {
            for (PropertyConfigItemInfo propertyConfigItemInfo : newPropertyConfigItemInfos) {
                String val = "";
                try {
                    ShowByFieldAndVal showByFieldAndVal = propertyConfigItemInfo.getShowByFieldAndVal();
                    // A controller value that is not a String raises ClassCastException, and a
                    // null value raises NullPointerException at equalsIgnoreCase; both are caught
                    // and ignored, so that item keeps its current visibility.
                    val = (String) this.getModel().getValue(showByFieldAndVal.getFieldName());
                    String showVal = showByFieldAndVal.getFieldVal();

                    // Control keys are the config key lowercased with the English locale, the same
                    // form onGetControl matches; the comparison ignores case, so a controller
                    // value TRUE matches a configured true.
                    this.getView().setVisible(val.equalsIgnoreCase(showVal), new String[]{propertyConfigItemInfo.getKey().toLowerCase(Locale.ENGLISH)});
                } catch (Exception e) {

                }
            }
        }
    }

    private PropertyConfigInfo getBankConfigItems(String bankVersion) {
        return infoService.getBankBusinessConfig(bankVersion);
    }


    /**
     * 根据下拉框的选择情况，设置工资单支付相关字段的显示与隐藏
     */
    private void setShowOrHideSalary() {

        // Starts empty so a missing or non-string field value leaves the salary fields unchanged.
        String isOpenSalary = "";
        try {
            isOpenSalary = (String) this.getModel().getValue("IS_OPEN_PAY_FOR_SALARY");
        } catch (Exception e) {

        }
        // Only the exact words true or false (any case) change visibility; any other value,
        // including empty, leaves the six salary controls as they were.
        if ("true".equalsIgnoreCase(isOpenSalary)) {
            // The six salary-related controls are shown or hidden together, their keys lowercased
            // to match the runtime control keys.
            this.getView().setVisible(true, new String[]{"SALARY_SELECT".toLowerCase(Locale.ENGLISH),
                    "SALARY_SAME_BANK".toLowerCase(Locale.ENGLISH), "SALARY_OTHER_BANK".toLowerCase(Locale.ENGLISH),
                    "SALARY_BATCH_SIZE".toLowerCase(Locale.ENGLISH), "SALARY_DETAIL".toLowerCase(Locale.ENGLISH),
                    "SALARY_DETAIL_BANK".toLowerCase(Locale.ENGLISH)});
        } else if ("false".equalsIgnoreCase(isOpenSalary)) {
            this.getView().setVisible(false, new String[]{"SALARY_SELECT".toLowerCase(Locale.ENGLISH),
                    "SALARY_SAME_BANK".toLowerCase(Locale.ENGLISH), "SALARY_OTHER_BANK".toLowerCase(Locale.ENGLISH),
                    "SALARY_BATCH_SIZE".toLowerCase(Locale.ENGLISH), "SALARY_DETAIL".toLowerCase(Locale.ENGLISH),
                    "SALARY_DETAIL_BANK".toLowerCase(Locale.ENGLISH)});
        }
    }


    @Override
    public void getEntityType(GetEntityTypeEventArgs e) {
        // Panels are built here while the hasAddToContainer flag is still unset, so their controls
        // are added to the container; setting the flag right after keeps later createDynamicPanel
        // calls from adding them again.
        String bankVersion = getBankVersion();
        this.createDynamicPanel(bankVersion);
        this.getPageCache().put("hasAddToContainer", "true");

        MainEntityType oldMainType = e.getOriginalEntityType();  //取得操作前的实体类型数据
        MainEntityType newMainType = null;
        try {
            newMainType = (MainEntityType) oldMainType.clone();  //进行拷贝，不能修改操作前的实体类
        } catch (CloneNotSupportedException exp) {
            // A clone failure is rethrown as a platform exception, so the form cannot open without
            // its extended entity type.
            throw new KDException(exp, new ErrorCode("BankBusinessConfigPlugin", exp.getMessage()));
        }

        // Adds one property per config item to the copied type, so model values can be read and
        // set by item key.
        this.registDynamicProps(newMainType);
        e.setNewEntityType(newMainType);


    }

    @Override
    public void createNewData(BizDataEventArgs e) {
        super.createNewData(e);
    }

    String getUniqueRule() {

        String bankVersionId = getBankVersion();
        BankMetaDataCollector impl = BankBundleManager.getInstance().getBankMetaDataCollectorImpl(bankVersionId);


        // The collector is chosen by the bank version; only the keys of its detail unique-rule map
        // are used.
        Map<String, String> map = impl.getDetailUniqueRule();
        if (map != null && !map.isEmpty()) {
            StringBuilder uniqueRule = new StringBuilder();
            String split = "|";
            // Joins the map's keys with |, in the map's own iteration order; for keys a and b the
            // builder holds a|b| before trimming.
            for (Map.Entry<String, String> entryKey : map.entrySet()) {
                uniqueRule.append(entryKey.getKey()).append(split);
            }
            String result = uniqueRule.toString();
            // Removes the trailing separator; the non-empty check guarantees at least one key, so
            // the string always has a last character to drop.
            result = result.substring(0, result.length() - 1);
            return result;
        } else {
            // An absent or empty rule map yields a localized placeholder text instead of an empty
            // string.
            return ResManager.loadKDString("无", "BankBusinessConfigFormPlugin_0", "ebg-aqap-formplugin");
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {


        // Stamps the current tenant id on the new record.
        this.getModel().setValue("custom_id", RequestContext.get().getTenantId());
        PropertyConfigInfo propertyConfigInfo = getBankBusinessConfig(getBankVersion());
        List<PropertyConfigItemInfo> propertyConfigItemInfos = propertyConfigInfo.getConfigItems();
        propertyConfigItemInfos.stream().forEach(propertyConfigItemInfo -> {
            // Defaults take priority: an item that has defaults never reaches the special-key
            // branches below.
            if (CollectionUtil.isNotEmpty(propertyConfigItemInfo.getDefaultValues())) {
                // Textarea defaults are joined one per line, so [x, y] becomes x, newline, y;
                // every other input type takes only the first default.
                if (ConfigInputType.TEXTAREA.getInputType().equalsIgnoreCase(propertyConfigItemInfo.getInputType())) {
                    StringBuilder sb = new StringBuilder();
                    List<String> list = propertyConfigItemInfo.getDefaultValues();
                    for (int i = 0; i < list.size(); i++) {
                        sb.append(list.get(i));
                        if (i < list.size() - 1) {
                            sb.append("\n");
                        }
                    }
                    this.getModel().getDataEntity().set(propertyConfigItemInfo.getKey(), sb.toString());
                } else {
                    this.getModel().getDataEntity().set(propertyConfigItemInfo.getKey(), propertyConfigItemInfo.getDefaultValues().get(0));
                }

            } else if ("detail_unique_rule_show".equalsIgnoreCase(propertyConfigItemInfo.getKey())) {
                // The unique-rule display is computed from the bank's metadata each time instead
                // of being read from stored rows.
                this.getModel().getDataEntity().set("detail_unique_rule_show", this.getUniqueRule());
            } else if ("detail_note_select".equalsIgnoreCase(propertyConfigItemInfo.getKey())) {
                // On a new record the note selection is read from any stored row for this bank
                // version, filtering on attr_key only and not on object_name; a missing row or
                // empty value leaves the field untouched.
                QFilter[] filters = new QFilter[2];
                QFilter filter = new QFilter("object_id", "=", getBankVersion());
                filters[0] = filter;
                QFilter filter1 = new QFilter("attr_key", "=", "detail_note_select");
                filters[1] = filter1;
                DynamicObject dynamicObject = QueryServiceHelper.queryOne("aqap_object_properties", "attr_key, attr_value", filters);
                if (dynamicObject != null) {
                    String value = dynamicObject.getString("attr_value");
                    if (StringUtils.isNotEmpty(value)) {
                        this.getModel().setValue("detail_note_select", value);
                    }
                }

            } else if ("detail_note_select_detail".equalsIgnoreCase(propertyConfigItemInfo.getKey())) {
                // Same lookup as above for the JSON detail behind the note selection.
                QFilter[] filters = new QFilter[2];
                QFilter filter = new QFilter("object_id", "=", getBankVersion());
                filters[0] = filter;
                QFilter filter1 = new QFilter("attr_key", "=", "detail_note_select_detail");
                filters[1] = filter1;
                DynamicObject dynamicObject = QueryServiceHelper.queryOne("aqap_object_properties", "attr_key, attr_value", filters);
                if (dynamicObject != null) {
                    String value = dynamicObject.getString("attr_value");
                    if (StringUtils.isNotEmpty(value)) {
                        this.getModel().setValue("detail_note_select_detail", value);
                    }
                }
            }
            // Hidden items keep their model value, but their controls are hidden no matter which
            // branch ran above.
            if (propertyConfigItemInfo.isHide()) {
                this.getView().setVisible(false, new String[]{propertyConfigItemInfo.getKey().toLowerCase(Locale.ENGLISH)});
            }
        });

        // Order matters: the salary switch first, then the cached custom-note text, then
        // show-by-field rules, so visibility reflects the values just set.
        this.setShowOrHideSalary();
        this.updateCustomNote();
        setFieldShowOrHide();
    }

    private void updateCustomNote() {
        // The page cache holds the JSON list returned by the custom-note dialog; with nothing
        // cached the note fields are left unchanged.
        String customnoteStr = this.getView().getPageCache().get("customnote");
        if (StringUtils.isEmpty(customnoteStr)) {
            return;
        }
        // Each entry is a map carrying a field name and a logic word.
        List<Map<String, Object>> list = SerializationUtils.fromJsonStringToList(customnoteStr, Map.class);
        if (CollectionUtil.isNotEmpty(list)) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> item = list.get(i);

                // Every field is followed by a separator chosen by its own logic: a comma after
                // and, a slash after anything else.
                sb.append(item.get("field"));

                String logic = (String) item.get("logic");

                if (logic.equalsIgnoreCase("and")) {
                    sb.append(",");
                } else {
                    sb.append("/");
                }
            }
            // The last separator is cut, so [{field A, logic and}, {field B, logic or}] builds
            // A,B/ and sets A,B.
            this.getModel().setValue("detail_note_select", sb.substring(0, sb.length() - 1));
        } else {
            // An empty list clears both the display text and its stored JSON detail.
            this.getModel().setValue("detail_note_select", "");
            this.getModel().setValue("detail_note_select_detail", "");
        }
    }

    @Override
    public void afterLoadData(EventObject e) {

        String bankVersion = this.getBankVersion();
        PropertyConfigInfo propertyConfigInfo = getBankBusinessConfig(bankVersion);
        // Maps each item key to its input type so stored strings can be converted back; DATE items
        // are parsed into Date values.
        Map<String, String> fieldTypeMap = new HashMap<>(16);
        propertyConfigInfo.getConfigItems().stream().forEach(p -> {
            fieldTypeMap.put(p.getKey(), p.getInputType());
        });
        QFilter[] filters = new QFilter[2];
        QFilter filter = new QFilter("object_id", "=", bankVersion);  //银行版本
        filters[0] = filter;
        QFilter filter1 = new QFilter("object_name", "=", propertyConfigInfo.getPropertyName());//银行业务类型
        filters[1] = filter1;
        // Loads every stored row for this bank version and property name.
        DynamicObjectCollection datas = QueryServiceHelper.query(ENTITY_KEY_BUSINESSPROERTY_CONFIG, "attr_key, attr_value", filters);
        // Holds keys whose stored value was applied; a row whose parse or set throws is skipped
        // and then receives its default below.
        Set<String> dbDataSet = new HashSet<>(1);
        if (CollectionUtil.isNotEmpty(datas)) {
            datas.stream().forEach(data -> {
                String configid = data.getString("attr_key");
                String value = data.getString("attr_value");
                try {
                    if (ConfigInputType.DATE.getInputType().equals(fieldTypeMap.get(configid))) {
                        final Date date = DateUtil.string2Date(value, DATE_FORMAT);
                        getModel().getDataEntity().set(configid, date);
                    } else if ("detail_unique_rule_show".equalsIgnoreCase(configid)) {
                        // The unique-rule display ignores the stored value and is recomputed from
                        // the bank metadata.
                        getModel().getDataEntity().set("detail_unique_rule_show", this.getUniqueRule());
                    } else {
                        getModel().getDataEntity().set(configid, value);
                    }
                    dbDataSet.add(configid);
                } catch (Exception e1) {

                }
            });

        }
        //对数据库未配置的值，使用默认值初始化
        propertyConfigInfo.getConfigItems().stream().forEach(propertyConfigItemInfo -> {
            // Defaults fill only keys without an applied stored row; an item with no defaults or
            // with a stored row instead gets the unique-rule display recomputed when its key
            // matches.
            if (!dbDataSet.contains(propertyConfigItemInfo.getKey()) && CollectionUtil.isNotEmpty(propertyConfigItemInfo.getDefaultValues())) {
                if (ConfigInputType.TEXTAREA.getInputType().equalsIgnoreCase(propertyConfigItemInfo.getInputType())) {
                    StringBuilder sb = new StringBuilder();
                    List<String> list = propertyConfigItemInfo.getDefaultValues();
                    for (int i = 0; i < list.size(); i++) {
                        sb.append(list.get(i));
                        if (i < list.size() - 1) {
                            sb.append("\n");
                        }
                    }
                    this.getModel().getDataEntity().set(propertyConfigItemInfo.getKey(), sb.toString());
                } else {
                    this.getModel().getDataEntity().set(propertyConfigItemInfo.getKey(), propertyConfigItemInfo.getDefaultValues().get(0));
                }

            } else if ("detail_unique_rule_show".equalsIgnoreCase(propertyConfigItemInfo.getKey())) {
                this.getModel().getDataEntity().set("detail_unique_rule_show", this.getUniqueRule());
            }
            if (propertyConfigItemInfo.isHide()) {
                this.getView().setVisible(false, new String[]{propertyConfigItemInfo.getKey().toLowerCase(Locale.ENGLISH)});
            }
        });

        // Visibility runs last so it reflects the loaded and defaulted values.
        this.setShowOrHideSalary();
        setFieldShowOrHide();
    }


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        String bankVersion = getBankVersion();

        // By now getEntityType has set the cache flag, so this call only builds panel metadata;
        // the items of each panel's runtime control are appended to the container.
        List<FlexPanelAp> FieldsetPanelApList = createDynamicPanel(bankVersion);
        Container myFldPanel = this.getView().getControl(CONTAINER_KEY_CONTAINER);
        FieldsetPanelApList.stream().forEach(fieldsetPanelAp ->
                myFldPanel.getItems().addAll(((Container) fieldsetPanelAp.buildRuntimeControl()).getItems()));
        // Registers the appended items in the view's control index so they can be found by key.
        this.getView().createControlIndex(myFldPanel.getItems());

    }

    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        // For a requested key that equals a config key lowercased, supplies a DateEdit for DATE
        // items and a TextEdit otherwise, each bound to the original-case key and this view.
        List<PropertyConfigItemInfo> propertyConfigItemInfos = getPropertyConfigItemInfoList(getBankVersion());
        propertyConfigItemInfos.stream().forEach(propertyConfigItemInfo -> {
            if (StringUtils.equals(propertyConfigItemInfo.getKey().toLowerCase(Locale.ENGLISH), e.getKey())) {
                if (ConfigInputType.DATE.getInputType().equals(propertyConfigItemInfo.getInputType())) {
                    DateEdit edit = new DateEdit();
                    edit.setKey(propertyConfigItemInfo.getKey());
                    edit.setView(this.getView());
                    e.setControl(edit);
                } else {
                    TextEdit textEdit = new TextEdit();
                    textEdit.setKey(propertyConfigItemInfo.getKey());
                    textEdit.setView(this.getView());
                    e.setControl(textEdit);
                }
            }
        });

    }

    public String getBankVersion() {
        // Returns an empty version before a view exists.
        if (this.getView() == null) {
            return "";
        }
        BaseShowParameter baseShowParameter = (BaseShowParameter) this.getView().getFormShowParameter();
        // A tree_parent_id parameter, a JSON object whose value field is an aqap_bank id, takes
        // precedence over the record key.
        JSONObject jsonObject = (JSONObject) this.getView().getFormShowParameter().getCustomParam("tree_parent_id");
        if (jsonObject == null) {
            // Otherwise an opened record's primary key is resolved through its bank group; without
            // a key the bankVersion custom parameter is returned, which may be null.
            Long bankBusinessid = (Long) baseShowParameter.getPkId();
            if (bankBusinessid != null) {
                return this.getBankVersionByBusinessId(bankBusinessid);
            }
            return (String) baseShowParameter.getCustomParam("bankVersion");
        } else {
            return this.getBankVersion(jsonObject);
        }
    }

    public String getBankVersion(JSONObject jsonObject) {
        String groupKey = jsonObject.getString("value");
        return getBankVersion(groupKey);
    }

    public String getBankVersion(String id) {
        // Parses the id as a long and reads the number of the first matching bank; a non-numeric
        // id throws NumberFormatException.
        DynamicObjectCollection datas = QueryServiceHelper.query(ENTITY_KEY_BANK, "number", new QFilter[]{new QFilter("id", "=", Long.parseLong(id))});
        String bankVersion = (String) ((DynamicObject) datas.get(0)).get("number");
        return bankVersion;
    }

    public String getBankVersionByBusinessId(Long id) {
        //先查询银行业务
        DynamicObjectCollection datas = QueryServiceHelper.query(ENTITY_KEY_BANK_BUSINESS, "group.number", new QFilter[]{new QFilter("id", "=", id)});
        // Reads group.number from the first matching business row, so the id must exist.
        String bankVersion = (String) ((DynamicObject) datas.get(0)).get("group.number");
        return bankVersion;
    }


    private List<FlexPanelAp> createDynamicPanel(String bankVersion) {

        // 参数分组的排序规则，未列出的分组排在最后
        Map<String, Integer> sortRule = new HashMap<>(8);
        // Items with no type fall under default, which ranks first; the four known groups follow
        // with ranks 1 to 4 and every other group gets 999.
        sortRule.put("default", 0);
        sortRule.put(BankPropertyConfigType.SAFE_PREVENT_DUP.getName(), 1);
        sortRule.put(BankPropertyConfigType.BAL_DETAIL_PARAM.getName(), 2);
        sortRule.put(BankPropertyConfigType.PAY_BIZ_PARAM.getName(), 3);
        sortRule.put(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName(), 4);

        List<FlexPanelAp> result = new ArrayList<>(1);
        String hasAddToContainer = this.getPageCache().get("hasAddToContainer");
        List<PropertyConfigItemInfo> configItemInfos = getPropertyConfigItemInfoList(bankVersion);
        // Groups sort by rank, then by name when ranks tie, so unknown groups appear in
        // alphabetical order and distinct names are never merged; ranks 2 and 999 compare to -997.
        Map<String, List<PropertyConfigItemInfo>> map = new TreeMap<>((keyA, keyB) -> {
            if (sortRule.getOrDefault(keyA, 999) - sortRule.getOrDefault(keyB, 999) == 0) {
                return keyA.compareTo(keyB);
            }
            return sortRule.getOrDefault(keyA, 999) - sortRule.getOrDefault(keyB, 999);
        });


        configItemInfos.stream().forEach(propertyConfigItemInfo -> {
            String type = propertyConfigItemInfo.getType() == null ? "default" : propertyConfigItemInfo.getType();
            // Grouping keeps the configured item order within each group.
            List<PropertyConfigItemInfo> propertyConfigItemInfos = map.computeIfAbsent(type, k -> new ArrayList<>(1));
            propertyConfigItemInfos.add(propertyConfigItemInfo);
        });
        Container container = this.getView().getControl(CONTAINER_KEY_CONTAINER);
        for (Map.Entry<String, List<PropertyConfigItemInfo>> entry : map.entrySet()) {
            // One flex panel per group, built from the group name and filled with that group's
            // items by ControlUtil.
            FlexPanelAp flex = ControlUtil.createFlexPanelAp(entry.getKey());
            ControlUtil.addFieldsetPanelApItems(flex, entry.getValue());
            // Runtime controls reach the live container only while the page-cache flag is unset,
            // which is the first call from getEntityType; the metadata is returned on every call.
            if (hasAddToContainer == null) {
                container.addControls(Collections.singletonList(flex.createControl()));
            }
            result.add(flex);
        }
        return result;
    }

    public List<PropertyConfigItemInfo> getPropertyConfigItemInfoList(String bankVersion) {
        // Goes through the cached config, so the bank version passed only matters on the first
        // call; null is returned when the service gives no config.
        PropertyConfigInfo propertyConfigInfo = getBankBusinessConfig(bankVersion);
        if (propertyConfigInfo != null) {
            return propertyConfigInfo.getConfigItems();
        }
        return null;
    }

    private void registDynamicProps(MainEntityType newMainType) {
        List<PropertyConfigItemInfo> propertyConfigItemInfos = getPropertyConfigItemInfoList(getBankVersion());
        propertyConfigItemInfos.stream().forEach(p -> {
            // DATE items get a DateProp marked DB-ignored with an empty alias, and every other
            // item gets a text property from ControlUtil; the values are written separately as
            // aqap_object_properties rows by the toolbar save.
            if (ConfigInputType.DATE.getInputType().equals(p.getInputType())) {
                DateProp prop = new DateProp();
                prop.setName(p.getKey());
                prop.setDisplayName(new LocaleString(p.getName()));
                prop.setDbIgnore(true);
                prop.setAlias("");
                newMainType.registerSimpleProperty(prop);
            } else {

                TextProp textProp = ControlUtil.buildTextPorp(p.getKey(), p.getName());
                newMainType.registerSimpleProperty(textProp);
            }
        });

    }


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The main toolbar is watched for bar_save, and the note-selection field for clicks that
        // open its dialog.
        Toolbar toolbar = this.getView().getControl("tbmain");
        if (toolbar != null) {
            toolbar.addItemClickListener(this);
        }
        addClickListeners(new String[]{"detail_note_select"});

    }

    /**
     * 单击之后触发
     *
     * @param evt 事件参数，可从中得到事件源控件的标识。
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Opens the custom-note dialog modally with the bank version and the current JSON detail;
        // its result returns through closedCallBack under the action id custom_note_select.
        if ("detail_note_select".equalsIgnoreCase(key)) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("aqap_custom_note_config");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            CloseCallBack callBack = new CloseCallBack(this, "custom_note_select");
            formShowParameter.setCloseCallBack(callBack);
            formShowParameter.setCustomParam("bankversion", this.getBankVersion());
            formShowParameter.setCustomParam("customnoteselectdetail", this.getModel().getValue("detail_note_select_detail"));
            this.getView().showForm(formShowParameter);
            return;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        FormOperate formOperate = (FormOperate) args.getSource();
        // Only the save operation is checked here.
        if (kd.bos.dataentity.utils.StringUtils.equals("save", formOperate.getOperateKey())) {
            String statusName = ((BaseShowParameter) this.getView().getFormShowParameter()).getBillStatus().name();
            // For a new record, save is cancelled with a tip when a business record with the same
            // group number already exists.
            if ("ADDNEW".equalsIgnoreCase(statusName)) {
                String bankVersion = (String) this.getModel().getDataEntity().get("group.number");
                DynamicObjectCollection bankBusinessDatas = QueryServiceHelper.query(ENTITY_KEY_BANK_BUSINESS, "id", new QFilter("group.number", "=", bankVersion).toArray());
                if (CollectionUtil.isNotEmpty(bankBusinessDatas)) {
                    this.getView().showTipNotification(MultiLang.getAddNewRepeatTip());
                    args.setCancel(true);
                    return;
                }
            }

            // An empty note display also empties its JSON detail so the two fields stay
            // consistent.
            boolean hasDetailNote = this.getModel().getDataEntity().containsProperty("detail_note_select");
            if (hasDetailNote) {
                String value = (String) this.getModel().getDataEntity().get("detail_note_select");
                if (StringUtils.isEmpty(value)) {
                    this.getModel().getDataEntity().set("detail_note_select_detail", "");
                }
            }
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // Handles the toolbar save button, which writes the parameter rows directly rather than
        // through the bill's own data.
        if (StringUtils.equals("bar_save", evt.getItemKey())) {
            String statusName = ((BaseShowParameter) this.getView().getFormShowParameter()).getBillStatus().name();
            IDataModel model = this.getModel();
            // The bank version comes from the record's group number, not from getBankVersion.
            String bankVersion = (String) model.getDataEntity().get("group.number");
            PropertyConfigInfo propertyConfigInfo = getBankBusinessConfig(bankVersion);
            List<DynamicObject> dynamicObjectSaveList = new ArrayList<>(16);

            List<String> operateLogList = new ArrayList<>(16);

            List<PropertyConfigItemInfo> configItems = propertyConfigInfo.getConfigItems();
            // Builds one row and one log message per config item, empty values included; dates are
            // formatted with DATE_FORMAT and strings trimmed, so a value with surrounding spaces
            // around 10 is stored as 10.
            configItems.stream().forEach(p -> {
                String value = null;
                if (ConfigInputType.DATE.getInputType().equals(p.getInputType())) {
                    final Date date = (Date) model.getValue(p.getKey());
                    value = DateUtil.formatDate(date, DATE_FORMAT);

                } else {
                    value = (String) model.getValue(p.getKey());
                }
                value = value != null ? value.trim() : value;
                String name = p.getName();
                if (StringUtils.isEmpty(name)) {
                    // Falls back to the multilingual name's description when the plain name is
                    // empty.
                    name = p.getMlName().getDescription();
                }
                // Log messages are built before the transaction starts, so they compare against
                // the rows still stored, before any delete.
                operateLogList.add(operateLog(bankVersion, name, p.getKey(), value, bankVersion, propertyConfigInfo.getPropertyName()));
                dynamicObjectSaveList.add(getDataEntity(p, bankVersion, propertyConfigInfo.getPropertyName(), value));
            });
            // New transaction: the delete and the insert commit or roll back together, and the
            // handle is closed in finally on every path.
            TXHandle h = TX.requiresNew();
            try {
                // A new record is checked again for an existing business row; if one exists
                // nothing is written.
                if ("ADDNEW".equalsIgnoreCase(statusName)) {
                    DynamicObjectCollection bankBusinessDatas = QueryServiceHelper.query(ENTITY_KEY_BANK_BUSINESS, "id", new QFilter("group.number", "=", bankVersion).toArray());
                    if (CollectionUtil.isNotEmpty(bankBusinessDatas)) {
                        return;
                    }
                } else if ("EDIT".equalsIgnoreCase(statusName)) {
                    //修改则删除，再插入
                    QFilter[] filters = new QFilter[2];
                    QFilter filter = new QFilter("object_id", "=", bankVersion);
                    filters[0] = filter;
                    QFilter filter1 = new QFilter("object_name", "=", propertyConfigInfo.getPropertyName());
                    filters[1] = filter1;
                    // Removes every row for this bank version and property name before the full
                    // set is inserted again.
                    DeleteServiceHelper.delete(ENTITY_KEY_BUSINESSPROERTY_CONFIG, filters);
                }

                // save reports failure as false instead of throwing, so rollback is marked
                // explicitly here.
                boolean result = this.save(dynamicObjectSaveList.toArray(new DynamicObject[dynamicObjectSaveList.size()]));
                if (!result) {
                    h.markRollback();
                }

                // Log lines are recorded only after a successful save; empty messages, meaning
                // unchanged values, are skipped.
                if (result) {
                    for (String message : operateLogList) {
                        if (StringUtils.isNotEmpty(message)) {
                            OperationLogUtil.recordInvoke(message, "aqap", this.getView().getEntityId(), ResManager.loadKDString("保存", "BusinessPropertyFormPlugin_12", "ebg-aqap-formplugin"));
                        }
                    }

                }
            } catch (Exception ex) {
                // Any exception rolls back, writes a monitor log line, and is rethrown as a
                // service exception.
                h.markRollback();
                this.logger.monitorInfo(String.format(ResManager.loadKDString("银行参数配置数据库保存异常：%s", "BankBusinessConfigFormPlugin_4", "ebg-aqap-formplugin"), ex.getMessage()));
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("数据库保存异常", "BankBusinessConfigFormPlugin_3", "ebg-aqap-formplugin"), ex);
            } finally {
                h.close();
            }
        }
    }

    private String operateLog(String bankVersionId, String name, String key,
                              String newValue, String objectId, String objectName) {


        String message = "";
        String op = "";

        // Looks up the stored row for this key, bank version and property name through the query
        // cache.
        QFilter filter = QFilter.of("attr_key=?", new Object[]{key});
        filter.and(new QFilter("object_id", "=", objectId));  //银行版本
        filter.and(new QFilter("object_name", "=", objectName));//银行业务类型

        DynamicObject object = QueryCacheUtil.getSingleDynamicObject(ENTITY_KEY_BUSINESSPROERTY_CONFIG, "attr_key, attr_value", filter.toArray());

        // Both the new and the stored value are mapped through the service's source-name lookup,
        // so the message shows display names and the comparison works on those.
        newValue = this.infoService.getBankBusinessConfigSourceName(bankVersionId, key, newValue);

        if (object != null) {
            String value = object.getString("attr_value");

            value = this.infoService.getBankBusinessConfigSourceName(bankVersionId, key, value);

            // Values that differ ignoring case give an update message of the form version, update
            // word, name, then [old] -> [new]; equal values leave the message empty.
            if (!StringUtils.equalsIgnoreCase(newValue, value)) {
                if (StringUtils.isEmpty(name)) {
                    name = key;
                }
                op = ResManager.loadKDString("更新", "BusinessPropertyFormPlugin_10", "ebg-aqap-formplugin");
                message = bankVersionId + op + name + ": [" + value + "] -> [" + newValue + "] \r\n";
            }
        } else {
            // With no stored row an add message lists only the new value; here an empty name is
            // not replaced by the key.
            op = ResManager.loadKDString("新增", "BusinessPropertyFormPlugin_11", "ebg-aqap-formplugin");
            message = bankVersionId + op + name + ": [" + newValue + "] \r\n";
        }

        return message;
    }


    PropertyConfigInfo getBankBusinessConfig(String bankVersion) {
        // After the first call the cached config is returned and the bankVersion argument is
        // ignored.
        if (myPropertyConfigInfo != null) {
            return myPropertyConfigInfo;
        }
        myPropertyConfigInfo = infoService.getBankBusinessConfig(bankVersion);
        return myPropertyConfigInfo;
    }

    /**
     * 单条保存
     *
     * @param configItemInfo
     * @param objectId
     * @param objectName
     * @param value
     * @return
     */
    OperationResult save(PropertyConfigItemInfo configItemInfo, String objectId, String objectName, String value) {
        DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject(ENTITY_KEY_BUSINESSPROERTY_CONFIG);
        String customID = RequestContext.get().getTenantId();
        dataEntity.set("attr_key", configItemInfo.getKey());
        dataEntity.set("attr_value", value);
        dataEntity.set("object_id", objectId);
        dataEntity.set("object_name", objectName);
        dataEntity.set("custom_id", customID);
        // Builds the same row as getDataEntity but saves it at once through the save operation and
        // returns the operation result.
        OperationResult result = SaveServiceHelper.saveOperate(ENTITY_KEY_BUSINESSPROERTY_CONFIG, new DynamicObject[]{dataEntity}, OperateOption.create());
        return result;
    }

    DynamicObject getDataEntity(PropertyConfigItemInfo configItemInfo, String objectId, String objectName, String value) {
        // Creates an unsaved row; the caller decides when and how to save it.
        DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject(ENTITY_KEY_BUSINESSPROERTY_CONFIG);
        String customID = RequestContext.get().getTenantId();
        dataEntity.set("attr_key", configItemInfo.getKey());
        dataEntity.set("attr_value", value);
        dataEntity.set("object_id", objectId);
        dataEntity.set("object_name", objectName);
        dataEntity.set("custom_id", customID);

        return dataEntity;
    }

    boolean save(DynamicObject[] dataEntities) {
        // Any Throwable is written to the operation log and turned into false, which lets
        // itemClick mark the transaction for rollback.
        try {
            SaveServiceHelper.save(dataEntities);
            return true;
        } catch (Throwable t) {
            OperationLogUtil.recordInvoke("save fail: " + t.getMessage(), "aqap", this.getView().getEntityId(), ResManager.loadKDString("保存", "BusinessPropertyFormPlugin_12", "ebg-aqap-formplugin"));

            return false;
        }
    }

    /**
     * 页面关闭时
     *
     * @param e
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // Disables the unsaved-changes check and clears the dirty flag, so closing the form never
        // prompts.
        e.setCheckDataChange(false);
        this.getModel().setDataChanged(false);
    }

    /**
     * 页面回传
     * @param e
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {

        // Only the custom-note dialog result is handled; a null result, as on cancel, changes
        // nothing.
        if ("custom_note_select".equals(e.getActionId())) {
            if (e.getReturnData() == null) {
                return;
            }
            // The returned list is stored as JSON both in the detail field and in the page cache,
            // then the display text is rebuilt from the cache.
            this.getModel().setValue("detail_note_select_detail", SerializationUtils.toJsonString(e.getReturnData()));
            this.getView().getPageCache().put("customnote", SerializationUtils.toJsonString(e.getReturnData()));
            updateCustomNote();
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //设置最大字符串, 明细匹配规则
        FieldEdit fieldEdit = (FieldEdit) this.getControl("detail_note_select_detail");
        // Raises the runtime max length of the detail field's property to 512 characters, since
        // that field holds the dialog's JSON; the control must exist and be backed by a text
        // property.
        TextProp textProp = (TextProp) fieldEdit.getProperty();
        textProp.setMaxLenth(512);

    }
}
