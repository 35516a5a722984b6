/*
 * Builds a self-signed X.509 v3 certificate from BouncyCastle ASN.1 classes and stores it with its
 * private key in a new JKS file, and separately copies a stored certificate out as DER bytes.
 * generateJKS creates an RSA 2048 key pair, hands it with the KeyStoreInfo to selfSign, then
 * writes the keystore; exportJKSPublicKeyCertificate reads such a keystore back by alias. Both
 * public methods wrap any failure in a service exception with a localized message and the original
 * cause.
 */
package kd.ebg.aqap.formplugin.ca.util;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.formplugin.ca.bean.KeyStoreInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * 生成自签名证书（RSA 2048，SHA256withRSA）存入 JKS 密钥库，并导出其公钥证书（.cer）
 */
public class DigitalCertificateGenerator {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(DigitalCertificateGenerator.class);

    public static void generateJKS(KeyStoreInfo info) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair keyPair = generator.generateKeyPair();
            X509Certificate certificate = selfSign(keyPair, info);
            KeyStore keyStore = KeyStore.getInstance("JKS");
            // Loading with null initializes an empty keystore; without a load call, setKeyEntry
            // throws because the store is uninitialized.
            keyStore.load(null, null);
            // The self-signed certificate alone forms the chain; the key entry is protected by
            // keyPass, while the file as a whole is protected by storePass below.
            keyStore.setKeyEntry(info.getAlias(), keyPair.getPrivate(), info.getKeyPass().toCharArray(), new Certificate[]{certificate});
            // Creates or overwrites the file at the path; try-with-resources closes the stream
            // even if store fails.
            try (OutputStream out = new FileOutputStream(info.getKeystorePath())) {
                keyStore.store(out, info.getStorePass().toCharArray());
            }
            logger.info("生成证书：" + info.getSubject());
        } catch (Exception e) {
            // Any failure, including a NullPointerException from a null password, becomes a
            // service exception carrying the original cause.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("生成证书失败", "DigitalCertificateGenerator_0", "ebg-aqap-formplugin"), e);
        }
    }

    /**
     * Builds the to-be-signed part, signs its DER encoding with the private key, then assembles
     * the three-element certificate sequence and reparses it through CertificateFactory so the
     * caller gets a standard X509Certificate.
     */
    private static X509Certificate selfSign(KeyPair keyPair, KeyStoreInfo info) throws Exception {
        X500Name subject = new X500Name(info.getSubject());
        // The same identifier goes inside the to-be-signed part and in the outer certificate;
        // X.509 requires the two to match.
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption);
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        // Serial number is the current time in epoch milliseconds.
        tbs.setSerialNumber(new ASN1Integer(BigInteger.valueOf(System.currentTimeMillis())));
        tbs.setSignature(algorithm);
        // Issuer and subject are the same name, which is what makes the certificate self-signed.
        tbs.setIssuer(subject);
        tbs.setSubject(subject);
        tbs.setStartDate(new Time(info.getStart()));
        // The 24L multiplier makes the product long so it cannot overflow int; for example 365
        // days adds 365 × 86,400,000 = 31,536,000,000 ms to the start.
        tbs.setEndDate(new Time(new Date(info.getStart().getTime() + info.getValidityDays() * 24L * 3600 * 1000)));
        // Reuses the public key's X.509 SubjectPublicKeyInfo encoding from getEncoded.
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded()));
        TBSCertificate tbsCertificate = tbs.generateTBSCertificate();
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keyPair.getPrivate());
        signature.update(tbsCertificate.getEncoded());
        ASN1EncodableVector certificate = new ASN1EncodableVector();
        certificate.add(tbsCertificate);
        certificate.add(algorithm);
        certificate.add(new DERBitString(signature.sign()));
        // Certificate is SEQUENCE of tbsCertificate, signatureAlgorithm, signatureValue, in
        // exactly the order added above.
        byte[] der = new DERSequence(certificate).getEncoded();
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    /**
     * Loads the keystore with password, looks up alias and writes that certificate's DER encoding
     * to cerPath. cerPath is opened before the keystore is read, so it is created or truncated
     * even when loading fails; an alias with no certificate makes getCertificate return null, and
     * the resulting NullPointerException is wrapped like any other failure.
     */
    public static void exportJKSPublicKeyCertificate(String keystorePath, String password, String alias, String cerPath) {
        try (InputStream in = new FileInputStream(keystorePath); OutputStream out = new FileOutputStream(cerPath)) {
            KeyStore keyStore = KeyStore.getInstance("JKS");
            keyStore.load(in, password.toCharArray());
            out.write(keyStore.getCertificate(alias).getEncoded());
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("导出公钥证书失败", "DigitalCertificateGenerator_1", "ebg-aqap-formplugin"), e);
        }
    }
}
