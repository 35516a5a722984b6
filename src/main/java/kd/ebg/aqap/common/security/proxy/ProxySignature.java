/*
 * Signs bytes with SHA256withRSA and returns the signature as Base64, and checks a Base64
 * signature against the public key. init must run before sign or verify, because it creates the
 * Signature objects. It creates only those whose key was given, so a verify-only instance cannot
 * sign. Both methods are synchronized because each reuses one Signature object across calls.
 */
package kd.ebg.aqap.common.security.proxy;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;

import kd.bos.dataentity.resource.ResManager;

/**
 * SHA256withRSA 签名（结果 Base64）与验签
 */
public class ProxySignature {

    private static final String ALGORITHM = "SHA256withRSA";

    private final PublicKey publicKey;

    private final PrivateKey privateKey;

    private Signature signer;

    private Signature verifier;

    public ProxySignature(PublicKey publicKey, PrivateKey privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public ProxySignature(PublicKey publicKey) {
        this(publicKey, null);
    }

    public void init() throws GeneralSecurityException {
        if (privateKey != null) {
            signer = Signature.getInstance(ALGORITHM);
        }
        if (publicKey != null) {
            verifier = Signature.getInstance(ALGORITHM);
        }
    }

    public synchronized String sign(byte[] content) {
        try {
            // initSign is called on every sign, so the reused object starts each signature fresh.
            signer.initSign(privateKey);
            signer.update(content);
            return Base64.getEncoder().encodeToString(signer.sign());
        } catch (GeneralSecurityException e) {
            throw new ProxyException(ResManager.loadKDString("签名失败", "ProxySignature_0", "ebg-aqap-common"), e);
        }
    }

    public synchronized boolean verify(String sign, byte[] content) {
        try {
            verifier.initVerify(publicKey);
            verifier.update(content);
            // Bad Base64 throws IllegalArgumentException, caught along with crypto errors, so any
            // failure reports false instead of throwing.
            return verifier.verify(Base64.getDecoder().decode(sign));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }
}
