/*
 * Base bill plugin for a bank login parameter form, building its controls and entity properties at
 * run time from the login config entries (BankLoginInfo) defined for a bank version.
 * getBankLoginInfoList loads those entries once and keeps them in myBankLoginInfoList.
 * registDynamicProps and addFieldsetPanelApItems then turn each entry into a property and a
 * matching control, both keyed by its bankConfigId. setFieldShowOrHide shows or hides those
 * controls by comparing field values with each entry's show condition. Other helpers store
 * exclusive-config relations and certificate records, and use the page cache for the current
 * maximum version value and for password inputs.
 */
package kd.ebg.aqap.formplugin.plugin.banklogin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.Tips;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.control.events.ClickListener;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.services.BankConfigService;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.model.constant.CertSource;
import kd.ebg.aqap.common.model.repository.UserCertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.plugin.util.CertTypeUtil;
import kd.ebg.aqap.formplugin.plugin.util.ControlUtil;
import kd.ebg.aqap.formplugin.pojo.bizinfo.BankLoginInfo;
import kd.ebg.aqap.formplugin.repository.EbcBankAcntRepository;
import kd.ebg.aqap.formplugin.repository.EbcBankLoginRepository;
import kd.ebg.aqap.formplugin.repository.EbcBankVersionRepository;
import kd.ebg.aqap.formplugin.service.info.InfoService;
import kd.ebg.aqap.formplugin.util.ConfigProperty;
import kd.ebg.aqap.formplugin.util.FieldType;
import kd.ebg.aqap.formplugin.util.FieldUtil;
import kd.ebg.aqap.formplugin.util.StringUtil;
import kd.ebg.aqap.formplugin.util.StringUtils;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.meta.MetaDataConfigType;
import kd.ebg.egf.common.framework.service.BankLoginConfigService;
import kd.ebg.egf.common.model.bank.ShowByFieldAndVal;
import kd.ebg.egf.common.repository.bank.login.BankLoginConfigRepository;
import kd.ebg.egf.common.repository.bank.login.BankLoginRelRepository;
import kd.ebg.egf.common.utils.collect.CollectionUtil;

/**
 * 银企联登录参数父节点（银行全称）插件
 */
public class BankLoginFromParentPlugin extends AbstractBillPlugIn implements ClickListener {
    static final String ENTITY_KEY = "aqap_bank_login_config";
    /**
     * Base entity behind the "ip" and "front_proxy_ip" base data properties built in
     * buildBaseDataProp.
     */
    static final String ENTITY_WHITE_LIST = "aqap_white_list";

    /**
     * Filled lazily by getBankLoginInfoList; once it is non-empty it is returned for any bank
     * version argument, so one plugin instance works with one version's entries.
     */
    List<BankLoginInfo> myBankLoginInfoList = new ArrayList<BankLoginInfo>(16);
    static final String CONTAINER_KEY_CONTAINER = "conentpanel";

    /**
     * Services and repositories are looked up from the Spring context when the plugin instance is
     * constructed.
     */
    InfoService infoService = SpringContextUtil.getBean(InfoService.class);
    EbcBankLoginRepository ebcBankLoginRepository = SpringContextUtil.getBean(EbcBankLoginRepository.class);
    EbcBankVersionRepository ebcBankVersionRepository = SpringContextUtil.getBean(EbcBankVersionRepository.class);
    BankLoginConfigService bankLoginConfigService = SpringContextUtil.getBean(BankLoginConfigService.class);
    UserCertRepository userCertRepository = SpringContextUtil.getBean(UserCertRepository.class);
    BankLoginConfigRepository bankLoginConfigRepository = SpringContextUtil.getBean(BankLoginConfigRepository.class);
    BankLoginRelRepository bankLoginRelRepository = SpringContextUtil.getBean(BankLoginRelRepository.class);
    EbcBankAcntRepository ebcBankAcntRepository = SpringContextUtil.getBean(EbcBankAcntRepository.class);
    BankConfigService bankConfigService = SpringContextUtil.getBean(BankConfigService.class);

    static final String pdMask = "******";
    /**
     * Page-cache keys are this prefix plus a password entry's bankConfigId;
     * addFieldsetPanelApItems puts an empty string under any such key that is missing.
     */
    static final String cacheKeyPre = "password_";

