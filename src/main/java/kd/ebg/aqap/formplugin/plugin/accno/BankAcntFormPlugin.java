/*
 * Backs the bank-account bill form, whose extra account properties come from a per-bank-version
 * config rather than fixed metadata. getEntityType clones the entity type and registers one text
 * property per config item, and createDynamicPanel plus beforeBindData put matching controls on
 * the form. onGetControl then hands out TextEdit or upload Button instances for those keys. Values
 * are loaded in afterLoadData and saved in afterDoOperation as rows of aqap_object_properties
 * keyed by account number and property name. Uploaded certificates travel through the page cache
 * from closedCallBack to save. beforeDoOperation checks the bank login and duplicate account
 * numbers first.
 */
package kd.ebg.aqap.formplugin.plugin.accno;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeQuickAddNewEvent;
import kd.bos.form.field.events.BeforeQuickAddNewListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.model.constant.CertSource;
import kd.ebg.aqap.common.model.repository.CertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.lang.MultiLang;
import kd.ebg.aqap.formplugin.plugin.util.CertTypeUtil;
import kd.ebg.aqap.formplugin.plugin.util.ControlUtil;
import kd.ebg.aqap.formplugin.pojo.bizinfo.PropertyConfigInfo;
import kd.ebg.aqap.formplugin.pojo.bizinfo.PropertyConfigItemInfo;
import kd.ebg.aqap.formplugin.repository.EbcBankAcntRepository;
import kd.ebg.aqap.formplugin.repository.EbcBankLoginRepository;
import kd.ebg.aqap.formplugin.service.info.InfoService;
import kd.ebg.aqap.formplugin.util.FieldUtil;
import kd.ebg.aqap.formplugin.util.StringUtil;
import kd.ebg.egf.common.constant.CertType;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.db.QueryCacheUtil;
import kd.ebg.egf.common.utils.log.OperationLogUtil;

/**
 * The plugin also registers itself as the F7-select and quick-add listener on the bank_login
 * field, and as the F7-select listener on the currency field, so filtering and quick-add for them
 * are handled here.
 */
public class BankAcntFormPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener, BeforeQuickAddNewListener {
    private static final String ENTITY_KEY_BANK_ACNT = "aqap_bank_acnt";
    /**
     * Extra-property store: one row per attribute, with attr_key/attr_value, object_id holding the
     * account number and object_name holding the config's property name.
     */
    private static final String ENTITY_KEY_OBJECT_PROPERTIES = "aqap_object_properties";

    private static final String ENTITY_KEY_BANK = "aqap_bank";
    private static final String ENTITY_KEY_LOGIN = "aqap_bank_login";

    private static final String ENTITY_KEY_CER = "aqap_bd_cert";

    private static final String FIELD_KEY_BANK_LOGIN = "bank_login";
    /**
     * The bank version is held in the "group" base-data field, so its number is read as
     * "group.number" throughout.
     */
    private static final String FIELD_KEY_BANK_VERSION = "group";
    private static final String FIELD_KEY_CURRENCY = "currency";
    private static final String CONTAINER_KEY_CONTAINER_FJSX = "container_fjsx";
    /**
     * Runtime controls built from the dynamic flex panel are appended to this panel.
     */
    private static final String CONTAINER_KEY_CONTAINER = "conentpanel";

    /**
     * Filled on the first getBankAcntConfig call and returned by every later call on this
     * instance, whatever bank version is passed then.
     */
    private PropertyConfigInfo myPropertyConfigInfo;

    /**
     * Beans are looked up from the Spring context once per plugin instance, at construction.
     */
    private InfoService infoService = SpringContextUtil.getBean(InfoService.class);
    private EbcBankAcntRepository ebcBankAcntRepository = SpringContextUtil.getBean(EbcBankAcntRepository.class);
    private CertRepository certRepository = SpringContextUtil.getBean(CertRepository.class);
    private EbcBankLoginRepository ebcBankLoginRepository = SpringContextUtil.getBean(EbcBankLoginRepository.class);

    private EBGLogger logger = EBGLogger.getInstance().getLogger(BankAcntFormPlugin.class);

