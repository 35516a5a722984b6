/*
 * Loads a key store from a stream and gives out, for one alias, its certificate's public key and
 * its private key. initKeyStore must run first; it closes the stream whether or not loading
 * succeeds. With no alias given, it takes the first alias the store lists. The store type is a
 * static setting shared by every instance.
 */
package kd.ebg.aqap.common.security.utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Enumeration;

import kd.bos.dataentity.resource.ResManager;

/**
 * 从 JKS/PKCS12 密钥库读取公钥与私钥
 */
public class CertReader {

    private static String keyStoreType = "JKS";

    private final InputStream input;

    private final char[] password;

    private String alias;

    private KeyStore keyStore;

    public CertReader(InputStream input, String password, String alias) {
        this.input = input;
        // A null password becomes an empty char array; the same array opens the store and reads
        // the private key.
        this.password = password == null ? new char[0] : password.toCharArray();
        this.alias = alias;
    }

    public static void setKeyStoreType(String type) {
        keyStoreType = type;
    }

    /**
     * 加载密钥库；未指定别名时取库中第一个条目
     */
    public void initKeyStore() throws GeneralSecurityException, IOException {
        KeyStore store = KeyStore.getInstance(keyStoreType);
        try {
            store.load(input, password);
        } finally {
            input.close();
        }
        if (alias == null || alias.isEmpty()) {
            Enumeration<String> aliases = store.aliases();
            // An empty store leaves alias null.
            alias = aliases.hasMoreElements() ? aliases.nextElement() : null;
        }
        // Set only after a successful load, so a failed load leaves keyStore unset.
        keyStore = store;
    }

    public PublicKey getPublicKey() throws GeneralSecurityException {
        Certificate certificate = keyStore.getCertificate(alias);
        if (certificate == null) {
            throw new KeyStoreException(String.format(ResManager.loadKDString("密钥库中没有别名为%s的证书", "CertReader_0", "ebg-aqap-common"), alias));
        }
        return certificate.getPublicKey();
    }

    public PrivateKey getPrivateKey() throws GeneralSecurityException {
        // The entry's key is cast to PrivateKey, using the same password that opened the store.
        return (PrivateKey) keyStore.getKey(alias, password);
    }
}
