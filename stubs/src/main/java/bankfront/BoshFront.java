// Stand-in for the bank of 上海银行 (BOSH_DC) behind its Koal SSL proxy, and the enterprise's sign server, on 127.0.0.1:
//  - sign server, raw TCP in GBK: <msg><msg_head><msg_id>1005</msg_id>...</msg_head><msg_body><origin_data_len/>
//    <origin_data/></msg_body></msg> (origin_data_len the byte length of origin_data in GBK), answered <msg><msg_head/>
//    <msg_body><signed_data/></msg_body></msg> or <msg_body><error_no/></msg_body>; signed_data is MIME Base64 (lines
//    of 76) of a 4-byte length, the origin in GBK and its SHA256withRSA signature with the key it makes at start;
//  - bank, HTTP POST /CM/APIReqServlet, form body in GBK dse_sessionId=...&opName=...&reqData=... where reqData is the
//    XML <BOSEBankData><opReq><serialNo/><reqTime/><ReqParam/></opReq></BOSEBankData> or, URL-encoded, its signed_data
//    (login1_1Op and the transfers must be signed by the sign server); answered <BOSEBankData><opRep><serialNo/>
//    <retCode/><errMsg/>...</opRep></BOSEBankData> in GBK (retCode 0 done). login1_1Op (ReqParam USID, PSWD = upper-case
//    hex SHA-256 of the password) gives opResult/dse_sessionId, which every other operation needs. From a data file:
//    batchQueryBalanceCurrent1_1Op (opReqSet/opRequest/ACNO, each answered in opResultSet/opResult ACNO BIZH YUER KYER),
//    queryHistoryCurrentBalance1_1Op (ACNO, DATE: opResult/AVLB the balance at the end of that day),
//    queryDailyCurrentList1_1Op and queryHistoryCurrentList1_1Op (ACNO, QSRQ..ZZRQ, amounts MIFS..MAFS: opResult/ACNO
//    and opResultSet/opResult CDFG (1 debit, 2 credit) FSJE FSSJ (HH:mm) JYRQ (yyyy年MM月dd日) DFZH DFHM YUER YOTU BEZH
//    PATI T24F; no record, also of an account it does not hold: C6666), the transfers transferInnerBank1_1Op, transferSameCity1_1Op (BCCD needed),
//    transferDiffCity1_1Op and transferCrossBank1_1Op (FKZH, SKZH, SKHM, JYJE, YOTU, BEZH: accepted under serialNo,
//    debiting the payer if held and covered and crediting a held payee, recorded S or F with the reason) and
//    queryTransferResult1_1Op (YLSH: opResult JYZT, JGSM).
//   java bankfront.BoshFront <data file> [port [signPort]]   port 0 = free ports, printed; signPort defaults to port + 1.
// Data file: {"userId": "...", "password": "...", "accounts": [{"accNo", "accName", "currency", "balance", "frozen"}],
//             "transactions": [{"accNo", "date" (yyyy-MM-dd, or "today" / "today-N"), "time" (HHmmss), "side" (C credit,
//                               D debit), "amount", "oppAccNo", "oppAccName", "summary"}]}
package bankfront;

import static bankfront.FrontData.child;
import static bankfront.FrontData.fields;

