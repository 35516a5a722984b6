/*
 * Sends a JSON query body by HTTP POST to an Elasticsearch URL and turns the response hits into a
 * flat array of log records. Callers chain build(), url() and params(), then call builder() for
 * the raw response JSONObject, and pass that object to builderJson(). Every request creates its
 * own HTTP client, which is closed afterwards. Credentials, TLS, certificate and timeout settings
 * come from JVM system properties read at request time. The static trust store is shared by all
 * instances and is reloaded from the certificate file on each HTTPS client build.
 */
package kd.ebg.aqap.formplugin.plugin.log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import javax.net.ssl.SSLContext;

import kd.bos.encrypt.Encrypters;
import kd.bos.eye.api.log.KDException;
import kd.bos.util.StringUtils;

import org.apache.commons.io.FilenameUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.Asserts;
import org.apache.http.util.EntityUtils;

/**
 * es - kibana 结果转换
 * Result 结果构建
 */
public class QueryResultBuilderEbg {

    /**
     * System property names, not values; each is looked up with System.getProperty when a client
     * or request is built.
     */
    private static final String ES_USERNAME = "monitor.es.user";
    private static final String ES_PD = "monitor.es.password";
    private static final String ES_SSL_ENABLE = "monitor.es.ssl.enable";
    private static final String ES_CERTIFICATE_PATH = "monitor.es.certificate.path";
    private static final String ES_CERTIFICATE_PD = "monitor.es.certificate.password";
    private static final String ES_HTTP_CONNECTION_TIMEOUT = "monitor.es.connection.timeout";
    private static final String ES_HTTP_SOCKET_CONNECTION_TIMEOUT = "monitor.es.socket.connection.timeout";

    private static final String HTTPS_SCHEMA = "https";
    private static final String HTTP_SCHEMA = "http";

    /**
     * Shared by every instance; stays null if the platform has no JKS provider, and
     * createHttpsClient then fails its notNull check.
     */
    private static KeyStore trustStore;

    static {
        try {
            trustStore = KeyStore.getInstance("jks");
        } catch (KeyStoreException e) {
            trustStore = null;
        }
    }

    private String url;
    private String params;

    private QueryResultBuilderEbg() {
    }

    public static QueryResultBuilderEbg build() {
        return new QueryResultBuilderEbg();
    }

    public QueryResultBuilderEbg url(String url) {
        this.url = url;
        return this;
    }

