/*
 * Lazily builds two ProxySignature objects and caches them on one shared instance: a signer that
 * holds a public and a private key, and a verifier that holds only a public key. On the first sign
 * or verify call, signInit fetches each keystore record through getPaySignKey, which reads the
 * aqap_bd_cert entity and AES-decrypts its two fields. It then Base64-decodes the keystore bytes,
 * opens them with CertReader as JKS and stores the result. When a record is missing, its signature
 * stays null, so sign returns null and verify returns false.
 */
package kd.ebg.aqap.common.security.utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.aqap.common.security.proxy.ProxyException;
import kd.ebg.aqap.common.security.proxy.ProxySignature;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.framework.security.manage.AESCipherSecurity;

/*
    用于签名
 */
public class PaySignature {

    /**
     * Eager singleton; signInit, sign and verify all read and write the signatures held on this
     * one instance.
     */
    private static final PaySignature instance = new PaySignature();

    private ProxySignature signature;

    private ProxySignature verifySignature;

    /**
     * Becomes true at the end of signInit even when no record was found, so sign and verify do not
     * query the store again after a lookup that found nothing.
     */
    private boolean isInit;

    public static PaySignature getInstance() {
        return instance;
    }

    public void setSignature(ProxySignature signature) {
        this.signature = signature;
    }

    public ProxySignature getSignature() {
        return signature;
    }

    public void setVerifySignature(ProxySignature verifySignature) {
        this.verifySignature = verifySignature;
    }

    public ProxySignature getVerifySignature() {
        return verifySignature;
    }

    /**
     * Returns the decrypted bank_config_value_tag as "key" (Base64 keystore text) and the
     * decrypted bank_config_value as "cipher". The map stays empty when no record matches, which
     * is what signInit checks with size.
     */
    private static Map<String, String> getPaySignKey(boolean isPrivateKey) {
        Map<String, String> result = new HashMap<>(2);
        QFilter filter = null;
        if (isPrivateKey) {
            //获取私钥
            filter = QFilter.of("file_name=? and bank_config_id=?", new Object[]{"pay_sign.jks", "private_key"});
        } else {
            //获取公钥
            filter = QFilter.of("file_name=? and bank_config_id=?", new Object[]{"pay_unsign.jks", "public_key"});
        }
        DynamicObject dynamicObject =
                BusinessDataServiceHelper.loadSingleFromCache(
                        "aqap_bd_cert",
                        "bank_config_value, bank_config_value_tag", filter.toArray());
        if (dynamicObject != null) {
            // Both stored columns are encrypted, so each is decrypted with the AESCipherSecurity
            // bean from the Spring context before use.
            AESCipherSecurity aesCipherSecurity = SpringContextUtil.getBean(AESCipherSecurity.class);
            String cipher = aesCipherSecurity.decrypt(dynamicObject.getString("bank_config_value"));
            String key = aesCipherSecurity.decrypt(dynamicObject.getString("bank_config_value_tag"));
            result.put("key", key);
            result.put("cipher", cipher);
        }
        return result;
    }

    /**
     * Each signature is loaded only while it is still null, so one set earlier through a setter is
     * kept. Any CertReader or ProxySignature failure becomes a ProxyException carrying a localized
     * message.
     */
    public static void signInit() {

        ProxySignature signature = PaySignature.getInstance().getSignature();
        if (signature == null) {
            Map<String, String> result = getPaySignKey(true);
            if (result.size() > 0) {
                byte[] fileBytes = Base64.getDecoder().decode(result.get("key"));
                InputStream fileStream = new ByteArrayInputStream(fileBytes);
                // The keystore type is a setting on CertReader itself, so it is set before each
                // reader is built.
                CertReader.setKeyStoreType("JKS");
                CertReader certReader = new CertReader(fileStream, result.get("cipher"), "server");
                try {
                    certReader.initKeyStore();
                    signature = new ProxySignature(certReader.getPublicKey(), certReader.getPrivateKey());
                    signature.init();
                    PaySignature.getInstance().setSignature(signature);
                } catch (Exception ex) {
                    throw new ProxyException(
                            ResManager.loadKDString("初始化签名密钥出错：", "PaySignature_2", "ebg-aqap-common", new Object[0]) + "\n"
                            , ex);
                }
            }

        }
        // Same path for the verifier, using the public-key record and an empty third CertReader
        // argument, and building the ProxySignature from the public key alone.
        ProxySignature verifySignature = PaySignature.getInstance().getVerifySignature();
        if (verifySignature == null) {
            Map<String, String> result = getPaySignKey(false);
            if (result.size() > 0) {
                byte[] fileBytes = Base64.getDecoder().decode(result.get("key"));
                InputStream fileStream = new ByteArrayInputStream(fileBytes);
                CertReader.setKeyStoreType("JKS");
                CertReader certReader = new CertReader(fileStream, result.get("cipher"), "");
                try {
                    certReader.initKeyStore();

                    verifySignature = new ProxySignature(certReader.getPublicKey());
                    verifySignature.init();
                    PaySignature.getInstance().setVerifySignature(verifySignature);
                } catch (Exception ex) {
                    throw new ProxyException(ResManager.loadKDString("初始化验签密钥出错：", "PaySignature_3", "ebg-aqap-common", new Object[0]) + "\n"
                            , ex);
                }
            }

        }
        PaySignature.getInstance().isInit = true;
    }

    /**
     * Signs the UTF-8 bytes of source and returns the signer's string result, or null when no
     * signing keystore is configured.
     */
    public String sign(String source) {
        if (!isInit) {
            signInit();
        }
        ProxySignature signature = PaySignature.getInstance().getSignature();
        if (signature != null) {
            return signature.sign(source.getBytes(Charset.forName("UTF-8")));
        }
        return null;
    }


    /**
     * Checks sign against the UTF-8 bytes of source; returns false when no verification keystore
     * is configured.
     */
    public boolean verify(String sign, String source) {
        if (!isInit) {
            signInit();
        }
        ProxySignature verifySignature = PaySignature.getInstance().getVerifySignature();
        if (verifySignature != null) {
            byte[] content = source.getBytes(Charset.forName("UTF-8"));
            return verifySignature.verify(sign, content);
        }
        return false;
    }


}
