/*
 * Drives the CA certificate page and the platform certificate list the way a user would, then
 * checks the page messages and the stored aqap_bd_cert rows. The uploaded helper builds a real
 * self-signed certificate with DigitalCertificateGenerator and places its bytes in the temp-file
 * cache under the same id that the returned url names, so the page can fetch it like a browser
 * upload. messages(PAGE) collects the messages of every view of the page, so later asserts repeat
 * the messages from earlier opens.
 */
package kd.ebg.aqap.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Date;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileService;
import kd.ebg.aqap.formplugin.ca.bean.KeyStoreInfo;
import kd.ebg.aqap.formplugin.ca.util.DigitalCertificateGenerator;

import org.junit.Test;

/** J10 the tenant CA certificate and J11 the platform-level bank certificates, through their pages. */
public class CertFormsTest extends FormJobs {

    /**
     * Form id of the tenant CA certificate page; both opens in the j10 test use it.
     */
    private static final String PAGE = "aqap_cert_manage";

    /** A self-signed certificate (.cer) valid from the start for the days, put in the temp-file cache as an upload is; its url. */
    private static String uploaded(Path dir, String name, Date start, int days) throws Exception {
        // The keystore and the exported .cer are written into the test's own temp directory, each
        // named after the certificate's common name.
        String keystore = dir.resolve(name + ".keystore").toString();
        // The common name and organization passed here are what the page later stores as file_name
        // and organization.
        DigitalCertificateGenerator.generateJKS(new KeyStoreInfo("k", "Passw0rd.1", "Passw0rd.1", name, "Demo", "Demo Co", "ShenZhen",
                "GuangDong", "CN", start, days, keystore));
        String cer = dir.resolve(name + ".cer").toString();
        DigitalCertificateGenerator.exportJKSPublicKeyCertificate(keystore, "Passw0rd.1", "k", cer);
        // The cache key must match the id at the end of the returned url; otherwise the page
        // cannot find the upload.
        CacheFactory.getCommonCacheFactory().getTempFileCache().put(name + ".cer", Files.readAllBytes(new File(cer).toPath()));
        return "{'url':'http://127.0.0.1:8080/ierp/tempfile/download.do?configKey=redis.tempfile&id=" + name + ".cer'}";
    }

    @Test
    public void j10UploadsOrGeneratesTheTenantCaCertificateAndDownloadsIt() throws Exception {
        Path dir = Files.createTempDirectory("ca");
        String userDir = System.getProperty("user.dir");
        System.setProperty("user.dir", dir.toString()); // the page generates its key store under user.dir/CA
        try {
            // Starts 800 days ago and lasts 365 days, so this certificate expired about 435 days
            // ago and the save must refuse it.
            String expired = uploaded(dir, "old", new Date(System.currentTimeMillis() - 800L * 24 * 3600 * 1000), 365);
            // Starts now and lasts 730 days, so it is valid at save time.
            String valid = uploaded(dir, "ebg", new Date(), 730);
            // Saving with nothing uploaded gives a tip; saving with the expired certificate gives
            // an error; after removing it and uploading the valid one, the save succeeds. The
            // three messages at the next assert follow this order.
            open(PAGE, "{'item':'bar_save'}", "{'upload':'ebc_attachmentpanelap','urls':[" + expired + "]}", "{'item':'bar_save'}",
                    "{'remove':'ebc_attachmentpanelap','urls':[" + expired + "]}", "{'upload':'ebc_attachmentpanelap','urls':[" + valid + "]}",
                    "{'item':'bar_save'}");
            assertEquals("[tip: 请完成上传证书后，再进行保存。, error: 保存失败，当前证书已经超过有效日期。, success: 保存成功。建议到【银企监控】-【证书预警监控】中"
                    + "进行“过期预警设置”，以免本证书到期后影响业务。]", messages(PAGE));
            // The CA row is looked up by tenant T0001 and type ca; get(0) fails the test if no row
            // was saved.
            DynamicObject stored = rows("aqap_bd_cert", "custom_id = ? and type = ?", "T0001", "ca").get(0);
            assertEquals("ebg Demo Co", stored.getString("file_name") + " " + stored.getString("organization"));
            // The code editor is checked only for a fixed leading text, since the rest depends on
            // the generated key.
            assertTrue(view(PAGE).getJSONObject("texts").getString("ebc_codeeditap").startsWith("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA"));

            // the page shows the stored certificate: a new one is generated only after it is deleted, with a strong password
            open(PAGE, "{'item':'bar_new_ca'}", "{'item':'bar_delete_ca'}", "{'set':'ebc_cert_name','value':'ebg2'}",
                    "{'set':'ebc_organization','value':'Demo Co'}", "{'set':'cert_password','value':'12345678'}", "{'item':'bar_new_ca'}",
                    "{'set':'cert_password','value':'Passw0rd.2'}", "{'item':'bar_new_ca'}", "{'item':'bar_save'}", "{'item':'bar_setting'}",
                    "{'item':'bar_download'}");
            // The success text is shared by both saves, so it is kept once and used twice in the
            // expected list.
            String saved = "success: 保存成功。建议到【银企监控】-【证书预警监控】中进行“过期预警设置”，以免本证书到期后影响业务。";
            // The list holds the three messages from the first open, then: the refusal of
            // bar_new_ca while the stored certificate exists, the refusal of the weak password
            // 12345678, and the success of the final save. The delete and the accepted new_ca with
            // Passw0rd.2 add no message.
            assertEquals("[tip: 请完成上传证书后，再进行保存。, error: 保存失败，当前证书已经超过有效日期。, " + saved + ", error: 当前已存在CA证书记录，"
                    + "请删除证书后再操作。, error: 证书密码复杂度不符合规则，具体规则见证书密码的tips。, " + saved + "]", messages(PAGE));
            String path = value(PAGE, "download_path");
            assertTrue(path, path.startsWith("/T0001/aqap/p12/ebgCer.p12")); // the file service names a second file anew
            // After the delete and regeneration, the single CA row carries the new name ebg2.
            assertEquals("ebg2", rows("aqap_bd_cert", "custom_id = ? and type = ?", "T0001", "ca").get(0).getString("file_name"));
            // The settings form shows the download link as the attachment url followed by the
            // stored path.
            assertEquals("http://127.0.0.1:8080/ierp/attachment/download.do?path=" + path, view("t_aqap_yqhl_setting").getJSONArray("urls").getString(0));
            KeyStore p12 = KeyStore.getInstance("PKCS12");
            // The stored path begins with "/", so that character is removed before resolving it
            // under the file service root.
            try (InputStream in = Files.newInputStream(FileService.ROOT.resolve(path.substring(1)))) {
                // The p12 opens only with the password set on the page, Passw0rd.2.
                p12.load(in, "Passw0rd.2".toCharArray());
            }
            assertTrue("the download holds the generated private key", p12.isKeyEntry("kingdee"));
        } finally {
            // Restores user.dir even when an assert fails, so later tests do not write under the
            // temp directory.
            System.setProperty("user.dir", userDir);
        }
    }

