/*
 * Maintains the platform-level certificate pair (private and public) for one bank version, stored
 * through CertRepository. The bank_version picker is limited to three bank version numbers. The
 * upload and view operations open the aqap_cert_parse dialog modally. An upload's returned
 * CertInfo JSON is kept in the page cache, and its file name is shown in the private_key or
 * public_key field. The save operation is checked in beforeDoOperation, which records the outcome
 * in the "updOrAdd_cancel" context variable. itemClick on bar_save reads that flag and writes each
 * cached certificate, updating the existing record with the same bank_config_id or adding a new
 * one.
 */
package kd.ebg.aqap.formplugin.plugin.cacert;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Button;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.model.constant.CertSource;
import kd.ebg.aqap.common.model.constant.CertTypeEnum;
import kd.ebg.aqap.common.model.repository.CertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.util.StringUtils;
import kd.ebg.egf.common.constant.CertType;
import kd.ebg.egf.common.utils.collect.CollectionUtil;

public class BankPlateFormCertPlugin extends AbstractListPlugin implements BeforeF7SelectListener {

    /**
     * Entity searched on save for an existing record with the same bank version number.
     */
    private static String ENTITY_KEY = "aqap_platform_cert_page";

    private static String ENTITY_KEY_BASE = "aqap_bd_cert";

    /**
     * Page-cache key for the private certificate's CertInfo JSON, written in closedCallBack and
     * read when bar_save is clicked; PUBLIC_CERTINFO plays the same role for the public
     * certificate.
     */
    private String PRIVATE_CERTINFO = "eb_private_certInfo";

    private String PUBLIC_CERTINFO = "eb_public_certInfo";

    /**
     * Model field that shows the private certificate's file name; the same string is passed as the
     * dialog's fieldKey and as its close-callback action id, so the callback can tell private from
     * public.
     */
    private String PRIVATE_KEY = "private_key";

    private String PUBLIC_KEY = "public_key";

    /**
     * bank_config_id values that tell the private and public platform certificate records apart;
     * getCerDataMap keys its map by them and the repository stores them with each record.
     */
    private String PLATEFORM_PRIVATE_CERTINFO = "plateForm_private_certInfo";

    private String PLATEFORM_PUBLIC_CERTINFO = "plateForm_public_certInfo";


    /**
     * Fetched from the Spring context when the plugin instance is created, not per call.
     */
    private CertRepository certRepository = (CertRepository) SpringContextUtil.getBean(CertRepository.class);