    /**
     * Only for CMB_OPA (compared ignoring case) the configured cloud type name is written into the
     * CLOUD_TYPE field; for other versions the data entity is left unchanged.
     */
    void showCmbOpaCloudType(String bankVersion) {
        if ("CMB_OPA".equalsIgnoreCase(bankVersion)) {
            getModel().getDataEntity().set("CLOUD_TYPE", bankConfigService.getCmbOpaCloudTypeName());
        }
    }

    /**
     * 界面标签是否显示或隐藏
     */
    public void setFieldShowOrHide() {
        /**
         * 界面标签是否显示或隐藏，是否有 独占配置
         */
        String bankVersion = (String) getModel().getDataEntity().getString("group.number");

        // The bank version comes from the number of the record's group, not from getBankVersion().
        DynamicObject[] dynamicObjects = ebcBankLoginRepository.getEnableBankLoginByBankVersionID(bankVersion);
        // The exclusive panel is hidden when the version has no enabled login, or has exactly one
        // that is this record (same number); e.g. one enabled login "X-1" while editing "X-1"
        // hides it.
        boolean notShowFlex = dynamicObjects == null || dynamicObjects.length == 0
                || (dynamicObjects.length == 1 && ((String) getModel().getValue("number")).equals(dynamicObjects[0].getString("number")));
        getView().setVisible(!notShowFlex, MetaDataConfigType.EXCLUSIVE_CONFIG.getName());
        if (!notShowFlex) {
            //是否显示业务类型和配置编号
            String isExclusive = "";
            // Any exception while reading the field leaves the value empty, which hides
            // business_type and master_number.
            try {
                isExclusive = (String) getModel().getValue("exclusive");
            } catch (Exception e) {
            }
            // The two relation fields are shown only when exclusive holds the exact string "true".
            getView().setVisible("true".equals(isExclusive), "business_type", "master_number");
        }

        // This map is sent as control metadata for the panel named by EXCLUSIVE_CONFIG, and its
        // "cf" entry lists the three exclusive-related field keys.
        Map<String, Object> data = new HashMap<>();
        List<String> collapsibleFields = new ArrayList(16);
        collapsibleFields.add("business_type");
        collapsibleFields.add("master_number");
        //控制独占配置不更新
        collapsibleFields.add("exclusive");
        data.put("cf", collapsibleFields);
        getView().updateControlMetadata(MetaDataConfigType.EXCLUSIVE_CONFIG.getName(), data);

        /**
         * 界面标签是否显示或隐藏 跟上面做了区别
         */
        List<BankLoginInfo> bankLoginInfos = getBankLoginInfoList(bankVersion);
        // Copying into a fresh list turns a null result from getBankLoginInfoList into an empty
        // list, so the stream below can run.
        List<BankLoginInfo> newBankLoginInfos = new ArrayList<>(16);
        if (bankLoginInfos != null) {
            newBankLoginInfos.addAll(bankLoginInfos);
        }
        // Only entries carrying a show condition are checked; the visibility of every other
        // control is left as built.
        newBankLoginInfos = newBankLoginInfos.stream().filter(b -> b.getShowByFieldAndVal() != null).collect(Collectors.toList());

        if (newBankLoginInfos != null) {
            for (BankLoginInfo bankLoginInfo : newBankLoginInfos) {
                String val = "";
                // Any failure inside this block, such as a condition naming an unknown field or a
                // null field value, is swallowed, and the loop moves on to the next entry.
                try {
                    ShowByFieldAndVal showByFieldAndVal = bankLoginInfo.getShowByFieldAndVal();
                    /**
                     * getValue 可能包含不存在的KEY
                     * 忽略错误
                     */
                    val = (String) getModel().getValue(showByFieldAndVal.getFieldName()); //获取要判断的字段值
                    // The "!" prefix is checked first, so "!A'||'B" is read as "not equal to the
                    // whole text A'||'B". With "1'||'2" and value "2", the split gives ["1","2"]
                    // and the control is shown. With "1'&&'2" it is shown only if the value equals
                    // every part, which is never true for two different parts.
                    String showVal = showByFieldAndVal.getFieldVal(); //与要显示字段值进行比较
                    boolean showResult;

                    //!A取反，只要不是A，就显示；等于A就不显示
                    if (showVal.startsWith("!")) {
                        showVal = showVal.replaceFirst("!", "");
                        showResult = !val.equals(showVal);
                    } else if (showVal.contains("'||'")) {//或者，包含A或B即可，符合其中一个即可
                        String[] filters = showVal.split("'\\|\\|'");
                        showResult = getOrValue(filters, val);
                    } else if (showVal.contains("'&&'")) {//并且，必须包含A和B
                        String[] filters = showVal.split("'&&'");
                        showResult = getAndValue(filters, val);
                    } else {
                        showResult = val.equals(showVal);
                    }
                    // The control key is the entry's bankConfigId, and upload entries also have a
                    // companion button keyed "btn_" plus that id, which follows the same
                    // visibility.
                    getView().setVisible(showResult, bankLoginInfo.getBankConfigId());

                    if ("upload".equalsIgnoreCase(bankLoginInfo.getInputType())) {
                        getView().setVisible(showResult, "btn_" + bankLoginInfo.getBankConfigId());
                    }
                } catch (Exception e) {
                }

            }
        }
        //招行OPA 根据云直联类型是否显示信封
        if ("CMB_OPA".equals(bankVersion)) {

            // For CMB_OPA the PGP panel is hidden when the configured cloud type name equals the
            // localized CLOUD_TYPE_KEY_Y text, and shown otherwise.
            String typeName = bankConfigService.getCmbOpaCloudTypeName();
            getView().setVisible(!BankPropertyConfig.CLOUD_TYPE_KEY_Y.loadKDString().equals(typeName),
                    MetaDataConfigType.PGP_CONFIG.getName());
        }
    }

