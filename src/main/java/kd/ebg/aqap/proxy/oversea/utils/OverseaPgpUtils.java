/*
 * Wraps a PGP helper for the bank file exchange. Encryption and decryption both read the bank
 * public key and the customer private key through key, which finds the bank login's uploaded
 * record for the current EBContext, decodes its stored content and decrypts it. password supplies
 * the private key pass phrase from the bank parameters. Callers use isNeedPgp to decide whether to
 * apply PGP at all.
 */
package kd.ebg.aqap.proxy.oversea.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.model.repository.UserCertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.security.manage.AESCipherSecurity;
import kd.ebg.egf.common.framework.security.manage.CipherInfo;
import kd.ebg.egf.common.utils.DesUtil;

import org.bouncycastle.openpgp.PGPException;

/**
 * 境外银行文件的 PGP 处理（银行登录 is_need_pgp 为 true 时）：付款文件以银行公钥加密、客户私钥签名；银行文件以客户私钥解密、
 * 以银行公钥验签。密钥为银行登录上传的 bank_pgp_public_key、custom_pgp_private_key，私钥密码为配置 custom_pgp_private_key_ciper
 */
public class OverseaPgpUtils {

    /**
     * Bank configuration ids: the first two name uploaded key files, and the third names the bank
     * parameter that holds the private key password.
     */
    public static final String BANK_PUBLIC_KEY = "bank_pgp_public_key";
    public static final String CUSTOM_PRIVATE_KEY = "custom_pgp_private_key";
    public static final String CUSTOM_PRIVATE_KEY_CIPER = "custom_pgp_private_key_ciper";

    private OverseaPgpUtils() {
    }

    public static boolean isNeedPgp() {
        // Only the text true, in any letter case, turns PGP on; a missing value gives false.
        return "true".equalsIgnoreCase(RequestContextUtils.getBankParameterValue("is_need_pgp"));
    }

    /**
     * 加密并签名后的文件内容（ASCII 铠装）
     */
    public static byte[] encryptAndSign(byte[] plain) throws IOException, PGPException {
        PgpHelper pgp = PgpHelper.getInstance();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The bank public key is the recipient key, and the customer secret key, unlocked with the
        // password, signs; both keys are read again on every call.
        pgp.encryptAndSign(out, new ByteArrayInputStream(plain), pgp.readPublicKey(new ByteArrayInputStream(key(BANK_PUBLIC_KEY))),
                pgp.findSecretKey(pgp.readSecretKey(new ByteArrayInputStream(key(CUSTOM_PRIVATE_KEY))), password()));
        return out.toByteArray();
    }

    /**
     * 解密并验签后的文件内容
     */
    public static byte[] decryptAndVerify(byte[] sealed) throws IOException, PGPException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The customer private key decrypts the file, and the bank public key is passed in for the
        // signature check.
        PgpHelper.getInstance().decryptStream(new ByteArrayInputStream(sealed), out, new ByteArrayInputStream(key(CUSTOM_PRIVATE_KEY)),
                new ByteArrayInputStream(key(BANK_PUBLIC_KEY)), password());
        return out.toByteArray();
    }

    private static char[] password() {
        String password = RequestContextUtils.getBankParameterValue(CUSTOM_PRIVATE_KEY_CIPER);
        // A missing parameter gives an empty password instead of failing here.
        return password == null ? new char[0] : password.toCharArray();
    }

    /**
     * 银行登录上传的密钥文件
     */
    private static byte[] key(String bankConfigId) {
        EBContext context = EBContext.getContext();
        CertInfo cert = SpringContextUtil.getBean(UserCertRepository.class)
                .findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(bankConfigId, context.getBankLoginID(), context.getCustomID());
        // A missing record or empty content throws a service exception that names the login and
        // the key.
        if (cert == null || cert.getFileContent() == null || cert.getFileContent().isEmpty()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行登录%1$s未上传PGP密钥%2$s", "OverseaPgpUtils_0",
                    "ebg-aqap-business"), context.getBankLoginID(), bankConfigId));
        }
        CipherInfo cipherInfo = SpringContextUtil.getBean(AESCipherSecurity.class).getCipherInfo(cert.getFileContent());
        // Cipher version 0 is decoded with the JDK Base64 decoder, and any other version with the
        // Commons Codec one.
        byte[] file = cipherInfo.getCipherVersion() == 0 ? Base64.getDecoder().decode(cipherInfo.getCipherData())
                : org.apache.commons.codec.binary.Base64.decodeBase64(cipherInfo.getCipherData());
        // The decoded bytes are decrypted with the record's customer id, cipher version and cert
        // id, giving the key file.
        return DesUtil.decryptProxyCert(file, cert.getCustomID(), cipherInfo.getCipherVersion(), cert.getCertID());
    }
}
