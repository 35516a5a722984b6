/*
 * Loads key material for the current request from the certificate repositories and returns it as a
 * string. Two getters read user-level entries by bank login and custom ID ("aes_key", "rsa_key").
 * The other two read platform-level entries by bank version ("plateForm_public_certInfo",
 * "plateForm_private_certInfo"). Each getter follows the same chain: find the CertInfo, throw a
 * service exception with a setup hint if it is absent, unwrap the stored content into a CipherInfo
 * with Base64-decoded bytes, decrypt them with DesUtil using the entry's custom ID, cipher version
 * and cert ID, and turn the result into a string. Every lookup reads the current request context,
 * so it must be set before any call.
 */
package kd.ebg.aqap.banks.cmb.opa.util;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.model.repository.CertRepository;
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

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(GetStore.class);

    /**
     * User-level lookup keyed by "aes_key", the request's bank login ID and the custom ID. A
     * missing entry throws and asks the user to configure the symmetric key on the channel
     * configuration page.
     */
    public static String getAES() {

        UserCertRepository userCertRepository = (UserCertRepository) SpringContextUtil.getBean(UserCertRepository.class);
        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID("aes_key", RequestContextUtils.getRequestContext().getBankLoginID(), RequestContextUtils.getCustomId());

        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取用户对称密钥失败，请先在银企连接通道配置页面配置‘用户对称密钥’。", "GetStore_0", "ebg-aqap-banks-cmb-opa", new Object[0]));
        }

        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo.getCipherVersion(), certInfo.getCertID());
        return getKey(fileContent);

    }

    /**
     * Platform-level lookup keyed by the request's bank version ID. A missing entry throws and
     * tells the user to have an administrator configure the bank public key certificate.
     */
    public static String getBank() {

        CertRepository certRepository = (CertRepository) SpringContextUtil.getBean(CertRepository.class);
        CertInfo certInfo = certRepository.findPlateFormCertByBankVersionIDAndBankConfigID(RequestContextUtils.getRequestContext().getBankVersionID(), "plateForm_public_certInfo");

        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取证书失败，联系银企云管理员配置银行公钥证书", "GetStore_1", "ebg-aqap-banks-cmb-opa", new Object[0]));
        }

        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo.getCipherVersion(), certInfo.getCertID());
        return getKey(fileContent);

    }

    /**
     * Same lookup as getAES but keyed by "rsa_key". A missing entry throws and asks the user to
     * configure the private key.
     */
    public static String getRSA() {

        UserCertRepository userCertRepository = (UserCertRepository) SpringContextUtil.getBean(UserCertRepository.class);
        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID("rsa_key", RequestContextUtils.getRequestContext().getBankLoginID(), RequestContextUtils.getCustomId());

        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取用户私钥失败，请先在银企连接通道配置页面配置‘用户私钥‘", "GetStore_2", "ebg-aqap-banks-cmb-opa", new Object[0]));
        }
        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo.getCipherVersion(), certInfo.getCertID());
        return getKey(fileContent);

    }

    /**
     * Same lookup as getBank but for the platform private key certificate. A missing entry throws
     * with an administrator hint.
     */
    public static String getPlateFormRSA() {

        CertRepository certRepository = (CertRepository) SpringContextUtil.getBean(CertRepository.class);
        CertInfo certInfo = certRepository.findPlateFormCertByBankVersionIDAndBankConfigID(RequestContextUtils.getRequestContext().getBankVersionID(), "plateForm_private_certInfo");

        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取证书失败，联系银企云管理员配置平台级私钥证书", "GetStore_3", "ebg-aqap-banks-cmb-opa", new Object[0]));
        }

        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo.getCipherVersion(), certInfo.getCertID());
        return getKey(fileContent);

    }

    /**
     * Version 0 is decoded with the JDK Base64 decoder, which throws IllegalArgumentException on
     * characters outside the Base64 alphabet. Other versions use commons-codec decodeBase64, which
     * skips such characters. The bytes are stored back on the same CipherInfo for the caller to
     * decrypt.
     */
    private static CipherInfo getCipherInfo(String data) {
        AESCipherSecurity security = (AESCipherSecurity) SpringContextUtil.getBean(AESCipherSecurity.class);
        CipherInfo cipherInfo = security.getCipherInfo(data);
        if (cipherInfo.getCipherVersion() == 0) {
            cipherInfo.setFileBytes(java.util.Base64.getDecoder().decode(cipherInfo.getCipherData()));
        } else {
            cipherInfo.setFileBytes(org.apache.commons.codec.binary.Base64.decodeBase64(cipherInfo.getCipherData()));
        }
        return cipherInfo;
    }

    /**
     * Shared by all four getters, so decrypted bytes are turned into text the same way everywhere.
     */
    private static String getKey(byte[] input) {
        return StringUtils.byteToString(input);
    }

}