    /**
     * 存在则返回
     */
    boolean getOrValue(String[] filters, String val) {
        // Exact string match against each part; an empty filter array gives false.
        for (int i = 0; i < filters.length; i++) {
            boolean result = val.equals(filters[i]);
            if (result) {
                return true;
            }
        }
        return false;
    }

    /**
     * 任何一个不存在则终止
     */
    boolean getAndValue(String[] filters, String val) {
        // Exact match required for every part; an empty filter array gives true.
        for (int i = 0; i < filters.length; i++) {
            boolean result = val.equals(filters[i]);
            if (!result) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the cached list while it is non-empty. Otherwise it asks InfoService, drops entries
     * whose config type maps to "receipt" and caches the rest. When the service returns nothing
     * the result is null and nothing is cached, so the next call queries again.
     */
    List<BankLoginInfo> getBankLoginInfoList(String bankVersion) {
        if (!CollectionUtil.isEmpty(myBankLoginInfoList)) {
            return myBankLoginInfoList;
        }
        List<BankLoginInfo> bankLoginInfos = infoService.getBankLoginInfoList(bankVersion);
        if (CollectionUtil.isEmpty(bankLoginInfos)) {
            return null;
        }
        myBankLoginInfoList = bankLoginInfos.stream().filter(c ->
                !"receipt".equalsIgnoreCase(MetaDataConfigType.getTypeByName(c.getType()))).collect(Collectors.toList());
        return myBankLoginInfoList;
    }

    /**
     * 获取当前选择的银行版本
     */
    public String getBankVersion() {
        // With no view attached the version is the empty string.
        if (getView() == null) {
            return "";
        }
        BaseShowParameter baseShowParameter = (BaseShowParameter) getView().getFormShowParameter();
        // When opened from a tree node, the node JSON under "tree_parent_id" decides the version.
        // Otherwise an existing record's pkId is used for a repository lookup, and failing that
        // the "bankVersion" custom parameter.
        JSONObject jsonObject = (JSONObject) getView().getFormShowParameter().getCustomParam("tree_parent_id");
        if (jsonObject == null) {
            Long bankLoginid = (Long) baseShowParameter.getPkId();
            if (bankLoginid != null) {
                return ebcBankLoginRepository.getBankVersionByBankLoginID(bankLoginid);
            }
            return (String) baseShowParameter.getCustomParam("bankVersion");
        }
        return getBankVersion(jsonObject);
    }

    /**
     * 根据树节点获取银行版本
     */
    public String getBankVersion(JSONObject jsonObject) {
        // The tree node's "value" is treated as the version id passed to the repository.
        String groupKey = jsonObject.getString("value");
        return ebcBankVersionRepository.getBankVersionByID(groupKey);
    }

    /**
     * 可选择的银企联编号
     */
    List<String> getCanSelectBankLoginIDs() {
        // Lists the enabled master login IDs of the current version that this record may pick in
        // master_number, and returns an empty list when there are none.
        List<String> result = new ArrayList<>();

        String bankVersion = getBankVersion();
        List<String> bankLoginIDs = ebcBankLoginRepository.getEnableMasterBankLoginIDsByBankVersionID(bankVersion);
        if (CollectionUtil.isEmpty(bankLoginIDs)) {
            return result;
        }
        // This record's own login ID is rebuilt as version + "-" + max version value, e.g. "X" and
        // "3" give "X-3", and removed so a record cannot pick itself.
        String bankLoginID = bankVersion + "-" + getMaxVersionValue(bankVersion);
        bankLoginIDs.remove(bankLoginID);
        String businessType;
        try {
            // If business_type cannot be read, the list is returned with only the record's own ID
            // removed.
            businessType = (String) getModel().getValue("business_type");
        } catch (Exception e) {
            return bankLoginIDs;
        }

        // A master already tied to this business type by a different exclusive config is removed.
        // E.g. relation (master "X-1", exclusive "X-2") while editing "X-3" removes "X-1", but a
        // relation whose exclusive number is "X-3" keeps it.
        DynamicObjectCollection dynamicObjects = bankLoginRelRepository.findByConfigTypeAndMasterNumberIn(businessType, bankLoginIDs);
        if (dynamicObjects != null && dynamicObjects.size() > 0) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                if (!dynamicObject.getString("exclusive_number").equals(bankLoginID)) {
                    bankLoginIDs.remove(dynamicObject.getString("master_number"));
                }
            }
        }
        return bankLoginIDs;
    }

