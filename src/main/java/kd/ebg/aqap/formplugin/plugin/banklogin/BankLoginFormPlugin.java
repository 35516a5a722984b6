/*
 * Drives a form that edits one bank login configuration record, whose input fields are built at
 * runtime from the configuration items defined for the record's bank version. getEntityType and
 * beforeBindData group those items into flex panels, and onGetControl supplies a control object
 * for each item key by its input type. afterCreateNewData fills defaults, and afterLoadData fills
 * the form from stored aqap_bank_login_config rows. On save, beforeDoOperation validates the
 * exclusive settings and leaves an "updOrAdd_cancel" context variable; itemClick reads it and
 * writes one config row per item, plus certificates and operation logs, in a new transaction. The
 * page cache carries state between these events: a panels-added flag, masked password values,
 * uploaded certificate JSON and cached upload key lists.
 */
package kd.ebg.aqap.formplugin.plugin.banklogin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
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
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.formplugin.lang.MultiLang;
import kd.ebg.aqap.formplugin.plugin.util.ControlUtil;
import kd.ebg.aqap.formplugin.pojo.bizinfo.BankLoginInfo;
import kd.ebg.aqap.formplugin.util.ConfigTypeMapUtil;
import kd.ebg.aqap.formplugin.util.FieldUtil;
import kd.ebg.aqap.formplugin.util.StringUtil;
import kd.ebg.aqap.formplugin.util.StringUtils;
import kd.ebg.egf.common.cache.CosmicConstants;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.AESUtil;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.db.QueryCacheUtil;
import kd.ebg.egf.common.utils.log.OperationLogUtil;

public class BankLoginFormPlugin extends BankLoginFromParentPlugin {

