/*
 * Builds a settings form whose fields come from configuration items returned by InfoService, and
 * stores their values as key/value rows in aqap_object_properties. getEntityType clones the entity
 * type and registers one property per item, and createDynamicPanel groups the items by type into
 * fieldset panels in the conentpanel container. beforeBindData then adds the runtime controls and
 * fills them from stored rows or from item defaults. Password values are kept in the page cache
 * under password_ plus the key and shown masked. Saving runs on the bar_save_true click, once
 * beforeDoOperation has set cancel_save, and replaces all stored rows for the object name inside a
 * new transaction.
 */
package kd.ebg.aqap.formplugin.plugin.paramsconfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.IBillPlugin;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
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
import kd.bos.form.container.Container;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FieldsetPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.framework.properties.BusinessPropertyConfigType;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.pojo.bizinfo.PropertyConfigInfo;
import kd.ebg.aqap.formplugin.pojo.bizinfo.PropertyConfigItemInfo;
import kd.ebg.aqap.formplugin.service.info.InfoService;
import kd.ebg.aqap.formplugin.util.FieldType;
import kd.ebg.aqap.formplugin.util.FieldUtil;
import kd.ebg.aqap.formplugin.util.StringUtils;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.ShowByFieldAndVal;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.db.QueryCacheUtil;
import kd.ebg.egf.common.utils.log.OperationLogUtil;

/**
 * aqap_business_property单据插件
 */
public class BusinessPropertyFormPlugin extends AbstractFormPlugin implements IBillPlugin {
    /**
     * Entity that holds one row per setting, keyed by attr_key and scoped by object_id,
     * object_name and custom_id.
     */
    private static final String ENTITY_KEY_OBJECT_PROPERTIES = "aqap_object_properties";
    private static final String ENTITY_KEY_BUSINESS_PROPERTIES = "aqap_business_property";
    /**
     * Key of the form container that receives the generated fieldset panels.
     */
    private static final String CONTAINER_KEY_CONTAINER = "conentpanel";
    private InfoService infoService = (InfoService) SpringContextUtil.getBean(InfoService.class);
    /**
     * Per-instance memo of the configuration list, filled on first use by getCommonBusinessConfig.
     */
    private List<PropertyConfigInfo> myPropertyConfigInfos;
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Prefix for page-cache entries holding real password values, for example password_ plus the
     * item key.
     */
    private static final String cacheKeyPre = "password_";
    /**
     * Mask shown in password fields in place of the stored value; on save, a value equal to this
     * mask is replaced by the cached real value.
     */
    private static final String specialCode = "******";

