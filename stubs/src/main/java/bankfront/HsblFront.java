// Stand-in for 恒生银行 (HSBL_DC, part 016) on 127.0.0.1, two doors onto one bank holding accounts, transactions and
// payments from a data file:
//  - the front machine (TCP, one request per connection up to the caller's half-close, UTF-8): the Kingdee front that
//    speaks <simulator><head><bizType/>..</head><body><reqPara/>[<bankMsg/>]</body></simulator> and answers
//    <simulator><head><rspcode/><rspMsg/></head><body><rspPara>..</rspPara></body></simulator> (BIZ_SUCCESS, BIZ_FAIL):
//    BALANCE (balance, aviBalance, lastDayBalance at balDate), DETAIL (the account's transactions from beginDate to
//    endDate), BATCH_PAY (the iFile rows of reqPara, or a pain.001 in bankMsg) and XML (a pain.001 in bankMsg: priority,
//    ACH or cheque), which it writes as a file to the machine's store (as the real front puts it on the bank's FTP) and
//    hands to the bank, which reads it back and takes each payment (txStatus BCC_PAY_SUBMT_SUCCESS), and QUERY_BATCH_PAY
//    (per serialNo BCC_PAY_SUCCESS, BCC_PAY_SUBMT_SUCCESS, BCC_PAY_FAIL with the reason, or BCC_PAY_ID_NOT_EXIST); any
//    other bizType goes to the Kingdee front proxy (FrontProxy) with the same files;
//  - the HSBC API (HTTPS on the next port, its certificate made at start): POST with the headers x-hsbc-client-id,
//    x-hsbc-client-secret and x-hsbc-profile-id of the data file and a JSON body whose one field is the Base64 of an
//    ASCII-armoured OpenPGP message encrypted to the bank's key and signed with the customer's, which it decrypts and
//    verifies; it answers {"statusCode", "statusDesc", ...} with its report sealed the same way (to the customer, signed
//    by the bank), or {"error", "description"} for a caller or message it refuses:
//    /accounts/balances {"balancesRequestBase64"}: a camt.052 report (Bal ITBD booked, ITAV available);
//    /accounts/transactions {"transactionsRequestBase64"}: one day's transactions as camt.053, pageSize entries a page,
//    the next page asked for with the x-batch-token header its answer carries;
//    /payments/single and /payments/bulk {"paymentBase64"}: a pain.001 taken as above, {"referenceId", "responseBase64":
//    its pain.002}; /payments/status {"paymentEnquiryBase64"}: a StatusEnquiry by ReferenceID, its pain.002 (TxSts ACSC
//    done, ACCP in clearing, RJCT refused with the reason in StsRsnInf/AddtlInf), statusCode the group's status.
// Taking a payment debits its payer if that covers the amount (else refused: 余额不足) and credits a payee the bank holds,
// which is done at once; one to another bank, and a cheque, waits for the clearing (settle(), which main() runs every
// minute) and is done then. A file whose initiating party is not the data file's customerId, whose NbOfTxs or CtrlSum do not
// match its transactions, or whose payer the bank does not hold, is refused whole.
// The OpenPGP keys and the TLS certificate are made for the run: hostKeys() are the settings the host needs (privateKeyPath
// and publicKeyPath, the Base64 of the customer's secret key ring and of the bank's public key ring, and privateKeyPd,
// the passphrase of the former); clientSockets() trusts the API's certificate. main() writes them to hsbl-host-keys.json
// and hsbl-api-trust.p12 (password changeit) in the working directory.
//   java bankfront.HsblFront <data file> [port]      port 0 = free ports, printed; the API on the next port.
// Data file: {"customerId", "clientId", "clientSecret", "profileId", "institutionCode", "pageSize",
//             "accounts": [{"accNo", "accName", "currency", "balance", "frozen"}],
//             "transactions": [{"accNo", "date" (yyyy-MM-dd, or "today" / "today-N"), "time" (HHmmss), "side" (C credit,
//                               D debit), "amount", "oppAccNo", "oppAccName", "oppBankName", "summary"}]}
package bankfront;

