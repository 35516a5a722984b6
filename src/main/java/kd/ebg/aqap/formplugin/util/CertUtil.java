/*
 * Reads X.509 certificates and key stores from input streams to pull out the public key, subject
 * names and expiry time. parse decodes one certificate, stores its Base64-encoded public key, then
 * hands it to setTenantAuthInfo for the CN, O and expiry fields, and it closes the stream whether
 * or not decoding succeeds. getCertExpireTimeInfo reads a password-protected key store when a
 * password is given and a plain certificate otherwise. Those two readers log any failure and
 * return null, while parse and setTenantAuthInfo throw EBBizException.
 */
package kd.ebg.aqap.formplugin.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Base64;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.formplugin.exception.EBBizException;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.tenant.TenantAuth;
import kd.ebg.egf.common.utils.DTFactoryUtil;

public class CertUtil {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CertUtil.class);

    public static TenantAuth parse(InputStream inputStream) {

        TenantAuth auth = new TenantAuth();
        try {

            // The stream must hold a single encoded certificate; the cast assumes the factory
            // yields an X509Certificate.
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(inputStream);
            PublicKey publicKey = cert.getPublicKey();

            auth.setPublicKey(Base64.getEncoder().encodeToString(publicKey.getEncoded()));
            setTenantAuthInfo(auth, cert);

        } catch (CertificateException e) {
            throw new EBBizException(e);
        } finally {
            // The stream is closed here on both success and failure, so callers must not reuse it;
            // an IOException from close is swallowed so it cannot hide the result or the original
            // error.
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
        return auth;
    }

    public static void setTenantAuthInfo(TenantAuth auth, X509Certificate cert) {

        Principal subjectDN = cert.getSubjectX500Principal();
        List<Rdn> rdns;
        try {
            // The subject DN string is split into its relative distinguished names so each
            // attribute type and value can be matched on its own.
            rdns = new LdapName(subjectDN.getName()).getRdns();
        } catch (InvalidNameException e) {
            throw new EBBizException(e);
        }
        for (Rdn rdn : rdns) {
            String key = rdn.getType().trim();
            String value = String.valueOf(rdn.getValue()).trim();
            // CN fills both the common name and the certificate name; if the subject carries
            // several CN values, the one visited last overwrites the earlier ones.
            if ("CN".equalsIgnoreCase(key)) {
                auth.setCommonName(value);
                auth.setCertificateName(value);
            }
            if ("O".equalsIgnoreCase(key)) {
                auth.setOrganization(value);
            }
        }

        // The notAfter instant is formatted as second-precision text in the JVM default time zone
        // and handed to DTFactoryUtil.parseDateTime, so milliseconds are not kept.
        String expireTimeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(cert.getNotAfter().getTime()));
        LocalDateTime expireTime = DTFactoryUtil.parseDateTime(expireTimeStr);
        auth.setExpireTime(expireTime);

    }

    public static CertInfo getCertExpireTimeInfo(InputStream inputStream, String pwd, String fileName) {
        // A null or empty password means there is no key store to unlock, so the stream is read as
        // a bare certificate.
        if (StringUtil.isNullOrEmpty(pwd)) {
            return getPublicKeyInfo(inputStream);
        } else {
            return getPrivateKeyInfo(inputStream, pwd, fileName);
        }
    }

    public static CertInfo getPrivateKeyInfo(InputStream inputStream, String privKeyPswdString, String fileName) {
        CertInfo result = null;
        String keyAlias = null;
        try {

            //根据不同文件后缀 choose
            String type = "PKCS12";
            // Only these two suffixes select JKS, so "a.keystore" is read as JKS and "a.pfx" or
            // "a.p12" as PKCS12; a null fileName throws here and ends in the catch below.
            if (fileName.endsWith(".jks") || fileName.endsWith(".keystore")) {
                type = "JKS";
            }
            KeyStore keyStore = KeyStore.getInstance(type);

            char[] nPassword = null;
            if (StringUtil.isNullOrEmpty(privKeyPswdString)) {
                nPassword = null;
            } else {
                nPassword = privKeyPswdString.toCharArray();
            }
            keyStore.load(inputStream, nPassword);
            Enumeration<String> enumeration = keyStore.aliases();
            // Only the first alias the store lists is used; any further entries are ignored.
            if (enumeration.hasMoreElements()) {
                keyAlias = enumeration.nextElement();
            }

            Certificate certificate = keyStore.getCertificate(keyAlias);

            X509Certificate cert = (X509Certificate) certificate;
            // Here notAfter is converted straight to local time in the JVM default zone, keeping
            // milliseconds.
            LocalDateTime expireTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(cert.getNotAfter().getTime()), ZoneId.systemDefault());
            result = new CertInfo();
            result.setCertPassword(privKeyPswdString);
            result.setExpireTime(expireTime);
        } catch (Exception e) {
            logger.error("证书解析失败:{}", e.getMessage());
        }
        return result;
    }

    // 获取证书到期时间
    public static CertInfo getPublicKeyInfo(InputStream inputStream) {
        CertInfo result = null;
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(inputStream);
            LocalDateTime expireTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(cert.getNotAfter().getTime()), ZoneId.systemDefault());
            result = new CertInfo();
            result.setExpireTime(expireTime);
        } catch (Exception e) {
            logger.error("证书解析失败:{}", e.getMessage());
        }

        return result;
    }

}
