/*
 * Loads the key material stored for the current request's bank login and builds the gateway client
 * from it. Each key lookup goes through the user-certificate repository using a certificate name,
 * the bank login ID and the custom ID from the request context. The stored content is turned into
 * bytes by getCipherInfo, decrypted with DesUtil and converted to a string. getClient always
 * requires the gateway public key, then picks either the app private key or the CA public key,
 * private key and password, depending on the "signType" bank parameter. A request context must
 * therefore be in place before any method here is called.
 */
package kd.ebg.aqap.banks.icbc.ecny.service.util;

import com.icbc.api.DefaultIcbcClient;

import java.util.Base64;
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

/**
 * 获取信息
 */
public class GetStore {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(GetStore.class);


    /**
     * Resolved once, when the class is initialised, so the Spring context must already be running
     * when GetStore is first touched.
     */
    private static UserCertRepository userCertRepository = SpringContextUtil.getBean(UserCertRepository.class);


    /**
     * @return 私钥
     */
    public static String getPRI() {
        // The localized label is used only to build the error message when no certificate with the
        // name "private_key" is stored.
        return getUserKey("private_key", ResManager.loadKDString("应用私钥", "GetStore_0", "ebg-aqap-banks-icbc-ecny",new Object[0]));
    }

    /**
     * @return 网关公钥
     */
    public static String getPUB() {
        return getUserKey("public_key", ResManager.loadKDString("网关公钥", "GetStore_1", "ebg-aqap-banks-icbc-ecny",new Object[0]));
    }

    /**
     * @return 【CA_证书方式】工行CA证书公钥
     */
    public static String getCAPUB() {
        return getUserKey("ca_pub_name", ResManager.loadKDString("CA证书公钥", "GetStore_2", "ebg-aqap-banks-icbc-ecny",new Object[0]));
    }

    /**
     * @return 【CA_证书方式】工行CA证书私钥
     */
    public static String getCAPRI() {
        return getUserKey("ca_pri_name", ResManager.loadKDString("CA证书私钥", "GetStore_3", "ebg-aqap-banks-icbc-ecny",new Object[0]));
    }

    /**
     * Does the same lookup and decryption as getUserKey for "ca_pri_name", but also returns the
     * stored certificate password; getClient reads the entries back under the keys "key" and
     * "pwd".
     */
    public static Map<String, String> getCAPRIMap() {
        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(
                "ca_pri_name", RequestContextUtils.getRequestContext().getBankLoginID(), RequestContextUtils.getCustomId());
        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取CA证书私钥失败，请先配置应用私钥文件","GetStore_4", "ebg-aqap-banks-icbc-ecny",new Object[0]));
        }
        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(),
                certInfo.getCustomID(), cipherInfo.getCipherVersion(), certInfo.getCertID());
        String key = getKey(fileContent);
        Map<String, String> map = new HashMap<>();
        map.put("key", key);
        map.put("pwd", certInfo.getCertPassword());
        return map;
    }

    /**
     * 获取密钥（文件） 字符串
     */
    public static String getUserKey(String key, String name) {
        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(
                key, RequestContextUtils.getRequestContext().getBankLoginID(), RequestContextUtils.getCustomId());
        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("获取%1$s失败，请先配置应用私钥文件","GetStore_5", "ebg-aqap-banks-icbc-ecny",new Object[0]), name));
        }
        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
        // Decryption takes the custom ID and cert ID from the stored record and the cipher version
        // parsed from its content, so these three values must match what was used when the file
        // was stored.
        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(),
                certInfo.getCustomID(), cipherInfo.getCipherVersion(), certInfo.getCertID());
        return getKey(fileContent);

    }

    private static String getKey(byte[] fileContent) {

        return StringUtils.byteToString(fileContent);
    }


    /**
     * Returns the "ip" bank parameter unchanged, with no validation.
     */
    public static String getBaseUrl() {
        //获取工行请求的路由地址
        String ip = RequestContextUtils.getBankParameterValue("ip");
        return ip;
    }

    /**
     * The gateway public key is loaded and checked before the sign type is examined, so a missing
     * public key fails even on the CA path.
     */
    public static DefaultIcbcClient getClient() {
        // 当signType=CA时将不进行判断应用私钥
        String signType = RequestContextUtils.getBankParameterValue("signType");
        String APP_ID = RequestContextUtils.getBankParameterValue("appId");
        String APIGW_PUBLIC_KEY = GetStore.getPUB();
        if (StringUtils.isEmpty(APIGW_PUBLIC_KEY)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("网关公钥文件为空","GetStore_7", "ebg-aqap-banks-icbc-ecny",new Object[0]));
        }
        // 去除网关公钥中的空白字符
        String pat = "\\s*|\t";
        Pattern pattern = Pattern.compile(pat);
        Matcher matcher = pattern.matcher(APIGW_PUBLIC_KEY);
        APIGW_PUBLIC_KEY = matcher.replaceAll("");
        // Any signType other than exactly "CA", including null, takes the app private key path,
        // and that value is passed to the client as its sign type.
        if (!"CA".equals(signType)) {
            String PRI_KEY = GetStore.getPRI();
            if (StringUtils.isEmpty(PRI_KEY)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("应用私钥文件为空","GetStore_8", "ebg-aqap-banks-icbc-ecny",new Object[0]));
            }
            DefaultIcbcClient client = new DefaultIcbcClient(APP_ID, signType,
                    PRI_KEY, APIGW_PUBLIC_KEY);
            return client;
        } else {
            // 【CA_证书方式】工行CA证书公钥
            String publicKey = GetStore.getCAPUB();
            // On this path only the certificate password is checked for emptiness before the
            // client is built.
            Map<String, String> privateKeyMap = GetStore.getCAPRIMap();
            String ca_password = privateKeyMap.get("pwd");
            if (StringUtils.isEmpty(ca_password)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("证书密码为空","GetStore_9", "ebg-aqap-banks-icbc-ecny",new Object[0]));
            }
            // Argument order is app ID, CA private key, gateway public key, CA public key, then
            // certificate password.
            DefaultIcbcClient client = new DefaultIcbcClient(APP_ID, privateKeyMap.get("key"), APIGW_PUBLIC_KEY, publicKey, ca_password);
            return client;
        }
    }


    /**
     * Looks up the AES cipher bean on every call, then parses the stored text into a CipherInfo
     * whose cipherData is still Base64 text.
     */
    private static CipherInfo getCipherInfo(String data) {
        AESCipherSecurity security = SpringContextUtil.getBean(AESCipherSecurity.class);
        CipherInfo cipherInfo = security.getCipherInfo(data);
        // version=0 时用JDK的Base64解码，否则用commons-codec的Base64解码
        if (cipherInfo.getCipherVersion() == 0) {
            cipherInfo.setFileBytes(Base64.getDecoder().decode(cipherInfo.getCipherData()));
        } else {
            // commons-codec's decodeBase64 skips characters that are not in the Base64 alphabet,
            // whereas the JDK basic decoder used for version 0 throws IllegalArgumentException on
            // them.
            cipherInfo.setFileBytes(org.apache.commons.codec.binary.Base64.decodeBase64(cipherInfo.getCipherData()));
        }
        return cipherInfo;
    }
}