    @Override
    public void propertyChanged(PropertyChangedArgs e) {//选择所属银行版本，清除前置机和币种的数据
        String fieldKey = e.getProperty().getName();
        if (StringUtils.equals(FIELD_KEY_BANK_VERSION, fieldKey)) {
            IDataModel model = this.getModel();
            model.setValue(FIELD_KEY_BANK_LOGIN, null);
            model.setValue(FIELD_KEY_CURRENCY, null);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //注册下拉选择框事件
        BasedataEdit bankLoginFieldEdit = this.getView().getControl(FIELD_KEY_BANK_LOGIN);
        BasedataEdit currencyFieldEdit = this.getView().getControl(FIELD_KEY_CURRENCY);
        if (bankLoginFieldEdit !=null){
            bankLoginFieldEdit.addBeforeF7SelectListener(this);
            bankLoginFieldEdit.addBeforeQuickAddNewListener(this);
        }
        if (currencyFieldEdit !=null){
            currencyFieldEdit.addBeforeF7SelectListener(this);
        }

        Toolbar toolbar = this.getView().getControl("tbmain");
        if(toolbar!=null){
            toolbar.addItemClickListener(this);
        }
        // Upload buttons have keys "btn_" + config key, so they can only be found after the config
        // is resolved; the click listener lets beforeClick open the upload page.
        List<String> attachmentPanelKeys = this.getAttachmentPanelKey();
        attachmentPanelKeys.stream().forEach(key->{
            Button button = this.getView().getControl(key);
            if(button!=null){
                button.addClickListener(this);
            }
        });
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        //下拉选择框根据当前银行版本过滤标准
        String fieldKey = e.getProperty().getName();
        if (StringUtils.equals(fieldKey, FIELD_KEY_BANK_LOGIN)){
           bankLoginFilter(e);
        }else if (StringUtils.equals(fieldKey, FIELD_KEY_CURRENCY)){
            currencyFilter(e);
        }
    }

    /**
     * Always restricts the list to bank logins with config_type "0", and also to the current bank
     * version when one is chosen; getValidErrorMessage rejects config_type "1" on save as well.
     */
    void bankLoginFilter(BeforeF7SelectEvent e){
        IDataModel model = this.getModel();
        String bankVersion = (String) model.getDataEntity().get("group.number");
        if (StringUtils.isNotBlank(bankVersion)){
            model.getDataEntityType().getName();
            QFilter qFilter = QFilter.of("group.number=? and config_type=?", new Object[]{bankVersion,"0"});
            ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
            showParameter.setShowApproved(false);
            showParameter.getListFilterParameter().setFilter(qFilter);
        }else {
            QFilter qFilter = QFilter.of("config_type=?", new Object[]{"0"});
            ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
            showParameter.setShowApproved(false);
            showParameter.getListFilterParameter().setFilter(qFilter);
        }
    }

    /**
     * With a bank version the currency list is limited to that version via bank_version.number;
     * without one no filter is set and only the approved flag is changed.
     */
    void currencyFilter(BeforeF7SelectEvent e){
        IDataModel model = this.getModel();
        String bankVersion = (String) model.getDataEntity().get("group.number");
        if (StringUtils.isNotBlank(bankVersion)){
            QFilter qFilter = new QFilter("bank_version.number", "=", bankVersion);
            ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
            showParameter.setShowApproved(false);
            showParameter.getListFilterParameter().setFilter(qFilter);
        }else {
            ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
            showParameter.setShowApproved(false);
        }
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
    }

    @Override
    public void getEntityType(GetEntityTypeEventArgs e) {
        createDynamicPanel();
        this.getPageCache().put("hasAddToContainer", "true");
        MainEntityType oldMainType = e.getOriginalEntityType();
        MainEntityType newMainType = null;
        try {
            // The original entity type is cloned so the dynamic properties are registered only on
            // the copy handed back through setNewEntityType.
            newMainType = ((MainEntityType) oldMainType.clone());
        } catch (CloneNotSupportedException exp) {
            throw new KDException(exp, new ErrorCode("BankAcntFormPlugin", exp.getMessage()), new Object[0]);
        }
        // Without these registered properties, model.getValue/setValue on config keys (used in
        // afterLoadData and save) would have no property to work on.
        registDynamicProps(newMainType);
        e.setNewEntityType(newMainType);
    }

    @Override
    public void createNewData(BizDataEventArgs e) {
        super.createNewData(e);
    }

    @Override
    public void afterCreateNewData(EventObject e){//新增时，获取到默认值并赋值
        String bankVersion = this.getBankVersion();
        PropertyConfigInfo propertyConfigInfo = this.getBankAcntConfig(bankVersion);
        List<PropertyConfigItemInfo> propertyConfigItemInfos = propertyConfigInfo.getConfigItems();
        propertyConfigItemInfos.stream().forEach(propertyConfigItemInfo -> {
            if (CollectionUtil.isNotEmpty(propertyConfigItemInfo.getDefaultValues())) {
                this.getModel().getDataEntity().set(propertyConfigItemInfo.getKey(), propertyConfigItemInfo.getDefaultValues().get(0));
            }
        });
        this.getModel().setValue("custom_id", RequestContext.get().getTenantId());
    }

    @Override
    public void afterLoadData(EventObject e){//修改数据时，查询附加属性的值并赋值
        String acnt = (String) this.getModel().getValue("number");
        if (StringUtils.isNotEmpty(acnt)){
            PropertyConfigInfo propertyConfigInfo = this.getBankAcntConfig(this.getBankVersion());
            //按账号和属性名查询附加属性值
            QFilter[] filters = new QFilter[2];
            filters[0] = new QFilter("object_id", "=", acnt);
            filters[1] = new QFilter("object_name", "=", propertyConfigInfo.getPropertyName());
            DynamicObjectCollection datas = QueryServiceHelper.query(ENTITY_KEY_OBJECT_PROPERTIES, "attr_key, attr_value", filters);
            // Defaults are applied only when at least one stored row exists. An account with no
            // rows at all gets no defaults here.
            if (datas.size() > 0) {
                Set<String> dbDataSet = new HashSet<>(1);

                datas.stream().forEach(data -> {
                    String configid = data.getString("attr_key");
                    String value = data.getString("attr_value");
                    try {
                        // A stored attr_key that no longer matches a registered property makes
                        // setValue throw. The row is skipped and its key is not recorded, so that
                        // property can still receive its default below.
                        this.getModel().setValue(configid, value);
                        dbDataSet.add(configid);
                    } catch (Exception ignored) {
                    }
                });

                //查询不到就设置默认值
                propertyConfigInfo.getConfigItems().stream().forEach(propertyConfigItemInfo -> {
                    if (!dbDataSet.contains(propertyConfigItemInfo.getKey())) {
                        if (CollectionUtil.isNotEmpty(propertyConfigItemInfo.getDefaultValues())) {
                            this.getModel().getDataEntity().set(propertyConfigItemInfo.getKey(), propertyConfigItemInfo.getDefaultValues().get(0));
                        }
                    }
                });
            }
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        List<FlexPanelAp> flexPanelApList = createDynamicPanel();
        Container myFldPanel = this.getView().getControl(CONTAINER_KEY_CONTAINER);
        flexPanelApList.stream().forEach(fieldsetPanelAp -> {
            myFldPanel.getItems().addAll(((Container) fieldsetPanelAp.buildRuntimeControl()).getItems());
            this.getView().createControlIndex(myFldPanel.getItems());
        });
    }

    private static String BTN_PREFIX="btn_";
    private static final String ATTACHMENTPANELKEY = "attachmentPanelKey";
    private static final String UPLOAD_FILED_NAME_MAP_KEY = "upload_filed_name_map_key";

    @Override
    public void onGetControl(OnGetControlArgs e)
    {
        super.onGetControl(e);
        List<PropertyConfigItemInfo> propertyConfigItemInfos = this.getPropertyConfigItemInfoList(this.getBankVersion());
        if(CollectionUtil.isEmpty(propertyConfigItemInfos)){
            return;
        }

        propertyConfigItemInfos.stream().forEach(propertyConfigItemInfo -> {
            // Keys that match neither the item key nor its "btn_" form are left for other items or
            // the base class.
            if (!(StringUtils.equals(propertyConfigItemInfo.getKey().toLowerCase(Locale.ENGLISH), e.getKey())
                    || StringUtils.equals(BTN_PREFIX+propertyConfigItemInfo.
                    getKey().toLowerCase(Locale.ENGLISH), e.getKey()))) {
                return;
            }

            if(BankPropertyConfigType.UPLOAD_PARAM.getName().equals(propertyConfigItemInfo.getType()) && e.getKey().startsWith(BTN_PREFIX)){
                Button button = new Button();
                button.setKey(BTN_PREFIX + propertyConfigItemInfo.getKey());
                button.setOperationKey("upload");
                button.setView(this.getView());
                e.setControl(button);
            }else {
                TextEdit textEdit = new TextEdit();
                textEdit.setKey(propertyConfigItemInfo.getKey());
                textEdit.setView(this.getView());
                e.setControl(textEdit);
            }
        });
    }

    /**
     * The bank version is resolved in order. Without a view it is "". A tree_parent_id custom
     * param is looked up as a bank id. Failing that, a primary key is looked up through the
     * account repository. As a last resort the "bankVersion" custom param is used.
     */
    public String getBankVersion() {
        if (this.getView() == null) {
            return "";
        } else {
            BaseShowParameter baseShowParameter = (BaseShowParameter)this.getView().getFormShowParameter();
            JSONObject jsonObject = (JSONObject)this.getView().getFormShowParameter().getCustomParam("tree_parent_id");
            if (jsonObject == null) {
                Long bankAcntid = (Long)baseShowParameter.getPkId();
                if (bankAcntid != null) {
                    return ebcBankAcntRepository.getBankVersionByAcntID(bankAcntid);
                } else {
                    return (String)baseShowParameter.getCustomParam("bankVersion");
                }
            } else {
                return this.getBankVersion(jsonObject);
            }
        }
    }

    public String getBankVersion(JSONObject jsonObject) {
        String groupKey = jsonObject.getString("value");
        return this.getBankVersion(groupKey);
    }

    /**
     * The id must parse as a long and match an aqap_bank row, since the first result row is read
     * without a size check.
     */
    public String getBankVersion(String id){
        QFilter filter = QFilter.of("id = ?", new Object[]{Long.parseLong(id)});
        DynamicObjectCollection datas =  QueryServiceHelper.query(ENTITY_KEY_BANK, "number", filter.toArray());
        String bankVersion = (String) datas.get(0).get("number");
        return bankVersion;
    }

    /**
     * Returns the built panel even when it was already added to the container, because
     * beforeBindData still needs its items. The list is empty when there is no config.
     */
    private List<FlexPanelAp> createDynamicPanel() {
        List<FlexPanelAp> result = new ArrayList<FlexPanelAp>(1);
        List<PropertyConfigItemInfo> propertyConfigItemInfos = this.getPropertyConfigItemInfoList(this.getBankVersion());
        if(CollectionUtil.isEmpty(propertyConfigItemInfos)){
            return result;
        }
        String hasAddToContainer = this.getPageCache().get("hasAddToContainer");
        Container container = this.getView().getControl(CONTAINER_KEY_CONTAINER);
        // The flex panel is created with key container_fjsx and filled with one field per config
        // item by ControlUtil.
        if (CollectionUtil.isNotEmpty(propertyConfigItemInfos)) {
            FlexPanelAp flex = ControlUtil.createFlexPanelAp(CONTAINER_KEY_CONTAINER_FJSX);
            ControlUtil.addFieldsetPanelApItems(flex, propertyConfigItemInfos);
            if (hasAddToContainer == null) {
                container.addControls(Collections.singletonList(flex.createControl()));
            }
            result.add(flex);
        }
        return result;
    }

    /**
     * Returns null when no config exists for the version. Callers test the result with
     * CollectionUtil.isEmpty before use.
     */
    public List<PropertyConfigItemInfo> getPropertyConfigItemInfoList(String bankVersion) {
        PropertyConfigInfo propertyConfigInfo = this.getBankAcntConfig(bankVersion);
        if(propertyConfigInfo!=null){
            return propertyConfigInfo.getConfigItems();
        }
        return null;
    }

    /**
     * Because of the cache, only the first bank version asked for on this instance decides the
     * config used by every later caller.
     */
    public PropertyConfigInfo getBankAcntConfig(String bankVersion){//防止重复读取
        if (myPropertyConfigInfo != null){
            return  myPropertyConfigInfo;
        }
        myPropertyConfigInfo = infoService.getBankAcntConfig(bankVersion);
        return  myPropertyConfigInfo;
    }

    /**
     * Each config item becomes a simple text property, so even upload items store a plain string
     * (the file name set in closedCallBack).
     */
    private void registDynamicProps(MainEntityType newMainType) {
        List<PropertyConfigItemInfo> propertyConfigItemInfos = this.getPropertyConfigItemInfoList(this.getBankVersion());
        if(CollectionUtil.isEmpty(propertyConfigItemInfos)){
            return;
        }
        propertyConfigItemInfos.stream().forEach(propertyConfigItemInfo -> {
            TextProp textProp = ControlUtil.buildTextPorp(propertyConfigItemInfo.getKey(), propertyConfigItemInfo.getName());
            newMainType.registerSimpleProperty(textProp);
        });
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if (StringUtils.equals("save", formOperate.getOperateKey())) {
            String errorMessage = getValidErrorMessage(getModel().getDataEntity().getString("bank_login.number"));
            if (StringUtil.isNotNil(errorMessage)) {
                this.getView().showTipNotification(errorMessage);
                args.setCancel(true);
                return;
            }
            String number = (String) this.getModel().getValue("number");
            QFilter[] qFilters = new QFilter[]{new QFilter("number", "=", number)};

            if (StringUtil.isNil(number)) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("当前账号获取为空", "BankAcntFormPlugin_1", "ebg-aqap-formplugin"));
                args.setCancel(true);
                return;
            }
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(
                    ENTITY_KEY_BANK_ACNT, "id, enable, name, group, bank_login, addr, currency", qFilters);
            // In ADDNEW mode a matching row always cancels the standard save. An enabled row is
            // reported as a duplicate, and a disabled one is re-enabled in place with the form
            // values.
            if (dynamicObject != null) {
                String statusName = ((BaseShowParameter) this.getView().getFormShowParameter()).getBillStatus().name();
                if ("ADDNEW".equalsIgnoreCase(statusName)) {
                    if ("1".equalsIgnoreCase(dynamicObject.getString("enable"))) {
                        this.getView().showTipNotification(
                                ResManager.loadKDString("当前已经存在此账号记录，请勿重复新增。", "BankAcntFormPlugin_2", "ebg-aqap-formplugin"));
                    } else {
                        //已存在但未启用的账号，重新启用并更新
                        updateToEnable(dynamicObject, number);

                        this.getView().showSuccessNotification(MultiLang.getSaveSuccessTip());
                    }
                    args.setCancel(true);
                } else if ("EDIT".equalsIgnoreCase(statusName)) {
                    Long myId = (Long) this.getModel().getValue("id");
                    if (myId != dynamicObject.getLong("id")) {
                        this.getView().showTipNotification(
                                ResManager.loadKDString("当前已经存在此账号记录，请重新修改。", "BankAcntFormPlugin_3", "ebg-aqap-formplugin"));
                        args.setCancel(true);
                    }
                }
            }
        }
    }

