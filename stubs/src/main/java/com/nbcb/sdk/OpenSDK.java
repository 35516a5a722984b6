// Stand-in for the Bank of Ningbo open-platform SDK (com.nbcb.sdk, not on Maven Central). init(properties, customer
// private key) reads APP_KEY, PUBLIC_URL (the platform's address, a setting: 127.0.0.1 here), PUBLIC_KEY (the platform's
// public key), CONNECT_TIMEOUT and READ_TIMEOUT (ms); once initialised (isInit) a later init is ignored until isInit is
// set back to false. send(productId, serviceId, json) POSTs the JSON in UTF-8 to PUBLIC_URL/productId/serviceId with the
// headers appKey and sign (SHA256withRSA of the body with the customer's private key, Base64), and gives back the reply
// body once its sign header verifies with the platform's public key. Keys: Base64 of PKCS#8 (private) / X.509 (public) RSA.
package com.nbcb.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Properties;

import com.google.common.io.ByteStreams;

public class OpenSDK {

    private static Boolean isInit = false;
    private static Properties config;
    private static PrivateKey customerKey;
    private static PublicKey platformKey;

    public static synchronized void init(InputStream properties, String customerPrivateKey) throws IOException {
        if (Boolean.TRUE.equals(isInit)) {
            return;
        }
        Properties p = new Properties();
        p.load(properties);
        try {
            KeyFactory rsa = KeyFactory.getInstance("RSA");
            customerKey = rsa.generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(customerPrivateKey.trim())));
            platformKey = rsa.generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(p.getProperty("PUBLIC_KEY").trim())));
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new IllegalArgumentException("invalid key: " + e, e);
        }
        config = p;
        isInit = true;
    }

    public static String send(String productId, String serviceId, String json) throws Exception {
        Properties p;
        PrivateKey key;
        PublicKey verifyKey;
        synchronized (OpenSDK.class) {
            if (!Boolean.TRUE.equals(isInit)) {
                throw new IllegalStateException("OpenSDK is not initialised");
            }
            p = config;
            key = customerKey;
            verifyKey = platformKey;
        }
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(key);
        signer.update(body);
        HttpURLConnection connection = (HttpURLConnection) new URL(p.getProperty("PUBLIC_URL").replaceAll("/+$", "")
                + "/" + productId + "/" + serviceId).openConnection();
        connection.setConnectTimeout(Integer.parseInt(p.getProperty("CONNECT_TIMEOUT", "10000")));
        connection.setReadTimeout(Integer.parseInt(p.getProperty("READ_TIMEOUT", "20000")));
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        connection.setRequestProperty("appKey", p.getProperty("APP_KEY"));
        connection.setRequestProperty("sign", Base64.getEncoder().encodeToString(signer.sign()));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        int status = connection.getResponseCode();
        byte[] reply;
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            reply = in == null ? new byte[0] : ByteStreams.toByteArray(in);
        }
        String text = new String(reply, StandardCharsets.UTF_8);
        if (status != 200) {
            throw new IOException("HTTP " + status + " " + text);
        }
        String sign = connection.getHeaderField("sign");
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(verifyKey);
        verifier.update(reply);
        if (sign == null || !verifier.verify(Base64.getMimeDecoder().decode(sign))) {
            throw new GeneralSecurityException("open platform reply signature does not verify");
        }
        return text;
    }
}