import static bankfront.FrontData.child;
import static bankfront.FrontData.fields;
import static java.time.format.DateTimeFormatter.BASIC_ISO_DATE;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.openpgp.PGPException;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class HsblFront {

    private static final String OK = "BIZ_SUCCESS";
    private static final String DONE = "ACSC";
    private static final String CLEARING = "ACCP";
    private static final String REFUSED = "RJCT";
    private static final Namespace PAIN001 = Namespace.getNamespace("urn:iso:std:iso:20022:tech:xsd:pain.001.001.03");
    private static final char[] TRUST_PASSWORD = "changeit".toCharArray();
    private static final DateTimeFormatter DAY = DateTimeFormatter.ISO_LOCAL_DATE;

    private final JSONObject data;
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private final List<JSONObject> transactions = new ArrayList<>();
    /** Payments by serial (the pain.001 EndToEndId, the iFile serialNo): {accNo, status ACSC / ACCP / RJCT, reason}. */
    private final Map<String, JSONObject> payments = new HashMap<>();
    /** API payment messages by referenceId: {msgId, serials}. */
    private final Map<String, JSONObject> references = new HashMap<>();
    /** Detail pages still to give by x-batch-token: {accNo, date, from}. */
    private final Map<String, JSONObject> tokens = new HashMap<>();
    private final FrontProxy machine = new FrontProxy();
    private final FrontPgp pgp = new FrontPgp("HSBL customer", "HSBC API stand-in");
    private final Map<String, String> hostKeys = new LinkedHashMap<>();
    private final X509Certificate certificate;
    private final HttpsServer api;
    private int referenceCount;

    private HsblFront(JSONObject data) throws IOException, GeneralSecurityException, PGPException {
        this.data = data;
        accounts.putAll(FrontData.accounts(data));
        transactions.addAll(FrontData.transactions(data));
        transactions.sort(Comparator.comparing(t -> t.get("date") + Objects.toString(t.getString("time"), "")));
        FrontData.balancesAfter(accounts, transactions);
        hostKeys.put("privateKeyPath", pgp.customerSecretRing());
        hostKeys.put("publicKeyPath", pgp.bankPublicRing());
        hostKeys.put("privateKeyPd", pgp.passphrase());
        KeyPair tls = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        certificate = selfSigned(tls);
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("api", tls.getPrivate(), TRUST_PASSWORD, new Certificate[] {certificate});
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, TRUST_PASSWORD);
        SSLContext tlsContext = SSLContext.getInstance("TLS");
        tlsContext.init(keys.getKeyManagers(), null, null);
        api = HttpsServer.create();
        api.setHttpsConfigurator(new HttpsConfigurator(tlsContext));
        api.createContext("/", this::api);
    }

    public static void main(String[] args) throws Exception {
        HsblFront front = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
        Files.write(Paths.get("hsbl-host-keys.json"), JSON.toJSONString(front.hostKeys(), true).getBytes(StandardCharsets.UTF_8));
        try (OutputStream out = new FileOutputStream("hsbl-api-trust.p12")) {
            front.trustStore().store(out, TRUST_PASSWORD);
        }
        Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(front::settle, 1, 1, TimeUnit.MINUTES);
        System.out.println("HSBL front machine on 127.0.0.1:" + front.port() + ", HSBC API on https://127.0.0.1:" + front.apiPort()
                + "; host key settings in hsbl-host-keys.json, the API's certificate in hsbl-api-trust.p12");
    }

    /** Loads the data file and serves the front machine on 127.0.0.1:port and the API on the next port (0 = free ports). */
    public static HsblFront start(String dataFile, int port) throws Exception {
        HsblFront front = new HsblFront(FrontData.read(dataFile));
        front.machine.listen(port, "hsbl-front", "UTF-8", front::answer);
        front.api.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port == 0 ? 0 : port + 1), 0);
        front.api.start();
        return front;
    }

    public int port() {
        return machine.port();
    }

    public int apiPort() {
        return api.getAddress().getPort();
    }

    public void stop() throws IOException {
        machine.stop();
        api.stop(0);
    }

    /** The host's key settings for this run: privateKeyPath, publicKeyPath (Base64 of armoured key rings), privateKeyPd. */
    public Map<String, String> hostKeys() {
        return hostKeys;
    }

    /** Sockets that trust the API's certificate. */
    public SSLSocketFactory clientSockets() throws GeneralSecurityException, IOException {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trustStore());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        return context.getSocketFactory();
    }

    private KeyStore trustStore() throws GeneralSecurityException, IOException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("hsbc-api", certificate);
        return store;
    }

    /** The clearing: each payment to another bank still in it is done. */
    public synchronized void settle() {
        payments.values().stream().filter(p -> CLEARING.equals(p.getString("status"))).forEach(p -> p.put("status", DONE));
    }

    // ---- the front machine ----

    private byte[] answer(byte[] request) throws IOException {
        Element root;
        try {
            root = new SAXBuilder().build(new ByteArrayInputStream(request)).getRootElement();
        } catch (Exception e) {
            return simulator("BIZ_FAIL", "报文错误：" + e.getMessage(), new Element("rspPara"));
        }
        String bizType = String.valueOf(root.getChild("head") == null ? null : root.getChild("head").getChildText("bizType"));
        Element in = root.getChild("body").getChild("reqPara");
        Element out = new Element("rspPara");
        String error;
        switch (bizType) {
            case "BALANCE":
                error = balance(in.getChild("list"), child(out, "list", null), in.getChildText("balDate"));
                break;
            case "DETAIL":
                error = detail(in.getChild("list"), out);
                break;
            case "BATCH_PAY":
            case "XML":
                error = root.getChild("body").getChild("bankMsg") == null ? iFile(in, out)
                        : painFile(new String(Base64.getMimeDecoder().decode(root.getChild("body").getChildText("bankMsg")), StandardCharsets.UTF_8), out);
                break;
            case "QUERY_BATCH_PAY":
                error = query(in, out);
                break;
            default:
                return machine.answer(request);
        }
        return simulator(error == null ? OK : "BIZ_FAIL", error == null ? "" : error, out);
    }

    private static byte[] simulator(String code, String message, Element rspPara) throws IOException {
        Element reply = new Element("simulator");
        fields(child(reply, "head", null), "rspcode", code, "rspMsg", message);
        child(reply, "body", null).addContent(rspPara);
        return new XMLOutputter(Format.getPrettyFormat().setEncoding("UTF-8")).outputString(new Document(reply)).getBytes(StandardCharsets.UTF_8);
    }

    private synchronized String balance(Element in, Element list, String balDate) {
        String accNo = in.getChildText("acntNo");
        JSONObject a = accounts.get(accNo);
        Element status = child(list, "status", null);
        if (a == null) {
            fields(status, "code", "ACNT_NOT_EXIST", "msg", "账户" + accNo + "不存在");
            fields(list, "acntNo", accNo, "currency", in.getChildText("currency"), "balance", "", "aviBalance", "", "balDate", "", "lastDayBalance", "");
            return null;
        }
        LocalDate day = balDate == null || balDate.isEmpty() ? LocalDate.now() : LocalDate.parse(balDate, BASIC_ISO_DATE);
        BigDecimal balance = balanceAt(a, day);
        fields(status, "code", OK, "msg", "");
        fields(list, "acntNo", accNo, "currency", a.getString("currency"), "balance", plain(balance),
                "aviBalance", plain(balance.subtract(a.getBigDecimal("balance").subtract(FrontData.available(a)))),
                "balDate", day.equals(LocalDate.now()) ? LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                        : day.format(BASIC_ISO_DATE) + "235959",
                "lastDayBalance", plain(balanceAt(a, day.minusDays(1))));
        return null;
    }

    /** The account's balance at the end of the day. */
    private BigDecimal balanceAt(JSONObject account, LocalDate day) {
        BigDecimal balance = account.getBigDecimal("balance");
        for (JSONObject t : transactions) {
            if (t.getString("accNo").equals(account.getString("accNo")) && ((LocalDate) t.get("date")).isAfter(day)) {
                balance = balance.subtract(FrontData.signed(t));
            }
        }
        return balance;
    }

    private synchronized String detail(Element in, Element out) {
        String accNo = in.getChildText("acntNo");
        Element status = child(out, "status", null);
        if (!accounts.containsKey(accNo)) {
            fields(status, "code", "ACNT_NOT_EXIST", "msg", "账户" + accNo + "不存在");
            return null;
        }
        fields(status, "code", OK, "msg", "");
        for (JSONObject t : held(accNo, LocalDate.parse(in.getChildText("beginDate"), BASIC_ISO_DATE), LocalDate.parse(in.getChildText("endDate"), BASIC_ISO_DATE))) {
            fields(child(out, "list", null), "acntNo", accNo, "txDate", ((LocalDate) t.get("date")).format(BASIC_ISO_DATE), "txTime", t.getString("time"),
                    "cdFlag", "D".equals(t.getString("side")) ? "DEBIT" : "CREDIT", "txAmt", t.getString("amount"),
                    "currency", accounts.get(accNo).getString("currency"), "balance", plain(t.getBigDecimal("balance")),
                    "oppAcntNo", t.getString("oppAccNo"), "oppAcntName", t.getString("oppAccName"), "oppBankName", t.getString("oppBankName"),
                    "explanation", t.getString("summary"), "relationId", t.getString("relationId"), "transType", "NTRF");
        }
        return null;
    }

    /** The account's transactions between the days, oldest first. */
    private List<JSONObject> held(String accNo, LocalDate from, LocalDate to) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : transactions) {
            LocalDate date = (LocalDate) t.get("date");
            if (t.getString("accNo").equals(accNo) && !date.isBefore(from) && !date.isAfter(to)) {
                list.add(t);
            }
        }
        return list;
    }

    /** An iFile batch: its rows written as the file "IFILE_<batchSequence>.txt", which the bank then reads and takes. */
    private synchronized String iFile(Element in, Element out) {
        if (!data.getString("customerId").equals(in.getChildText("connectCustomerID"))) {
            return "HSBC Connect客户号" + in.getChildText("connectCustomerID") + "不符";
        }
        StringBuilder file = new StringBuilder();
        for (Element row : in.getChildren("list")) {
            file.append(String.join("|", row.getChildText("serialNo"), row.getChildText("acntNo"), row.getChildText("txAmt"), row.getChildText("oppAcntNo"),
                    row.getChildText("oppAcntName"), row.getChildText("oppBankName"), row.getChildText("explanation"))).append("\r\n");
        }
        String name = "IFILE_" + in.getChildText("batchSequence") + ".txt";
        machine.files.put(name, file.toString());
        List<String[]> rows = new ArrayList<>();
        for (String line : machine.files.get(name).split("\r\n")) {
            rows.add(line.split("\\|", -1));
        }
        for (String[] r : rows) {
            if (!accounts.containsKey(r[1])) {
                return "付款账户" + r[1] + "不存在";
            }
        }
        for (String[] r : rows) {
            take(r[0], r[1], new BigDecimal(r[2]), r[3], r[4], r[5], r[6], false);
            taken(out, r[0]);
        }
        return null;
    }

    /** A pain.001 file: written as "PAIN001_<MsgId>.xml", then read back and taken whole, or refused whole. */
    private synchronized String painFile(String xml, Element out) {
        try {
            Element document = new SAXBuilder().build(new StringReader(xml)).getRootElement();
            String name = "PAIN001_" + text(document, "CstmrCdtTrfInitn/GrpHdr/MsgId") + ".xml";
            machine.files.put(name, xml);
            for (String serial : pain(new SAXBuilder().build(new StringReader(machine.files.get(name))).getRootElement())) {
                taken(out, serial);
            }
            return null;
        } catch (IllegalArgumentException e) {
            return e.getMessage();
        } catch (Exception e) {
            return "付款文件无法解析：" + e.getMessage();
        }
    }

    private static void taken(Element out, String serial) {
        Element list = child(out, "list", null);
        fields(list, "sequence", serial, "txStatus", "BCC_PAY_SUBMT_SUCCESS");
        fields(child(list, "status", null), "code", OK, "msg", "已受理");
    }

    /** Checks a pain.001 document (IllegalArgumentException: why it is refused) and takes its payments; their serials. */
    private List<String> pain(Element document) {
        Element initiation = document.getChild("CstmrCdtTrfInitn", PAIN001);
        if (!data.getString("customerId").equals(text(initiation, "GrpHdr/InitgPty/Id/OrgId/Othr/Id"))) {
            throw new IllegalArgumentException("发起方" + text(initiation, "GrpHdr/InitgPty/Id/OrgId/Othr/Id") + "不是本行客户");
        }
        List<Element[]> txs = new ArrayList<>();
        BigDecimal sum = BigDecimal.ZERO;
        for (Element info : initiation.getChildren("PmtInf", PAIN001)) {
            if (!accounts.containsKey(text(info, "DbtrAcct/Id/Othr/Id"))) {
                throw new IllegalArgumentException("付款账户" + text(info, "DbtrAcct/Id/Othr/Id") + "不存在");
            }
            for (Element tx : info.getChildren("CdtTrfTxInf", PAIN001)) {
                txs.add(new Element[] {info, tx});
                sum = sum.add(new BigDecimal(text(tx, "Amt/InstdAmt")));
            }
        }
        String controlSum = text(initiation, "GrpHdr/CtrlSum");
        if (Integer.parseInt(text(initiation, "GrpHdr/NbOfTxs")) != txs.size() || controlSum != null && new BigDecimal(controlSum).compareTo(sum) != 0) {
            throw new IllegalArgumentException("笔数或总金额与付款明细不符");
        }
        List<String> serials = new ArrayList<>();
        for (Element[] t : txs) {
            boolean cheque = "CHK".equals(text(t[0], "PmtMtd"));
            String serial = text(t[1], "PmtId/EndToEndId");
            take(serial, text(t[0], "DbtrAcct/Id/Othr/Id"), new BigDecimal(text(t[1], "Amt/InstdAmt")), cheque ? null : text(t[1], "CdtrAcct/Id/Othr/Id"),
                    text(t[1], "Cdtr/Nm"), text(t[1], "CdtrAgt/FinInstnId/Nm"), text(t[1], "RmtInf/Ustrd"), cheque);
            serials.add(serial);
        }
        return serials;
    }

    /** The text at the path of pain.001 children, or null. */
    private static String text(Element element, String path) {
        Element e = element;
        for (String name : path.split("/")) {
            e = e == null ? null : e.getChild(name, PAIN001);
        }
        return e == null ? null : e.getTextTrim();
    }

    /** Takes a payment: refused, done (a payee held here) or in the clearing (another bank's payee, a cheque). */
    private void take(String serial, String payerNo, BigDecimal amount, String payeeNo, String payeeName, String payeeBank, String summary, boolean cheque) {
        JSONObject payer = accounts.get(payerNo);
        JSONObject payment = new JSONObject();
        payment.put("accNo", payerNo);
        payments.put(serial, payment);
        if (amount.signum() <= 0 || FrontData.available(payer).compareTo(amount) < 0) {
            payment.put("status", REFUSED);
            payment.put("reason", "余额不足或金额不正确");
            return;
        }
        for (JSONObject t : FrontData.transfer(accounts, payer, amount, payeeNo, payeeName, payeeBank, summary)) {
            t.put("time", LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmss")));
            t.put("relationId", serial);
            transactions.add(t);
        }
        payment.put("status", !cheque && accounts.containsKey(payeeNo) ? DONE : CLEARING);
        payment.put("reason", cheque ? "支票待签发" : accounts.containsKey(payeeNo) ? "交易成功" : "清算中");
    }

    private synchronized String query(Element in, Element out) {
        for (Element row : in.getChildren("list")) {
            String serial = row.getChildText("serialNo");
            JSONObject p = payments.get(serial);
            String txStatus = p == null ? "BCC_PAY_ID_NOT_EXIST" : DONE.equals(p.getString("status")) ? "BCC_PAY_SUCCESS"
                    : CLEARING.equals(p.getString("status")) ? "BCC_PAY_SUBMT_SUCCESS" : "BCC_PAY_FAIL";
            Element list = child(out, "list", null);
            fields(list, "serialNo", serial, "txStatus", txStatus);
            fields(child(list, "status", null), "code", txStatus, "msg", p == null ? "无此付款流水号" : p.getString("reason"));
        }
        return null;
    }

    // ---- the HSBC API ----

    private void api(HttpExchange exchange) throws IOException {
        JSONObject reply;
        Map<String, String> headers = new HashMap<>();
        try {
            for (String[] h : new String[][] {{"x-hsbc-client-id", "clientId"}, {"x-hsbc-client-secret", "clientSecret"}, {"x-hsbc-profile-id", "profileId"}}) {
                if (!data.getString(h[1]).equals(exchange.getRequestHeaders().getFirst(h[0]))) {
                    throw new IllegalStateException("unauthorized:" + h[0] + " 不符");
                }
            }
            JSONObject body = JSON.parseObject(new String(ByteStreams.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8));
            String path = exchange.getRequestURI().getPath();
            String field = path.endsWith("/balances") ? "balancesRequestBase64" : path.endsWith("/transactions") ? "transactionsRequestBase64"
                    : path.endsWith("/status") ? "paymentEnquiryBase64" : "paymentBase64";
            byte[] message;
            try {
                message = pgp.open(Base64.getMimeDecoder().decode(body.getString(field)));
            } catch (Exception e) {
                throw new IllegalStateException("invalid_message:" + field + " 无法解密或签名不符：" + e.getMessage(), e);
            }
            reply = apiCall(path, message, exchange.getRequestHeaders().getFirst("x-batch-token"), headers);
        } catch (IllegalStateException e) {
            reply = new JSONObject();
            reply.put("error", e.getMessage().substring(0, e.getMessage().indexOf(':')));
            reply.put("description", e.getMessage().substring(e.getMessage().indexOf(':') + 1));
        } catch (Exception e) {
            reply = new JSONObject();
            reply.put("error", "invalid_request");
            reply.put("description", String.valueOf(e));
        }
        headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
        FrontData.reply(exchange, 200, "application/json", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private synchronized JSONObject apiCall(String path, byte[] message, String token, Map<String, String> headers) throws Exception {
        JSONObject reply = new JSONObject();
        reply.put("statusCode", "ACCP");
        reply.put("statusDesc", "Accepted");
        if (path.endsWith("/balances") || path.endsWith("/transactions")) {
            JSONObject request = JSON.parseObject(new String(message, StandardCharsets.UTF_8));
            JSONObject account = path.endsWith("/balances") ? request.getJSONArray("accountBalances").getJSONObject(0) : request;
            JSONObject a = accounts.get(account.getString("accountNumber"));
            if (a == null || !data.getString("institutionCode").equals(account.getString("institutionCode"))) {
                return refuse(reply, "account " + account.getString("accountNumber") + " of " + account.getString("institutionCode") + " not found");
            }
            Element report = path.endsWith("/balances") ? camt052(a) : camt053(a, LocalDate.parse(account.getString("transactionDate"), DAY), token, headers);
            if (report == null) {
                return refuse(reply, "invalid x-batch-token " + token);
            }
            reply.put("reportBase64", Base64.getEncoder().encodeToString(pgp.seal(xml(report))));
            return reply;
        }
        Element document = new SAXBuilder().build(new ByteArrayInputStream(message)).getRootElement();
        String reference;
        if (path.endsWith("/status")) {
            reference = document.getChild("Key").getChildText("ReferenceID");
            if (!data.getString("profileId").equals(document.getChildText("ProfileID")) || !references.containsKey(reference)) {
                throw new IllegalStateException("not_found:referenceId " + reference + " 不存在");
            }
        } else {
            List<String> serials;
            try {
                serials = pain(document);
            } catch (IllegalArgumentException e) {
                return refuse(reply, e.getMessage());
            }
            reference = "HSBC" + String.format("%08d", ++referenceCount);
            JSONObject r = new JSONObject();
            r.put("msgId", text(document, "CstmrCdtTrfInitn/GrpHdr/MsgId"));
            r.put("serials", serials);
            references.put(reference, r);
            reply.put("referenceId", reference);
        }
        Element report = pain002(reference);
        String group = report.getChild("CstmrPmtStsRpt", report.getNamespace()).getChild("OrgnlGrpInfAndSts", report.getNamespace())
                .getChildText("GrpSts", report.getNamespace());
        reply.put("statusCode", group);
        reply.put("statusDesc", payments.get(references.get(reference).getJSONArray("serials").getString(0)).getString("reason"));
        reply.put("responseBase64", Base64.getEncoder().encodeToString(pgp.seal(xml(report))));
        return reply;
    }

    private static JSONObject refuse(JSONObject reply, String why) {
        reply.put("statusCode", REFUSED);
        reply.put("statusDesc", why);
        return reply;
    }

    private Element camt052(JSONObject a) {
        Namespace ns = Namespace.getNamespace("urn:iso:std:iso:20022:tech:xsd:camt.052.001.02");
        Element document = new Element("Document", ns);
        Element report = iso(iso(document, ns, "BkToCstmrAcctRpt"), ns, "Rpt");
        iso(report, ns, "Id").setText(UUID.randomUUID().toString());
        iso(iso(iso(iso(report, ns, "Acct"), ns, "Id"), ns, "Othr"), ns, "Id").setText(a.getString("accNo"));
        for (String[] b : new String[][] {{"ITBD", plain(a.getBigDecimal("balance"))}, {"ITAV", plain(FrontData.available(a))}}) {
            Element bal = iso(report, ns, "Bal");
            iso(iso(iso(bal, ns, "Tp"), ns, "CdOrPrtry"), ns, "Cd").setText(b[0]);
            iso(bal, ns, "Amt").setText(b[1]).setAttribute("Ccy", a.getString("currency"));
            iso(bal, ns, "CdtDbtInd").setText("CRDT");
            iso(iso(bal, ns, "Dt"), ns, "DtTm").setText(LocalDateTime.now().withNano(0).toString());
        }
        return document;
    }

    /** One page of the day's transactions, from the page the token names (none: the first); null for a token not given for them. */
    private Element camt053(JSONObject a, LocalDate day, String token, Map<String, String> headers) {
        int from = 0;
        if (token != null && !token.isEmpty()) {
            JSONObject page = tokens.remove(token);
            if (page == null || !page.getString("accNo").equals(a.getString("accNo")) || !page.getString("date").equals(day.toString())) {
                return null;
            }
            from = page.getIntValue("from");
        }
        List<JSONObject> all = held(a.getString("accNo"), day, day);
        int to = Math.min(all.size(), from + data.getIntValue("pageSize"));
        Namespace ns = Namespace.getNamespace("urn:iso:std:iso:20022:tech:xsd:camt.053.001.02");
        Element document = new Element("Document", ns);
        Element statement = iso(document, ns, "BkToCstmrStmt");
        Element pagination = iso(iso(statement, ns, "GrpHdr"), ns, "MsgPgntn");
        iso(pagination, ns, "PgNb").setText(String.valueOf(from / data.getIntValue("pageSize") + 1));
        iso(pagination, ns, "LastPgInd").setText(String.valueOf(to == all.size()));
        if (to < all.size()) {
            String next = UUID.randomUUID().toString();
            JSONObject page = new JSONObject();
            page.put("accNo", a.getString("accNo"));
            page.put("date", day.toString());
            page.put("from", to);
            tokens.put(next, page);
            headers.put("x-batch-token", next);
        }
        Element stmt = iso(statement, ns, "Stmt");
        iso(iso(iso(iso(stmt, ns, "Acct"), ns, "Id"), ns, "Othr"), ns, "Id").setText(a.getString("accNo"));
        for (JSONObject t : all.subList(from, to)) {
            Element entry = iso(stmt, ns, "Ntry");
            iso(entry, ns, "Amt").setText(t.getString("amount")).setAttribute("Ccy", a.getString("currency"));
            iso(entry, ns, "CdtDbtInd").setText("D".equals(t.getString("side")) ? "DBIT" : "CRDT");
            iso(entry, ns, "Sts").setText("BOOK");
            iso(iso(entry, ns, "ValDt"), ns, "Dt").setText(day.format(DAY));
            iso(entry, ns, "AddtlNtryInf").setText(t.getString("oppAccName") + " " + (t.getString("summary") == null ? "" : t.getString("summary")));
        }
        return document;
    }

    /** The pain.002 status report of the payments of an API reference. */
    private Element pain002(String reference) {
        Namespace ns = Namespace.getNamespace("urn:iso:std:iso:20022:tech:xsd:pain.002.001.03");
        JSONObject r = references.get(reference);
        Element document = new Element("Document", ns);
        Element report = iso(document, ns, "CstmrPmtStsRpt");
        iso(iso(report, ns, "GrpHdr"), ns, "MsgId").setText(reference);
        Element group = iso(report, ns, "OrgnlGrpInfAndSts");
        iso(group, ns, "OrgnlMsgId").setText(r.getString("msgId"));
        Element info = iso(report, ns, "OrgnlPmtInfAndSts");
        int done = 0;
        int refused = 0;
        for (Object serial : r.getJSONArray("serials")) {
            JSONObject p = payments.get(serial.toString());
            done += DONE.equals(p.getString("status")) ? 1 : 0;
            refused += REFUSED.equals(p.getString("status")) ? 1 : 0;
            Element tx = iso(info, ns, "TxInfAndSts");
            iso(tx, ns, "OrgnlEndToEndId").setText(serial.toString());
            iso(tx, ns, "TxSts").setText(p.getString("status"));
            iso(iso(tx, ns, "StsRsnInf"), ns, "AddtlInf").setText(p.getString("reason"));
        }
        int all = r.getJSONArray("serials").size();
        iso(group, ns, "GrpSts").setText(refused == all ? REFUSED : refused > 0 ? "PART" : done == all ? DONE : CLEARING);
        return document;
    }

    private static Element iso(Element parent, Namespace ns, String name) {
        Element e = new Element(name, ns);
        parent.addContent(e);
        return e;
    }

    private static byte[] xml(Element document) {
        return new XMLOutputter(Format.getCompactFormat().setEncoding("UTF-8")).outputString(new Document(document)).getBytes(StandardCharsets.UTF_8);
    }

    private static String plain(BigDecimal amount) {
        return amount.setScale(2).toPlainString();
    }

    // ---- TLS, made for the run ----

    private static X509Certificate selfSigned(KeyPair key) throws GeneralSecurityException, IOException {
        X500Name name = new X500Name("CN=127.0.0.1, O=HSBC API stand-in");
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(System.currentTimeMillis()));
        tbs.setIssuer(name);
        tbs.setSubject(name);
        tbs.setStartDate(new Time(new Date(System.currentTimeMillis() - 60000)));
        tbs.setEndDate(new Time(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30))));
        tbs.setSignature(algorithm);
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(key.getPublic().getEncoded()));
        tbs.setExtensions(new Extensions(new Extension(Extension.subjectAlternativeName, false,
                new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")).getEncoded(ASN1Encoding.DER))));
        TBSCertificate certificate = tbs.generateTBSCertificate();
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(key.getPrivate());
        signer.update(certificate.getEncoded(ASN1Encoding.DER));
        ASN1EncodableVector signed = new ASN1EncodableVector();
        signed.add(certificate);
        signed.add(algorithm);
        signed.add(new DERBitString(signer.sign()));
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(new DERSequence(signed).getEncoded(ASN1Encoding.DER)));
    }
}