    /**
     * Sets the bank_version picker's list filters to a single QFilter on number that allows only
     * these three versions. setQFilters replaces whatever filters the list held before, and other
     * fields are left alone.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String fieldKey = e.getProperty().getName();
        if ("bank_version".equalsIgnoreCase(fieldKey)) {
            List<QFilter> qFilters = new ArrayList<>(1);
            List<String> bankVersionIdList = new ArrayList<>(0);
            bankVersionIdList.add("CMB_OPA");
            bankVersionIdList.add("PAB_OPA");
            bankVersionIdList.add("GDB_OPB");
            QFilter qFilter = new QFilter("number", "in", bankVersionIdList);
            qFilters.add(qFilter);
            ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
            showParameter.getListFilterParameter().setQFilters(qFilters);

        }
    }

    /**
     * Listens to toolbar clicks so that bar_save reaches itemClick, to the four upload and view
     * buttons, and to F7 on bank_version. Each control is null-checked, so a layout without one of
     * them is skipped quietly.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Toolbar toolbar = this.getView().getControl("tbmain");
        if (toolbar != null) {
            toolbar.addItemClickListener(this);
        }

        Button privateUploadButton = this.getView().getControl("button_private_upload");
        if (privateUploadButton != null) {
            privateUploadButton.addClickListener(this);
        }
        Button publicUploadButton = this.getView().getControl("button_public_upload");
        if (publicUploadButton != null) {
            publicUploadButton.addClickListener(this);
        }

        Button privateViewButton = this.getView().getControl("button_private_view");
        if (privateViewButton != null) {
            privateViewButton.addClickListener(this);
        }
        Button publicViewButton = this.getView().getControl("button_public_view");
        if (publicViewButton != null) {
            publicViewButton.addClickListener(this);
        }
        BasedataEdit bankVersionFieldEdit = this.getView().getControl("bank_version");
        if (bankVersionFieldEdit != null) {
            bankVersionFieldEdit.addBeforeF7SelectListener(this);
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if (StringUtils.equals("upload_private_cert", formOperate.getOperateKey())) {
            showUploadPage(ResManager.loadKDString("上传私钥证书", "BankPlateFormCertPlugin_0", "ebg-aqap-formplugin", new Object[0]), PRIVATE_KEY, true);
        } else if (StringUtils.equals("upload_public_cert", formOperate.getOperateKey())) {
            showUploadPage(ResManager.loadKDString("上传公钥证书", "BankPlateFormCertPlugin_1", "ebg-aqap-formplugin", new Object[0]), PUBLIC_KEY, true);
        } else if (StringUtils.equals("view_private_cert", formOperate.getOperateKey())) {
            showUploadPage(ResManager.loadKDString("查看私钥证书", "BankPlateFormCertPlugin_2", "ebg-aqap-formplugin", new Object[0]), PRIVATE_KEY, false);
        } else if (StringUtils.equals("view_public_cert", formOperate.getOperateKey())) {
            showUploadPage(ResManager.loadKDString("查看公钥证书", "BankPlateFormCertPlugin_3", "ebg-aqap-formplugin", new Object[0]), PUBLIC_KEY, false);
        } else if (StringUtils.equals("save", formOperate.getOperateKey())) {
            // Status name of the opened page, for example ADDNEW when it was opened to create a
            // record.
            String statusName = ((BaseShowParameter) this.getView().getFormShowParameter()).getBillStatus().name();
            // Finds any saved platform certificate page for the bank version now selected.
            QFilter[] qFilters = new QFilter[]{new QFilter("bank_version.number", "=", this.getModel().getDataEntity().getString("bank_version.number"))};
            DynamicObjectCollection bankBusinessDatas =
                    QueryServiceHelper.query(ENTITY_KEY, "", qFilters);
            // Duplicates are blocked only when creating, because in edit mode the query is
            // expected to find the record being edited.
            if ("ADDNEW".equalsIgnoreCase(statusName) && CollectionUtil.isNotEmpty(bankBusinessDatas)) {
                this.cancel(ResManager.loadKDString("当前银行版本已经存在平台证书记录，请勿重复新增。", "BankPlateFormCertPlugin_4", "ebg-aqap-formplugin", new Object[0]), args);
                return;
            } else {
                // Required fields depend on the version: PAB_OPA always needs a private key;
                // CMB_OPA needs one unless the system property ebg.server.type equals "private",
                // and it always needs a public key; GDB_OPB needs neither. Example: CMB_OPA with
                // the property unset and no private key cancels with the SAAS message.
                String privateKeyName = (String) this.getModel().getValue(PRIVATE_KEY);
                String bankVersionID = this.getModel().getDataEntity().getString("bank_version.number");
                String bankVersionName = this.getModel().getDataEntity().getString("bank_version.name");
                if (StringUtils.isEmpty(privateKeyName)) {
                    if ("PAB_OPA".equalsIgnoreCase(bankVersionID)) {
                        this.cancel(String.format(ResManager.loadKDString("%s私钥证书必填。", "BankPlateFormCertPlugin_11", "ebg-aqap-formplugin", new Object[0]), bankVersionName), args);
                        return;
                    }

                    if ("CMB_OPA".equalsIgnoreCase(bankVersionID) && !"private".equalsIgnoreCase(System.getProperty("ebg.server.type"))) {
                        this.cancel(String.format(ResManager.loadKDString("SAAS模式%s私钥证书（平台级别RSA私钥）必填。", "BankPlateFormCertPlugin_12", "ebg-aqap-formplugin", new Object[0]), bankVersionName), args);
                        return;
                    }

                }
                String publicKeyName = (String) this.getModel().getValue(PUBLIC_KEY);
                if (StringUtils.isEmpty(publicKeyName)) {
                    if ("CMB_OPA".equalsIgnoreCase(bankVersionID)) {
                        this.cancel(String.format(ResManager.loadKDString("%s公钥证书（银行公钥证书）必填。", "BankPlateFormCertPlugin_13", "ebg-aqap-formplugin", new Object[0]), bankVersionName), args);
                        return;
                    }
                }

            }
        }

        // Reached by every operation that was not cancelled, including the upload and view ones,
        // so the flag is reset to false.
        this.getModel().putContextVariable("updOrAdd_cancel", false);
    }

    /**
     * Shows the message, cancels the operation and sets the flag to true, so itemClick skips
     * writing the certificates on bar_save.
     */
    void cancel(String message, BeforeDoOperationEventArgs args) {
        this.getView().showTipNotification(message);
        args.setCancel(true);
        this.getModel().putContextVariable("updOrAdd_cancel", true);
    }

