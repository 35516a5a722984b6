/*
 * Loads the customer's PGP private key and the bank's PGP public key, as configured for the
 * current bank login and customer, and returns each one as text. Each getter finds a CertInfo by a
 * key path from HsblMetaDataImpl and unpacks its stored content through AESCipherSecurity. It then
 * Base64-decodes the cipher data, decrypts the bytes with DesUtil and turns them into a string. A
 * request context with a bank login ID and custom ID must exist before either call.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.api;

import java.util.Base64;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.HsblMetaDataImpl;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.model.repository.UserCertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.security.manage.AESCipherSecurity;
import kd.ebg.egf.common.framework.security.manage.CipherInfo;
import kd.ebg.egf.common.utils.DesUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class GetKeyStoreHelper {
    public GetKeyStoreHelper() {
    }

    public static String getPgpPrivateKey(){
        UserCertRepository userCertRepository = (UserCertRepository)SpringContextUtil.getBean(UserCertRepository.class);
        CertInfo certInfo=userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(HsblMetaDataImpl.privateKeyPath, RequestContextUtils.getRequestContext().getBankLoginID(), RequestContextUtils.getRequestContext().getCustomID());
        // With no configured certificate the call stops with a localized service exception asking
        // for the key to be set up first.
        if(certInfo ==null){
            throw  EBExceiptionUtil.serviceException(ResManager.loadKDString("获取客户pgp私钥失败，请先到前置机配置页面配置私钥","GetKeyStoreHelper_0","ebg-aqap-banks-hsbl-dc", new Object[0]));
        }
        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
        // Decryption uses the certificate's own custom ID and cert ID together with the cipher
        // version read from the stored content.
        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo.getCipherVersion(), certInfo.getCertID());
        return getKey(fileContent);
    }

    public static String getPgpPublicKey(){
        UserCertRepository userCertRepository = (UserCertRepository)SpringContextUtil.getBean(UserCertRepository.class);
        CertInfo certInfo=userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(HsblMetaDataImpl.publicKeyPath, RequestContextUtils.getRequestContext().getBankLoginID(), RequestContextUtils.getRequestContext().getCustomID());
        if(certInfo ==null){
            throw  EBExceiptionUtil.serviceException(ResManager.loadKDString("获取星展银行pgp公钥失败，请先到前置机配置页面配置公钥","GetKeyStoreHelper_1","ebg-aqap-banks-hsbl-dc", new Object[0]));
        }
        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo.getCipherVersion(), certInfo.getCertID());
        return getKey(fileContent);
    }

    /**
     * 解析密文信息，并按密文版本做Base64解码
     */
    private static CipherInfo getCipherInfo(String data) {
        AESCipherSecurity security = (AESCipherSecurity) SpringContextUtil.getBean(AESCipherSecurity.class);
        CipherInfo cipherInfo = security.getCipherInfo(data);
        // Version 0 data goes through the JDK decoder, which throws on any character outside the
        // Base64 alphabet. Other versions use Commons Codec, which skips such characters. Either
        // way the bytes are stored on the same CipherInfo that is returned.
        if (cipherInfo.getCipherVersion() == 0) {
            cipherInfo.setFileBytes(Base64.getDecoder().decode(cipherInfo.getCipherData()));
        } else {
            cipherInfo.setFileBytes(org.apache.commons.codec.binary.Base64.decodeBase64(cipherInfo.getCipherData()));
        }
        return cipherInfo;
    }

    private static String getKey(byte[] fileContent){
        return StringUtils.byteToString(fileContent);
    }
}
