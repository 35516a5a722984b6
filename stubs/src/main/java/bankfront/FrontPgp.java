// Part of the stand-in bank fronts: the OpenPGP keys of a bank and its customer made for the run, and the bank's side of
// the messages and files they exchange (HsblFront's API messages, UobsgFront's SFTP files): seal() signs a text with the
// bank's key (one-pass, SHA-256) and encrypts it to the customer's (AES-256 with integrity packet), ASCII-armoured;
// open() decrypts an armoured message with the bank's key and checks it was signed with the customer's. The host gets
// customerSecretRing() (the customer's secret key ring, protected by passphrase()) and bankPublicRing() (the bank's
// public key ring), each the Base64 of the armoured ring, as a bank login's uploaded key files.
package bankfront;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.operator.PGPDigestCalculator;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentVerifierBuilderProvider;
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPGPKeyPair;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyKeyEncryptionMethodGenerator;
import org.bouncycastle.util.io.Streams;

final class FrontPgp {

    private final String passphrase = UUID.randomUUID().toString();
    private final PGPKeyPair bankKey;
    private final PGPPublicKey customerKey;
    private final String customerSecretRing;
    private final String bankPublicRing;

    FrontPgp(String customer, String bank) throws IOException, PGPException {
        bankKey = pgpKey();
        PGPKeyPair customerPair = pgpKey();
        customerKey = customerPair.getPublicKey();
        customerSecretRing = Base64.getEncoder().encodeToString(armor(ring(customerPair, customer, passphrase).generateSecretKeyRing().getEncoded()));
        bankPublicRing = Base64.getEncoder().encodeToString(armor(ring(bankKey, bank, "").generatePublicKeyRing().getEncoded()));
    }

    String passphrase() {
        return passphrase;
    }

    String customerSecretRing() {
        return customerSecretRing;
    }

    String bankPublicRing() {
        return bankPublicRing;
    }

    /** An RSA key for OpenPGP signing and encryption. */
    private static PGPKeyPair pgpKey() throws PGPException {
        RSAKeyPairGenerator rsa = new RSAKeyPairGenerator();
        rsa.init(new RSAKeyGenerationParameters(BigInteger.valueOf(0x10001), new SecureRandom(), 2048, 80));
        return new BcPGPKeyPair(PublicKeyAlgorithmTags.RSA_GENERAL, rsa.generateKeyPair(), new Date());
    }

    /** The key's rings under the user id, its secret key protected by the passphrase. */
    private static PGPKeyRingGenerator ring(PGPKeyPair key, String user, String passphrase) throws PGPException {
        PGPDigestCalculator sha1 = new BcPGPDigestCalculatorProvider().get(HashAlgorithmTags.SHA1);
        return new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, key, user, sha1, null, null,
                new BcPGPContentSignerBuilder(PublicKeyAlgorithmTags.RSA_GENERAL, HashAlgorithmTags.SHA256),
                new BcPBESecretKeyEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256, sha1).build(passphrase.toCharArray()));
    }

    private static byte[] armor(byte[] binary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ArmoredOutputStream armored = new ArmoredOutputStream(out)) {
            armored.write(binary);
        }
        return out.toByteArray();
    }

    /** The armoured message: the text signed with the bank's key (one-pass) and encrypted to the customer's. */
    byte[] seal(byte[] text) throws IOException, PGPException {
        PGPEncryptedDataGenerator encryption = new PGPEncryptedDataGenerator(new BcPGPDataEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256)
                .setWithIntegrityPacket(true).setSecureRandom(new SecureRandom()));
        encryption.addMethod(new BcPublicKeyKeyEncryptionMethodGenerator(customerKey));
        PGPSignatureGenerator signature = new PGPSignatureGenerator(new BcPGPContentSignerBuilder(PublicKeyAlgorithmTags.RSA_GENERAL, HashAlgorithmTags.SHA256));
        signature.init(PGPSignature.BINARY_DOCUMENT, bankKey.getPrivateKey());
        signature.update(text);
        ByteArrayOutputStream sealed = new ByteArrayOutputStream();
        ArmoredOutputStream armored = new ArmoredOutputStream(sealed);
        OutputStream encrypted = encryption.open(armored, new byte[1 << 12]);
        signature.generateOnePassVersion(false).encode(encrypted);
        OutputStream literal = new PGPLiteralDataGenerator().open(encrypted, PGPLiteralData.BINARY, "", text.length, new Date());
        literal.write(text);
        literal.close();
        signature.generate().encode(encrypted);
        encrypted.close();
        armored.close();
        return sealed.toByteArray();
    }

    /** The text of an (armoured) message encrypted to the bank's key, which must be signed with the customer's. */
    byte[] open(byte[] message) throws IOException, PGPException {
        InputStream in = PGPUtil.getDecoderStream(new ByteArrayInputStream(message));
        PGPPublicKeyEncryptedData encrypted = (PGPPublicKeyEncryptedData) ((PGPEncryptedDataList) new BcPGPObjectFactory(in).nextObject()).get(0);
        BcPGPObjectFactory objects = new BcPGPObjectFactory(encrypted.getDataStream(new BcPublicKeyDataDecryptorFactory(bankKey.getPrivateKey())));
        Object next = objects.nextObject();
        if (next instanceof PGPCompressedData) {
            objects = new BcPGPObjectFactory(((PGPCompressedData) next).getDataStream());
            next = objects.nextObject();
        }
        if (!(next instanceof PGPOnePassSignatureList) || ((PGPOnePassSignatureList) next).get(0).getKeyID() != customerKey.getKeyID()) {
            throw new PGPException("not signed with the customer's key");
        }
        PGPOnePassSignature onePass = ((PGPOnePassSignatureList) next).get(0);
        byte[] text = Streams.readAll(((PGPLiteralData) objects.nextObject()).getInputStream());
        onePass.init(new BcPGPContentVerifierBuilderProvider(), customerKey);
        onePass.update(text);
        if (!onePass.verify(((PGPSignatureList) objects.nextObject()).get(0)) || !encrypted.verify()) {
            throw new PGPException("signature or integrity check failed");
        }
        return text;
    }
}