    /**
     * In upload mode the dialog gets only fieldKey. In view mode it also gets VIEW status, the
     * certificate type, the bank version number and the bank_config_id of the record to display.
     * In both modes fieldKey is the close-callback action id.
     */
    void showUploadPage(String pageCaption, String fieldKey, boolean isUpload) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("aqap_cert_parse");
        StyleCss style = new StyleCss();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        if (!isUpload) {
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.setCustomParam("type", CertType.PLATEFORM_CER.getType());
            showParameter.setCustomParam("bankVersionID", this.getModel().getDataEntity().getString("bank_version.number"));
            // fieldKey "private_key" selects the private record id, and "public_key" selects the
            // public one.
            String privateKey = PRIVATE_KEY.endsWith(fieldKey) ? PLATEFORM_PRIVATE_CERTINFO : PLATEFORM_PUBLIC_CERTINFO;
            showParameter.setCustomParam("bank_config_id", privateKey);
        }

        showParameter.getOpenStyle().setInlineStyleCss(style);
        showParameter.setCaption(pageCaption);
        showParameter.setCustomParam("fieldKey", fieldKey);
        showParameter.setCloseCallBack(new CloseCallBack(this, fieldKey));

        this.getView().showForm(showParameter);
    }

    /**
     * Return data is expected to be a CertInfo JSON string. When the dialog closes without data,
     * nothing changes. The action id, matched case-insensitively, decides which cache entry and
     * field are set.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (closedCallBackEvent.getReturnData() != null) {
            CertInfo certInfo = JSONObject.parseObject((String) closedCallBackEvent.getReturnData(), CertInfo.class);
            if (PRIVATE_KEY.equalsIgnoreCase(closedCallBackEvent.getActionId())) {
                this.getPageCache().put(PRIVATE_CERTINFO, JSONObject.toJSONString(certInfo));
                this.getModel().setValue(PRIVATE_KEY, certInfo.getFileName());
            } else if (PUBLIC_KEY.equalsIgnoreCase(closedCallBackEvent.getActionId())) {
                this.getPageCache().put(PUBLIC_CERTINFO, JSONObject.toJSONString(certInfo));
                this.getModel().setValue(PUBLIC_KEY, certInfo.getFileName());
            }
        }
    }

    /**
     * On bar_save, unless the save was cancelled, each cached certificate is updated if a record
     * with its bank_config_id exists and added otherwise. A certificate that was not uploaded in
     * this page session has no cache entry and is left untouched.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        if (StringUtils.equals("bar_save", evt.getItemKey())) {
            if (!(Boolean) this.getModel().getContextVariable("updOrAdd_cancel")) {
                ((BaseShowParameter) this.getView().getFormShowParameter()).getBillStatus().name();
                String bankVersionID = this.getModel().getDataEntity().getString("bank_version.number");
                Map<String, DynamicObject> cerMap = this.getCerDataMap();
                if (this.getPageCache().get(PRIVATE_CERTINFO) != null) {
                    if (cerMap.get(PLATEFORM_PRIVATE_CERTINFO) != null) {
                        this.updateCert(cerMap.get(PLATEFORM_PRIVATE_CERTINFO), PLATEFORM_PRIVATE_CERTINFO, ResManager.loadKDString("私钥证书", "BankPlateFormCertPlugin_9", "ebg-aqap-formplugin", new Object[0]), bankVersionID, JSONObject.parseObject(this.getPageCache().get(PRIVATE_CERTINFO), CertInfo.class));
                    } else {
                        this.addCert(PLATEFORM_PRIVATE_CERTINFO, ResManager.loadKDString("私钥证书", "BankPlateFormCertPlugin_9", "ebg-aqap-formplugin", new Object[0]), bankVersionID, JSONObject.parseObject(this.getPageCache().get(PRIVATE_CERTINFO), CertInfo.class));
                    }
                }

                if (this.getPageCache().get(PUBLIC_CERTINFO) != null) {
                    if (cerMap.get(PLATEFORM_PUBLIC_CERTINFO) != null) {
                        this.updateCert(cerMap.get(PLATEFORM_PUBLIC_CERTINFO), PLATEFORM_PUBLIC_CERTINFO, ResManager.loadKDString("公钥证书", "BankPlateFormCertPlugin_10", "ebg-aqap-formplugin", new Object[0]), bankVersionID, JSONObject.parseObject(this.getPageCache().get(PUBLIC_CERTINFO), CertInfo.class));
                    } else {
                        this.addCert(PLATEFORM_PUBLIC_CERTINFO, ResManager.loadKDString("公钥证书", "BankPlateFormCertPlugin_10", "ebg-aqap-formplugin", new Object[0]), bankVersionID, JSONObject.parseObject(this.getPageCache().get(PUBLIC_CERTINFO), CertInfo.class));
                    }
                }

            }
        }
    }

    /**
     * Maps bank_config_id to record; if two records share an id, the later one wins. With no
     * records the map is empty, so both certificates are added.
     */
    Map<String, DynamicObject> getCerDataMap() {
        DynamicObject[] cerDatas = this.getCerDatas();
        Map<String, DynamicObject> map = new HashMap<>(16);
        if (cerDatas != null && cerDatas.length > 0) {
            for (DynamicObject cerData : cerDatas) {
                map.put((String) cerData.get("bank_config_id"), cerData);
            }
        }

        return map;
    }

    DynamicObject[] getCerDatas() {
        String bankVersionID = this.getModel().getDataEntity().getString("bank_version.number");
        return this.certRepository.loadCertByTypeAndBankVersion(CertType.PLATEFORM_CER.getType(), bankVersionID);
    }

    /**
     * Fixes the type and source, and copies the alert flag and alert days from the stored record
     * so an update keeps them.
     */
    void updateCert(DynamicObject cerData, String key, String name, String bankVersionID, CertInfo certInfo) {
        certInfo.setCertType(CertTypeEnum.PLATEFORM.getType() + "");
        certInfo.setCertSource(CertSource.SYSTEM.getSource() + "");
        certInfo.setAlert(cerData.getBoolean("is_alert"));
        certInfo.setAlertDay(cerData.getString("alert_day"));
        this.certRepository.updateCert(cerData, key, name, bankVersionID, certInfo, CertType.PLATEFORM_CER.getType());
    }

    /**
     * A new record gets only the type and source; no alert settings are set here.
     */
    void addCert(String key, String name, String bankVersionID, CertInfo certInfo) {
        certInfo.setCertType(CertTypeEnum.PLATEFORM.getType() + "");
        certInfo.setCertSource(CertSource.SYSTEM.getSource() + "");
        this.certRepository.addCert(key, name, bankVersionID, certInfo, CertType.PLATEFORM_CER.getType());
    }
}
