/*
 * Copies the private-key entries of a JKS keystore into a new PKCS12 file. The JKS password both
 * opens the store and unlocks each key, and the PKCS12 password protects every copied key and the
 * output file.
 */
package kd.ebg.aqap.formplugin.ca.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.util.Enumeration;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * JKS 密钥库与 PKCS12 的转换
 */
public class PKCSToJKS {

    /**
     * JKS 中的每个私钥（连同证书链）以 PKCS12 口令存入 PKCS12 文件
     */
    public void JSKToPKCS12(String jksPath, String jksPassword, String p12Path, String p12Password) {
        // Both streams open first, so p12Path is created or truncated before the JKS is read.
        try (InputStream in = new FileInputStream(jksPath); OutputStream out = new FileOutputStream(p12Path)) {
            KeyStore jks = KeyStore.getInstance("JKS");
            jks.load(in, jksPassword.toCharArray());
            KeyStore p12 = KeyStore.getInstance("PKCS12");
            p12.load(null, null);
            Enumeration<String> aliases = jks.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                // Certificate-only entries are skipped; only key entries are copied, each with its
                // certificate chain.
                if (jks.isKeyEntry(alias)) {
                    // Each key must use the store password; a key with a different password makes
                    // getKey throw and aborts the whole conversion.
                    Key key = jks.getKey(alias, jksPassword.toCharArray());
                    p12.setKeyEntry(alias, key, p12Password.toCharArray(), jks.getCertificateChain(alias));
                }
            }
            p12.store(out, p12Password.toCharArray());
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("证书转换为PKCS12失败", "PKCSToJKS_0", "ebg-aqap-formplugin"), e);
        }
    }
}