    /**
     * Returns "" when reading the exclusive field throws, and the field's value (possibly null)
     * otherwise.
     */
    String getExclusive() {
        String exclusive = "";
        try {
            exclusive = (String) getModel().getValue("exclusive");
        } catch (Exception e) {
        }
        return exclusive;
    }

    /**
     * 获取当前版本最大版本值（截取银行版本与版本值字符串后面）
     */
    public String getMaxVersionValue(String bankVersion) {
        // The result is cached in the page cache under "maxVersionValue", so later calls on the
        // same page reuse it without querying.
        String result = getPageCache().get("maxVersionValue");
        if (!StringUtil.isNullOrEmpty(result)) {
            return result;
        }
        Long pkId = (Long) ((BaseShowParameter) getView().getFormShowParameter()).getPkId();
        // A new record (no pkId) takes the service's maximum version value for the version and
        // tenant, turned into text, e.g. 3 becomes "3"; an existing record uses its stored number
        // from the repository.
        if (pkId == null) {
            Integer maxVersionValue = bankLoginConfigService.getMaxVersionValue(bankVersion, RequestContext.get().getTenantId());
            result = maxVersionValue + "";
        } else {
            result = ebcBankLoginRepository.getBankLoginNumberByID(pkId);
        }
        getPageCache().put("maxVersionValue", result);
        return result;
    }