    /**
     * Checks that a platform certificate record for a bank version is saved only with its private
     * key certificate, is refused a second time for the same version, and is removed from the
     * store together with its list row.
     */
    @Test
    public void j11KeepsOnePlatformCertificateRecordPerBankWithTheKeysItRequires() {
        // The payload a closing upload dialog returns: the file name, its content as text, and its
        // password.
        String parsed = "{'close':true,'data':'{\"fileName\":\"pab_private.pfx\",\"fileContent\":\"UEFCLUtFWQ==\",\"certPassword\":\"123456\"}'}";
        open("bos_list:aqap_platform_cert_page", "{'op':'new'}", "{'f7':'bank_version'}");
        // The bank_version picker lists only PAB_OPA.
        assertEquals("the picker offers the open-platform banks", "[PAB_OPA]", column("bos_listf7:aqap_bank", "number"));
        // First save is refused for the missing private key; after the upload payload, the save
        // succeeds. A second new bill set to bank_version 13 is then refused because that version
        // already has a record.
        fire("{'select':['PAB_OPA']}", "{'ok':true}", "{'item':'bar_save'}", "{'click':'button_private_upload'}", parsed, "{'item':'bar_save'}",
                "{'close':true}", "{'op':'new'}", "{'set':'bank_version','value':13}", "{'item':'bar_save'}");
        assertEquals("[tip: 平安银行开放平台私钥证书必填。, tip: 当前银行版本已经存在平台证书记录，请勿重复新增。]", messages("aqap_platform_cert_page"));
        // The type is stored as "plateform", spelled exactly as the query uses it.
        DynamicObject cert = rows("aqap_bd_cert", "type = ? and bank_version_id = ?", "plateform", "PAB_OPA").get(0);
        // The config id names the private-certificate slot; file_name and the value tag come from
        // the upload payload's name and content.
        assertEquals("plateForm_private_certInfo pab_private.pfx UEFCLUtFWQ==", cert.getString("bank_config_id") + " " + cert.getString("file_name")
                + " " + cert.getString("bank_config_value_tag"));

        // Selects the list row by the primary key read from the store, because the id is generated
        // at save time.
        fire("{'close':true}", "{'op':'refresh'}", "{'select':['" + rows("aqap_platform_cert_page", "id > 0").get(0).getPkValue() + "']}",
                "{'op':'delete'}");
        assertEquals("[]", column("bos_list:aqap_platform_cert_page", "number"));
        // Deleting the list row also leaves no stored platform certificate rows.
        assertEquals(0, rows("aqap_bd_cert", "type = ?", "plateform").size());
    }
}