    public QueryResultBuilderEbg params(String params) {
        this.params = params;
        return this;
    }
    /**
     * Both url and params must be set before this call; Asserts.notEmpty throws
     * IllegalStateException if either is null or empty.
     */
    public JSONObject builder() throws IOException {
        Asserts.notEmpty(url, "elasticsearch url");
        Asserts.notEmpty(params, "params");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject resource = httpClientPost(url, params);
        return resource;
    }
    /**
     * Expects the usual search response shape hits.hits[*]._source and returns only the _source
     * objects. Each one is edited in place, so the passed-in response is changed too.
     */
    public JSONArray builderJson(JSONObject resource) throws IOException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        JSONArray ret = new JSONArray();
        // A response without a hits object throws a NullPointerException here, before the loop and
        // outside its catch.
        JSONArray arrays = resource.getJSONObject("hits").getJSONArray("hits");
        int size = arrays.size();
        for (int i = 0; i < size; i++) {
            try {
                JSONObject hit = arrays.getJSONObject(i);
                JSONObject source = hit.getJSONObject("_source");

                JSONObject logtags = source.getJSONObject("logtags");
                // A missing logtags object is replaced with an empty string so every returned
                // record carries the key.
                if (logtags == null) {
                    source.put("logtags", "");
                }

                String message = source.getString("message");
                String message2 = source.getString("message2");
                if (!StringUtils.isEmpty(message)) {
                    message = cleanXss(message);
                    source.put("message", message);
                }

                if (!StringUtils.isEmpty(message2)) {
                    message2 = cleanXss(message2);
                    source.put("message2", message2);
                }
                // Reformats time from UTC ISO form with a T and a trailing Z into space-separated
                // form in the JVM default time zone, keeping milliseconds. A missing or unparsable
                // time throws a ParseException.
                source.put("time", dateFormat.format(simpleDateFormat.parse(source.getString("time"))));
                // A hit that throws anywhere above never reaches this line, so it is silently left
                // out of the result.
                ret.add(source);
            } catch (Exception e) {
            }
        }
        return ret;
    }

    private String cleanXss(String message) {
        return message;
    }

    /**
     * The caller gets either the parsed body of a 200 response or an IOException; any other
     * status, even another 2xx, is treated as a failure.
     */
    private JSONObject httpClientPost(String url, String json) throws IOException {
        HttpClient client = createHttpClient();
        HttpPost post = new HttpPost(url);

        try {
            // Both timeouts default to 300000 ms, which is five minutes. A property value that is
            // not an integer throws NumberFormatException.
            RequestConfig requestConfig = RequestConfig.custom()
                    .setConnectTimeout(Integer.parseInt(System.getProperty(ES_HTTP_CONNECTION_TIMEOUT,"300000")))
                    .setSocketTimeout(Integer.parseInt(System.getProperty(ES_HTTP_SOCKET_CONNECTION_TIMEOUT, "300000")))
                    .build();
            post.setConfig(requestConfig);

            StringEntity se = new StringEntity(json, ContentType.APPLICATION_JSON);
            post.setEntity(se);
            HttpResponse response = client.execute(post);
            // The exception message holds the status line and the response object's toString, not
            // the response body.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                StringBuilder sb = new StringBuilder("Can't access elastic, status:");
                sb.append(response.getStatusLine()).append(", detail:").append(response);
                throw new IOException(sb.toString());
            }
            HttpEntity resEntity = response.getEntity();
            return JSONObject.parseObject(asJson(resEntity));
        } finally {
            // Runs on success and on failure, so the connection is released and the per-call
            // client closed even when an exception is thrown.
            post.releaseConnection();
            if (client instanceof CloseableHttpClient) {
                ((CloseableHttpClient) client).close();
            }
        }
    }

    /**
     * Picks one of three clients: HTTPS with credentials, plain with credentials, or an
     * unauthenticated default client.
     */
    private HttpClient createHttpClient() {

        String username = System.getProperty(ES_USERNAME);
        String password = System.getProperty(ES_PD);
        String usernameEBG = System.getProperty("ebg.es.user");
        String passwordEBG = System.getProperty("ebg.es.password");
        String URLEBG = System.getProperty("ebg.es.url");
        // Setting ebg.es.url switches both credentials to the ebg.es.* properties, even when those
        // are unset. For example, with ebg.es.url set and ebg.es.user missing, username becomes
        // null and the default client is used.
        if (StringUtils.isNotEmpty(URLEBG)){
            username = usernameEBG;
            password = passwordEBG;
        }
        // Boolean.parseBoolean gives false for a missing property, so TLS is off unless it is set
        // to true.
        Boolean isSslEnable = Boolean.parseBoolean(System.getProperty(ES_SSL_ENABLE));

        CloseableHttpClient client;
        // TLS settings only take effect when both username and password are present.
        if (username != null && password != null) {
            // The password property is stored encoded and decoded here before use.
            password = Encrypters.decode(password);
            if (isSslEnable) {
                client = createHttpsClient(username, password);
            } else {
                client = HttpClients.custom()
                        .setDefaultCredentialsProvider(initCreadentials(username, password))
                        .build();
            }
        } else {
            // No credentials and no custom trust store; requests go out unauthenticated.
            client = HttpClients.createDefault();
        }
        return client;

    }

    /**
     * Needs both certificate properties set; otherwise a KDException names the property that is
     * missing.
     */
    private CloseableHttpClient createHttpsClient(String username, String password) {
        Asserts.notNull(trustStore, "trustStore");
        String path = System.getProperty(ES_CERTIFICATE_PATH);
        if (path == null) {
            throw new KDException("Certificate cann't be null when use SSL/TLS, please config: monitor.es.certificate.path");
        }

        String certificatePwd = System.getProperty(ES_CERTIFICATE_PD);
        if (certificatePwd == null) {
            throw new KDException("Certificate password cann't be null when use SSL/TLS, please config: monitor.es.certificate.password");
        }

        // The file is read as a JKS keystore using the certificate password. A wrong path or
        // password fails here and is rethrown as KDException at the catch.
        try (InputStream is = new FileInputStream(FilenameUtils.normalize(path))) {
            trustStore.load(is, certificatePwd.toCharArray());

            //检测本地路径下的证书  将传输的 用 HTTPS
            SSLContext sslContext = SSLContexts.custom()
                    .loadTrustMaterial(trustStore, null)
                    .build();

            // Verifies the server's host name with the library's default verifier, on top of
            // trusting only the loaded certificates.
            SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(
                    sslContext, SSLConnectionSocketFactory.getDefaultHostnameVerifier());

            // Maps both schemes so the same client can still reach a plain http URL.
            Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
                    .register(HTTPS_SCHEMA, sslsf)
                    .register(HTTP_SCHEMA, new PlainConnectionSocketFactory())
                    .build();

            // A basic manager holds one connection, which fits this client being used for a single
            // request.
            BasicHttpClientConnectionManager connectionManager = new BasicHttpClientConnectionManager(
                    socketFactoryRegistry);
            // Basic credentials apply to any host and realm through AuthScope.ANY.
            return HttpClients.custom().
                    setSSLSocketFactory(sslsf).
                    setDefaultCredentialsProvider(initCreadentials(username, password)).
                    setConnectionManager(connectionManager).
                    build();
        } catch (Exception e) {
            throw new KDException(e);
        }
    }

    /**
     * Decompresses gzip or x-gzip bodies itself; any other body is read directly by EntityUtils.
     */
    private String asJson(HttpEntity resEntity) throws IOException {
        Header respHeader = resEntity.getContentEncoding();
        if (respHeader != null && ("gzip".equalsIgnoreCase(respHeader.getValue())
                || "x-gzip".equalsIgnoreCase(respHeader.getValue()))) {
            GzipDecompressingEntity gzipEntity = new GzipDecompressingEntity(resEntity);
            StringBuilder sb = new StringBuilder();
            try (InputStream in = gzipEntity.getContent();
                    InputStreamReader streamReader = new InputStreamReader(in);
                    BufferedReader bufferedReader = new BufferedReader(streamReader);) {
                String line;
                // readLine drops line breaks, so a multi-line body is joined into one line, which
                // still parses as the same JSON.
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
            }
            return sb.toString();
        }
        // Handles uncompressed or non-gzip bodies; EntityUtils uses the charset in the response
        // Content-Type.
        return EntityUtils.toString(resEntity);
    }

    /**
     * Returns new credentials for any host, realm and scheme; the password is already decoded
     * here.
     */
    private CredentialsProvider initCreadentials(String username, String password) {
        CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        credentialsProvider
                .setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(username, password));
        return credentialsProvider;

    }
}