    EBGLogger ebgLogger = EBGLogger.getInstance().getLogger(BankLoginFormPlugin.class);
    /**
     * Page-cache key under which getAttachmentPanelKey stores the comma-joined upload button keys,
     * so the item list is scanned only once per page.
     */
    private static final String ATTACHMENTPANELKEY = "attachmentPanelKey";
    /**
     * Page-cache key under which getUploadNameMap stores the comma-joined "btn_<id>-<name>" pairs
     * used to title the upload dialog.
     */
    private static final String UPLOAD_FILED_NAME_MAP_KEY = "upload_filed_name_map_key";

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String fieldKey = e.getProperty().getName(); // 变化字段标识
        if (StringUtils.equals("exclusive", fieldKey)) {
            // The exclusive flag is held as the text "true" or "false", so it is compared as a
            // string rather than as a boolean.
            String isExclusive = (String) this.getModel().getValue("exclusive");
            if ("true".equals(isExclusive)) {
                String bankLoginID = (String) this.getModel().getValue("number");
                // A record that already has bank accounts cannot become exclusive, so the flag is
                // reset to "false" and the change is abandoned.
                if (ebcBankAcntRepository.exitsAcntByBankLogin(bankLoginID)) {
                    this.getModel().setValue("exclusive", "false");
                    this.getView().showTipNotification(
                            ResManager.loadKDString("当前前置机关联了银行账户，无法启用为专属前置机，请先删除或者移交相关账户至其他主前置机。",
                                    "BankLoginFormPlugin_0",
                                    "ebg-aqap-formplugin", new Object[0]));
                    return;
                }
                // A record that another exclusive record uses as its master cannot become
                // exclusive either; the tip names that exclusive number twice, once as the holder
                // and once as the page to edit.
                DynamicObject dynamicObject = bankLoginRelRepository.findByMasterNumber(bankLoginID);
                if (dynamicObject != null) {
                    this.getModel().setValue("exclusive", "false");
                    String exclusive_number = dynamicObject.getString("exclusive_number");
                    this.getView().showTipNotification(
                            String.format(ResManager.loadKDString("当前前置机被专属前置机%s", "BankLoginFormPlugin_22",
                                            "ebg-aqap-formplugin", new Object[0]),
                                    exclusive_number) +
                                    String.format(ResManager.loadKDString("所关联，无法启用为专属前置机，请先到%s的前置机配置页[所属主前置机编号]选择其他主前置机，取消关联关系",
                                            "BankLoginFormPlugin_23", "ebg-aqap-formplugin", new Object[0]),
                                            exclusive_number));
                    return;
                }
                // A newly exclusive record defaults to the pay business type, which in turn
                // triggers the business_type branch below and fills the master list.
                this.getModel().setValue("business_type", CosmicConstants.BANK_LOGIN_REL_CONFIG_TYPE_PAY);
            } else if ("false".equals(isExclusive)) {
                // Turning exclusivity off clears both dependent fields, so no stale business type
                // or master survives a save as non-exclusive.
                this.getModel().setValue("business_type", "");
                this.getModel().setValue("master_number", "");
            }
        } else if (StringUtils.equals("business_type", fieldKey)) {
            // Any change of business type invalidates the chosen master, so the selection is
            // cleared before the options are rebuilt.
            this.getModel().setValue("master_number", "");
            List<ComboItem> data = new ArrayList<>(16);
            ComboEdit comboEdit = this.getControl("master_number");
            // An empty business type leaves the list empty, and the combo is then set to no
            // options at all.
            if (!"".equals(this.getModel().getValue("business_type"))) {
                List<String> canSelectBankLoginIDs = this.getCanSelectBankLoginIDs();
                if (CollectionUtil.isNotEmpty(canSelectBankLoginIDs)) {
                    for (String bankLoginID : canSelectBankLoginIDs) {
                        // Each option uses the bank login id as both its caption and its value.
                        data.add(new ComboItem(new LocaleString(bankLoginID), bankLoginID));
                    }
                }
            }
            comboEdit.setComboItems(data);
        }
        // Visibility is recomputed after every property change, including ones this method
        // cancelled by resetting the flag.
        super.setFieldShowOrHide();
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
    }

    @Override
    public void getEntityType(GetEntityTypeEventArgs e) {
        /**
         * 计算得到的bos基础实体去创建动态实体
         */
        createDynamicPanel();
        this.getPageCache().put("hasAddToContainer", "true");
        // The original entity type is cloned so that registDynamicProps adds the runtime item
        // properties to a copy, which is then handed back as the form's entity type.
        MainEntityType oldMainType = e.getOriginalEntityType();
        MainEntityType newMainType = null;
        try {
            newMainType = (MainEntityType) oldMainType.clone();
        } catch (CloneNotSupportedException exp) {
            throw new KDException(exp, new ErrorCode("BankLoginFormPlugin", exp.getMessage()));
        }
        super.registDynamicProps(newMainType);

        e.setNewEntityType(newMainType);
    }

    @Override
    public void createNewData(BizDataEventArgs e) {

        super.createNewData(e);

    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The bank version's number picks both the aqap_bank row used for naming and the
        // configuration item list used for defaults.
        String bankVersion = this.getBankVersion();
        // 获取版本对用的初始值
        DynamicObject data = BusinessDataServiceHelper.loadSingle("aqap_bank",
                "id, number, name", new QFilter[]{new QFilter("number", "=", bankVersion)});
        // The localized bank names are read per language so the record's own name can be built in
        // both Chinese and English.
        String bankVersionNameCN = (String) data.get("name.zh_CN");
        String bankVersionNameEN = (String) data.get("name.en_US");

        // 获取动态的配置相关信息
        List<BankLoginInfo> bankLoginInfos = super.getBankLoginInfoList(this.getBankVersion());
        // Without any configuration items the form shows a tip and stops here, so number, name,
        // group and type are left unset.
        if (bankLoginInfos == null) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("前置机配置项不存在", "BankLoginFormPlugin_32", "ebg-aqap-formplugin",
                            new Object[0]));
            return;
        }
        bankLoginInfos.stream().forEach(bankLoginInfo -> {
            if (StringUtils.isNotEmpty(bankLoginInfo.getBankConfigValue())) {
                // An "ip" default is text, but the field references the white list, so the text is
                // turned into a white-list id (creating an entry if needed) and only a positive id
                // is set.
                if ("ip".equalsIgnoreCase(bankLoginInfo.getBankConfigId())) {
                    Long id = saveIPConfigAsDefault(bankLoginInfo.getBankConfigValue());
                    if (id > 0) {
                        this.getModel().setValue(bankLoginInfo.getBankConfigId(), id);
                    }
                } else {
                    // Other defaults are written straight into the data entity instead of through
                    // setValue.
                    this.getModel().getDataEntity().set(bankLoginInfo.getBankConfigId(), bankLoginInfo.getBankConfigValue());
                }
            }
        });
        // 设置不能编辑的默认值
        this.getModel().setValue("custom_id", RequestContext.get().getTenantId());
        String maxVersionValue = super.getMaxVersionValue(bankVersion);
        // The number is the version plus "-" plus the next version value, e.g. version "ABC" with
        // max value "3" gives "ABC-3".
        this.getModel().getDataEntity().set("number", bankVersion + "-" + maxVersionValue);
        LocaleString bankVersionName = new LocaleString();
        // The name appends the same version value to each localized bank name without a separator,
        // e.g. a name "Bank" becomes "Bank3".
        bankVersionName.setLocaleValue_zh_CN(bankVersionNameCN + maxVersionValue);
        bankVersionName.setLocaleValue_en(bankVersionNameEN + maxVersionValue);
        this.getModel().getDataEntity().set("name", bankVersionName);
        // The loaded bank row becomes the group, which is where itemClick and beforeItemClick
        // later read group.number from.
        this.getModel().getDataEntity().set("group", data);

        // The bank row is queried a second time for its localized type field, which is copied into
        // the record's type.
        DynamicObject channelData = BusinessDataServiceHelper.loadSingle("aqap_bank",
                "id , type", new QFilter[]{new QFilter("number", "=", bankVersion)});
        String typeCN = (String) channelData.get("type.zh_CN");
        String typeEN = (String) channelData.get("type.en_US");
        LocaleString type = new LocaleString();
        type.setLocaleValue_en(typeEN);
        type.setLocaleValue_zh_CN(typeCN);
        this.getModel().getDataEntity().set("type", type);

        super.showCmbOpaCloudType(bankVersion);
        super.setFieldShowOrHide();
    }

    /**
     * Finds or creates a white-list entry whose number is the given text and returns its id;
     * callers set the reference only when the id is positive.
     */
    private Long saveIPConfigAsDefault(String value) {
        Long id = 0L;
        QFilter filter = QFilter.of("number = ?", new Object[]{value});
        DynamicObjectCollection collection = QueryServiceHelper.query("aqap_white_list", "id",
                filter.toArray());
        // Any existing row with that number is reused, so repeated loads of the same IP never add
        // a second entry.
        boolean isExist = collection.size() > 0;
        if (!isExist) {
            DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("aqap_white_list");
            dynamicObject.set("number", value);
            dynamicObject.set("name", value);
            // New entries are created with status "C" and enable "1"; the saved object is read
            // back from the save result to obtain its generated id.
            dynamicObject.set("status", "C");
            dynamicObject.set("enable", "1");
            Object[] obj = SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
            dynamicObject = (DynamicObject) obj[0];
            id = dynamicObject.getLong("id");
        } else {
            id = ((DynamicObject) collection.get(0)).getLong("id");
        }
        return id;
    }

    @Override
    public void afterLoadData(EventObject e) {
        String bankLogin = (String) this.getModel().getValue("number");
        // Only records that already have a number are filled from the database; a blank number
        // leaves the model as bound.
        if (StringUtils.isNotEmpty(bankLogin)) {
            // Only rows with config_type "ebg" are read, which is the same config type that
            // itemClick writes.
            QFilter qFilter = QFilter.of("number=? and config_type=?", bankLogin, "ebg");
            DynamicObjectCollection datas = QueryServiceHelper.query("aqap_bank_login_config",
                    "id, bank_config_id, bank_config_value, input_type", qFilter.toArray());
            if (datas.size() > 0) {
                // Collects the ids already filled from stored rows so the default pass below skips
                // them.
                Set<String> dbDataSet = new HashSet<>(1);
                datas.stream().forEach(data -> {
                    String configid = data.getString("bank_config_id");
                    String value = data.getString("bank_config_value");
                    String input_type = data.getString("input_type");
                    // When a page-cache entry for "password_<id>" already exists, the stored value
                    // is kept in the cache and the field shows "******" instead; itemClick later
                    // swaps the mask back for the cached value.
                    String cacheKey = "password_" + configid;
                    if (this.getView().getPageCache().get(cacheKey) != null) {
                        this.getView().getPageCache().put(cacheKey, value);
                        if (StringUtils.isNotEmpty(value)) {
                            value = "******";
                        }
                    }
                    try {
                        // IP-type items are stored as the white-list number, so the text is turned
                        // back into a white-list id before being set on the base data field.
                        if ("ip".equalsIgnoreCase(configid) || "front_proxy_ip".equalsIgnoreCase(configid)) {
                            Long id = StringUtils.isNotEmpty(value) ? saveIPConfigAsDefault(value) : 0L;
                            if (id > 0) {
                                this.getModel().setValue(configid, id);
                            }
                        } else {
                            // Date items are parsed with the same patterns itemClick uses to
                            // format them: "yyyy-MM-dd" for DATE and "yyyyMMdd" for DATE8, e.g.
                            // "20240105" read as DATE8.
                            if (ConfigInputType.DATE.getInputType().equals(input_type)) {
                                Date date = DateUtil.string2Date(value, "yyyy-MM-dd");
                                this.getModel().getDataEntity().set(configid, date);
                            } else if (ConfigInputType.DATE8.getInputType().equals(input_type)) {
                                Date date = DateUtil.string2Date(value, "yyyyMMdd");
                                this.getModel().getDataEntity().set(configid, date);
                            } else {
                                this.getModel().getDataEntity().set(configid, value);
                            }
                        }
                        dbDataSet.add(configid);
                    } catch (Exception ex) {
                    }
                    // 设置默认
                    super.getBankLoginInfoList(this.getBankVersion()).stream().forEach(bankLoginInfo -> {
                        if (!dbDataSet.contains(bankLoginInfo.getBankConfigId())) {
                            if (StringUtils.isNotEmpty(bankLoginInfo.getBankConfigValue())) {
                                if ("ip".equalsIgnoreCase(bankLoginInfo.getBankConfigId()) || "front_proxy_ip".equalsIgnoreCase(bankLoginInfo.getBankConfigId())) {
                                    Long ipId = saveIPConfigAsDefault(bankLoginInfo.getBankConfigValue());
                                    if (ipId > 0) {
                                        this.getModel().setValue(bankLoginInfo.getBankConfigId(),
                                                ipId);
                                    }
                                } else {
                                    this.getModel().getDataEntity().set(bankLoginInfo.getBankConfigId(),
                                            bankLoginInfo.getBankConfigValue());
                                }
                            }
                        }
                    });
                });
            } else {
                // A record with a number but no stored rows gets the plain defaults; in this
                // branch only "ip" is mapped to a white-list id.
                List<BankLoginInfo> bankLoginInfos = super.getBankLoginInfoList(this.getBankVersion());
                bankLoginInfos.stream().forEach(bankLoginInfo -> {
                    if (StringUtils.isNotEmpty(bankLoginInfo.getBankConfigValue())) {
                        if ("ip".equalsIgnoreCase(bankLoginInfo.getBankConfigId())) {
                            Long id = saveIPConfigAsDefault(bankLoginInfo.getBankConfigValue());
                            if (id > 0) {
                                this.getModel().setValue(bankLoginInfo.getBankConfigId(), id);
                            }
                        } else {
                            this.getModel().getDataEntity().set(bankLoginInfo.getBankConfigId(),
                                    bankLoginInfo.getBankConfigValue());
                        }
                    }
                });
            }

        }
        // Runs for every load, with or without a number, so CMB type options and field visibility
        // always match the current version.
        super.showCmbOpaCloudType(this.getBankVersion());
        super.setFieldShowOrHide();
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        //动态添加control
        List<FlexPanelAp> flexPanelApList = createDynamicPanel();
        if (CollectionUtil.isEmpty(flexPanelApList)) {
            return;
        }
        Container myFldPanel = this.getView().getControl("conentpanel");

        flexPanelApList.stream().forEach(fieldsetPanelAp -> {
            // Each panel's runtime children are appended to conentpanel, and the control index is
            // rebuilt so getControl can find the new keys.
            myFldPanel.getItems()
                    .addAll(((Container) fieldsetPanelAp.buildRuntimeControl()).getItems());
            getView().createControlIndex(myFldPanel.getItems());
        });
    }

    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        List<BankLoginInfo> bankLoginInfos = super.getBankLoginInfoList(this.getBankVersion());
        if (CollectionUtil.isEmpty(bankLoginInfos)) {
            return;
        }
        bankLoginInfos.stream().forEach(bankLoginInfo -> {
            // Matches the item id in lower case, or "btn_" plus the lower-case id, since those are
            // the keys asked for by the generated controls.
            if (StringUtils.equals(bankLoginInfo.getBankConfigId().toLowerCase(Locale.ENGLISH), e.getKey()) || StringUtils.equals(BTN_PREFIX + bankLoginInfo.getBankConfigId().toLowerCase(Locale.ENGLISH), e.getKey())) {
                // An upload item yields a Button only for its "btn_" key, with operation key
                // "upload". Its plain key matches none of the typed branches and falls through to
                // a TextEdit, which holds the chosen file name.
                if ("upload".equalsIgnoreCase(bankLoginInfo.getInputType()) && e.getKey().startsWith(BTN_PREFIX)) {
                    Button button = new Button();
                    button.setKey(BTN_PREFIX + bankLoginInfo.getBankConfigId());
                    button.setOperationKey("upload");
                    button.setView(this.getView());
                    e.setControl(button);
                } else if (ConfigInputType.SELECT.getInputType().equals(bankLoginInfo.getInputType())) {

                    // Select, multi-select, switch and date items each get the matching edit
                    // control, keyed by the original-case item id.
                    ComboEdit edit = new ComboEdit();
                    edit.setKey(bankLoginInfo.getBankConfigId());
                    edit.setView(this.getView());
                    e.setControl(edit);
                } else if (ConfigInputType.MUL_SELECT.getInputType().equals(bankLoginInfo.getInputType())) {
                    MulComboEdit edit = new MulComboEdit();
                    edit.setKey(bankLoginInfo.getBankConfigId());
                    edit.setView(this.getView());
                    e.setControl(edit);
                } else if (ConfigInputType.SWITCH.getInputType().equals(bankLoginInfo.getInputType())) {
                    FieldEdit edit = new FieldEdit();
                    edit.setKey(bankLoginInfo.getBankConfigId());
                    edit.setView(this.getView());
                    e.setControl(edit);
                } else if (ConfigInputType.DATE.getInputType().equals(bankLoginInfo.getInputType())
                        || ConfigInputType.DATE8.getInputType().equals(bankLoginInfo.getInputType())) {
                    DateEdit edit = new DateEdit();
                    edit.setKey(bankLoginInfo.getBankConfigId());
                    edit.setView(this.getView());
                    e.setControl(edit);
                } else {
                    // The two IP items are references to white-list base data, so they get a
                    // BasedataEdit rather than a text box.
                    if (e.getKey().equalsIgnoreCase("ip")) {
                        BasedataEdit basedataEdit = new BasedataEdit();
                        basedataEdit.setKey("ip");
                        basedataEdit.setView(this.getView());
                        e.setControl(basedataEdit);
                    } else if (e.getKey().equalsIgnoreCase("front_proxy_ip")) {
                        BasedataEdit basedataEdit = new BasedataEdit();
                        basedataEdit.setKey("front_proxy_ip");
                        basedataEdit.setView(this.getView());
                        e.setControl(basedataEdit);
                    } else {
                        TextEdit textEdit = new TextEdit();
                        textEdit.setKey(bankLoginInfo.getBankConfigId());
                        textEdit.setView(this.getView());
                        e.setControl(textEdit);
                    }
                }
            }
        });

    }

    /**
     * Builds one flex panel per item group and returns them in the order given by
     * ConfigTypeMapUtil.sort; with no items it returns an empty list and adds nothing.
     */
    private List<FlexPanelAp> createDynamicPanel() {
        List<FlexPanelAp> result = new ArrayList<>(1);
        String hasAddToContainer = this.getPageCache().get("hasAddToContainer");
        FlexPanelAp headPanelAp = new FlexPanelAp();
        headPanelAp.setKey("headAp");
        List<BankLoginInfo> bankLoginInfos = super.getBankLoginInfoList(this.getBankVersion());
        if (CollectionUtil.isEmpty(bankLoginInfos)) {
            return result;
        }
        Map<String, List<BankLoginInfo>> map = new HashMap<>(16);
        bankLoginInfos.stream().forEach(bankLoginInfo -> {
            // Items without a type are grouped under "default", so every item lands in exactly one
            // panel.
            String groupType = bankLoginInfo.getType() == null ? "default" : bankLoginInfo.getType();
            List<BankLoginInfo> bankLoginInfoList = map.get(groupType);
            if (bankLoginInfoList == null) {
                bankLoginInfoList = new ArrayList<>(1);
                map.put(groupType, bankLoginInfoList);
            }
            bankLoginInfoList.add(bankLoginInfo);
        });
        Container container = this.getView().getControl("conentpanel");
        List<String> typeSortList = ConfigTypeMapUtil.sort(map);
        for (String type : typeSortList) {
            FlexPanelAp flex = this.createFlexPanelAp(type);
            this.addFieldsetPanelApItems(flex, map.get(type));
            // Panels are added to the live container only while the cache flag is absent, which is
            // the first call from getEntityType; later calls only return the metadata.
            if (hasAddToContainer == null) {
                container.addControls(Collections.singletonList(flex.createControl()));
            }
            result.add(flex);
        }

        return result;
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The main toolbar's item clicks are routed to beforeItemClick and itemClick.
        Toolbar toolbar = (Toolbar) this.getView().getControl("tbmain");
        if (toolbar != null) {
            toolbar.addItemClickListener(this);
        }

        // Each upload button is found by its "btn_<id>" key and routed to beforeClick.
        List<String> attachmentPanelKeys = this.getAttachmentPanelKey();
        attachmentPanelKeys.stream().forEach(key -> {
            Button button = this.getView().getControl(key);
            if (button != null) {
                button.addClickListener(this);
            }
        });
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // Only the "save" operation is validated; every other operation falls through and leaves
        // the cancel flag FALSE.
        if (kd.bos.dataentity.utils.StringUtils.equals("save", formOperate.getOperateKey())) {
            // Each rejection both cancels the operation and sets "updOrAdd_cancel" to TRUE, so
            // itemClick skips its own save; the method returns at the first failure.
            if (isAddBankLoginRepeat()) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("当前前置机编号已经存在，请关闭此页面重新添加。", "BankLoginFormPlugin_7",
                                "ebg-aqap-formplugin", new Object[0]));
                args.setCancel(true);
                this.getModel().putContextVariable("updOrAdd_cancel", Boolean.TRUE);
                return;
            }
            // The exclusive checks below apply only when the exclusive flag is "true"; the account
            // check repeats the one made when the flag was switched on, because accounts may have
            // been added since.
            if ("true".equals(super.getExclusive())) {
                String business_type = (String) this.getModel().getValue("business_type");
                if (StringUtil.isNullOrEmpty(business_type)) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("请选择专属前置机业务类型", "BankLoginFormPlugin_8",
                                    "ebg-aqap-formplugin", new Object[0]));
                    args.setCancel(true);
                    this.getModel().putContextVariable("updOrAdd_cancel", Boolean.TRUE);
                    return;
                }
                String master_number = (String) this.getModel().getValue("master_number");
                if (StringUtil.isNullOrEmpty(master_number)) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("请选择所属主前置机编号", "BankLoginFormPlugin_9",
                                    "ebg-aqap-formplugin", new Object[0]));
                    args.setCancel(true);
                    this.getModel().putContextVariable("updOrAdd_cancel", Boolean.TRUE);
                    return;
                }
                String bankLoginID = (String) this.getModel().getValue("number");
                if (ebcBankAcntRepository.exitsAcntByBankLogin(bankLoginID)) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("当前前置机关联了银行账户，无法启用为专属前置机，请先删除或者移交相关账户至其他主前置机。",
                                    "BankLoginFormPlugin_0",
                                    "ebg-aqap-formplugin", new Object[0]));
                    args.setCancel(true);
                    this.getModel().putContextVariable("updOrAdd_cancel", Boolean.TRUE);
                    return;
                }
                // The master field may hold several numbers separated by commas, and empty pieces
                // are skipped, e.g. "A,,B" checks A and then B.
                String[] masters = master_number.split(",");
                for (String master : masters) {
                    if (StringUtils.isNotEmpty(master)) {
                        DynamicObject bankLogin = ebcBankLoginRepository.getBankLoginByBankLoginID(master);
                        if (bankLogin == null) {
                            args.setCancel(true);
                            this.getModel().putContextVariable("updOrAdd_cancel", Boolean.TRUE);
                            this.getView().showTipNotification(String.format(
                                    ResManager.loadKDString("当前所选主前置机%s不存在，请查看是否已被删除", "BankLoginFormPlugin_24",
                                            "ebg-aqap-formplugin", new Object[0]), master));
                            return;
                        }
                        // A config_type of "1" marks a record as exclusive, the same value this
                        // method writes at the end, so a master that has since become exclusive is
                        // refused.
                        if ("1".equals(bankLogin.getString("config_type"))) {
                            args.setCancel(true);
                            this.getModel().putContextVariable("updOrAdd_cancel", Boolean.TRUE);
                            this.getView().showTipNotification(
                                    ResManager.loadKDString("当前所选主前置机已改为专属前置机，请选择其他主前置机", "BankLoginFormPlugin_12",
                                            "ebg-aqap-formplugin", new Object[0]));
                            return;
                        }
                        DynamicObject dynamicObject = bankLoginRelRepository.findByConfigTypeAndMasterNumber(business_type, master);
                        // A relation for this business type and master blocks the save only when
                        // it belongs to a different exclusive number, so re-saving the current
                        // holder is allowed.
                        if (dynamicObject != null && !bankLoginID.equals(dynamicObject.getString("exclusive_number"))) {
                            String exclusive_number = dynamicObject.getString("exclusive_number");
                            this.getView().showTipNotification(
                                    String.format(ResManager.loadKDString("当前%s", "BankLoginFormPlugin_25",
                                            "ebg-aqap-formplugin", new Object[0]), business_type) +
                                            String.format(ResManager.loadKDString("业务类型所选主前置机%s", "BankLoginFormPlugin_26",
                                                    "ebg-aqap-formplugin", new Object[0]), master) +
                                            String.format(ResManager.loadKDString("被专属前置机%s", "BankLoginFormPlugin_27",
                                                    "ebg-aqap-formplugin", new Object[0]), exclusive_number) +
                                            String.format(ResManager.loadKDString("所关联，无法启用为专属前置机，请先到%s的前置机配置页[所属主前置机编号]选择其他主前置机，取消关联关系",
                                                    "BankLoginFormPlugin_23", "ebg-aqap-formplugin", new Object[0]),
                                                    exclusive_number));
                            args.setCancel(true);
                            this.getModel().putContextVariable("updOrAdd_cancel", Boolean.TRUE);
                            return;
                        }
                    }
                }
                // Writes config_type from the exclusive flag: "1" for exclusive, "0" otherwise.
                this.getModel().setValue("config_type", "1");
            } else {
                this.getModel().setValue("config_type", "0");
            }
        }
        // Reached on every non-cancelled path; itemClick casts this variable to a primitive
        // boolean, so it has to be set before that read.
        this.getModel().putContextVariable("updOrAdd_cancel", Boolean.FALSE);
    }

    @Override
    public IFormView getView() {
        return super.getView();
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        if (StringUtils.equals("bar_save", evt.getItemKey())) {
            IDataModel model = this.getModel();
            // The version comes from the record's group, the bank row set when the record was
            // created.
            String bankVersion = (String) model.getDataEntity().get("group.number");
            List<BankLoginInfo> bankLoginInfos = super.getBankLoginInfoList(bankVersion);

            bankLoginInfos.stream().forEach(bankLoginInfo -> {
                String key = bankLoginInfo.getBankConfigId();
                // A required IP item must have a white-list entry selected; one tip is shown for
                // each missing item, and the click is cancelled.
                if (!bankLoginInfo.isNullable() && ("ip".equalsIgnoreCase(key) || "front_proxy_ip".equalsIgnoreCase(key))) {
                    DynamicObject dynamicObject = (DynamicObject) model.getValue(key);
                    if (dynamicObject == null) {
                        String name = '“' + bankLoginInfo.getMlBankConfigName().getDescription() + '”';
                        String showTip = String.format(ResManager.loadKDString("请按要求填写%1$s。","BankLoginFormPlugin_33",
                                "ebg-aqap-formplugin", new Object[0]),name);
                        this.getView().showTipNotification(showTip);
                        evt.setCancel(true);
                    }
                }
            });
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        IDataModel model = this.getModel();
        String bankLogin = (String) model.getValue("number");
        String bankVersion = (String) model.getDataEntity().get("group.number");
        // Every row saved here carries config type "ebg", which is what afterLoadData filters on.
        String configType = "ebg";
        String customID = RequestContext.get().getTenantId();

        List<DynamicObject> dynamicObjectSaveList = new ArrayList<>(16);
        List<String> operateLogList = new ArrayList<>(16);

        // The save runs only for bar_save and only when beforeDoOperation did not cancel it.
        if (StringUtils.equals("bar_save", evt.getItemKey())
                && !(boolean) this.getModel().getContextVariable("updOrAdd_cancel")) {
            List<BankLoginInfo> bankLoginInfos = super.getBankLoginInfoList(bankVersion);

            bankLoginInfos.stream().forEach(bankLoginInfo -> {
                String key = bankLoginInfo.getBankConfigId();
                String value = "";
                // Ordinary items are read as text, and date items are formatted with the pattern
                // matching their input type; IP items store the selected white-list number, or ""
                // when none is chosen.
                if (!"ip".equalsIgnoreCase(key) && !"front_proxy_ip".equalsIgnoreCase(key)) {
                    if (ConfigInputType.DATE.getInputType().equals(bankLoginInfo.getInputType())) {
                        Date date = (Date) model.getValue(bankLoginInfo.getBankConfigId());
                        value = DateUtil.formatDate(date, "yyyy-MM-dd");
                    } else if (ConfigInputType.DATE8.getInputType().equals(bankLoginInfo.getInputType())) {
                        Date date = (Date) model.getValue(bankLoginInfo.getBankConfigId());
                        value = DateUtil.formatDate(date, "yyyyMMdd");
                    } else {
                        value = (String) model.getValue(key);
                    }

                } else {
                    DynamicObject dynamicObject1 = (DynamicObject) model.getValue(key);
                    if (dynamicObject1 != null) {
                        value = dynamicObject1.getString("number");
                    }
                }
                // Values are trimmed, and a null from the model stays null.
                value = value != null ? value.trim() : value;
                // For a password item that has a cache entry, an unchanged mask "******" is
                // replaced by the stored value, and a newly typed non-empty value is encrypted
                // with AESUtil.
                if (ConfigInputType.PASSWORD.getInputType().equalsIgnoreCase(bankLoginInfo.getInputType())
                        && this.getView().getPageCache().get("password_" + bankLoginInfo.getBankConfigId()) != null) {
                    if ("******".equalsIgnoreCase(value)) {
                        value = this.getView().getPageCache().get("password_" + bankLoginInfo.getBankConfigId());
                    } else {
                        if (StringUtils.isNotEmpty(value)){
                            value = AESUtil.encrypt(value);
                        }
                    }
                }
                String name = FieldUtil.getName(bankLoginInfo.getMlBankConfigName(), bankLoginInfo.getBankConfigName());
                // The readonly column is true only when the record has no number yet.
                dynamicObjectSaveList.add(getDataEntity(bankLoginInfo.getBankConfigId(), name, bankLoginInfo.isNullable(),
                        bankLogin.isEmpty(), bankLogin, bankVersion, value, customID, configType, bankLoginInfo.getInputType()));
                // Log messages are built before the transaction deletes the old rows, so
                // operateLog still compares against the values stored before this save.
                operateLogList.add(operateLog(name, bankLoginInfo.getBankConfigId(), value, bankVersion, bankLogin));
            });
            // The delete, relation save, row save and certificate updates share one new
            // transaction, so a failure in any step rolls back all of them.
            TXHandle h = TX.requiresNew();
            try {
                String statusName = ((BaseShowParameter) this.getView().getFormShowParameter()).getStatus().name();
                // When editing, the record's existing "ebg" rows are deleted first so the rows
                // saved below replace them instead of adding duplicates.
                if ("EDIT".equalsIgnoreCase(statusName)) {
                    deleteBankLogin(bankLogin, configType);
                }
                if ("true".equals(super.getExclusive())) {
                    savebankLoginRel(bankLogin);
                }
                // save turns any failure into false, which is thrown here so the catch below rolls
                // the transaction back.
                boolean result = save(dynamicObjectSaveList.toArray(new DynamicObject[dynamicObjectSaveList.size()]));
                if (!result) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("数据库保存异常",
                            "BankLoginFormPlugin_17", "ebg-aqap-formplugin", new Object[0]));
                }
                // Certificates are written only for upload items whose file JSON is in the page
                // cache from closedCallBack: an existing certificate row is updated and a missing
                // one is added.
                Map<String, DynamicObject> cerMap = getCerDataMap();
                List<BankLoginInfo> bankLoginUploadConfigs = this.infoService.getBankLoginUploadConfig(bankVersion);
                bankLoginUploadConfigs.stream().forEach(bankLoginInfo -> {
                    String key = bankLoginInfo.getBankConfigId();
                    if ("upload".equals(bankLoginInfo.getInputType())) {
                        //更新证书.
                        String value = (String) model.getValue(key);
                        if (cerMap.get(key) != null) {
                            if (getPageCache().get(key + "content") != null) {
                                updateCer(cerMap.get(key), bankLoginInfo, bankVersion, bankLogin
                                        , customID, JSONObject.parseObject(
                                                this.getPageCache().get(key + "content"), CertInfo.class), value);
                            }
                        } else {
                            if (getPageCache().get(key + "content") != null) {
                                addCer(bankLoginInfo, bankVersion, bankLogin, customID
                                        , JSONObject.parseObject(this.getPageCache().get(key + "content"), CertInfo.class), value);
                            }
                        }
                    }
                });
                if (result) {
                    // Only non-empty messages are logged, so items whose value did not change
                    // produce no log entry.
                    for (String message : operateLogList) {
                        if (StringUtils.isNotEmpty(message)) {
                            OperationLogUtil.recordInvoke(message, "aqap"
                                    , this.getView().getEntityId()
                                    , ResManager.loadKDString("保存", "BusinessPropertyFormPlugin_12",
                                            "ebg-aqap-formplugin", new Object[0]));
                        }
                    }
                }
            } catch (Throwable ex) {
                // Any failure, including the ones thrown above, rolls back, is logged with its
                // message and is rethrown as a service exception.
                h.markRollback();
                ebgLogger.monitorInfo(String.format(ResManager.loadKDString("前置机配置数据库保存异常：%s", "BankLoginFormPlugin_28",
                        "ebg-aqap-formplugin", new Object[0]), ex.getMessage()));
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("数据库保存异常", "BankLoginFormPlugin_17",
                        "ebg-aqap-formplugin", new Object[0]), ex);
            } finally {
                h.close();
            }
        } else if (StringUtils.equals("test_telnet", evt.getOperationKey())) {
            String ip = "";
            Integer port = null;

            // A number containing "EBG_SIM" reports success at once without any network check.
            if (bankLogin.contains("EBG_SIM")) {
                this.getView().showSuccessNotification(String.format(
                        ResManager.loadKDString("%s测试连接成功。", "BankLoginFormPlugin_31",
                                "ebg-aqap-formplugin", new Object[0]),
                        bankLogin));
                return;
            }
            try {
                // A missing IP selection or a non-numeric exchangePort lands in this catch and is
                // only logged, leaving ip empty or port null for the checks below.
                DynamicObject dynamicObject = (DynamicObject) model.getValue("ip");
                ip = dynamicObject.getString("number");
                port = Integer.parseInt((String) this.getModel().getValue("exchangePort"));
            } catch (Exception ex) {
                ebgLogger.error(String.format(ResManager.loadKDString("%s测试连接获得IP或端口报错",
                        "BankLoginFormPlugin_29", "ebg-aqap-formplugin", new Object[0]), bankLogin), ex);
            }
            if (StringUtil.isNullOrEmpty(ip)) {
                this.getView().showTipNotification(String.format(ResManager.loadKDString("测试连接失败，%s未配置IP。", "BankLoginFormPlugin_30",
                        "ebg-aqap-formplugin", new Object[0]), bankLogin));
            } else {
                // A port that cannot be read is reported as a test that is not supported, rather
                // than as a failed connection.
                if (port == null) {
                    this.getView().showTipNotification(MultiLang.getNotSupportTestTip());
                    return;
                }
                if (bankLoginConfigService.checkConnection(ip, port)) {
                    this.getView().showSuccessNotification(String.format(
                            ResManager.loadKDString("%s测试连接成功。", "BankLoginFormPlugin_31",
                                    "ebg-aqap-formplugin", new Object[0]), bankLogin));
                } else {
                    this.getView().showTipNotification(MultiLang.getCheckLinkErrorTip(bankLogin));
                }
            }
        }
    }

    /**
     * Builds a new, unsaved aqap_bank_login_config row for one item; nothing is stored until save
     * is called.
     */
    public DynamicObject getDataEntity(String bankConfigId, String bankConfigName, boolean isNullable, boolean isReadOnly, String bankLogin, String bankVersion, String value, String customID, String configType, String inputType) {
        DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject("aqap_bank_login_config");
        dataEntity.set("number", bankLogin);
        dataEntity.set("bank_config_id", bankConfigId);
        dataEntity.set("name", bankConfigName);
        dataEntity.set("bank_version_id", bankVersion);
        dataEntity.set("bank_config_value", value);
        dataEntity.set("nullable", isNullable);
        dataEntity.set("readonly", isReadOnly);
        dataEntity.set("custom_id", customID);
        dataEntity.set("config_type", configType);
        dataEntity.set("input_type", inputType);
        return dataEntity;
    }

    /**
     * Turns any error thrown while saving into false, so the caller decides how to report it.
     */
    public boolean save(DynamicObject[] dataEntities) {
        try {
            SaveServiceHelper.save(dataEntities);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Returns "" when the display value, after mapping through getBankLoginConfigSourceName, is
     * unchanged ignoring case. It returns an "update" message with old and new values when the
     * value differs, and an "add" message when no stored row exists. For example, a stored "a"
     * against a new "b" gives an update message "a -> b".
     */
    private String operateLog(String name, String key, String newValue, String bankVersionId, String bankLoginId) {
        String message = "";

        QFilter filter = QFilter.of("number=?", bankLoginId);
        filter.and(new QFilter("bank_config_id", "=", key));
        DynamicObject object = QueryCacheUtil.getSingleDynamicObject("aqap_bank_login_config", "bank_config_value", filter.toArray());
        newValue = infoService.getBankLoginConfigSourceName(bankVersionId, key, newValue);
        if (object != null) {
            String value = object.getString("bank_config_value");
            value = infoService.getBankLoginConfigSourceName(bankVersionId, key, value);
            if (!StringUtils.equalsIgnoreCase(newValue, value)) {
                message = String.format(ResManager.loadKDString("%1$s更新配置项，%2$s：[%3$s] -> [%4$s]",
                        "BankLoginFormPlugin_2",
                        "ebg-aqap-formplugin", new Object[0]), bankLoginId, name, value, newValue);
            }
        } else {
            message = String.format(ResManager.loadKDString("%1$s新增配置项，%2$s：[%3$s]", "BankLoginFormPlugin_1",
                    "ebg-aqap-formplugin", new Object[0]), bankLoginId, name, newValue);
        }
        return message;
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        // A click on any upload button opens the upload page, titled from the key-to-name map for
        // that button.
        Control source = (Control) evt.getSource();
        List<String> attachmentPanelKeys = this.getAttachmentPanelKey();
        if (CollectionUtil.isNotEmpty(attachmentPanelKeys)) {
            for (String uploadKey : attachmentPanelKeys) {
                if (StringUtils.equals(source.getKey(), uploadKey)) {
                    ControlUtil.showUploadPage(getUploadNameMap(uploadKey), uploadKey, true, this, this.getView());
                }
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Data returned from the upload page is CertInfo JSON, and the action id is the button
        // key, so removing the first "btn_" gives the field key.
        if (closedCallBackEvent.getReturnData() != null) {
            CertInfo certInfo = JSONObject.parseObject((String) closedCallBackEvent.getReturnData(), CertInfo.class);
            String fieldKey = closedCallBackEvent.getActionId();
            fieldKey = fieldKey.replaceFirst(BTN_PREFIX, "");
            // The certificate JSON is kept in the page cache under the field key plus "content"
            // for itemClick to store, while the field itself shows only the file name.
            this.getPageCache().put(fieldKey + "content", JSONObject.toJSONString(certInfo));
            this.getModel().setValue(fieldKey, certInfo.getFileName());
        }
    }

    List<String> getAttachmentPanelKey() {
        // Reuses the cached list once it is built; a version with no upload items caches an empty
        // string, so the item list is not scanned again.
        if (this.getPageCache().get(ATTACHMENTPANELKEY) != null) {
            String keys = this.getPageCache().get(ATTACHMENTPANELKEY);
            return StringUtil.isNil(keys) ? new ArrayList<>(1) : Arrays.asList(keys.split(","));
        }
        List<String> result = new ArrayList<>(1);
        List<BankLoginInfo> infos = super.getBankLoginInfoList(this.getBankVersion());
        String keyList = "";
        if (CollectionUtil.isNotEmpty(infos)) {
            List<BankLoginInfo> fileUploadConfigItemInfoList = infos.stream()
                    .filter(info -> "upload".equals(info.getInputType())).collect(Collectors.toList());
            if (CollectionUtil.isNotEmpty(fileUploadConfigItemInfoList)) {
                for (BankLoginInfo info : fileUploadConfigItemInfoList) {
                    // Builds the cached text with a trailing comma that is cut off afterwards,
                    // e.g. ids cert1 and cert2 give "btn_cert1,btn_cert2".
                    keyList += BTN_PREFIX + info.getBankConfigId() + ",";
                    result.add(BTN_PREFIX + info.getBankConfigId());
                }
                keyList = keyList.substring(0, keyList.length() - 1);
            }
        }
        this.getPageCache().put(ATTACHMENTPANELKEY, keyList);

        return result;
    }

    /**
     * Prefix that ties each upload button key to its field key; closedCallBack strips it to find
     * the field.
     */
    private static String BTN_PREFIX = "btn_";

    /**
     * Builds and caches the pairs for all upload items on first use, then asks ControlUtil for the
     * entry of the given key.
     */
    String getUploadNameMap(String key) {
        if (this.getPageCache().get(UPLOAD_FILED_NAME_MAP_KEY) != null) {
            String keys = this.getPageCache().get(UPLOAD_FILED_NAME_MAP_KEY);
            return ControlUtil.getUploadName(keys, key);
        }
        List<BankLoginInfo> infos = super.getBankLoginInfoList(this.getBankVersion());
        String str = "";
        if (CollectionUtil.isNotEmpty(infos)) {
            List<BankLoginInfo> fileUploadConfigItemInfoList = infos.stream()
                    .filter(info -> "upload".equals(info.getInputType())).collect(Collectors.toList());
            if (CollectionUtil.isNotEmpty(fileUploadConfigItemInfoList)) {
                StringBuilder sb = new StringBuilder();
                for (BankLoginInfo info : fileUploadConfigItemInfoList) {
                    String name = FieldUtil.getName(info.getMlBankConfigName(), info.getBankConfigName());
                    // Each entry has the form "btn_<id>-<name>", e.g. "btn_cert1-Cert
                    // A,btn_cert2-Cert B" after the trailing comma is removed.
                    sb.append(BTN_PREFIX).append(info.getBankConfigId()).append('-').append(name).append(',');
                }
                str = sb.toString();
                str = str.substring(0, str.length() - 1);
            }
        }
        this.getPageCache().put(UPLOAD_FILED_NAME_MAP_KEY, str);
        return ControlUtil.getUploadName(str, key);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // Switches off the unsaved-changes check and clears the changed flag, so closing the form
        // never prompts about unsaved edits.
        e.setCheckDataChange(false);
        this.getModel().setDataChanged(false);
    }

}
