/*
 * Handles OpenPGP for overseas bank messages with one shared BouncyCastle provider. It picks keys
 * out of key rings, turns plaintext into an ASCII-armored message that is encrypted, compressed
 * and signed, and reverses that while checking the sender's signature. To send, a caller reads the
 * bank's encryption key with readPublicKey and its own signing key with readSecretKey, unlocks
 * that key with findSecretKey, and then calls encryptAndSign. decryptStream reads its key rings
 * itself, buffers the whole plaintext, and writes to the output only after its checks pass.
 */
package kd.ebg.aqap.proxy.oversea.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Iterator;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.log.EBGLogger;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.jcajce.JcaPGPObjectFactory;
import org.bouncycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentVerifierBuilderProvider;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePublicKeyDataDecryptorFactoryBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePublicKeyKeyEncryptionMethodGenerator;
import org.bouncycastle.util.io.Streams;

/**
 * 境外银行报文与文件的 OpenPGP 处理：读取密钥，加密并签名（ASCII 铠装输出），解密并可验签
 */
public class PgpHelper {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(PgpHelper.class);

    private static final PgpHelper INSTANCE = new PgpHelper();

    /**
     * Given to the encryption, decryption, signing and verification builders, so those operations
     * use this provider instance.
     */
    private final BouncyCastleProvider provider = new BouncyCastleProvider();

    private PgpHelper() {
    }

    public static PgpHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 密钥环中第一把可用于签名的私钥
     */
    public PGPSecretKey readSecretKey(InputStream in) throws IOException, PGPException {
        // The decoder stream accepts armored or binary input. Rings and their keys are scanned in
        // order, and the first key able to sign is returned; if there is none, a PGPException is
        // thrown.
        PGPSecretKeyRingCollection rings = new PGPSecretKeyRingCollection(PGPUtil.getDecoderStream(in), new JcaKeyFingerprintCalculator());
        for (Iterator<PGPSecretKeyRing> ring = rings.getKeyRings(); ring.hasNext(); ) {
            for (Iterator<PGPSecretKey> keys = ring.next().getSecretKeys(); keys.hasNext(); ) {
                PGPSecretKey key = keys.next();
                if (key.isSigningKey()) {
                    return key;
                }
            }
        }
        throw new PGPException(ResManager.loadKDString("密钥环中没有可用于签名的私钥", "PgpHelper_0", "ebg-aqap-business"));
    }

    public PGPPrivateKey findSecretKey(PGPSecretKey secretKey, char[] pass) throws PGPException {
        // Unlocks the secret key with the passphrase; with a wrong passphrase the library throws
        // PGPException.
        return secretKey.extractPrivateKey(new JcePBESecretKeyDecryptorBuilder().setProvider(provider).build(pass));
    }

    /**
     * 密钥环中第一把可用于加密的公钥
     */
    public PGPPublicKey readPublicKey(InputStream in) throws IOException, PGPException {
        PGPPublicKeyRingCollection rings = new PGPPublicKeyRingCollection(PGPUtil.getDecoderStream(in), new JcaKeyFingerprintCalculator());
        for (Iterator<PGPPublicKeyRing> ring = rings.getKeyRings(); ring.hasNext(); ) {
            for (Iterator<PGPPublicKey> keys = ring.next().getPublicKeys(); keys.hasNext(); ) {
                PGPPublicKey key = keys.next();
                // Encryption is often done with a subkey rather than the primary key, so the keys
                // of each ring are checked in order and the first one able to encrypt is returned.
                if (key.isEncryptionKey()) {
                    return key;
                }
            }
        }
        throw new PGPException(ResManager.loadKDString("密钥环中没有可用于加密的公钥", "PgpHelper_1", "ebg-aqap-business"));
    }