    private EBGLogger logger = EBGLogger.getInstance().getLogger(
            BusinessPropertyFormPlugin.class);
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only a change to OPEN_PROXY_AUTHOR re-runs the proxy field visibility; other field
        // changes are ignored here.
        final String fieldKey = e.getProperty().getName();
        if (StringUtils.equals("OPEN_PROXY_AUTHOR", fieldKey)) {
            setFieldShowOrHideProxy();
        }
    }

    public void setFieldShowOrHideProxy() {
        // Shows the upper-case proxy control keys unconditionally before the switch is read; the
        // lower-case keys below are the ones toggled by the switch.
        this.getView().setVisible(true, new String[]{"PROXY_USER_NAME", "PROXY_USER_AUTHOR", "PROXY_SECRET", "PROXY_SECRET_VI"});

        // Starts as "true" so that a failed read leaves a value that is not "on", which hides the
        // proxy fields.
        String isUseOpenPaoxy = "true";
        try {
            isUseOpenPaoxy = (String) this.getModel().getDataEntity().get("OPEN_PROXY_AUTHOR");
        } catch (Exception e) {
            //do noting
        }
        // Only the exact value "on" shows the four proxy fields; null or any other value hides
        // them.
        if (Objects.equals(isUseOpenPaoxy, "on")) {
            this.getView().setVisible(true, new String[]{"proxy_user_name", "proxy_user_author", "proxy_secret", "proxy_secret_vi"});

        } else {
            this.getView().setVisible(false, new String[]{"proxy_user_name", "proxy_user_author", "proxy_secret", "proxy_secret_vi"});

        }
    }

    /**
     * Toggles each dynamic field from its ShowByFieldAndVal rule: it reads the controlling field's
     * current value and compares it with the configured value, and a leading "!" in the configured
     * value inverts the result.
     */
    public void setFieldShowOrHide() {
        //设置字段的显示与隐藏
        List<PropertyConfigItemInfo> propertyConfigItemInfos = getConfigItems();
        List<PropertyConfigItemInfo> newPropertyConfigItemInfos = new ArrayList<>(16);
        newPropertyConfigItemInfos.addAll(propertyConfigItemInfos);
        // Keeps only items that carry a visibility rule; items without one keep their default
        // visibility.
        newPropertyConfigItemInfos = newPropertyConfigItemInfos.stream().filter(b -> b.getShowByFieldAndVal() != null).collect(Collectors.toList());
        String name;
        if (newPropertyConfigItemInfos != null) {
            for (PropertyConfigItemInfo propertyConfigItemInfo : newPropertyConfigItemInfos) {
                String val = "";
                try {
                    ShowByFieldAndVal showByFieldAndVal = propertyConfigItemInfo.getShowByFieldAndVal();
                    // The controlling field's value is cast to String; a null value makes the
                    // equals calls below throw, and the catch at the end then skips this item
                    // without changing its visibility.
                    val = (String) this.getModel().getValue(showByFieldAndVal.getFieldName());//通过配置的fieldName取到对应字段的值
                    String showVal = showByFieldAndVal.getFieldVal();//直联配置的实体绑定的val值
                    // Negated rule: with configured value "!on", the "!" is removed and the field
                    // stays visible only while the controlling value is not "on".
                    if(showVal.startsWith("!")){
                        showVal = showVal.replaceFirst("!","");
                        this.getView().setVisible(!val.equals(showVal), new String[]{propertyConfigItemInfo.getKey()});
                        if (!val.equals(showVal)) {//通过基础参数配置的字段值判断是否等于直联配置字段对应的val值
                            name = ResManager.loadKDString("隐藏", "BusinessPropertyFormPlugin_0",
                                    "ebg-aqap-formplugin");
                        } else {
                            name = ResManager.loadKDString("展示", "BusinessPropertyFormPlugin_1",
                                    "ebg-aqap-formplugin");
                        }

                        //如果是附件类型，同时要隐藏上传按钮
                        if ("upload".equalsIgnoreCase(propertyConfigItemInfo.getInputType())) {
                            // Upload items also have a companion button keyed "btn_" plus the item
                            // key, so it follows the same visibility as the field.
                            this.getView().setVisible(!val.equals(showVal), new String[]{"btn_" + propertyConfigItemInfo.getKey()});
                        }
                        // Skips the positive-rule handling below, which would otherwise override
                        // the negated result.
                        continue;
                    }
                            // Positive rule: with configured value "on", the field is visible only
                            // while the controlling value equals "on".
                            this.getView().setVisible(val.equals(showVal), new String[]{propertyConfigItemInfo.getKey()});
                    if (!val.equals(showVal)) {//通过基础参数配置的字段值判断是否等于直联配置字段对应的val值
                        name = ResManager.loadKDString("隐藏", "BusinessPropertyFormPlugin_0",
                                "ebg-aqap-formplugin");
                    } else {
                        name = ResManager.loadKDString("展示", "BusinessPropertyFormPlugin_1",
                                "ebg-aqap-formplugin");
                    }

                    //如果是附件类型，同时要隐藏上传按钮
                    if ("upload".equalsIgnoreCase(propertyConfigItemInfo.getInputType())) {
                        this.getView().setVisible(val.equals(showVal), new String[]{"btn_" + propertyConfigItemInfo.getKey()});
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
    }

    /**
     * Runs before the data binds, so the dynamic properties exist when beforeBindData sets their
     * values. The call with false adds panel controls to the container only while
     * hasAddToContainer is absent, and the flag is set right after so that later calls skip adding
     * them again.
     */
    public void getEntityType(GetEntityTypeEventArgs e) {
        createDynamicPanel(false);
        //解决布局问新增打开后重复加入控件
        this.getPageCache().put("hasAddToContainer", "true");
        MainEntityType oldMainType = e.getOriginalEntityType();
        MainEntityType newMainType = null;

        try {
            // The original entity type is cloned rather than changed, and the dynamic properties
            // are registered only on the clone handed back through setNewEntityType.
            newMainType = (MainEntityType) oldMainType.clone();
        } catch (CloneNotSupportedException exp) {
            throw new KDException(exp, new ErrorCode("BusinessPropertyConfigPlugin",
                    exp.getMessage()));
        }
        registDynamicProps(newMainType);
        e.setNewEntityType(newMainType);
    }

    @Override
    public void createNewData(BizDataEventArgs e) {

        super.createNewData(e);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // Passing true always rebuilds the panel metadata, even when the flag is set, because the
        // runtime controls built from it are needed here.
        List<FieldsetPanelAp> FieldsetPanelApList = createDynamicPanel(true);
        Container myFldPanel = this.getView().getControl(CONTAINER_KEY_CONTAINER);
        // Copies the child controls of each built panel into conentpanel, then indexes them so the
        // view can find them by key.
        FieldsetPanelApList.stream().forEach(fieldsetPanelAp -> myFldPanel.getItems().addAll(((Container) fieldsetPanelAp.buildRuntimeControl()).getItems()));
        getView().createControlIndex(myFldPanel.getItems());
        List<PropertyConfigInfo> propertyConfigInfos = getCommonBusinessConfig();
        // Maps each item key to its input type so stored strings can be converted, for example
        // date items parsed from the yyyy-MM-dd text.
        Map<String, String> fieldTypeMap = new HashMap<>(16);//记录字段名对应的类型
        //从数据库中获取已有数据，设置到实体中页面展示
        if (propertyConfigInfos != null && propertyConfigInfos.size() > 0) {
            for (PropertyConfigInfo propertyConfigInfo : propertyConfigInfos) {
                propertyConfigInfo.getConfigItems().stream().forEach(p -> fieldTypeMap.put(p.getKey(), p.getInputType()));
                // Stored rows are read by the configuration's ID as object_id, and by object_name
                // "ebg" when the form is aqap_business_property and "receipt" otherwise.
                QFilter[] filters = {
                        new QFilter("object_id", "=", propertyConfigInfo.getPropertyConfigID())
                        , new QFilter("object_name", "=", ENTITY_KEY_BUSINESS_PROPERTIES.equalsIgnoreCase(this.getView().getEntityId()) ? "ebg" : "receipt")
                };
                DynamicObjectCollection datas = QueryServiceHelper.query(ENTITY_KEY_OBJECT_PROPERTIES, "attr_key, attr_value", filters);
                if (CollectionUtil.isNotEmpty(datas)) {
                    // Collects the keys that received a stored value, so only the remaining items
                    // get defaults afterwards.
                    Set<String> set = new HashSet<>(1);
                    datas.stream().forEach(data -> {
                        String configid = data.getString("attr_key");
                        String value = data.getString("attr_value");
                        /**
                         * 处理密码框----将真实的数据缓存，将显示的数据置为******
                         */
                        String cacheKey = cacheKeyPre + configid;
                        // A cache entry exists only for password items, because
                        // addFieldsetPanelApItems registers it. The real value replaces the entry
                        // and the field shows the mask instead, for example a stored value becomes
                        // "******" on screen while the cache keeps the real text.
                        if (this.getView().getPageCache().get(cacheKey) != null) {
                            this.getView().getPageCache().put(cacheKey, value);
                            value = specialCode;
                        }
                        try {
                            if (ConfigInputType.DATE.getInputType().equals(fieldTypeMap.get(configid))) {//把数据库中的2019-02-02字符串转成Date
                                Date date = DateUtil.string2Date(value, DATE_FORMAT);
                                this.getModel().getDataEntity().set(configid, date);
                            } else {
                                this.getModel().getDataEntity().set(configid, value);
                            }
                            // A key is counted as set only when conversion and assignment succeed;
                            // a failed parse or set is swallowed, so that item falls back to its
                            // default below.
                            set.add(configid);
                        } catch (Exception e1) {
                        }
                    });
                    //对未设值的字段 设置默认值
                    getConfigItems().stream().forEach(propertyConfigItemInfo -> {
                        if (!set.contains(propertyConfigItemInfo.getKey())) {
                            //设置默认值
                            if (CollectionUtil.isNotEmpty(propertyConfigItemInfo.getDefaultValues())) {
                                this.getModel().getDataEntity().set(propertyConfigItemInfo.getKey(), propertyConfigItemInfo.getDefaultValues().get(0));
                            }
                        }
                    });
                } else {
                    // No stored rows for this configuration, so every item that has a default gets
                    // its first default value.
                    getConfigItems().stream().forEach(propertyConfigItemInfo -> {
                        //设置默认值
                        if (CollectionUtil.isNotEmpty(propertyConfigItemInfo.getDefaultValues())) {
                            this.getModel().getDataEntity().set(propertyConfigItemInfo.getKey(), propertyConfigItemInfo.getDefaultValues().get(0));
                        }
                    });
                }
            }
        }

        // Applies proxy visibility after all values are bound, so the stored OPEN_PROXY_AUTHOR
        // value decides it.
        setFieldShowOrHideProxy();
    }

    /**
     * 获取公用的参数配置项
     *
     * @return
     */
    public List<PropertyConfigInfo> getCommonBusinessConfig() {
        // An empty memo is treated as not loaded, so an empty result from the service is fetched
        // again on every call.
        if (CollectionUtil.isNotEmpty(myPropertyConfigInfos)) {
            return myPropertyConfigInfos;
        }
        myPropertyConfigInfos = infoService.getCommonBusinessConfig();
        return myPropertyConfigInfos;
    }

    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        // Builds the control object for a dynamic field when the view asks for it by key; the
        // view's key is compared with the item key in lower case, so a key such as "PROXY_HOST"
        // answers a request for "proxy_host".
        List<PropertyConfigItemInfo> configItemInfos = getConfigItems();
        for (PropertyConfigItemInfo propertyConfigItemInfo : configItemInfos) {
            logger.info("onGetControl全局参数属性：" + propertyConfigItemInfo.getKey());
            if (!StringUtils.equals(propertyConfigItemInfo.getKey().toLowerCase(Locale.ENGLISH), e.getKey()))
                continue;
            // Date items get a DateEdit and all other input types get a TextEdit, matching the
            // DateProp and TextProp registered on the entity type.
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
    }

    /**
     * 获取配置的属性项
     *
     * @return
     */
    List<PropertyConfigItemInfo> getConfigItems() {
        // Flattens the items of every configuration, drops those whose type maps to "receipt", and
        // sorts the result by key so panels and saves follow a stable order.
        List<PropertyConfigItemInfo> list = new ArrayList<>(16);
        List<PropertyConfigInfo> propertyConfigInfos = getCommonBusinessConfig();
        if (propertyConfigInfos != null && propertyConfigInfos.size() > 0) {
            for (PropertyConfigInfo propertyConfigInfo : propertyConfigInfos) {
                // The filter runs on each item's type name, so one configuration can contribute
                // some items and not others.
                list.addAll(propertyConfigInfo.getConfigItems().stream().filter(c -> !"receipt".equalsIgnoreCase(BusinessPropertyConfigType.getTypeByName(c.getType()))).collect(Collectors.toList()));
            }
        }
        list.sort(Comparator.comparing(PropertyConfigItemInfo::getKey));
        return list;
    }

    /**
     * 创建动态布局
     */
    private List<FieldsetPanelAp> createDynamicPanel(boolean isNeedResult) {
        // Returns the panel metadata built for each item type. With isNeedResult false and the
        // hasAddToContainer flag already set, it returns an empty list and builds nothing.
        List<FieldsetPanelAp> result = new ArrayList<>(1);
        String hasAddToContainer = getPageCache().get("hasAddToContainer");
        if (hasAddToContainer != null && !isNeedResult) {
            return result;
        }
        List<PropertyConfigItemInfo> configItemInfos = getConfigItems();
        Map<String, List<PropertyConfigItemInfo>> map = new HashMap<>(16);
        for (PropertyConfigItemInfo propertyConfigItemInfo : configItemInfos) {
            // Items without a type are grouped under "default", which createFieldsetPanelAp labels
            // as the basic parameters panel.
            String type = propertyConfigItemInfo.getType() == null ?
                    "default" : propertyConfigItemInfo.getType();

            List<PropertyConfigItemInfo> propertyConfigItemInfos = map.get(type);
            if (propertyConfigItemInfos == null) {
                propertyConfigItemInfos = new ArrayList<>(1);
                map.put(type, propertyConfigItemInfos);
            }
            propertyConfigItemInfos.add(propertyConfigItemInfo);
        }
        Container container = getView().getControl(CONTAINER_KEY_CONTAINER);
        FieldsetPanelAp flex;
        // One panel per type; the map is a HashMap, so the order of the panels is not fixed.
        for (Map.Entry<String, List<PropertyConfigItemInfo>> entry : map.entrySet()) {
            flex = createFieldsetPanelAp(entry.getKey());
            addFieldsetPanelApItems(flex, entry.getValue());
            // Controls are added to the container only while the flag is absent, which prevents
            // duplicate panels when the layout is rebuilt.
            if (hasAddToContainer == null) {
                container.addControls(Collections.singletonList(flex.createControl()));
            }

            result.add(flex);
        }
        return result;
    }

    public void addFieldsetPanelApItems(FieldsetPanelAp flex, List<PropertyConfigItemInfo> propertyConfigItemInfos) {
        propertyConfigItemInfos.stream().forEach(p -> {
            // Name, description and option names are each resolved from the multilingual and plain
            // values by FieldUtil.
            String name = FieldUtil.getName(p.getMlName(), p.getName());
            String desc = FieldUtil.getDesc(p.getMlDesc(), p.getDesc());
            List<String> sourceNames = FieldUtil.getSourceNames(p.getMlSourceNames(), p.getSourceNames());

            FieldAp fieldAp;
            // Any item with option names becomes a combo box, even when its input type is not
            // select, and this check runs before the type checks below.
            if (CollectionUtil.isNotEmpty(sourceNames) || ConfigInputType.SELECT.getInputType().equalsIgnoreCase(p.getInputType())) {
                fieldAp = FieldUtil.createComboField(name, p.getKey(), p.isReadonly(), p.isHide(), p.isMustInput(), desc, p.getSourceValues(), sourceNames);
            } else if (ConfigInputType.INTEGER.getInputType().equalsIgnoreCase(p.getInputType())) {
                fieldAp = FieldUtil.createDynamicFieldBase(name, p.getKey(), p.isMustInput(), p.isReadonly(), FieldType.INTEGER, desc);
                // Integer fields are limited to the item's configured minimum and maximum values.
                FieldUtil.setIntegerFieldApDataScope(fieldAp, p.getMinValueNum(), p.getMaxValueNum());
            } else if (ConfigInputType.DATE.getInputType().equalsIgnoreCase(p.getInputType())) {
                fieldAp = FieldUtil.createDynamicFieldBase(name, p.getKey(), p.isMustInput(), p.isReadonly(), FieldType.DATE, desc);

            } else if (ConfigInputType.TEXTAREA.getInputType().equalsIgnoreCase(p.getInputType())) { // 多行文本从 配置的长度处取长度
                // Multi-line text uses the item's maximum value as its length limit.
                fieldAp = FieldUtil.createMultiTextField(name, p.getKey(), p.getMaxValueNum());
                FieldUtil.setFieldApReadOnly(fieldAp, p.isReadonly());
                FieldUtil.setFieldApTips(fieldAp, desc);
            } else if (ConfigInputType.PASSWORD.getInputType().equals(p.getInputType())) {
                String key = p.getKey();
                // The password field's key is upper-cased, while the cache entry below uses the
                // key as configured.
                key = key.toUpperCase(Locale.ENGLISH);
                fieldAp = FieldUtil.createTextField(name, key
                        , p.isReadonly(), p.isMustInput(), desc, true);
                String cacheKey = cacheKeyPre + p.getKey();
                // Registers an empty cache entry only once; beforeBindData later uses its presence
                // to recognise password items and overwrites it with the stored value.
                if (this.getView().getPageCache().get(cacheKey) == null) {
                    this.getView().getPageCache().put(cacheKey, "");
                }
            } else {
                // Any other input type becomes a plain text field with read-only, required and tip
                // settings applied one by one.
                fieldAp = FieldUtil.createTextField(name, p.getKey());
                FieldUtil.setFieldApReadOnly(fieldAp, p.isReadonly());
                FieldUtil.setFieldApMustInput(fieldAp, p.isMustInput());
                FieldUtil.setFieldApTips(fieldAp, desc);
            }
            flex.getItems().add(fieldAp);
        });
    }


    /**
     * Builds a collapsible panel keyed by the item type. Its title is the localized basic
     * parameters label for "default" and otherwise the description that BusinessPropertyConfigType
     * gives for the type.
     */
    public FieldsetPanelAp createFieldsetPanelAp(String type) {
        FieldsetPanelAp flex = new FieldsetPanelAp();
        flex.setKey(type);
        flex.setCollapsible(true);//是否可折叠
        flex.setName(new LocaleString("default".equalsIgnoreCase(type) ?
                ResManager.loadKDString("基础参数", "BusinessPropertyFormPlugin_6",
                        "ebg-aqap-formplugin") : BusinessPropertyConfigType.getDescByName(type)));
        flex.setGrow(1);
        flex.setShrink(0);
        Style style = new Style();
        Border border = new Border();
        // Draws a 10px top border to separate each panel from the one above it.
        border.setTop("10px #E2E7EF solid");
        style.setBorder(border);
        flex.setStyle(style);
        return flex;
    }

    // 动态属性与实体\编码绑定
    private void registDynamicProps(MainEntityType newMainType) {
        // Registers one property per item on the cloned entity type: a DateProp for date items and
        // a TextProp for all others.
        List<PropertyConfigItemInfo> propertyConfigItemInfos = getConfigItems();
        for (PropertyConfigItemInfo propertyConfigItemInfo : propertyConfigItemInfos) {
            logger.info("registDynamicProps全局参数属性：" + propertyConfigItemInfo.getKey());
            if (ConfigInputType.DATE.getInputType().equals(propertyConfigItemInfo.getInputType())) {
                DateProp prop = new DateProp();
                prop.setName(propertyConfigItemInfo.getKey());
                prop.setDisplayName(new LocaleString(propertyConfigItemInfo.getName()));
                // The property is marked as not stored with the form; values are persisted only as
                // rows in aqap_object_properties by the save path.
                prop.setDbIgnore(true);
                prop.setAlias("");
                newMainType.registerSimpleProperty(prop);
            } else {
                TextProp textProp = buildTextPorp(propertyConfigItemInfo.getKey(), propertyConfigItemInfo.getName());
                newMainType.registerSimpleProperty(textProp);
            }
        }
    }

    /**
     * Builds a text property named by the item key and marked as not stored in the database, with
     * an empty alias.
     */
    private TextProp buildTextPorp(String key, String name) {
        TextProp textProp = new TextProp();
        textProp.setName(key);
        textProp.setDisplayName(new LocaleString(name));
        textProp.setDbIgnore(true);
        textProp.setAlias("");
        return textProp;
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Toolbar toolbar = this.getView().getControl("tbmain");
        if (toolbar != null) {
            // Registers this plugin for tbmain clicks so itemClick receives bar_save_true.
            toolbar.addItemClickListener(this);
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // For the donothing operation the result of checkDataValid is stored as cancel_save;
        // itemClick saves only when that variable is present and false.
        if (StringUtils.equals("donothing", formOperate.getOperateKey())) {
            if (checkDataValid() == false) {
                args.setCancel(true);
                getModel().putContextVariable("cancel_save", Boolean.TRUE);
                return;
            } else {
                getModel().putContextVariable("cancel_save", Boolean.FALSE);
            }
        }
    }

    /**
     * Always returns true as written, so cancel_save is set to FALSE whenever the donothing
     * operation runs.
     */
    boolean checkDataValid() {
        return true;
    }


    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // Saving requires both the bar_save_true click and a prior donothing operation that set
        // cancel_save to FALSE; a missing variable skips the save.
        if (StringUtils.equals("bar_save_true", evt.getItemKey()) && getModel().getContextVariable("cancel_save") != null
                && !(Boolean) getModel().getContextVariable("cancel_save")) {
            //表单实体
            IDataModel model = getModel();
            // Same object_name rule as loading: "ebg" for aqap_business_property, otherwise
            // "receipt".
            String objectName = ENTITY_KEY_BUSINESS_PROPERTIES.equalsIgnoreCase(this.getView().getEntityId()) ? "ebg" : "receipt";
            List<DynamicObject> dynamicObjectSaveList = new ArrayList<>(16);
            List<String> operateLogList = new ArrayList<>(16);
            List<PropertyConfigItemInfo> configItems = getConfigItems();
            configItems.stream().forEach(configItemInfo -> {
                String value;
                if (ConfigInputType.DATE.getInputType().equals(configItemInfo.getInputType())) {//从表单中获取日期值
                    Date date = (Date) model.getValue(configItemInfo.getKey());
                    // Dates are stored as yyyy-MM-dd text so beforeBindData can parse them back
                    // with the same format.
                    value = DateUtil.formatDate(date, DATE_FORMAT);
                } else {
                    value = (String) model.getValue(configItemInfo.getKey());
                }
                // Values are trimmed before saving, so surrounding spaces are never stored; a null
                // value stays null.
                value = value != null ? value.trim() : value;
                boolean isPassword = ConfigInputType.PASSWORD.getInputType().equals(configItemInfo.getInputType());
                //密码框未修改时显示的是******，取缓存中的真实密码
                if (isPassword) {
                    String cachedValue = this.getView().getPageCache().get(cacheKeyPre + configItemInfo.getKey());
                    // An unchanged password field still shows the mask, so the real value is taken
                    // from the cache; a newly typed value is saved as typed.
                    if (cachedValue != null && Objects.equals(specialCode, value)) {
                        value = cachedValue;
                    }
                }
                String name = configItemInfo.getName();
                if (StringUtils.isEmpty(name)) {
                    name = configItemInfo.getMlName().getDescription();
                }
                // The log line is built before the delete below, so it compares the new value with
                // the row still in the database.
                operateLogList.add(operateLog(name, configItemInfo.getKey(), value, isPassword));
                // Each row is saved with object_id "common_business", the chosen object_name and
                // the current tenant as custom_id.
                dynamicObjectSaveList.add(getDataEntity(configItemInfo, "common_business", objectName, value, RequestContext.get().getTenantId()));
            });
            // The delete and the save run in a new transaction, so a failed save rolls back the
            // delete and the earlier rows are kept.
            TXHandle h = TX.requiresNew();
            try {
                // Removes every existing row for this object before inserting the full set, which
                // makes the save a complete replacement.
                delete("common_business", objectName);
                boolean result = save(dynamicObjectSaveList.toArray(new DynamicObject[dynamicObjectSaveList.size()]));
                if (!result) {
                    // save reports failure by returning false instead of throwing, so rollback
                    // must be marked here.
                    h.markRollback();
                }
                {
                    if (result) {
                        // Change messages are recorded only after a successful save; empty
                        // messages, meaning unchanged values, are skipped.
                        for (String message : operateLogList) {
                            if (StringUtils.isNotEmpty(message)) {
                                OperationLogUtil.recordInvoke(message, "aqap", getView().getEntityId(),
                                        ResManager.loadKDString("保存", "BusinessPropertyFormPlugin_12",
                                                "ebg-aqap-formplugin"));
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                h.markRollback();
                // Any exception rolls back the transaction and is rethrown as a service error with
                // a localized message.
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("数据库保存异常",
                        "BusinessPropertyFormPlugin_8", "ebg-aqap-formplugin"), ex);
            } finally {
                h.close();
            }
        }
    }

    /**
     *
     * @param name     名称
     * @param key      key
     * @param newValue 最新值
     * @param secret   是否为密码，密码不记录明文
     * @return String
     */
    private String operateLog(String name, String key, String newValue, boolean secret) {
        // Builds a change message for one setting by comparing the new value with the stored one.
        // It returns an empty string when both are equal ignoring case.
        String message = "", op = "";
        QFilter filter = QFilter.of("attr_key=?", key);
        filter.and(new QFilter("object_id", "=", "common_business"));
        filter.and(new QFilter("object_name", "=",
                ENTITY_KEY_BUSINESS_PROPERTIES.equalsIgnoreCase(this.getView().getEntityId()) ? "ebg" : "receipt"));
        DynamicObject object = QueryCacheUtil.getSingleDynamicObject(ENTITY_KEY_OBJECT_PROPERTIES, "attr_key, attr_value", filter.toArray());
        // Both values are passed through getCommonBusinessConfigSourceName before comparison and
        // logging.
        newValue = infoService.getCommonBusinessConfigSourceName(key, newValue);
        if (object != null) {
            String value = object.getString("attr_value");
            value = infoService.getCommonBusinessConfigSourceName(key, value);
            if (!StringUtils.equalsIgnoreCase(newValue, value)) {
                if (StringUtils.isEmpty(name)) {
                    name = key;
                }
                op = ResManager.loadKDString("更新", "BusinessPropertyFormPlugin_10",
                        "ebg-aqap-formplugin");
                // Update message: for example "Timeout: update [30] -> [60]"; for password items
                // both values are replaced by the mask.
                message = name + ": " + op + " [" + (secret ? specialCode : value) + "] -> ["
                        + (secret ? specialCode : newValue) + "] \r\n";
            }
        } else {
            // No stored row for the key, so the message reports an addition with only the new
            // value, masked for passwords.
            op = ResManager.loadKDString("新增", "BusinessPropertyFormPlugin_11",
                    "ebg-aqap-formplugin");
            message = name + ": " + op + " [" + (secret ? specialCode : newValue) + "] \r\n";
        }
        return message;
    }


    /**
     * 删除
     *
     * @param objectId   objectId
     * @param objectName 名称
     */
    void delete(String objectId, String objectName) {
        QFilter[] qFilters = {
                new QFilter("object_id", "=", objectId),
                new QFilter("object_name", "=", objectName)
        };
        DeleteServiceHelper.delete(ENTITY_KEY_OBJECT_PROPERTIES, qFilters);
    }

    /**
     * Saves a single setting row through the save operation, first replacing a masked password
     * value with the cached real value.
     */
    OperationResult save(PropertyConfigItemInfo configItemInfo, String objectId, String objectName, String value, String customID) {
        DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject(ENTITY_KEY_OBJECT_PROPERTIES);
        //如果是密码框
        if (ConfigInputType.PASSWORD.getInputType().equals(configItemInfo.getInputType())) {
            //输入框显示的是******时，取缓存中的真实密码
            if (this.getView().getPageCache().get(cacheKeyPre + configItemInfo.getKey()) != null && Objects.equals(specialCode, value)) {
                value = this.getView().getPageCache().get(cacheKeyPre + configItemInfo.getKey());
            }
        }
        dataEntity.set("attr_key", configItemInfo.getKey());
        dataEntity.set("attr_value", value);
        dataEntity.set("object_id", objectId);
        dataEntity.set("object_name", objectName);
        dataEntity.set("custom_id", customID);
        OperationResult result = SaveServiceHelper.saveOperate(ENTITY_KEY_OBJECT_PROPERTIES, new DynamicObject[]{dataEntity}, OperateOption.create());
        return result;
    }

    /**
     * 获取实体
     *
     * @param configItemInfo
     * @param objectId
     * @param objectName
     * @param value
     * @return
     */
    DynamicObject getDataEntity(PropertyConfigItemInfo configItemInfo, String objectId, String objectName, String value, String customID) {
        // Builds an unsaved row for one setting; the value is stored as given, so any password
        // mask must already be resolved by the caller.
        DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject(ENTITY_KEY_OBJECT_PROPERTIES);
        dataEntity.set("attr_key", configItemInfo.getKey());
        dataEntity.set("attr_value", value);
        dataEntity.set("object_id", objectId);
        dataEntity.set("object_name", objectName);
        dataEntity.set("custom_id", customID);
        return dataEntity;
    }

    /**
     * Returns false instead of throwing on any failure, after recording the error message in the
     * operation log.
     */
    boolean save(DynamicObject[] dataEntities) {
        try {
            SaveServiceHelper.save(dataEntities);
            return true;
        } catch (Throwable t) {
            OperationLogUtil.recordInvoke("save fail: " + t.getMessage(), "aqap", getView().getEntityId(),
                    ResManager.loadKDString("保存", "BusinessPropertyFormPlugin_12",
                            "ebg-aqap-formplugin"));
        }
        return false;
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        //关闭页面是不弹出弹窗
        e.setCheckDataChange(false);
        // The model is marked unchanged because the dynamic fields are filled in code and would
        // otherwise count as edits.
        this.getModel().setDataChanged(false);
    }


}
