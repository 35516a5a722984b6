/*
 * Builds the ICBC open-platform client and supplies the key material it needs. Each key lookup
 * finds the certificate record for a given cert type under the current request's bank login and
 * custom ID. It unwraps the stored content through getCipherInfo, decrypts it with DesUtil and
 * turns the bytes into a string; the CA variants Base64-encode the bytes first. getClient reads
 * the sign type and app ID from bank parameters and picks one of three client set-ups from them.
 * All lookups depend on a request context being set for the current call, and a missing record
 * always ends in a service exception.
 */
package kd.ebg.aqap.banks.icbc.opa.service.util;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.internal.util.codec.Base64;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.model.repository.UserCertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.security.manage.AESCipherSecurity;
import kd.ebg.egf.common.framework.security.manage.CipherInfo;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.DesUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class GetStore {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(GetStore.class);
    /**
     * Resolved once from the Spring context when the class initializes, and shared by every lookup
     * below.
     */
    private static UserCertRepository userCertRepository = SpringContextUtil.getBean(UserCertRepository.class);

    public static String getPRI() {
        return getUserKey("private_key", ResManager.loadKDString("应用私钥", "GetStore_0", "ebg-aqap-banks-icbc-opa", new Object[0]));
    }

    public static String getPUB() {
        return getUserKey("public_key", ResManager.loadKDString("网关公钥", "GetStore_1", "ebg-aqap-banks-icbc-opa", new Object[0]));
    }

    public static String getCAPUB() {
        return getCAUserKey("ca_pub_name",
                ResManager.loadKDString("CA证书公钥", "GetStore_2", "ebg-aqap-banks-icbc-opa", new Object[0]));
    }

    public static String getCAPUBSM() {
        return getUserKey("ca_pub_sm_name",
                ResManager.loadKDString("CA证书公钥", "GetStore_2", "ebg-aqap-banks-icbc-opa", new Object[0]));
    }

    public static String getCAPRISM() {
        return getUserKey("ca_pri_sm_name",
                ResManager.loadKDString("CA证书私钥", "GetStore_3", "ebg-aqap-banks-icbc-opa", new Object[0]));
    }

    public static String getCAPRI() {
        return getCAUserKey("ca_pri_name",
                ResManager.loadKDString("CA证书私钥", "GetStore_3", "ebg-aqap-banks-icbc-opa", new Object[0]));
    }

    /**
     * Loads the ca_pri_name record the same way getCAUserKey does, but returns two entries: the
     * Base64 text of the decrypted key under "key" and the record's certificate password under
     * "pwd". The CA client in getClient needs both.
     */
    public static Map<String, String> getCAPRIMap() {
        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID("ca_pri_name",
                RequestContextUtils.getRequestContext().getBankLoginID(), RequestContextUtils.getCustomId());
        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取CA证书私钥失败，请先配置应用私钥文件",
                    "GetStore_4", "ebg-aqap-banks-icbc-opa", new Object[0]));
        }
        String fileContent = certInfo.getFileContent();
        CipherInfo cipherInfo = getCipherInfo(fileContent);
        byte[] fileBytes = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(),
                cipherInfo.getCipherVersion(), certInfo.getCertID());
        String key = getKey(Base64.encodeBase64(fileBytes));
        Map<String, String> result = new HashMap<>();
        result.put("key", key);
        result.put("pwd", certInfo.getCertPassword());
        return result;
    }

    /**
     * Returns the decrypted file bytes converted straight to a string, without Base64 encoding;
     * this is used for the gateway key, the application key and the SM CA keys. The name argument
     * only fills the %s in the localized not-configured error.
     */
    public static String getUserKey(String key, String name) {
        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(key,
                RequestContextUtils.getRequestContext().getBankLoginID(), RequestContextUtils.getCustomId());
        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("获取%s失败，请先配置应用私钥文件",
                    "GetStore_10", "ebg-aqap-banks-icbc-opa", new Object[0]), name));
        }
        String fileContent = certInfo.getFileContent();
        CipherInfo cipherInfo = getCipherInfo(fileContent);
        byte[] fileBytes = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(),
                cipherInfo.getCipherVersion(), certInfo.getCertID());
        return getKey(fileBytes);
    }


    /**
     * Same lookup and decryption as getUserKey, but the decrypted bytes are Base64-encoded before
     * being turned into a string, so binary key files come back as text.
     */
    public static String getCAUserKey(String key, String name) {
        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(key,
                RequestContextUtils.getRequestContext().getBankLoginID(), RequestContextUtils.getCustomId());
        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("获取%s失败，请先配置应用私钥文件",
                    "GetStore_10", "ebg-aqap-banks-icbc-opa", new Object[0]), name));
        }
        String fileContent = certInfo.getFileContent();
        CipherInfo cipherInfo = getCipherInfo(fileContent);
        byte[] fileBytes = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(),
                cipherInfo.getCipherVersion(), certInfo.getCertID());
        return getKey(Base64.encodeBase64(fileBytes));
    }

    private static String getKey(byte[] encodeBase64) {
        return StringUtils.byteToString(encodeBase64);
    }

    public static String getBaseUrl() {
        //加载网络地址
        String ip = RequestContextUtils.getBankParameterValue("ip");

        return ip;
    }

    /**
     * Returns a new client on each call. The gateway public key is required in every branch. The
     * SM branch sets it as the ICBC CA value, the CA branch passes it together with the CA public
     * key and password, and the regular branch passes it with the application private key, using
     * signType itself as the client's sign type.
     */
    public static DefaultIcbcClient getClient() {
        //签名方式
        String signType = RequestContextUtils.getBankParameterValue("signType");
        //工行应用ID
        final String APP_ID = RequestContextUtils.getBankParameterValue("appId");
        //网关公钥
        String APIGW_PUBLICKEY = GetStore.getPUB();
        // getPUB already throws when no record exists, so this check only catches a record whose
        // decrypted content is empty.
        if (StringUtils.isEmpty(APIGW_PUBLICKEY)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("网关公钥文件为空",
                    "GetStore_7", "ebg-aqap-banks-icbc-opa", new Object[0]));
        }
        //去掉多余的回车
        String regEx = "\\s*|\t";
        // The pattern matches any run of whitespace, so every space, tab and line break is
        // removed; for example "AB\r\nCD" becomes "ABCD".
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(APIGW_PUBLICKEY);
        String dest = m.replaceAll("");

        APIGW_PUBLICKEY = dest;
        if ("CA".equals(signType) || "SM".equals(signType)) {
            if ("SM".equals(signType)) {//国密

                String publicKey = getCAPUBSM();
                String privateKey = getCAPRISM();
                DefaultIcbcClient client = new DefaultIcbcClient(APP_ID, "CA-SM-ICBC", privateKey, "UTF-8", "json", null, null, null, publicKey, null);
                client.setIcbc_ca(APIGW_PUBLICKEY);
                return client;
            } else {//信安
                String publicKey = getCAPUB();
                Map<String, String> privateKeyMap = getCAPRIMap();
                String ca_password = privateKeyMap.get("pwd");
                // The CA client cannot be built without the password stored with the private key
                // record, so an empty password stops here.
                if (StringUtils.isEmpty(ca_password)) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("证书密码为空",
                            "GetStore_9", "ebg-aqap-banks-icbc-opa", new Object[0]));
                }
                DefaultIcbcClient client = new DefaultIcbcClient(APP_ID, privateKeyMap.get("key"), APIGW_PUBLICKEY,
                        publicKey, ca_password);
                return client;
            }
        } else {//常规
            //应用私钥
            String PRI_KEY = GetStore.getPRI();
            if (StringUtils.isEmpty(PRI_KEY)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("应用私钥文件为空",
                        "GetStore_8", "ebg-aqap-banks-icbc-opa", new Object[0]));
            }
            DefaultIcbcClient client = new DefaultIcbcClient(APP_ID, signType, PRI_KEY, APIGW_PUBLICKEY);
            return client;
        }
    }

    /**
     * Unwraps stored content with the AES cipher bean and puts the Base64-decoded payload into
     * fileBytes. Version 0 data goes through the JDK basic decoder, which rejects characters
     * outside the Base64 alphabet such as line breaks. Other versions use commons-codec, which
     * skips those characters.
     */
    private static CipherInfo getCipherInfo(String data) {
        AESCipherSecurity security = SpringContextUtil.getBean(AESCipherSecurity.class);
        CipherInfo cipherInfo = security.getCipherInfo(data);
        if (cipherInfo.getCipherVersion() == 0) {
            cipherInfo.setFileBytes(java.util.Base64.getDecoder().decode(cipherInfo.getCipherData()));
        } else {
            cipherInfo.setFileBytes(org.apache.commons.codec.binary.Base64.decodeBase64(cipherInfo.getCipherData()));
        }
        return cipherInfo;
    }
}
