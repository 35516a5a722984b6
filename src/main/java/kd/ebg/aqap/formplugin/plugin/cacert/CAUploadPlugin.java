/*
 * Manages one CA certificate record per tenant on a form, filling the fields from the stored
 * record, from an uploaded certificate or from a newly generated one, and writing them back on
 * save. Attachment-panel uploads are read from the temp file cache and parsed, while the "new_ca"
 * operation builds a keystore, public certificate and PKCS12 file on local disk, shows the
 * certificate, sends the .p12 to the attachment file service and deletes the local files. A
 * page-cache flag under EB_UPLOAD records whether a certificate is present; it gates saving and
 * blocks a second generation.
 */
package kd.ebg.aqap.formplugin.plugin.cacert;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.tempfile.TempFileCacheDownloadable;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.CodeEdit;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.FileNameUtils;
import kd.ebg.aqap.common.model.constant.CertSource;
import kd.ebg.aqap.common.model.constant.CertTypeEnum;
import kd.ebg.aqap.formplugin.ca.bean.KeyStoreInfo;
import kd.ebg.aqap.formplugin.ca.util.DigitalCertificateGenerator;
import kd.ebg.aqap.formplugin.ca.util.PKCSToJKS;
import kd.ebg.aqap.formplugin.plugin.util.ShowPageUtil;
import kd.ebg.aqap.formplugin.util.CertUtil;
import kd.ebg.aqap.formplugin.util.StringUtil;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.constant.CertType;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.tenant.TenantAuth;
import kd.ebg.egf.common.utils.DTFactoryUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.file.FileCommonUtils;

/**
 * 上传CA插件
 */
public class CAUploadPlugin  extends AbstractFormPlugin implements ClickListener, UploadListener {

