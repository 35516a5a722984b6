/*
 * Posts JSON bodies to the bank over HTTPS with Apache HttpClient, building a new client for each
 * call and closing it in finally. createHttpClient builds a TLS context that checks server
 * certificates against the JVM default trust store and hosts with HttpClient's default verifier.
 * buildRequest adds the content type, the appId bank parameter, a fixed bank id and the caller's
 * signature as headers. The two public senders differ on failure: execPostOrPut raises a service
 * exception and returns the marker "ebgprocess" for HTTP 501. execPostOrPutForPay records failures
 * during the exchange with setThrowableAfterSend and returns null.
 */
package kd.ebg.aqap.banks.wzb.opa.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.log.EBGLogger;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class HttpUtil
        extends AbstractBankXmlImpl {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(HttpUtil.class);

    /**
     * Initialising with a null KeyStore loads the JVM default trust store, and the first
     * X509TrustManager found is returned. A KeyStoreException becomes a KeyManagementException,
     * and having no X509 manager gives NoSuchAlgorithmException.
     */
    private static X509TrustManager defaultTrustManager() throws NoSuchAlgorithmException, KeyManagementException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (KeyStoreException e) {
            throw new KeyManagementException(e);
        }
        throw new NoSuchAlgorithmException("No X509TrustManager available");
    }

    private static CloseableHttpClient createHttpClient() throws NoSuchAlgorithmException, KeyManagementException {
        HttpClientBuilder httpClientBuilder = HttpClients.custom();
        final X509TrustManager defaultTm = defaultTrustManager();
        // Server-certificate checks and the accepted-issuer list are delegated to the default
        // trust manager.
        X509TrustManager x509mgr = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
                defaultTm.checkServerTrusted(x509Certificates, s);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return defaultTm.getAcceptedIssuers();
            }
        };

        // The session-based verify delegates to HttpClient's default hostname verifier.
        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                return SSLConnectionSocketFactory.getDefaultHostnameVerifier().verify(s, sslSession);
            }

            public void verify(String host, SSLSocket ssl) throws IOException {
            }

            public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
            }

            public void verify(String host, X509Certificate cert) throws SSLException {
            }
        };
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom lets
        // the JDK choose its default.
        sslContext.init((KeyManager[]) null, new TrustManager[]{x509mgr}, (SecureRandom) null);
        SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(sslContext, hostnameVerifier);

        httpClientBuilder.setSSLSocketFactory(sslConnectionSocketFactory);
        return httpClientBuilder.build();
    }

    private static HttpEntityEnclosingRequestBase buildRequest(String appId, String sign, String body, String url)
            throws UnsupportedEncodingException {
        HttpEntityEnclosingRequestBase httpEntityEnclosingRequestBase = new HttpPost(url);

        // The signature is computed by the caller over the body and is passed through unchanged in
        // the x-aob-signature header.
        httpEntityEnclosingRequestBase.addHeader("Content-Type", "application/json");
        httpEntityEnclosingRequestBase.addHeader("x-aob-appID", appId);
        httpEntityEnclosingRequestBase.addHeader("x-aob-bankID", "WZB");
        httpEntityEnclosingRequestBase.addHeader("x-aob-signature", sign);

        StringEntity stringEntity = new StringEntity(body);
        stringEntity.setContentEncoding("UTF-8");
        stringEntity.setContentType("application/json");
        httpEntityEnclosingRequestBase.setEntity(stringEntity);
        return httpEntityEnclosingRequestBase;
    }

    public static String execPostOrPut(String sign, String body, String url) {
        String appId = RequestContextUtils.getBankParameterValue("appId");
        CloseableHttpClient client = null;
        HttpEntityEnclosingRequestBase request = null;
        // The process flag moves to PROCESS_CONNECTION before the client is built, then to
        // PROCESS_CONNECTED after the request is built and just before execute.
        EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
        try {
            client = createHttpClient();
            request = buildRequest(appId, sign, body, url);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
            HttpResponse response = client.execute(request);
            // Only 200 and 201 lead to reading the body. A 501 returns the marker that
            // QueryPaymentImpl.parse treats as still submitted, and any other status throws from
            // checkResponse and is wrapped below.
            if (!checkResponse(response)) {
                return "ebgprocess";
            }
            // Without a charset argument, EntityUtils uses the entity's declared charset or falls
            // back to ISO-8859-1.
            String res = EntityUtils.toString(response.getEntity());
            return res;
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        } finally {
            // Errors from close are only logged, so they never replace the returned value or the
            // thrown exception.
            if (client != null) {
                try {
                    client.close();
                } catch (IOException e) {
                    logger.error("error", e);
                }
            }
        }
    }

    //支付专用
    public static String execPostOrPutForPay(String sign, String body, String url) {
        String appId = RequestContextUtils.getBankParameterValue("appId");
        CloseableHttpClient client = null;
        HttpEntityEnclosingRequestBase request = null;
        EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
        try {
            client = createHttpClient();
            // Here PROCESS_CONNECTED is set before the request is built, which is earlier than in
            // execPostOrPut.
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
            request = buildRequest(appId, sign, body, url);
            // Anything thrown by execute, by the status check or by reading the body is recorded
            // as after-send and gives null. Only failures while building the client or the request
            // reach the outer catch and payFailException.
            try {
                HttpResponse response = client.execute(request);
                // The result is not checked, so a 501 is read and returned as a body. Other
                // non-2xx statuses still throw into the inner catch.
                checkResponse(response);
                String res = EntityUtils.toString(response.getEntity());
                return res;
            } catch (Exception e) {
                EBContext.getContext().setThrowableAfterSend(e);
                return null;
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.payFailException("send error", e);
        } finally {
            if (client != null) {
                try {
                    client.close();
                } catch (IOException e) {
                    logger.error("error", e);
                }
            }
        }
    }

    /**
     * For example, status 404 with body "x" is logged and throws HttpException with the message
     * "404x", while 201 returns true and 501 returns false.
     */
    private static boolean checkResponse(HttpResponse httpResponse) throws Exception {
        StatusLine statusLine = httpResponse.getStatusLine();
        switch (statusLine.getStatusCode()) {
            case 200:
            case 201:
                return true;
            case 501:
                return false;
            default:
                String responseBody = EntityUtils.toString(httpResponse.getEntity(), Charset.forName("utf-8"));
                logger.info("responseBody:" + responseBody);
                throw new HttpException(statusLine.getStatusCode() + responseBody);
        }
    }
}