    /**
     * Copies the form's main fields onto the existing disabled row and saves it directly, storing
     * the number trimmed.
     */
    private void updateToEnable(DynamicObject dynamicObject, String number) {
        dynamicObject.set("enable", "1");
        dynamicObject.set("name", this.getModel().getValue("name"));
        dynamicObject.set("group", this.getModel().getValue("group"));
        dynamicObject.set("bank_login", this.getModel().getValue("bank_login"));
        dynamicObject.set("addr", this.getModel().getValue("addr"));
        dynamicObject.set("currency", this.getModel().getValue("currency"));
        dynamicObject.set("number", number.trim());
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if (StringUtils.equals("save", formOperate.getOperateKey())) {
            if (!args.getOperationResult().isSuccess()) {
                this.getView().showTipNotification(new LocaleString(ResManager.loadKDString("账号保存失败",
                        "BankAcntFormPlugin_4", "ebg-aqap-formplugin")).getLocaleValue());
                return;
            }
            IDataModel model = this.getModel();
            String acnt = (String) model.getValue("number");
            String hasReceipt = "";
            // bank_isReceipt is read inside a try because it may not be registered for this bank
            // version. In that case hasReceipt stays "".
            try{
                hasReceipt = (String) model.getValue("bank_isReceipt");
            }catch (Exception e){

            }

            String uAcnt = acnt.trim();
            // The row is fetched with the untrimmed number, while the trimmed number is written
            // back to it below.
            DynamicObject dynamicObject = ebcBankAcntRepository.getAcntByAccno(acnt);

            if (dynamicObject == null) {
                this.getView().showTipNotification(new LocaleString(ResManager.loadKDString("检查到数据库不存在当前账号",
                        "BankAcntFormPlugin_5", "ebg-aqap-formplugin")).getLocaleValue());
                return;
            }
            // "TRUE" or "true" gives 1; any other non-empty value, or an empty one, gives 0.
            if (StringUtil.isNotNil(hasReceipt)) {
                dynamicObject.set("has_receipt", "true".equalsIgnoreCase(hasReceipt) ? 1 : 0);
            } else {
                dynamicObject.set("has_receipt", 0);
            }
            dynamicObject.set("number", uAcnt);

            updateCountryByAddr(dynamicObject);

            TXHandle h = TX.requiresNew();
            try {
                save(dynamicObject, acnt, uAcnt);
            } catch (Exception ex) {
                h.markRollback();
                logger.monitorInfo(String.format(ResManager.loadKDString("数据库保存账号属性异常:%s",
                        "BankAcntFormPlugin_11", "ebg-aqap-formplugin"), ex.getMessage()));
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("数据库保存异常", "BankAcntFormPlugin_7", "ebg-aqap-formplugin"), ex);
            } finally {
                h.close();
            }
        }
    }

    /**
     * Builds one property row per config item with its trimmed value under the trimmed account
     * number. Log messages are computed before the old rows are deleted, so operateLog still
     * compares against stored values. Certificates are added or updated only for upload items
     * whose content was cached by closedCallBack.
     */
    void save(DynamicObject dynamicObject, String acnt, String uAcnt) {
        IDataModel model = this.getModel();
        String customId = RequestContext.get().getTenantId();
        String bankVersion = (String) model.getDataEntity().get("group.number");
        String bankLogin = (String) model.getDataEntity().get("bank_login.number");
        PropertyConfigInfo propertyConfigInfo = this.getBankAcntConfig(bankVersion);
        List<PropertyConfigItemInfo> configItems = propertyConfigInfo.getConfigItems();
        Map<String, DynamicObject> cerMap = this.getCerDataMap();
        List<DynamicObject> dynamicObjectSaveList = new ArrayList<>(16);
        List<String> operateLogList = new ArrayList<>(16);

        configItems.stream().forEach(propertyConfigItemInfo -> {
            String value = (String) model.getValue(propertyConfigItemInfo.getKey());
            value = (value != null) ? value.trim() : value;
            dynamicObjectSaveList.add(this.getSaveDataEntity(propertyConfigItemInfo, uAcnt,
                    propertyConfigInfo.getPropertyName(), value, customId));
            //operateLogList记录日志
            String name = propertyConfigItemInfo.getName();
            // Falls back to the multi-language description when the item has no plain name, so the
            // log always names the property.
            if (kd.ebg.aqap.formplugin.util.StringUtils.isEmpty(name)) {
                name = propertyConfigItemInfo.getMlName().getDescription();
            }
            operateLogList.add(this.operateLog(name, propertyConfigItemInfo.getKey(),
                    value,bankVersion, acnt));

            if (BankPropertyConfigType.UPLOAD_PARAM.getName().equalsIgnoreCase(propertyConfigItemInfo.getType())) {
                String key = propertyConfigItemInfo.getKey();
                if (cerMap.get(key) != null) {
                    // The cache entry exists only after an upload in this session, so an unchanged
                    // certificate is not rewritten.
                    if (this.getPageCache().get(key + "content") != null) {//文本内容变化才更新
                        this.updateCer(cerMap.get(key), propertyConfigItemInfo, bankVersion, bankLogin, acnt,
                                (CertInfo) JSONObject.parseObject(this.getPageCache().get(key + "content"), CertInfo.class));
                    }
                } else {  //新增
                    if (this.getPageCache().get(key + "content") != null) {
                        this.addCer(propertyConfigItemInfo, bankVersion, bankLogin, uAcnt, customId,
                                (CertInfo) JSONObject.parseObject(this.getPageCache().get(key + "content"), CertInfo.class));
                    }
                }
            }
        });

        // Old rows are removed first and then fully replaced. If the following save fails, the
        // exception reaches afterDoOperation, which rolls back the whole transaction including
        // this delete.
        DeleteServiceHelper.delete(ENTITY_KEY_OBJECT_PROPERTIES, new QFilter[]{
                QFilter.of("object_id=? and object_name=?", new Object[]{acnt, propertyConfigInfo.getPropertyName()})
        });
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
        // Calls the boolean overload, which swallows errors. The false result is turned into an
        // exception here so the transaction is still rolled back.
        boolean result = this.save(dynamicObjectSaveList.toArray(new DynamicObject[dynamicObjectSaveList.size()]));
        if (!result) {
            throw new IllegalStateException(ResManager.loadKDString("数据库保存异常", "BankAcntFormPlugin_7", "ebg-aqap-formplugin"));
        }

        if (result){
            //若保存数据成功，操作日志记录
            for (String message : operateLogList){
                // Empty messages mean the value did not change, so only real additions and changes
                // are logged.
                if (kd.ebg.aqap.formplugin.util.StringUtils.isNotEmpty(message)){
                    OperationLogUtil.recordInvoke(message, "aqap", getView().getEntityId(),
                            ResManager.loadKDString("保存", "BusinessPropertyFormPlugin_12", "ebg-aqap-formplugin"));
                }
            }
        }
    }

    /**
     * Looks up the old value by account and attribute key, then maps old and new values through
     * the config's source names before comparing them ignoring case. An unchanged value yields "".
     * A missing old row yields an "added property" message, and a changed one an "old -> new"
     * message.
     */
    private String operateLog(String name, String key, String newValue,
                              String bankVersionId, String accNo) {
        String message = "";

        QFilter filter = QFilter.of("object_id=?", new Object[]{accNo});
        filter.and(new QFilter("attr_key", "=", key));
        DynamicObject object = QueryCacheUtil.getSingleDynamicObject("aqap_object_properties", "attr_value", filter.toArray());
        newValue = infoService.getBankAcntConfigSourceName(bankVersionId, key, newValue);
        if (object!=null){
            //更新
            String value = object.getString("attr_value");
            value = infoService.getBankAcntConfigSourceName(bankVersionId, key, value);
            if (!kd.ebg.aqap.formplugin.util.StringUtils.equalsIgnoreCase(newValue, value)){
                message = String.format(ResManager.loadKDString("账号%1$s，更新附加属性，%2$s：[%3$s] -> [%4$s]",
                        "BankAcntFormPlugin_22", "ebg-aqap-formplugin"), accNo, name, value, newValue);
            }
        }else {
            //新增
            message = String.format(ResManager.loadKDString("账号%1$s，新增附加属性，%2$s：[%3$s]", "BankAcntFormPlugin_21", "ebg-aqap-formplugin"), accNo, name, newValue);
        }
        return message;
    }

    /**
     * addr holds an id as text. If it names an administrative division, that division's country
     * name is stored. Otherwise the same id is tried as a country, and " " is stored when that
     * also finds nothing. An empty addr leaves country untouched.
     */
    private void updateCountryByAddr(DynamicObject dynamicObject) {
        String addr = (String) this.getModel().getDataEntity().get("addr");
        if (StringUtil.isNotNil(addr)) {
            Long fid = Long.parseLong(addr);
            QFilter filter = QFilter.of("id = ?", new Object[]{fid});
            DynamicObject admindivision = BusinessDataServiceHelper.loadSingle("bd_admindivision", "id,country.id", filter.toArray());
            if (admindivision != null) {
                String fcountryid = admindivision.getString("country.id");
                QFilter filter1 = QFilter.of("id = ?", new Object[]{Long.parseLong(fcountryid)});
                DynamicObject countryObject = BusinessDataServiceHelper.loadSingle("bd_country", "id,name", filter1.toArray());
                dynamicObject.set("country", countryObject.getString("name"));
            } else {
                DynamicObject countryObject1 = BusinessDataServiceHelper.loadSingle("bd_country", "id,name", filter.toArray());
                dynamicObject.set("country", countryObject1 != null ? countryObject1.getString("name") : " ");
            }
        }
    }

    /**
     * Returns "" when the bank login is usable. It returns a message when none is chosen, when it
     * no longer exists, or when its config_type is "1", which marks one that cannot be chosen
     * here. The caller cancels the save on any non-empty result.
     */
    public String getValidErrorMessage(String bankLoginID) {
        if (StringUtil.isNullOrEmpty(bankLoginID)) {
            return ResManager.loadKDString("未选择前置机编号。","BankAcntFormPlugin_8", "ebg-aqap-formplugin");
        }else {
            DynamicObject bankLogin = ebcBankLoginRepository.getBankLoginByBankLoginID(bankLoginID);
            if (bankLogin == null) {
                return ResManager.loadKDString("当前所选主前置机不存在，请查看是否已被删除","BankAcntFormPlugin_9", "ebg-aqap-formplugin");
            }
            if ("1".equals(bankLogin.getString("config_type"))){
                return ResManager.loadKDString("当前所选前置机为专属前置机，请选择其他前置机","BankAcntFormPlugin_10", "ebg-aqap-formplugin");
            }
        }
        return "";
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
    }

    /**
     * Certificates are looked up by the account number currently in the form.
     */
    DynamicObject[] getCerDatas() {
        String acnt = (String)this.getModel().getValue("number");
        return certRepository.loadCertByAcnt(acnt);
    }

    /**
     * Keyed by bank_config_id, which save matches against config item keys. If two certificates
     * share an id, the later one in the array wins.
     */
    Map<String, DynamicObject> getCerDataMap(){
        DynamicObject[] cerDatas = getCerDatas();
        Map<String, DynamicObject> map = new HashMap<>(16);
        if (cerDatas != null && cerDatas.length > 0) {
            for (DynamicObject cerData : cerDatas) {
                map.put((String) cerData.get("bank_config_id"), cerData);
            }
        }
        return map;
    }

    void addCer(PropertyConfigItemInfo configItemInfo, String bankVersion, String bankLogin, String acnt,
                String customID, CertInfo certInfo) {
        // The certificate type is derived from the bank version and the source is marked as system
        // before it is stored as an account certificate.
        certInfo.setCertType(CertTypeUtil.getCertType(bankVersion) + "");
        certInfo.setCertSource(CertSource.SYSTEM.getSource() + "");
        certRepository.addCert(configItemInfo.getKey(), configItemInfo.getName(), bankVersion, bankLogin, acnt,
                certInfo, CertType.ACNT_CER.getType());
    }

    void updateCer(DynamicObject cerData, PropertyConfigItemInfo configItemInfo,
                   String bankVersion, String bankLogin, String acnt, CertInfo certInfo) {

        certInfo.setCertType(CertTypeUtil.getCertType(bankVersion) + "");
        certInfo.setCertSource(CertSource.SYSTEM.getSource() + "");
        // The existing alert flag and alert days are carried over so an upload does not reset
        // them.
        certInfo.setAlert(cerData.getBoolean("is_alert"));
        certInfo.setAlertDay(cerData.getString("alert_day"));
        certRepository.saveCert(cerData, configItemInfo.getKey(), configItemInfo.getName(),
                bankVersion, bankLogin, acnt, certInfo, CertType.ACNT_CER.getType());
    }

    /**
     * Saves a single property row at once through the save operation and returns its result,
     * unlike getSaveDataEntity, which only builds the row.
     */
    OperationResult save(PropertyConfigItemInfo configItemInfo, String objectId, String objectName, String value, String customID) {
        DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject(ENTITY_KEY_OBJECT_PROPERTIES);
        dataEntity.set("attr_key", configItemInfo.getKey());
        dataEntity.set("attr_value", value);
        dataEntity.set("object_id", objectId);
        dataEntity.set("object_name", objectName);
        dataEntity.set("custom_id",customID);
        OperationResult result = SaveServiceHelper.saveOperate(ENTITY_KEY_OBJECT_PROPERTIES,new DynamicObject[]{dataEntity}, OperateOption.create());
        return result;
    }

    public DynamicObject getSaveDataEntity(PropertyConfigItemInfo configItemInfo, String objectId, String objectName, String value, String customID) {
        DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject(ENTITY_KEY_OBJECT_PROPERTIES);
        dataEntity.set("attr_key", configItemInfo.getKey());
        dataEntity.set("attr_value", value);
        dataEntity.set("object_id", objectId);
        dataEntity.set("object_name", objectName);
        dataEntity.set("custom_id",customID);
        return  dataEntity;
    }

    /**
     * Any Throwable, including errors, is swallowed and reported as false.
     */
    public boolean save(DynamicObject[] dataEntities){
        try{
            SaveServiceHelper.save(dataEntities);
            return  true;
        }catch (Throwable t){
            return  false;
        }
    }

    @Override
    public void beforeQuickAddNew(BeforeQuickAddNewEvent beforeQuickAddNewEvent) {
        //快速新增前置机时，打开带当前银行版本的前置机新增页面
        String bankVersion = (String) this.getModel().getDataEntity().get("group.number");
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId("aqap_bank_login");
        baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("100%");
        styleCss.setHeight("100%");
        baseShowParameter.getOpenStyle().setInlineStyleCss(styleCss);
        //这里设置成新增状态
        baseShowParameter.setStatus(OperationStatus.ADDNEW);
        baseShowParameter.setCustomParam("bankVersion", bankVersion);
        this.getView().showForm(baseShowParameter);
        beforeQuickAddNewEvent.setCancel(true);
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control source = (Control) evt.getSource();
        List<String> attachmentPanelKeys = this.getAttachmentPanelKey();
        if( CollectionUtil.isNotEmpty(attachmentPanelKeys)){
            for(String uploadKey : attachmentPanelKeys){
                if(StringUtils.equals(source.getKey(),uploadKey)){
                    ControlUtil.showUploadPage(this.getUploadNameMap(uploadKey),uploadKey,true,this,this.getView());
                }
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if(closedCallBackEvent.getReturnData() != null){
            CertInfo certInfo = JSONObject.parseObject((String) closedCallBackEvent.getReturnData(),CertInfo.class);
            String fieldKey = closedCallBackEvent.getActionId();
            fieldKey = fieldKey.replaceFirst( BTN_PREFIX,"");
            this.getPageCache().put(fieldKey+"content", JSONObject.toJSONString(certInfo));
            this.getModel().setValue(fieldKey,certInfo.getFileName());
        }
    }

    /**
     * The key list is cached as comma-joined text. For upload items a and b the text is
     * "btn_a,btn_b", and the substring drops the trailing comma. A cached "" means no upload items
     * and gives an empty list.
     */
    List<String> getAttachmentPanelKey(){
        if(this.getPageCache().get(ATTACHMENTPANELKEY)!=null){
            String keys = this.getPageCache().get(ATTACHMENTPANELKEY);
            // Arrays.asList returns a fixed-size list, so callers must not add to it.
            return StringUtil.isNil(keys)?new ArrayList<>(1):Arrays.asList(keys.split(","));
        }

        List<String> result = new ArrayList<String>(1);
        List<PropertyConfigItemInfo> propertyConfigItemInfos = this.getPropertyConfigItemInfoList(this.getBankVersion());
        String str = "";
        if(CollectionUtil.isNotEmpty(propertyConfigItemInfos)){
            List<PropertyConfigItemInfo> fileUploadConfigItemInfoList = propertyConfigItemInfos.stream()
                    .filter(p -> BankPropertyConfigType.UPLOAD_PARAM.getName().equals(p.getType()))
                    .collect(Collectors.toList());
            if(CollectionUtil.isNotEmpty(fileUploadConfigItemInfoList)){
                for(PropertyConfigItemInfo p:fileUploadConfigItemInfoList ){
                    str+=(BTN_PREFIX+p.getKey()+",");
                    result.add(BTN_PREFIX+p.getKey());
                }
                str = str.substring(0,str.length()-1);
            }
        }
        this.getPageCache().put(ATTACHMENTPANELKEY,str);
        return result;
    }

    /**
     * Builds and caches "btn_key-name" pairs joined by commas, for example "btn_a-Name
     * A,btn_b-Name B", and lets ControlUtil pick the entry for the requested key.
     */
    String getUploadNameMap(String key){
        if(this.getPageCache().get(UPLOAD_FILED_NAME_MAP_KEY)!=null){
            String keys = this.getPageCache().get(UPLOAD_FILED_NAME_MAP_KEY);
            return ControlUtil.getUploadName(keys,key);
        }

        List<PropertyConfigItemInfo> propertyConfigItemInfos = this.getPropertyConfigItemInfoList(this.getBankVersion());
        String str = "";
        if(CollectionUtil.isNotEmpty(propertyConfigItemInfos)){
            List<PropertyConfigItemInfo> fileUploadConfigItemInfoList = propertyConfigItemInfos.stream()
                    .filter(p -> BankPropertyConfigType.UPLOAD_PARAM.getName().equals(p.getType()))
                    .collect(Collectors.toList());
            if(CollectionUtil.isNotEmpty(fileUploadConfigItemInfoList)){
                StringBuilder sb = new StringBuilder();
                for(PropertyConfigItemInfo p:fileUploadConfigItemInfoList ){
                    // 字段名取当前用户语言环境的多语版本
                    final String name = FieldUtil.getName(p.getMlName(), p.getName());
                    sb.append(BTN_PREFIX).append(p.getKey()).append('-').append(name).append(',');
                }
                str = sb.toString();
                str = str.substring(0,str.length()-1);
            }
        }
        this.getPageCache().put(UPLOAD_FILED_NAME_MAP_KEY,str);
        return ControlUtil.getUploadName(str,key);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        e.setCheckDataChange(false);
        this.getModel().setDataChanged(false);
    }
}