    /**
     * 以对方公钥加密、己方私钥签名，输出 ASCII 铠装的 PGP 报文
     */
    public void encryptAndSign(OutputStream out, InputStream in, PGPPublicKey publicKey, PGPPrivateKey privateKey) throws IOException, PGPException {
        // The whole input is read into memory because the literal packet is written with its
        // length known in advance, and the same bytes are signed afterwards.
        byte[] data = Streams.readAll(in);
        ArmoredOutputStream armored = new ArmoredOutputStream(out);
        // AES-256 with an integrity packet, so the receiver can detect changes to the ciphertext.
        PGPEncryptedDataGenerator encryptor = new PGPEncryptedDataGenerator(new JcePGPDataEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256)
                .setWithIntegrityPacket(true).setSecureRandom(new SecureRandom()).setProvider(provider));
        encryptor.addMethod(new JcePublicKeyKeyEncryptionMethodGenerator(publicKey).setProvider(provider));
        // With a 4096-byte buffer, the encrypted data is written as partial-length packets and its
        // total size is not needed up front.
        try (OutputStream encrypted = encryptor.open(armored, new byte[4096])) {
            PGPCompressedDataGenerator compressor = new PGPCompressedDataGenerator(CompressionAlgorithmTags.ZIP);
            // Packets nest as armor, then encryption, then ZIP compression, then one-pass
            // signature, literal data and signature; the nested try blocks close them from inner
            // to outer.
            try (OutputStream compressed = compressor.open(encrypted)) {
                PGPSignatureGenerator signer = new PGPSignatureGenerator(new JcaPGPContentSignerBuilder(
                        privateKey.getPublicKeyPacket().getAlgorithm(), HashAlgorithmTags.SHA256).setProvider(provider));
                signer.init(PGPSignature.BINARY_DOCUMENT, privateKey);
                // The one-pass header must come before the literal data so a reader can hash the
                // content while reading it.
                signer.generateOnePassVersion(false).encode(compressed);
                try (OutputStream literal = new PGPLiteralDataGenerator().open(compressed, PGPLiteralData.BINARY, PGPLiteralData.CONSOLE, data.length, new Date())) {
                    literal.write(data);
                }
                // The signature covers the raw data bytes and is written after the literal stream
                // is closed, as the one-pass layout requires.
                signer.update(data);
                signer.generate().encode(compressed);
            }
        }
        // Closed after the encrypted stream so the armor trailer follows the complete encrypted
        // packet.
        armored.close();
    }

    /**
     * 以己方私钥环（及其密码）解密；给出对方公钥环时验证签名，未签名或签名不符时报错
     */
    public void decryptStream(InputStream in, OutputStream out, InputStream secretKeyRing, InputStream publicKeyRing, char[] pass)
            throws IOException, PGPException {
        JcaPGPObjectFactory factory = new JcaPGPObjectFactory(PGPUtil.getDecoderStream(in));
        Object first = factory.nextObject();
        // A stream may start with a marker packet; in that case the encrypted data list is the
        // next object.
        PGPEncryptedDataList list = (PGPEncryptedDataList) (first instanceof PGPEncryptedDataList ? first : factory.nextObject());
        PGPSecretKeyRingCollection secretKeys = new PGPSecretKeyRingCollection(PGPUtil.getDecoderStream(secretKeyRing), new JcaKeyFingerprintCalculator());
        PGPPublicKeyEncryptedData encrypted = null;
        PGPPrivateKey privateKey = null;
        // Takes the first encrypted session key whose key ID is in the local secret ring; if none
        // matches, the message was not encrypted for this party.
        for (PGPEncryptedData data : list) {
            PGPSecretKey secretKey = secretKeys.getSecretKey(((PGPPublicKeyEncryptedData) data).getKeyID());
            if (secretKey != null) {
                encrypted = (PGPPublicKeyEncryptedData) data;
                privateKey = findSecretKey(secretKey, pass);
                break;
            }
        }
        if (encrypted == null) {
            throw new PGPException(ResManager.loadKDString("报文不是以本方公钥加密的", "PgpHelper_2", "ebg-aqap-business"));
        }
        JcaPGPObjectFactory plain = new JcaPGPObjectFactory(encrypted.getDataStream(
                new JcePublicKeyDataDecryptorFactoryBuilder().setProvider(provider).build(privateKey)));
        Object message = plain.nextObject();
        // Compression is optional in the message, so it is unwrapped only when present.
        if (message instanceof PGPCompressedData) {
            plain = new JcaPGPObjectFactory(((PGPCompressedData) message).getDataStream());
            message = plain.nextObject();
        }
        PGPOnePassSignature onePass = null;
        if (message instanceof PGPOnePassSignatureList) {
            onePass = ((PGPOnePassSignatureList) message).get(0);
            message = plain.nextObject();
        }
        // The plaintext is held in memory so that nothing reaches the output before the signature
        // and integrity checks pass.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        Streams.pipeAll(((PGPLiteralData) message).getInputStream(), data);
        // The signature is checked only when the caller gives a public key ring; an unsigned
        // message and a signer missing from the ring both get the same error.
        if (publicKeyRing != null) {
            PGPPublicKey signer = onePass == null ? null : new PGPPublicKeyRingCollection(PGPUtil.getDecoderStream(publicKeyRing),
                    new JcaKeyFingerprintCalculator()).getPublicKey(onePass.getKeyID());
            if (signer == null) {
                throw new PGPException(ResManager.loadKDString("报文未经对方签名", "PgpHelper_3", "ebg-aqap-business"));
            }
            onePass.init(new JcaPGPContentVerifierBuilderProvider().setProvider(provider), signer);
            onePass.update(data.toByteArray());
            // The trailing signature packet follows the literal data in the same stream.
            if (!onePass.verify(((PGPSignatureList) plain.nextObject()).get(0))) {
                throw new PGPException(ResManager.loadKDString("报文签名验证失败", "PgpHelper_4", "ebg-aqap-business"));
            }
        }
        // The integrity check can only run after the data stream has been read to the end, which
        // the pipe above ensures.
        if (encrypted.isIntegrityProtected() && !encrypted.verify()) {
            throw new PGPException(ResManager.loadKDString("报文完整性校验失败", "PgpHelper_5", "ebg-aqap-business"));
        }
        logger.info("PGP报文解密完成，明文{}字节", data.size());
        data.writeTo(out);
    }
}
