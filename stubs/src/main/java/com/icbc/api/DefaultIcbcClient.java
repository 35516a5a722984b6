// Stand-in for the client of ICBC's open-platform Java SDK (com.icbc.api, served by no package registry), written from
// the calls of 017_ecny and 018_opa. execute POSTs the request to its serviceUrl (the gateway address of the bank login
// plus the API's path) as a form: app_id, msg_id, format=json, charset=UTF-8, sign_type, timestamp (yyyy-MM-dd HH:mm:ss),
// biz_content (the business bean's fields as JSON) and sign, the Base64 RSA signature (sign_type RSA: SHA1withRSA, RSA2:
// SHA256withRSA) with the app's private key over "<path of serviceUrl>?" + the other fields sorted by name as name=value
// joined by '&'. The gateway answers {"response_biz_content": "<JSON text>", "sign": "<Base64 signature of that text with
// the gateway's private key, same algorithm>"}; the client verifies it with the gateway's public key and fills the
// response bean's fields from the content. Keys are Base64 PKCS#8 (private) and X.509 (public) RSA keys. The CA and SM
// certificate ways of signing are not done by this stand-in.
package com.icbc.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.google.common.io.ByteStreams;

public class DefaultIcbcClient {

    private static final SerializeConfig FIELDS_OUT = new SerializeConfig(true);
    private static final ParserConfig FIELDS_IN = new ParserConfig(true);

    private final String appId;
    private final String signType;
    private final String privateKey;
    private String apigwPublicKey;

    public DefaultIcbcClient(String appId, String signType, String privateKey, String apigwPublicKey) {
        this.appId = appId;
        this.signType = signType;
        this.privateKey = privateKey;
        this.apigwPublicKey = apigwPublicKey;
    }

    /** The CA certificate way: the key of the certificate, its password and the certificate itself. */
    public DefaultIcbcClient(String appId, String caPrivateKey, String apigwPublicKey, String caCertificate, String caPassword) {
        this(appId, "CA", caPrivateKey, apigwPublicKey);
    }

    public DefaultIcbcClient(String appId, String signType, String privateKey, String charset, String format, String apigwPublicKey,
            String encryptKey, String encryptType, String ca, String password) {
        this(appId, signType, privateKey, apigwPublicKey);
    }

    /** The gateway's key of the SM certificate way. */
    public void setIcbc_ca(String icbcCa) {
        this.apigwPublicKey = icbcCa;
    }

    public <T extends IcbcResponse> T execute(IcbcRequest<?, T> request) throws IcbcApiException {
        return execute(request, UUID.randomUUID().toString().replace("-", ""));
    }

    public <T extends IcbcResponse> T execute(IcbcRequest<?, T> request, String msgId) throws IcbcApiException {
        try {
            URL url = new URL(request.getServiceUrl());
            Map<String, String> form = new TreeMap<>();
            form.put("app_id", appId);
            form.put("msg_id", msgId);
            form.put("format", "json");
            form.put("charset", "UTF-8");
            form.put("sign_type", signType);
            form.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            form.put("biz_content", JSON.toJSONString(request.getBizContent(), FIELDS_OUT));
            Signature signer = signature();
            signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(decode(privateKey))));
            signer.update(signContent(url.getPath(), form).getBytes(StandardCharsets.UTF_8));
            form.put("sign", Base64.getEncoder().encodeToString(signer.sign()));

            JSONObject answer = JSON.parseObject(post(url, form));
            String content = answer.getString("response_biz_content");
            Signature verifier = signature();
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decode(apigwPublicKey))));
            verifier.update(content.getBytes(StandardCharsets.UTF_8));
            if (!verifier.verify(Base64.getDecoder().decode(answer.getString("sign")))) {
                throw new IcbcApiException("the gateway's signature of its answer does not verify");
            }
            return JSON.parseObject(content, request.responseClass(), FIELDS_IN);
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            throw new IcbcApiException("call of " + request.getServiceUrl() + " failed: " + e, e);
        }
    }

    /** What is signed: the path, '?', and the fields by name as name=value joined by '&'. */
    private static String signContent(String path, Map<String, String> sortedForm) {
        return path + "?" + sortedForm.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
    }

    private Signature signature() throws GeneralSecurityException, IcbcApiException {
        if ("RSA".equals(signType)) {
            return Signature.getInstance("SHA1withRSA");
        }
        if ("RSA2".equals(signType)) {
            return Signature.getInstance("SHA256withRSA");
        }
        throw new IcbcApiException("sign type " + signType + " is not done by this stand-in (RSA and RSA2 are)");
    }

    private static byte[] decode(String key) {
        return Base64.getDecoder().decode(key.replaceAll("\\s", ""));
    }

    private static String post(URL url, Map<String, String> form) throws IOException, IcbcApiException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 200) {
            throw new IcbcApiException("the gateway answered HTTP " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