import static java.time.format.DateTimeFormatter.BASIC_ISO_DATE;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;
import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class BoshFront {

    private static final String CHARSET = "GBK";
    private static final String OK = "0";
    private static final List<String> SIGNED = Arrays.asList("login1_1Op", "transferInnerBank1_1Op", "transferSameCity1_1Op",
            "transferDiffCity1_1Op", "transferCrossBank1_1Op");

    private final String userId;
    private final String password;
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private final List<JSONObject> transactions = new ArrayList<>();
    /** Transfers by serialNo: {JYZT, JGSM}. */
    private final Map<String, String[]> payments = new HashMap<>();
    private final Set<String> sessions = new HashSet<>();
    private final KeyPair signKey;
    private final ExecutorService workers = Executors.newCachedThreadPool();
    private HttpServer server;
    private ServerSocket signServer;
    private int serial;

    private BoshFront(JSONObject data) throws IOException {
        userId = data.getString("userId");
        password = data.getString("password");
        accounts.putAll(FrontData.accounts(data));
        List<JSONObject> held = FrontData.transactions(data);
        FrontData.balancesAfter(accounts, held);
        held.forEach(this::addTransaction);
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            signKey = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        BoshFront front = start(args[0], port, args.length > 2 ? Integer.parseInt(args[2]) : port == 0 ? 0 : port + 1);
        System.out.println("BOSH bank front listening on http://127.0.0.1:" + front.port() + "/CM/APIReqServlet, sign server on 127.0.0.1:"
                + front.signPort());
    }

    /** Loads the data file and serves the bank on 127.0.0.1:port and the sign server on port + 1 (0 = free ports). */
    public static BoshFront start(String dataFile, int port) throws IOException {
        return start(dataFile, port, port == 0 ? 0 : port + 1);
    }

    public static BoshFront start(String dataFile, int port, int signPort) throws IOException {
        BoshFront front = new BoshFront(FrontData.read(dataFile));
        front.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        front.server.createContext("/CM/APIReqServlet", front::handle);
        front.server.start();
        front.signServer = FrontData.listen(signPort, "bosh-sign-server", front.workers, front::sign);
        return front;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public int signPort() {
        return signServer.getLocalPort();
    }

    public void stop() throws IOException {
        server.stop(0);
        signServer.close();
        workers.shutdownNow();
    }

    /** The sign server: signs origin_data when origin_data_len is its length. */
    private void sign(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(60000);
            Element body = new Element("msg_body");
            try {
                Element request = new SAXBuilder().build(new StringReader(new String(FrontData.readAll(s.getInputStream()), CHARSET))).getRootElement();
                Element originData = request.getChild("msg_body").getChild("origin_data");
                String origin = originData.getChildren().isEmpty() ? originData.getText()
                        : new XMLOutputter(Format.getRawFormat().setOmitDeclaration(true)).outputString(originData.getContent());
                byte[] bytes = origin.getBytes(CHARSET);
                if (!"1005".equals(request.getChild("msg_head").getChildText("msg_id"))
                        || Integer.parseInt(request.getChild("msg_body").getChildText("origin_data_len")) != bytes.length) {
                    fields(body, "error_no", "-1001");
                } else {
                    Signature signer = Signature.getInstance("SHA256withRSA");
                    signer.initSign(signKey.getPrivate());
                    signer.update(bytes);
                    byte[] signature = signer.sign();
                    ByteBuffer signed = ByteBuffer.allocate(4 + bytes.length + signature.length).putInt(bytes.length).put(bytes).put(signature);
                    fields(body, "signed_data", Base64.getMimeEncoder().encodeToString(signed.array()));
                }
            } catch (Exception e) {
                fields(body, "error_no", "-1000");
            }
            Element reply = new Element("msg");
            fields(child(reply, "msg_head", null), "msg_type", "0", "msg_id", "1005", "msg_sn", "0", "version", "1");
            reply.addContent(body);
            s.getOutputStream().write(new XMLOutputter(Format.getCompactFormat().setEncoding(CHARSET)).outputString(new Document(reply)).getBytes(CHARSET));
            s.getOutputStream().flush();
        } catch (IOException e) {
            // the caller went away: nothing to answer
        }
    }

    /** The origin of signed data that the sign server signed, or null. */
    private String verified(String signedData) {
        try {
            ByteBuffer signed = ByteBuffer.wrap(Base64.getMimeDecoder().decode(signedData));
            byte[] origin = new byte[signed.getInt()];
            signed.get(origin);
            byte[] signature = new byte[signed.remaining()];
            signed.get(signature);
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(signKey.getPublic());
            verifier.update(origin);
            return verifier.verify(signature) ? new String(origin, CHARSET) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Element opRep = new Element("opRep");
        Element out = new Element("out");
        try {
            String form = new String(ByteStreams.toByteArray(exchange.getRequestBody()), CHARSET);
            int op = form.indexOf("&opName=");
            int data = form.indexOf("&reqData=");
            String session = form.substring("dse_sessionId=".length(), op);
            String opName = form.substring(op + "&opName=".length(), data);
            String reqData = form.substring(data + "&reqData=".length());
            String xml = reqData.startsWith("<") ? null : verified(URLDecoder.decode(reqData, CHARSET));
            if (xml == null && (SIGNED.contains(opName) || !reqData.startsWith("<"))) {
                fields(opRep, "serialNo", "", "retCode", "C0002", "errMsg", "签名验证失败");
            } else {
                Element opReq = new SAXBuilder().build(new StringReader(xml == null ? reqData : xml)).getRootElement().getChild("opReq");
                fields(opRep, "serialNo", opReq.getChildText("serialNo"));
                String[] result = !"login1_1Op".equals(opName) && !sessions.contains(session) ? new String[] {"C0001", "会话已失效，请重新登录"}
                        : job(opName, opReq.getChildText("serialNo"), opReq.getChild("ReqParam"), out);
                fields(opRep, "retCode", result[0], "errMsg", result[1]);
            }
        } catch (Exception e) {
            opRep.removeContent();
            out.removeContent();
            fields(opRep, "serialNo", "", "retCode", "C9999", "errMsg", "报文错误：" + e.getMessage());
        }
        opRep.addContent(out.removeContent());
        byte[] bytes = new XMLOutputter(Format.getCompactFormat().setEncoding(CHARSET))
                .outputString(new Document(new Element("BOSEBankData").addContent(opRep))).getBytes(CHARSET);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=GBK");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** Does the operation; {retCode, errMsg}. */
    private String[] job(String opName, String serialNo, Element in, Element out) throws Exception {
        switch (opName) {
            case "login1_1Op":
                if (!userId.equals(in.getChildText("USID")) || !sha256(password).equals(in.getChildText("PSWD"))) {
                    return new String[] {"C0003", "用户代码或密码错误"};
                }
                String session = "S" + System.nanoTime();
                sessions.add(session);
                fields(child(out, "opResult", null), "dse_sessionId", session);
                return done();
            case "batchQueryBalanceCurrent1_1Op":
                Element set = child(out, "opResultSet", null);
                for (Element request : in.getChild("opReqSet").getChildren("opRequest")) {
                    JSONObject account = accounts.get(request.getChildText("ACNO"));
                    if (account == null) {
                        return noAccount(request.getChildText("ACNO"));
                    }
                    fields(child(set, "opResult", null), "ACNO", account.getString("accNo"), "BIZH", account.getString("currency"),
                            "YUER", money(account.getBigDecimal("balance")), "KYER", money(FrontData.available(account)));
                }
                return done();
            case "queryHistoryCurrentBalance1_1Op":
                JSONObject account = accounts.get(in.getChildText("ACNO"));
                if (account == null) {
                    return noAccount(in.getChildText("ACNO"));
                }
                LocalDate day = LocalDate.parse(in.getChildText("DATE"), BASIC_ISO_DATE);
                BigDecimal later = transactions.stream().filter(t -> t.getString("accNo").equals(account.getString("accNo"))
                        && ((LocalDate) t.get("date")).isAfter(day)).map(FrontData::signed).reduce(BigDecimal.ZERO, BigDecimal::add);
                fields(child(out, "opResult", null), "ACNO", account.getString("accNo"), "AVLB", money(account.getBigDecimal("balance").subtract(later)));
                return done();
            case "queryDailyCurrentList1_1Op":
                return detail(in, LocalDate.now(), LocalDate.now(), out);
            case "queryHistoryCurrentList1_1Op":
                return detail(in, LocalDate.parse(in.getChildText("QSRQ"), BASIC_ISO_DATE), LocalDate.parse(in.getChildText("ZZRQ"), BASIC_ISO_DATE), out);
            case "transferInnerBank1_1Op":
            case "transferSameCity1_1Op":
            case "transferDiffCity1_1Op":
            case "transferCrossBank1_1Op":
                if (payments.containsKey(serialNo)) {
                    return new String[] {"C1003", "流水号" + serialNo + "重复"};
                }
                if ("transferSameCity1_1Op".equals(opName) && (in.getChildText("BCCD") == null || in.getChildText("BCCD").isEmpty())) {
                    return new String[] {"C1005", "同城交换须填接收清算行行号"};
                }
                payments.put(serialNo, transfer(in));
                return done();
            case "queryTransferResult1_1Op":
                String[] status = payments.get(in.getChildText("YLSH"));
                if (status == null) {
                    return new String[] {"C1004", "原交易" + in.getChildText("YLSH") + "不存在"};
                }
                fields(child(out, "opResult", null), "YLSH", in.getChildText("YLSH"), "JYZT", status[0], "JGSM", status[1]);
                return done();
            default:
                return new String[] {"C9998", "不支持的交易" + opName};
        }
    }

    /** The account's transactions between the days with an amount between MIFS and MAFS (none, also of an account not held: C6666). */
    private String[] detail(Element in, LocalDate start, LocalDate end, Element out) {
        String accNo = in.getChildText("ACNO");
        BigDecimal min = new BigDecimal(in.getChildText("MIFS"));
        BigDecimal max = new BigDecimal(in.getChildText("MAFS"));
        List<JSONObject> found = transactions.stream().filter(t -> t.getString("accNo").equals(accNo) && !((LocalDate) t.get("date")).isBefore(start)
                && !((LocalDate) t.get("date")).isAfter(end) && t.getBigDecimal("amount").compareTo(min) >= 0 && t.getBigDecimal("amount").compareTo(max) <= 0)
                .collect(Collectors.toList());
        if (found.isEmpty()) {
            return new String[] {"C6666", "无符合条件的记录"};
        }
        fields(child(out, "opResult", null), "ACNO", accNo);
        Element set = child(out, "opResultSet", null);
        for (JSONObject t : found) {
            String time = t.getString("time");
            fields(child(set, "opResult", null), "CDFG", "D".equals(t.getString("side")) ? "1" : "2", "FSJE", t.getString("amount"),
                    "FSSJ", time.substring(0, 2) + ":" + time.substring(2, 4), "JYRQ", ((LocalDate) t.get("date")).format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")),
                    "DFZH", t.getString("oppAccNo"), "DFHM", t.getString("oppAccName"), "YUER", t.getString("balance"), "YOTU", t.getString("use"),
                    "BEZH", t.getString("remark"), "PATI", t.getString("summary"), "T24F", t.getString("serial"));
        }
        return done();
    }

    /** Debits the payer if held and covered, credits the payee if held: {S | F, JGSM}. */
    private String[] transfer(Element in) {
        JSONObject payer = accounts.get(in.getChildText("FKZH"));
        BigDecimal amount = new BigDecimal(in.getChildText("JYJE"));
        if (payer == null) {
            return new String[] {"F", "付款账户" + in.getChildText("FKZH") + "不存在"};
        }
        if (amount.signum() <= 0 || FrontData.available(payer).compareTo(amount) < 0) {
            return new String[] {"F", "余额不足或金额不正确"};
        }
        for (JSONObject t : FrontData.transfer(accounts, payer, amount, in.getChildText("SKZH"), in.getChildText("SKHM"), in.getChildText("SKYH"),
                in.getChildText("BEZH"))) {
            t.put("use", in.getChildText("YOTU"));
            t.put("remark", in.getChildText("BEZH"));
            addTransaction(t);
        }
        return new String[] {"S", "交易成功"};
    }

    /** Numbers the transaction and gives it a time and the balance after it (the account's balance when not given). */
    private void addTransaction(JSONObject t) {
        t.put("serial", String.format("T24%09d", ++serial));
        t.putIfAbsent("time", LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmss")));
        t.putIfAbsent("balance", money(accounts.get(t.getString("accNo")).getBigDecimal("balance")));
        transactions.add(t);
    }

    private static String[] done() {
        return new String[] {OK, "交易成功"};
    }

    private static String[] noAccount(String accNo) {
        return new String[] {"C1002", "账户" + accNo + "不存在"};
    }

    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(CHARSET))) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString().toUpperCase(Locale.ENGLISH);
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2).toPlainString();
    }
}
