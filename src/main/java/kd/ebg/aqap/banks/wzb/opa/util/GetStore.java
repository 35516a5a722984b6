/*
 * Supplies the bank channel's keys and base URL for the current request. Each key getter passes a
 * stored key name and a localized label to getUserKey. getUserKey looks up the certificate record
 * for that name under the request's bank login id and custom id, unwraps its content through
 * AESCipherSecurity, Base64-decodes it, decrypts it with DesUtil and returns it as a string.
 * getBaseUrl reads the bank parameter "ip", which the payment classes prefix to their endpoint
 * paths.
 */
package kd.ebg.aqap.banks.wzb.opa.util;

import java.util.Base64;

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
    private static UserCertRepository userCertRepository;

    static {
        // The repository is fetched from Spring once, at class load, so the Spring context must
        // already be up the first time GetStore is touched.
        userCertRepository = (UserCertRepository) SpringContextUtil.getBean(UserCertRepository.class);
    }

    public static String getPRI() {
        return getUserKey("private_key", ResManager.loadKDString("网关私钥", "GetStore_0", "ebg-aqap-banks-wzb-opa", new Object[0]));
    }

    public static String getPUB() {
        return getUserKey("public_key", ResManager.loadKDString("网关公钥", "GetStore_1", "ebg-aqap-banks-wzb-opa", new Object[0]));
    }

    public static String getSM() {
        return getUserKey("sm_key", ResManager.loadKDString("SM秘钥", "GetStore_2", "ebg-aqap-banks-wzb-opa", new Object[0]));
    }

    public static String getVI() {
        return getUserKey("sm_vi", ResManager.loadKDString("SM向量", "GetStore_3", "ebg-aqap-banks-wzb-opa", new Object[0]));
    }

    public static String getUserKey(String key, String name) {
        // The stored key name goes in the lookup's first argument, followed by the bank login id
        // and the custom id taken from the request context.
        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(key, RequestContextUtils.getRequestContext().getBankLoginID(), RequestContextUtils.getCustomId());
        // A missing record becomes a service exception whose message includes the label passed in
        // as name, such as the private-key label from getPRI.
        if (certInfo == null)
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("获取%s失败，请先配置应用私钥文件", "GetStore_4", "ebg-aqap-banks-wzb-opa", new Object[0]), new Object[]{name}));
        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
        // Decryption uses the custom id, the cipher version and the cert id, all taken from the
        // record itself.
        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo.getCipherVersion(),
                certInfo.getCertID());
        return getKey(fileContent);
    }

    private static String getKey(byte[] fileContent) {
        return StringUtils.byteToString(fileContent);
    }

    public static String getBaseUrl() {
        // The value is returned unchanged, so callers append paths that begin with "/V1" directly
        // to it.
        String ip = RequestContextUtils.getBankParameterValue("ip");
        return ip;
    }

    private static CipherInfo getCipherInfo(String data) {
        AESCipherSecurity security = (AESCipherSecurity) SpringContextUtil.getBean(AESCipherSecurity.class);
        CipherInfo cipherInfo = security.getCipherInfo(data);
        // Version 0 is decoded with the JDK's strict Base64 decoder, which rejects characters
        // outside the alphabet. Any other version uses commons-codec decodeBase64, which skips
        // such characters.
        if (cipherInfo.getCipherVersion() == 0) {
            cipherInfo.setFileBytes(Base64.getDecoder().decode(cipherInfo.getCipherData()));
        } else {
            cipherInfo.setFileBytes(org.apache.commons.codec.binary.Base64.decodeBase64(cipherInfo.getCipherData()));
        }
        return cipherInfo;
    }
}