    private static final String KEY_ATTACHMENTPANEL = "ebc_attachmentpanelap";//上传附件
    private static final String KEY_CODEEDITER = "ebc_codeeditap";//证书数字签名
    private static final String KEY_CERTNAME = "ebc_cert_name";//证书名称
    private static final String KEY_CERTPD = "cert_password";//证书密码
    private static final String KEY_IMPORTTIME = "import_time";//导入时间
    private static final String KEY_DOWNLOADPATH = "download_path";//下载地址
    private static final String KEY_EXPIRETIME = "ebc_expire_time";//证书过期时间
    private static final String KEY_ORGANIZATION = "ebc_organization";//证书拥有者
    private static final String KEY_CHECKDAY = "ebc_check_day";//检验时间
    private static final String KEY_CHECKSWITCH = "ebc_check_switch";//改变巡检开关
    /**
     * Entity holding the certificate record, always looked up by tenant id (custom_id) and the CA
     * certificate type.
     */
    private static final String AUTH_ENTITY = "aqap_bd_cert";
    private static final String ENTITY_KEY_CERT_MANAGE = "aqap_cert_manage";
    //是否上传证书的判断参数
    private static final String EB_UPLOAD = "eb_CAUploadPlugin_isUpload";
    /**
     * Prefixed to the tenant id to build the cache key that is deleted after a successful save.
     */
    private static final String ebPrefix = "eb_cert_";
    /**
     * Import and expiry times are shown as text in this pattern, and save parses the import time
     * back with it, so both directions must keep the same pattern.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Serves as the local PKCS12 file name, the attachment file name and the fileName parameter
     * passed to the settings page.
     */
    private static final String FILE_P12NAME = "ebgCer.p12";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering here is what routes the panel's events to upload, afterUpload and remove.
        AttachmentPanel attachmentPanel = this.getView().getControl(KEY_ATTACHMENTPANEL);
        attachmentPanel.addUploadListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Passing true makes showCertContent read the stored record, so the null tenantAuth is
        // never used.
        showCertContent(null,true);
    }

    @Override
    public void upload(UploadEvent evt) {
        RequestContext.get().getTenantId();
        List<String> fileUrls = new ArrayList<>(1);
        // Each entry of the event's URL list is a map whose "url" key holds the temp-file link.
        for (Object url:evt.getUrls()) {
            fileUrls.add((String)(((Map)url).get("url")));
        }
        // Every file is parsed and shown in turn, and each call overwrites the same fields, so
        // with several files only the last one stays on the form.
        for (String fileUrl : fileUrls) {
            TenantAuth tenantAuth = loadCertFile(fileUrl);
            showCertContent(tenantAuth,false);
        }
    }
    //显示证书内容
    private void showCertContent(TenantAuth tenantAuth, boolean isFromDB) {
        String certName = "";
        String expireTime = "";
        String organization = "";
        String publicKey = "";
        String importTime = "";
        String downloadPath = "";
        if (isFromDB) {//从数据库里面读取证书内容并显示在前端
            QFilter filter = QFilter.of("custom_id=? and type=?", new Object[]{RequestContext.get().getTenantId(), CertType.CA_CER.getType()});
            String fields = "file_name, organization, bank_config_value_tag, expire_time, alert_day, is_alert, modifytime, download_path";

            DynamicObjectCollection collections = QueryServiceHelper.query(AUTH_ENTITY, fields, filter.toArray());
            if (collections.size() > 0) {
                certName = collections.get(0).getString("file_name");
                expireTime = collections.get(0).getString("expire_time");
                organization = collections.get(0).getString("organization");
                publicKey = collections.get(0).getString("bank_config_value_tag");
                downloadPath = collections.get(0).getString("download_path");
                // The stored modifytime is shown as the import time, and save writes the import
                // time back into modifytime.
                importTime = DateUtil.formatDate(collections.get(0).getDate("modifytime"), DATE_FORMAT);
                // Only a non-empty stored key marks the page as uploaded and masks the password
                // field, which lets the user save again without re-uploading.
                if (StringUtil.isNotNil(publicKey)) {
                    this.getPageCache().put(EB_UPLOAD, "true");
                    this.getModel().setValue(KEY_CERTPD, "******");
                }
            }
        } else {//通过传进来的tenantAuth对象显示在前端
            certName = tenantAuth.getCertificateName();
            expireTime = DateTimeFormatter.ofPattern(DATE_FORMAT).format(tenantAuth.getExpireTime());
            // For a freshly parsed certificate the import time is the current local time.
            importTime = DateTimeFormatter.ofPattern(DATE_FORMAT).format(LocalDateTime.now());
            organization = tenantAuth.getOrganization();
            publicKey = tenantAuth.getPublicKey();
        }
        this.getModel().setValue(KEY_CERTNAME, certName);
        this.getModel().setValue(KEY_IMPORTTIME, importTime);
        this.getModel().setValue(KEY_EXPIRETIME, expireTime);
        this.getModel().setValue(KEY_ORGANIZATION, organization);
        this.getModel().setValue(KEY_DOWNLOADPATH, downloadPath);
        //publicKey进行换行
        StringBuilder sb = new StringBuilder();
        // Splits the key into 50-character lines, each ending in CRLF; a 120-character key gives
        // lines of 50, 50 and 20 characters. Save strips the CRLFs to rebuild the key, and an
        // empty key leaves the editor empty.
        int len = 50;
        for (int i = 0; i < publicKey.length(); i += len) {
            if (i + len < publicKey.length()) {
                sb.append(publicKey.substring(i, i + len));
                sb.append("\r\n");
            } else {
                sb.append(publicKey.substring(i, publicKey.length()));
                sb.append("\r\n");
            }
        }
        CodeEdit codeEdit = (CodeEdit) this.getControl(KEY_CODEEDITER);
        codeEdit.setText(sb.toString());
    }

    //删除证书
    private void deleteCert() {
        // Resets only the page flag and the form fields; the stored record is not touched here.
        this.getPageCache().put(EB_UPLOAD, "false");
        this.getModel().setValue(KEY_CERTNAME, "");
        this.getModel().setValue(KEY_IMPORTTIME, "");
        this.getModel().setValue(KEY_EXPIRETIME, "");
        this.getModel().setValue(KEY_ORGANIZATION, "");
        this.getModel().setValue(KEY_CERTNAME, "");
        this.getModel().setValue(KEY_CERTPD, "");
        this.getModel().setValue(KEY_DOWNLOADPATH, "");
        CodeEdit codeEdit = (CodeEdit) this.getControl(KEY_CODEEDITER);
        codeEdit.setText("");
    }

    //从临时文件缓存中读取上传的证书并解析
    private TenantAuth loadCertFile(String fileUrl) {
        // Reads the upload link's query string into a map so that its configKey and id values can
        // locate the temp-file content, which is then parsed.
        TenantAuth tenantAuth = null;
        TempFileCacheDownloadable downLoad = (TempFileCacheDownloadable) CacheFactory.getCommonCacheFactory().getTempFileCache();
        InputStream inStream = null;
        try {
            // A link without a query, or a parameter without "=", throws here and is turned into
            // the service exception below.
            String[] queryParams = (new URL(fileUrl)).getQuery().split("&");
            Map<String, String> downloadFileParams = new HashMap(16);
            for (String queryParam : queryParams) {
                String[] pair = queryParam.split("=");
                // Only the text between the first and second "=" is kept, so "a=b=c" stores "b"
                // under "a".
                downloadFileParams.put(pair[0], pair[1]);
            }

            TempFileCacheDownloadable.Content content = downLoad.get(downloadFileParams.get("configKey"), downloadFileParams.get("id"));
            inStream = content.getInputStream();
            tenantAuth = CertUtil.parse(inStream);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("上传ca证书失败。",
                    "CAUploadPlugin_12", "ebg-aqap-formplugin", new Object[0]), e);
        } finally {
            // The stream is closed whether parsing succeeds or fails, and an error while closing
            // is ignored.
            try {
                if (null != inStream) {
                    inStream.close();
                }
            } catch (IOException ex) {
            }
        }
        return tenantAuth;
    }

    public void afterUpload(UploadEvent evt) {
        // Marks the page as holding a certificate once the panel finishes an upload, which the
        // save branch requires.
        this.getPageCache().put(EB_UPLOAD, "true");
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String tenantId = RequestContext.get().getTenantId();
        FormOperate formOperate = (FormOperate) args.getSource();
        // Dispatches on the operation key: generate, clear the form, open the settings page with
        // the download path, or save.
        if (StringUtils.equals("new_ca", formOperate.getOperateKey())) {
            newCaAndUpload(args);
        } else if (StringUtils.equals("delete_ca", formOperate.getOperateKey())) {
            deleteCert();
        } else if (StringUtils.equals("show_ca_settring", formOperate.getOperateKey())) {
            Map<String,Object> customParams = new HashMap<>(2);
            customParams.put("fileName",FILE_P12NAME);
            customParams.put("downloadPath",this.getModel().getValue(KEY_DOWNLOADPATH));
            ShowPageUtil.showFormPage("t_aqap_yqhl_setting", customParams, this.getView());
        } else if (StringUtils.equals("save", formOperate.getOperateKey())) {
            // A missing flag parses as false, so a new page with no stored key and no upload
            // cannot be saved.
            if (!Boolean.parseBoolean(this.getPageCache().get(EB_UPLOAD))) {
                this.getView().showTipNotification(ResManager.loadKDString("请完成上传证书后，再进行保存。", "CAUploadPlugin_0", "ebg-aqap-formplugin", new Object[0]));
                return;
            }
            String certName = this.getModel().getValue(KEY_CERTNAME).toString();//证书名称
            String dateTimeStr = this.getModel().getValue(KEY_EXPIRETIME).toString();//证书过期时间
            if (StringUtil.isNil(dateTimeStr)) {
                this.getView().showErrorNotification(ResManager.loadKDString("保存失败，当前证书过期时间不存在。", "CAUploadPlugin_1", "ebg-aqap-formplugin", new Object[0]));
                return;
            }
            LocalDateTime expireTime = DTFactoryUtil.parseDateTime(dateTimeStr);
            // The expiry text is read as local time and converted with the system default zone to
            // the Date that is stored.
            Date expireDate = Date.from(expireTime.atZone(java.time.ZoneId.systemDefault()).toInstant());

            // The expiry is compared with the current local time, and an expired certificate is
            // never written.
            if (LocalDateTime.now().isAfter(expireTime)) {
                this.getView().showErrorNotification(ResManager.loadKDString("保存失败，当前证书已经超过有效日期。", "CAUploadPlugin_2", "ebg-aqap-formplugin", new Object[0]));
                return;
            }
            String org = this.getModel().getValue(KEY_ORGANIZATION).toString();//证书拥有者
            CodeEdit codeEdit = (CodeEdit) this.getControl(KEY_CODEEDITER);
            String publicKey = "";
            if (StringUtil.isNotNil(codeEdit.getText())) {
                // Removing the CRLFs added by showCertContent gives back the unbroken public key.
                publicKey = codeEdit.getText().replace("\r\n", "");
                if (StringUtil.isNil(publicKey)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("保存失败，当前证书公钥不存在。", "CAUploadPlugin_3", "ebg-aqap-formplugin", new Object[0]));
                    return;
                }
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("请完成上传证书后，再进行保存。", "CAUploadPlugin_0", "ebg-aqap-formplugin", new Object[0]));
                return;
            }
            boolean isUpdate = false;
            DynamicObject authDO = null;
            QFilter filter = QFilter.of("custom_id=? and type=?",
                    new Object[]{RequestContext.get().getTenantId(), CertType.CA_CER.getType()});
            String selectProps = "bank_config_name, bank_config_id, file_name, organization, bank_config_value_tag, expire_time, custom_id, alert_day, is_alert, type, cert_source, cert_type, modifytime,download_path";
            DynamicObject collection = BusinessDataServiceHelper.loadSingle(AUTH_ENTITY,
                    selectProps, filter.toArray());
            // If a record already exists for this tenant and the CA type it is updated in place;
            // otherwise a new one is created.
            isUpdate = collection != null;
            if (isUpdate) {//若系统中已经存在一条记录,直接更新该记录
                authDO = collection;
            } else {
                authDO = BusinessDataServiceHelper.newDynamicObject(AUTH_ENTITY);
            }
            authDO.set("bank_config_name", ResManager.loadKDString("CA证书", "CAUploadPlugin_4", "ebg-aqap-formplugin", new Object[0]));
            authDO.set("bank_config_id", "public_key");
            authDO.set("file_name", certName);
            authDO.set("organization", org);
            authDO.set("expire_time", expireDate);
            authDO.set("bank_config_value_tag", publicKey);
            authDO.set("custom_id", RequestContext.get().getTenantId());
            //设置初始提醒时间
            String importTime = (String) this.getModel().getValue(KEY_IMPORTTIME);
            // The import time is only written when it is present, so an existing record otherwise
            // keeps its previous modifytime.
            if (StringUtil.isNotNil(importTime)) {
                authDO.set("modifytime", DateUtil.string2Date(importTime, DATE_FORMAT));
            }
            authDO.set("type", CertType.CA_CER.getType());
            authDO.set("download_path", this.getModel().getValue(KEY_DOWNLOADPATH));
            authDO.set("cert_source", CertSource.SYSTEM.getSource());
            authDO.set("cert_type", CertTypeEnum.CA.getType());
            try {
                if (isUpdate) {
                    SaveServiceHelper.update(new DynamicObject[]{authDO});
                } else {
                    SaveServiceHelper.save(new DynamicObject[]{authDO});
                }
            } catch (Exception e) {
                this.getView().showErrorNotification(String.format(ResManager.loadKDString("保存失败，%s",
                        "CAUploadPlugin_14", "ebg-aqap-formplugin", new Object[0]), e.getMessage()));
                return;
            }
            this.getView().showSuccessNotification(ResManager.loadKDString(
                    "保存成功。建议到【银企监控】-【证书预警监控】中进行“过期预警设置”，"
                            + "以免本证书到期后影响业务。", "BankLoginProxyPlugin_14", "ebg-aqap-formplugin", new Object[0]),
                    7000);
            // The key is built from the tenant id read at the start of this method.
            String key = ebPrefix + tenantId;
            CosmicCache.delete(key);
        }
    }

    @Override
    public void remove(UploadEvent evt) {
        // Removing the attachment clears the flag and the form, so saving is blocked until another
        // certificate is provided.
        this.getPageCache().put(EB_UPLOAD, "false");
        deleteCert();
    }



    //生成新的CA证书并上传
    public boolean newCaAndUpload(BeforeDoOperationEventArgs args) {
        // Generation is refused while a certificate is flagged as present; this and every
        // validation failure below cancel the operation and return false.
        if (Boolean.parseBoolean(this.getPageCache().get(EB_UPLOAD))) {
            this.getView().showErrorNotification(ResManager.loadKDString("当前已存在CA证书记录，请删除证书后再操作。",
                    "CAUploadPlugin_6", "ebg-aqap-formplugin", new Object[0]));
            args.setCancel(true);
            return false;
        }
        //获取参数
        String certName = (String) this.getModel().getValue(KEY_CERTNAME);
        String certOrgan = (String) this.getModel().getValue(KEY_ORGANIZATION);
        String certPassword = (String) this.getModel().getValue(KEY_CERTPD);
        String certAlias = "kingdee";

        if (StringUtil.isNullOrEmpty(certName)) {
            this.getView().showErrorNotification(ResManager.loadKDString("证书名称不能为空。"
                    , "CAUploadPlugin_7", "ebg-aqap-formplugin", new Object[0]));
            args.setCancel(true);
            return false;
        }
        if (StringUtil.isNullOrEmpty(certOrgan)) {
            this.getView().showErrorNotification(ResManager.loadKDString("证书拥有者不能为空。",
                    "CAUploadPlugin_8", "ebg-aqap-formplugin", new Object[0]));
            args.setCancel(true);
            return false;
        }

        //密码复杂度
        String pattern = "(?!^(\\d+|[a-zA-Z]+|[~!@#$%^&*()_.]+)$)^[\\w~!@#$%^&*()_.]{8,16}$";

        if (StringUtil.isNullOrEmpty(certPassword)) {
            this.getView().showErrorNotification(ResManager.loadKDString("证书密码不能为空。",
                    "CAUploadPlugin_9", "ebg-aqap-formplugin", new Object[0]));
            args.setCancel(true);
            return false;
        } else if (!Pattern.matches(pattern, certPassword)) {
            this.getView().showErrorNotification(ResManager.loadKDString("证书密码复杂度不符合规则，具体规则见证书密码的tips。",
                    "CAUploadPlugin_10", "ebg-aqap-formplugin", new Object[0]));
            args.setCancel(true);
            return false;
        }

        //生成证书
        String fileDir = System.getProperty("user.dir") + File.separator + "CA" + File.separator
                + RequestContext.get().getTenantId() + File.separator + RequestContext.get().getAccountId() + File.separator;
        File file = FileCommonUtils.getFileByPath(fileDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        String keystorePath = fileDir + "ebg.keystore";
        String caPath = fileDir + "ebg.cer";
        String p12Path = fileDir + FILE_P12NAME;
        //开始生成证书
        int days = 365;//有效时间
        // The password serves as both the store and the key password, and the certificate is valid
        // for 365 days from now.
        KeyStoreInfo certInfo = new KeyStoreInfo(certAlias, certPassword, certPassword, certName, certOrgan, certOrgan, "ShenZhen", "GuangDong", "CN", new Date(), days, keystorePath);
        // The order is fixed: the keystore must exist before its public certificate is exported
        // and before it is converted to PKCS12.
        DigitalCertificateGenerator.generateJKS(certInfo);
        DigitalCertificateGenerator.exportJKSPublicKeyCertificate(keystorePath, certPassword, certAlias, caPath);
        new PKCSToJKS().JSKToPKCS12(keystorePath, certPassword, p12Path, certPassword);
        //上传生成的证书
        upload(caPath, p12Path);

        // The local files are deleted only after the upload returns; an exception thrown earlier
        // leaves them on disk.
        FileCommonUtils.getFileByPath(keystorePath).delete();
        FileCommonUtils.getFileByPath(caPath).delete();
        FileCommonUtils.getFileByPath(p12Path).delete();
        // Setting the flag allows saving and makes another "new_ca" on this page fail the check
        // above.
        this.getPageCache().put(EB_UPLOAD, "true");
        return true;
    }

    //直接上传生成的证书
    public boolean upload(String caPath, String p12Path) {
        // Parses and displays the .cer file first, then uploads the PKCS12 file. This order
        // matters because showCertContent empties the download path, which is then set from the
        // upload result.
        File file = FileCommonUtils.getFileByPath(caPath);
        if (!file.exists()) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("上传ca证书失败，未找到对应ca证书。",
                    "CAUploadPlugin_11", "ebg-aqap-formplugin", new Object[0]));
        }
        try (InputStream inputStream = new FileInputStream(file)) {
            TenantAuth tenantAuth = CertUtil.parse(inputStream);
            showCertContent(tenantAuth, false);
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("上传ca证书失败。",
                    "CAUploadPlugin_12", "ebg-aqap-formplugin", new Object[0]), e);
        }
        //将文件添加到云文件服务器
        FileService fs = FileServiceFactory.getAttachmentFileService();
        // Builds the attachment path from the tenant id, the account id, the "p12" type and the
        // fixed file name.
        String path = FileNameUtils.getAttachmentFileName(RequestContext.get().getTenantId(),
                RequestContext.get().getAccountId(), "p12", FILE_P12NAME);
        FileItem fi = null;
        try (InputStream inputStream = new FileInputStream(FileCommonUtils.checkPath(p12Path))) {
            fi = new FileItem(FILE_P12NAME, path, inputStream);
            // The file service is asked to create a new file when one already exists at that path.
            fi.setCreateNewFileWhenExists(true);
            String resultPath = fs.upload(fi);
            // The returned path is what save persists as download_path and what the settings page
            // receives.
            this.getModel().setValue(KEY_DOWNLOADPATH, resultPath);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("上传私钥证书失败。",
                    "CAUploadPlugin_13", "ebg-aqap-formplugin", new Object[0]), e.getMessage());
        } finally {
            // The file item is closed even when the upload fails.
            if (fi != null) {
                fi.close();
            }
        }
        return true;
    }

}
