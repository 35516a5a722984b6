/*
 * Signs and encrypts outgoing messages and decrypts bank replies with PGP, and also offers Bouncy
 * Castle helpers for reading keys and for making and checking signatures. encry and decry fetch
 * both keys through GetKeyStoreHelper and the private key passphrase from a bank parameter. They
 * then hand the streams to the shared PgpHelper rather than to this class's instance methods. One
 * BouncyCastleProvider is created lazily and passed explicitly to the signing, verifying and
 * key-extraction builders.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.api;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.NoSuchProviderException;
import java.util.Iterator;

import kd.ebg.aqap.banks.hsbl.dc.HsblMetaDataImpl;
import kd.ebg.aqap.proxy.oversea.utils.PgpHelper;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.BCPGOutputStream;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentVerifierBuilderProvider;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyDecryptorBuilder;

public class HsblPgpHelper {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(HsblPgpHelper.class);
    /**
     * Created on the first call to getProviderInstance. It is never registered with
     * java.security.Security here, so each builder receives it through setProvider.
     */
    private static BouncyCastleProvider bouncyCastleProvider = null;
    private static HsblPgpHelper instance;

    /**
     * Synchronized so that concurrent first calls still end up sharing one provider.
     */
    public static synchronized BouncyCastleProvider getProviderInstance() {
        if (bouncyCastleProvider == null) {
            bouncyCastleProvider = new BouncyCastleProvider();
        }
        return bouncyCastleProvider;
    }

    private HsblPgpHelper() {
    }

    public static synchronized HsblPgpHelper getInstance() {
        if (instance == null) {
            instance = new HsblPgpHelper();
        }

        return instance;
    }

    /**
     * Signs with the customer's private key, encrypts for the bank's public key, and returns the
     * PGP output as a single Base64 line. The keys and the passphrase all come from the current
     * request context.
     */
    public static String encry(String fileContent) throws Exception {
        logger.info("请求原文：" + fileContent);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Plain text is turned into bytes with the request context charset, and the same charset
        // turns the PGP output back into a string.
        InputStream in = new ByteArrayInputStream(fileContent.getBytes(RequestContextUtils.getCharset()));

        PgpHelper pgp = PgpHelper.getInstance();

        PGPSecretKey secretKey = pgp.readSecretKey(IOUtils.toInputStream(GetKeyStoreHelper.getPgpPrivateKey()));
        // The passphrase is the bank parameter named by HsblMetaDataImpl.privateKeyPd, and it
        // unlocks the secret key read just above.
        PGPPrivateKey prKey = pgp.findSecretKey(secretKey, RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.privateKeyPd).toCharArray());
        PGPPublicKey puKey = pgp.readPublicKey(IOUtils.toInputStream(GetKeyStoreHelper.getPgpPublicKey()));
        pgp.encryptAndSign(out, in, puKey, prKey);
        String encode = out.toString(RequestContextUtils.getCharset());
        logger.info("发送银行:" + encode);
        // 将密文转为Base64格式并剔除\r\n
        return Base64.encodeBase64String(encode.getBytes()).replaceAll("\r|\n", "");
    }

    /**
     * Undoes encry's layers in reverse order: it Base64-decodes the reply, then PGP-decrypts it
     * with the customer's private key and the same passphrase parameter.
     */
    public static String decry(String fileContent) throws Exception {
        logger.info("返回报文：" + fileContent);
        // Commons Codec decoding skips characters outside the Base64 alphabet, such as line breaks
        // in the reply.
        byte[] ret = Base64.decodeBase64(fileContent);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = new ByteArrayInputStream(ret);

        InputStream keyIn = IOUtils.toInputStream(GetKeyStoreHelper.getPgpPrivateKey());

        String pd = RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.privateKeyPd);

        PgpHelper pgp = PgpHelper.getInstance();
        pgp.decryptStream(in, out, keyIn, null, pd.toCharArray());
        return out.toString(RequestContextUtils.getCharset());
    }


    /**
     * Returns an encryption key, or throws IllegalArgumentException if there is none. The inner
     * loop scans every key of a ring without stopping, so a later encryption key in that ring
     * replaces an earlier one. The outer loop ends once a ring has produced a key. The result is
     * therefore the last encryption key of the first ring that has one.
     */
    public PGPPublicKey readPublicKey(InputStream in) throws IOException, PGPException {
        // getDecoderStream accepts key data in either armored or binary form, and
        // try-with-resources closes the stream on every exit.
        try (InputStream decoderStream = PGPUtil.getDecoderStream(in)) {
            PGPPublicKeyRingCollection pgpPub = new PGPPublicKeyRingCollection(decoderStream, new JcaKeyFingerprintCalculator());
            PGPPublicKey key = null;
            for (Iterator<PGPPublicKeyRing> rIt = pgpPub.getKeyRings();
                 key == null && rIt.hasNext(); ) {
                PGPPublicKeyRing kRing = rIt.next();
                for (Iterator<PGPPublicKey> kIt = kRing.getPublicKeys(); kIt.hasNext(); ) {
                    PGPPublicKey k = kIt.next();
                    // Details of every key scanned are printed to standard output, not to the
                    // logger.
                    System.out.println("Is Encryption Key ="
                            + k.isEncryptionKey());
                    System.out.println("Is Master Key ="
                            + k.isMasterKey());
                    System.out.println("Is Revoked Key ="
                            + k.isRevoked());

                    System.out.println(" Key ID ="
                            + k.getKeyID());
                    System.out.println(" Key Strength ="
                            + k.getBitStrength());

                    if (k.isEncryptionKey()) {
                        key = k;
                    }
                }
            }
            if (key == null) {
                throw new IllegalArgumentException("Can't find encryption key in key ring.");
            }
            return key;
        }
    }

    /**
     * Checks a detached signature held in b against all the bytes of data. b may hold the
     * signature list directly or wrapped in compressed data. Only the first signature in the list
     * is verified. When the factory yields no object at all, the cast gives null and the method
     * returns false.
     */
    public boolean verifySignature(InputStream data, byte[] b, PGPPublicKey key)
            throws GeneralSecurityException, IOException, PGPException{

        PGPObjectFactory pgpFact = new PGPObjectFactory(b, new JcaKeyFingerprintCalculator());

        PGPSignatureList signatureList = null;

        Object object = pgpFact.nextObject();
        if (object instanceof PGPCompressedData) {
            PGPCompressedData compressedData = (PGPCompressedData) object;
            // The decompressed stream is closed once the signature list has been read from it.
            try (InputStream dataStream = compressedData.getDataStream()) {
                PGPObjectFactory objectFactory = new PGPObjectFactory(dataStream, new JcaKeyFingerprintCalculator());
                signatureList = (PGPSignatureList) objectFactory.nextObject();
            }
        } else {
            signatureList = (PGPSignatureList) object;
        }

        if (signatureList != null) {
            PGPSignature sig = signatureList.get(0);
            sig.init(new JcaPGPContentVerifierBuilderProvider().setProvider(getProviderInstance()), key);
            sig.update(IOUtils.toByteArray(data));
            // data is read to its end and then closed by this method.
            data.close();
            return sig.verify();
        } else {
            return false;
        }
    }

    /**
     * Signs all of fIn as a binary document with SHA-512, using the algorithm of the key's own
     * public key packet. The signature packet is encoded through a BCPGOutputStream straight onto
     * byteOut, not through aOut. armor only decides whether aOut is closed before the buffer is
     * returned.
     */
    public byte[] createSignature(InputStream fIn, PGPPrivateKey keyIn, boolean armor) throws GeneralSecurityException, IOException, PGPException {
        PGPSignatureGenerator sGen = new PGPSignatureGenerator(new JcaPGPContentSignerBuilder(keyIn.getPublicKeyPacket().getAlgorithm(), PGPUtil.SHA512).setProvider(getProviderInstance()));
        sGen.init(PGPSignature.BINARY_DOCUMENT, keyIn);
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ArmoredOutputStream aOut = new ArmoredOutputStream(byteOut);

        // 只签名原文件，不保留原文件
        sGen.update(IOUtils.toByteArray(fIn));

        aOut.endClearText();
        // The caller's input stream is closed here once it has been fully read.
        fIn.close();
        BCPGOutputStream bOut = new BCPGOutputStream(byteOut);
        sGen.generate().encode(bOut);
        if (armor == true) {
            aOut.close();
        }
        return byteOut.toByteArray();
    }


    public PGPPrivateKey findSecretKey(PGPSecretKey pgpSecKey, char[] pass) throws IOException, PGPException, NoSuchProviderException {
        // extractPrivateKey throws PGPException when pass does not unlock the key.
        return pgpSecKey.extractPrivateKey(new JcePBESecretKeyDecryptorBuilder().setProvider(getProviderInstance()).build(pass));
    }

    /**
     * Looks the secret key up by key ID and returns null, rather than throwing, when the
     * collection has no key with that ID.
     */
    static PGPPrivateKey findSecretKey(PGPSecretKeyRingCollection pgpSec, long keyID, char[] pass) throws PGPException, NoSuchProviderException {
        PGPSecretKey pgpSecKey = pgpSec.getSecretKey(keyID);
        if (pgpSecKey == null) {
            return null;
        }
        return pgpSecKey.extractPrivateKey(new JcePBESecretKeyDecryptorBuilder().setProvider(getProviderInstance()).build(pass));
    }


    /**
     * Returns the first signing-capable secret key, taken ring by ring in collection order.
     */
    public PGPSecretKey readSecretKey(InputStream input) throws IOException, PGPException {
        try (InputStream ds = PGPUtil.getDecoderStream(input)) {
            PGPSecretKeyRingCollection pgpSec = new PGPSecretKeyRingCollection(ds, new JcaKeyFingerprintCalculator());
            //
            // we just loop through the collection till we find a key suitable for signing.
            //
            Iterator  keyRingIter = pgpSec.getKeyRings();
            while (keyRingIter.hasNext()) {
                PGPSecretKeyRing keyRing = (PGPSecretKeyRing) keyRingIter.next();
                Iterator keyIter = keyRing.getSecretKeys();
                while (keyIter.hasNext()) {
                    PGPSecretKey key = (PGPSecretKey) keyIter.next();
                    if (key.isSigningKey()) {
                        return key;
                    }
                }
            }
        }
        // Reached only after every ring has been scanned without a signing key and the decoder
        // stream has been closed.
        throw new IllegalArgumentException("Can't find signing key in key ring.");
    }
}
