/*
 * Loads the merchant private key and the open-platform public key configured for the current bank
 * login and customer. Both public methods look up a stored certificate by a fixed name, and both
 * throw a service exception if none is configured. They split the stored content into cipher data
 * and version through AESCipherSecurity, Base64-decode it, decrypt it with DesUtil using the
 * cert's customer and cert IDs, and turn the bytes into a string. Both read the request context,
 * so they need a context that carries the bank login and customer IDs.
 */
package kd.ebg.aqap.banks.nbb.opa.services.utils;

import java.util.Base64;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.model.repository.UserCertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.security.manage.AESCipherSecurity;
import kd.ebg.egf.common.framework.security.manage.CipherInfo;
import kd.ebg.egf.common.utils.DesUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class KeyStoreUtil {

    public static String getCustomerPK() {
        UserCertRepository userCertRepository = (UserCertRepository) SpringContextUtil.getBean(UserCertRepository.class);
        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID("customer_pri_key",
                RequestContextUtils.getRequestContext().getBankLoginID(), RequestContextUtils.getRequestContext().getCustomID());
        // Without a configured private key the call throws rather than returning null.
        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取商户私钥失败，请先到前置机配置页面配置私钥", "KeyStoreUtil_0", "ebg-aqap-banks-nbb-opa", new Object[0]));
        }

        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
        // Decryption also takes the cipher version, so the version read together with the data
        // must stay paired with those bytes.
        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo.getCipherVersion(), certInfo.getCertID());
        return getKey(fileContent);

    }

    public static String getPubKey() {
        UserCertRepository userCertRepository = (UserCertRepository) SpringContextUtil.getBean(UserCertRepository.class);
        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID("open_pub_key",
                RequestContextUtils.getRequestContext().getBankLoginID(), RequestContextUtils.getRequestContext().getCustomID());
        // Without a configured public key the call throws rather than returning null.
        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取开放平台公钥失败，请先到前置机配置页面配置公钥", "KeyStoreUtil_1", "ebg-aqap-banks-nbb-opa", new Object[0]));
        }
        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo.getCipherVersion(), certInfo.getCertID());
        return getKey(fileContent);
    }


    private static CipherInfo getCipherInfo(String data) {
        AESCipherSecurity security = (AESCipherSecurity) SpringContextUtil.getBean(AESCipherSecurity.class);
        CipherInfo cipherInfo = security.getCipherInfo(data);
        // Version 0 uses the JDK decoder, which throws IllegalArgumentException on characters
        // outside the Base64 alphabet, such as line breaks; other versions use commons-codec,
        // which skips such characters.
        if (cipherInfo.getCipherVersion() == 0) {
            cipherInfo.setFileBytes(Base64.getDecoder().decode(cipherInfo.getCipherData()));
        } else{
            cipherInfo.setFileBytes(org.apache.commons.codec.binary.Base64.decodeBase64(cipherInfo.getCipherData()));
        }
        return cipherInfo;
    }

    private static String getKey(byte[] fileContent) {
        // Both keys are returned in the string form produced by StringUtils.byteToString.
        return StringUtils.byteToString(fileContent);
    }
}