    boolean isAddBankLoginRepeat() {
        /*
            防止添加已存在的配置
         */
        String statusName = getView().getFormShowParameter().getStatus().name();
        if ("ADDNEW".equalsIgnoreCase(statusName)) {
            String bankLoginID = (String) getModel().getValue("number");
            DynamicObject bankLogin = ebcBankLoginRepository.getBankLoginByBankLoginID(bankLoginID);
            if (bankLogin != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * 删除银企联配置
     */
    void deleteBankLogin(String bankLogin, String configType) {
        // Config rows for the login and config type are removed first, then every relation in
        // which this login is the exclusive number.
        bankLoginConfigRepository.delete(bankLogin, configType);
        bankLoginRelRepository.deleteByExclusiveNumber(bankLogin);
    }

    /**
     * 保存银企联关系
     */
    void savebankLoginRel(String bankLogin) {
        // master_number holds comma-separated IDs; "A,,B" saves one relation each for A and B, and
        // the empty piece is skipped.
        String business_type = (String) getModel().getValue("business_type");
        String master_number = (String) getModel().getValue("master_number");
        String[] masters = master_number.split(",");
        for (int i = 0; i < masters.length; i++) {
            if (StringUtils.isNotEmpty(masters[i])) {
                bankLoginRelRepository.save(masters[i], business_type, bankLogin);
            }

        }
    }

    DynamicObject[] getCerDatas() {
        // Certificate rows are looked up by the form's current number and the tenant of the
        // current request.
        String bankLoginID = (String) getModel().getValue("number");
        String customID = RequestContext.get().getTenantId();
        return userCertRepository.getBankLoginCerDatas(bankLoginID, customID);
    }

    Map<String, DynamicObject> getCerDataMap() {
        DynamicObject[] cerDatas = getCerDatas();
        // Rows are keyed by bank_config_id, so if two rows share an id the later one replaces the
        // earlier.
        Map<String, DynamicObject> map = new HashMap<>(16);
        if (cerDatas != null && cerDatas.length > 0) {
            for (DynamicObject cerData : cerDatas) {
                map.put((String) cerData.get("bank_config_id"), cerData);
            }
        }
        return map;
    }

    /**
     * Certificate type (derived from the bank version) and source (SYSTEM) are set on certInfo
     * here, overwriting any values the caller set, before all fields are passed to the repository.
     */
    OperationResult addCer(BankLoginInfo bankLoginInfo, String bankVersion, String bankLogin, String customID, CertInfo certInfo, String fileName) {
        certInfo.setCertType(CertTypeUtil.getCertType(bankVersion) + "");
        certInfo.setCertSource(CertSource.SYSTEM.getSource() + "");
        return userCertRepository.addBankLoginCert(bankLoginInfo.getBankConfigId(),
                bankLoginInfo.getBankConfigName(),
                bankVersion,
                bankLogin,
                customID,
                certInfo.getFileContent(),
                fileName,
                certInfo.isAlert(),
                certInfo.getAlertDay(),
                certInfo.getExpireTime(),
                certInfo.getCertPassword(),
                certInfo.getCertSource(),
                certInfo.getCertType());
    }

    /**
     * Besides overriding type and source as addCer does, the alert flag and alert day are taken
     * from the stored record, so values the caller put in certInfo for them are replaced.
     */
    void updateCer(DynamicObject cerData, BankLoginInfo bankLoginInfo, String bankVersion, String bankLogin, String customID, CertInfo certInfo, String fileName) {
        certInfo.setCertType(CertTypeUtil.getCertType(bankVersion) + "");
        certInfo.setCertSource(CertSource.SYSTEM.getSource() + "");
        certInfo.setAlert(cerData.getBoolean("is_alert"));
        certInfo.setAlertDay(cerData.getString("alert_day"));

        userCertRepository.updateBankLoginCert(cerData,
                bankLoginInfo.getBankConfigId(),
                bankLoginInfo.getBankConfigName(),
                bankVersion,
                bankLogin,
                customID,
                certInfo.getFileContent(),
                fileName,
                certInfo.isAlert(),
                certInfo.getAlertDay(),
                certInfo.getExpireTime(),
                certInfo.getCertPassword(),
                certInfo.getCertSource(),
                certInfo.getCertType());
    }

    /**
     * Builds a collapsible panel keyed by the config type name, titled with the localized "基础配置"
     * for "default" and otherwise with the type's description. It has grow 1, shrink 0 and a 10px
     * top border, and a text tip only when the type has a remark.
     */
    public FlexPanelAp createFlexPanelAp(String type) {
        FlexPanelAp flex = new FlexPanelAp();
        flex.setKey(type);
        flex.setCollapsible(true);
        flex.setName(new LocaleString("default".equalsIgnoreCase(type) ? ResManager.loadKDString("基础配置", "BankLoginFormPlugin_5", "ebg-aqap-formplugin", new Object[0])
                : MetaDataConfigType.getDescByName(type)));
        flex.setGrow(1);
        flex.setShrink(0);

        //设置横边宽
        Style style = new Style();
        Border border = new Border();
        border.setTop("10px #E2E7EF solid");
        style.setBorder(border);
        flex.setStyle(style);

        if (!StringUtils.isEmpty(MetaDataConfigType.getRemarkByName(type))) {
            Tips tips = new Tips();
            tips.setType("text");
            tips.setTitle(new LocaleString(ResManager.loadKDString("说明", "BankLoginFormPlugin_6", "ebg-aqap-formplugin", new Object[0])));
            String remark = MetaDataConfigType.getRemarkByName(type);
            tips.setContent(new LocaleString(remark));
            tips.setLink(false);
            flex.setCtlTips(tips);
        }
        return flex;
    }

    /**
     * 附加基本配置
     * 这个方法，绑定了FlexPanelAp控件
     */
    public void addFieldsetPanelApItems(FlexPanelAp flex, List<BankLoginInfo> bankLoginInfos) {
        // Each select, multi-select, switch, integer, date, date8 and textarea entry gets its own
        // control and skips to the next entry. Password entries and any other input type fall
        // through to the shared code below, where password only sets the masked flag.
        for (BankLoginInfo bankLoginInfo : bankLoginInfos) {
            boolean isPassword = false;
            String name = FieldUtil.getName(bankLoginInfo.getMlBankConfigName(), bankLoginInfo.getBankConfigName());
            String desc = FieldUtil.getDesc(bankLoginInfo.getMlDesc(), bankLoginInfo.getMlDescs(), bankLoginInfo.getDesc());
            if (ConfigInputType.SELECT.getInputType().equalsIgnoreCase(bankLoginInfo.getInputType())) {
                List<String> sourceVlues = bankLoginInfo.getSourceValues();
                List<String> sourceNames = FieldUtil.getSourceNames(bankLoginInfo.getMlSourceNames(), bankLoginInfo.getSourceNames());
                FieldAp fieldAp = FieldUtil.createComboField(name, bankLoginInfo.getBankConfigId(),
                        bankLoginInfo.isReadOnly(), !bankLoginInfo.isNullable(), desc, sourceVlues, sourceNames);
                fieldAp.setHidden(bankLoginInfo.isHidden());
                flex.getItems().add(fieldAp);
                continue;
            } else if (ConfigInputType.MUL_SELECT.getInputType().equalsIgnoreCase(bankLoginInfo.getInputType())) {
                List<String> sourceVlues = bankLoginInfo.getSourceValues();
                List<String> sourceNames = FieldUtil.getSourceNames(bankLoginInfo.getMlSourceNames(), bankLoginInfo.getSourceNames());
                // For master_number the configured options are replaced by
                // getCanSelectBankLoginIDs(), using each ID as both value and display name.
                if ("master_number".equals(bankLoginInfo.getBankConfigId())) {
                    sourceVlues.clear();
                    sourceNames.clear();
                    List<String> sources = getCanSelectBankLoginIDs();
                    sourceVlues.addAll(sources);
                    sourceNames.addAll(sources);
                }
                FieldAp fieldAp = FieldUtil.createMulComboField(name, bankLoginInfo.getBankConfigId(),
                        bankLoginInfo.isReadOnly(), !bankLoginInfo.isNullable(), desc, sourceVlues, sourceNames);
                fieldAp.setHidden(bankLoginInfo.isHidden());
                flex.getItems().add(fieldAp);
                continue;
            } else if (ConfigInputType.SWITCH.getInputType().equals(bankLoginInfo.getInputType())) {
                FieldAp fieldAp = FieldUtil.createDynamicFieldBase(name, bankLoginInfo.getBankConfigId(),
                        !bankLoginInfo.isNullable(), bankLoginInfo.isReadOnly(), FieldType.SWITCH, desc);
                fieldAp.setHidden(bankLoginInfo.isHidden());
                flex.getItems().add(fieldAp);
                continue;
            } else if (ConfigInputType.INTEGER.getInputType().equalsIgnoreCase(bankLoginInfo.getInputType())) {
                FieldAp fieldAp = FieldUtil.createDynamicFieldBase(name, bankLoginInfo.getBankConfigId(),
                        !bankLoginInfo.isNullable(), bankLoginInfo.isReadOnly(), FieldType.INTEGER, desc);
                fieldAp.setHidden(bankLoginInfo.isHidden());
                // Integer fields get a value range from the entry's minimum and maximum.
                FieldUtil.setIntegerFieldApDataScope(fieldAp, bankLoginInfo.getMinValueNum(), bankLoginInfo.getMaxValueNum());
                flex.getItems().add(fieldAp);
                continue;
            } else if (ConfigInputType.DATE.getInputType().equalsIgnoreCase(bankLoginInfo.getInputType())) {
                FieldAp fieldAp = FieldUtil.createDynamicFieldBase(name, bankLoginInfo.getBankConfigId(),
                        !bankLoginInfo.isNullable(), bankLoginInfo.isReadOnly(), FieldType.DATE, desc);
                fieldAp.setHidden(bankLoginInfo.isHidden());
                flex.getItems().add(fieldAp);
                continue;
            } else if (ConfigInputType.DATE8.getInputType().equalsIgnoreCase(bankLoginInfo.getInputType())) {
                FieldAp fieldAp = FieldUtil.createDynamicFieldBase(name, bankLoginInfo.getBankConfigId(),
                        !bankLoginInfo.isNullable(), bankLoginInfo.isReadOnly(), FieldType.DATE8, desc);
                fieldAp.setHidden(bankLoginInfo.isHidden());
                flex.getItems().add(fieldAp);
                continue;
            } else if (ConfigInputType.PASSWORD.getInputType().equalsIgnoreCase(bankLoginInfo.getInputType())) {
                isPassword = true;
                String cacheKey = cacheKeyPre + bankLoginInfo.getBankConfigId();
                //避免第一次创建后，下面直接raw出错
                if (getView().getPageCache().get(cacheKey) == null) {
                    getView().getPageCache().put(cacheKey, "");
                }
            } else if (ConfigInputType.TEXTAREA.getInputType().equalsIgnoreCase(bankLoginInfo.getInputType())) {
                FieldAp fieldAp = FieldUtil.createDynamicFieldBase(name, bankLoginInfo.getBankConfigId(),
                        !bankLoginInfo.isNullable(), bankLoginInfo.isReadOnly(), FieldType.TEXTAREA, desc);
                fieldAp.setHidden(bankLoginInfo.isHidden());
                flex.getItems().add(fieldAp);
                continue;
            }

            // ip and front_proxy_ip (ignoring case) become base data fields, matching the base
            // data properties registDynamicProps registers under the same keys.
            if (bankLoginInfo.getBankConfigId().equalsIgnoreCase("ip") || bankLoginInfo.getBankConfigId().equalsIgnoreCase("front_proxy_ip")) {
                FieldAp fieldAp = FieldUtil.createBasedataField(name, bankLoginInfo.getBankConfigId(),
                        !bankLoginInfo.isNullable(), bankLoginInfo.isReadOnly(),
                        bankLoginInfo.getBankConfigValue(), isPassword);
                FieldUtil.setFieldApTips(fieldAp, desc);
                fieldAp.setHidden(bankLoginInfo.isHidden());
                flex.getItems().add(fieldAp);
            } else {
                ConfigProperty configProperty = new ConfigProperty();
                configProperty.setName(name);
                configProperty.setKey(bankLoginInfo.getBankConfigId());
                configProperty.setMustInput(!bankLoginInfo.isNullable());
                configProperty.setReadOnly(bankLoginInfo.isReadOnly());
                configProperty.setDefValue(bankLoginInfo.getBankConfigValue());
                configProperty.setPassword(isPassword);
                // The property itself is built as not hidden, and the control's hidden flag is
                // then taken from the entry.
                configProperty.setHidden(false);
                FieldAp fieldAp = FieldUtil.createTextField(configProperty);
                fieldAp.setHidden(bankLoginInfo.isHidden());
                FieldUtil.setFieldApTips(fieldAp, desc);
                // The text field's maximum length comes from the entry.
                FieldUtil.setFieldApMaxLength((TextField) fieldAp.getField(), bankLoginInfo.getMaxLength());
                flex.getItems().add(fieldAp);

                // Upload entries get a text field plus a button created from the same
                // bankConfigId.
                if ("upload".equalsIgnoreCase(bankLoginInfo.getInputType())) {
                    ButtonAp buttonAp = FieldUtil.createButtonAp(bankLoginInfo.getBankConfigId());
                    flex.getItems().add(buttonAp);
                }
            }

        }
    }


    void registDynamicProps(MainEntityType newMainType) {
        // Uses the same cached entry list as the panel builder, so every control key has a backing
        // property, and each property is marked DB-ignored. When no entries exist, nothing is
        // registered.
        List<BankLoginInfo> bankLoginInfos = getBankLoginInfoList(getBankVersion());
        if (CollectionUtil.isEmpty(bankLoginInfos)) {
            return;
        }
        bankLoginInfos.stream().forEach(bankLoginInfo -> {

            // Switch values are held in a text property, not a boolean one. Unlike the panel
            // builder, the input type comparisons in this method are case-sensitive.
            if (ConfigInputType.SWITCH.getInputType().equals(bankLoginInfo.getInputType())) {
                FieldProp prop = new TextProp();
                prop.setName(bankLoginInfo.getBankConfigId());
                prop.setDisplayName(new LocaleString(bankLoginInfo.getBankConfigName()));
                prop.setDbIgnore(true);
                prop.setAlias("");
                newMainType.registerSimpleProperty(prop);
            } else if (ConfigInputType.DATE.getInputType().equals(bankLoginInfo.getInputType())
                    || ConfigInputType.DATE8.getInputType().equals(bankLoginInfo.getInputType())) {
                DateProp prop = new DateProp();
                prop.setName(bankLoginInfo.getBankConfigId());
                prop.setDisplayName(new LocaleString(bankLoginInfo.getBankConfigName()));
                prop.setDbIgnore(true);
                prop.setAlias("");
                newMainType.registerSimpleProperty(prop);
            } else {
                if (bankLoginInfo.getBankConfigId().equalsIgnoreCase("ip")) {
                    buildBaseDataProp(newMainType, bankLoginInfo.getBankConfigId(), bankLoginInfo.getBankConfigName());

                    // After registering the base data property, the "ip" control's metadata sets
                    // "qan" to false on both the control and its "item" entry.
                    Map<String, Object> prop = new HashMap<>(2);
                    prop.put("qan", false);
                    Map<String, Object> editor = new HashMap<>(1);
                    editor.put("qan", false);
                    prop.put("item", editor);
                    getView().updateControlMetadata("ip", prop);
                } else if (bankLoginInfo.getBankConfigId().equalsIgnoreCase("front_proxy_ip")) {
                    buildBaseDataProp(newMainType, bankLoginInfo.getBankConfigId(), bankLoginInfo.getBankConfigName());

                    // Same metadata change as for "ip", applied to the "front_proxy_ip" control.
                    Map<String, Object> prop = new HashMap<>(2);
                    prop.put("qan", false);
                    Map<String, Object> editor = new HashMap<>(1);
                    editor.put("qan", false);
                    prop.put("item", editor);
                    getView().updateControlMetadata("front_proxy_ip", prop);
                } else {
                    String inputType = bankLoginInfo.getInputType();
                    String bankConfigId = bankLoginInfo.getBankConfigId();
                    TextProp textProp = ControlUtil.buildTextPorp(bankConfigId, bankLoginInfo.getBankConfigName());
                    // Every other input type becomes a text property, with the password flag set
                    // only for password entries.
                    if (ConfigInputType.PASSWORD.getInputType().equalsIgnoreCase(inputType)) {
                        textProp.setPassword(true);
                    }
                    newMainType.registerSimpleProperty(textProp);
                }
            }
        });
    }

    private void buildBaseDataProp(MainEntityType mainEntityType, String key, String name) {
        // Creates a DB-ignored base data property that points at the white list entity and
        // displays that entity's number.
        BasedataProp basedataProp = new BasedataProp();
        basedataProp.setName(key);
        basedataProp.setDisplayName(new LocaleString(name));
        basedataProp.setDbIgnore(true);
        basedataProp.setAlias("");
        basedataProp.setBaseEntityId(ENTITY_WHITE_LIST);
        basedataProp.setComplexType(EntityMetadataCache.getDataEntityType(ENTITY_WHITE_LIST));
        basedataProp.setDisplayProp("number");

        //ip主键id字段
        String key_ref = key + "_id";
        // The reference id property is named key + "_id", e.g. "ip_id"; it is not a primary key
        // and is DB-ignored.
        DynamicSimpleProperty refIdProp = basedataProp.createRefIDProp();
        refIdProp.setPrimaryKey(false);
        refIdProp.setName(key_ref);
        refIdProp.setDbIgnore(true);
        basedataProp.setRefIdProp(refIdProp);
        basedataProp.setRefIdPropName(key_ref);
        // The complex property is registered first, then its reference id property is added to the
        // same main type.
        mainEntityType.registerComplexProperty(basedataProp);
        mainEntityType.addProperty(refIdProp);
    }

}
