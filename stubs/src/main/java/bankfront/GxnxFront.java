// Stand-in for the bank front of 广西农信 (GXNX_CMP, the public-network corporate bank) and the enterprise's sign server,
// on one port of 127.0.0.1:
//  - sign server, POST /servlet/ABC95599.Trans (Content-Type INFOSEC_SIGN/1.0): signs the plain text it receives with
//    the RSA key it makes at start (SHA256withRSA, Base64), answering <msg><head><result>0</result><title/></head>
//    <body><sign/></body></msg>;
//  - bank, POST /corporbank/httpAccess: "code|#" + <QLBankData><opReq><bsnCode/><cstNo/>...<ReqParam>...<signDataStr/>
//    <signData/></ReqParam></opReq></QLBankData> in UTF-8, answered "0000|msg#" + the URL-encoded
//    <QLBankData><opRep>...<opResult>...</opResult></opRep></QLBankData>, or "code|msg#" when refused: a signData that
//    is not the sign server's signature of signDataStr (EB01), a cstNo other than the data file's (EB02), an account it
//    does not hold (EB03). From the accounts and transactions it holds: CBE002 balance (balance, balanceAvailable =
//    balance less frozen), CBE006 detail (records turnPageBgnPos.. (from 1) of the account between the dates,
//    turnPageShowQnt of them, turnPageTotalQnt), CBE003 / CBE004 same- / other-bank pay (errorCode 000000 taken; the
//    order debits the payer if it covers the amount, credits a payee it holds, and records orderState 90, else 91;
//    a serialNo already held is refused with errorCode EB07), CBE005 orders of the account by serialNo (orderFlowNo,
//    orderState), CBE009 salary file (gzip + Base64 rows "serial,accNo,amount,name,use"; proNo must be the account's
//    salary agreement; each row is paid as an order) and CBE011 its result (successFileName / failFileName: the rows,
//    gzip + Base64, under a title line).
//   java bankfront.GxnxFront <data file> [port]      port 0 = a free port, printed.
// Data file: {"cstNo": "...", "accounts": [{"accNo", "accName", "currency", "balance", "frozen", "salaryProNo"}],
//             "transactions": [{"accNo", "date" (yyyy-MM-dd, or "today" / "today-N"), "side" (C credit, D debit),
//                               "amount", "oppAccNo", "oppAccName", "summary"}]}
package bankfront;

import static bankfront.FrontData.available;
import static bankfront.FrontData.fields;
import static bankfront.FrontData.signed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import com.alibaba.fastjson.JSONObject;
import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class GxnxFront {

    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    private final String cstNo;
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private final List<JSONObject> transactions = new ArrayList<>();
    /** Orders by serialNo: {accNo, orderState, day}. */
    private final Map<String, String[]> orders = new HashMap<>();
    /** Salary batches by flowNo: {success rows, fail rows}. */
    private final Map<String, StringBuilder[]> salaries = new HashMap<>();
    private final KeyPair signKey;
    private HttpServer server;

    private GxnxFront(JSONObject data) throws GeneralSecurityException {
        cstNo = data.getString("cstNo");
        accounts.putAll(FrontData.accounts(data));
        FrontData.transactions(data).forEach(this::addTransaction);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        signKey = generator.generateKeyPair();
    }

    public static void main(String[] args) throws Exception {
        GxnxFront front = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("GXNX bank front listening on http://127.0.0.1:" + front.port() + "/corporbank/httpAccess, sign server on /servlet/ABC95599.Trans");
    }

    /** Loads the data file and serves on 127.0.0.1:port (0 = a free port). */
    public static GxnxFront start(String dataFile, int port) throws IOException, GeneralSecurityException {
        GxnxFront front = new GxnxFront(FrontData.read(dataFile));
        front.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        front.server.createContext("/corporbank/httpAccess", front::bank);
        front.server.createContext("/servlet/ABC95599.Trans", front::sign);
        front.server.start();
        return front;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void sign(HttpExchange exchange) throws IOException {
        Element head = new Element("head");
        Element body = new Element("body");
        try {
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(signKey.getPrivate());
            signer.update(ByteStreams.toByteArray(exchange.getRequestBody()));
            fields(head, "result", "0", "title", "签名成功");
            fields(body, "sign", Base64.getEncoder().encodeToString(signer.sign()));
        } catch (GeneralSecurityException e) {
            fields(head, "result", "1", "title", e.getMessage());
        }
        FrontData.reply(exchange, new Element("msg").addContent(head).addContent(body));
    }

    private synchronized void bank(HttpExchange exchange) throws IOException {
        String answer;
        try {
            String text = new String(ByteStreams.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8);
            Element req = new SAXBuilder().build(new ByteArrayInputStream(text.substring(text.indexOf('#') + 1)
                    .getBytes(StandardCharsets.UTF_8))).getRootElement().getChild("opReq");
            Element param = req.getChild("ReqParam");
            Element result = new Element("opResult");
            Element rep = new Element("opRep").addContent(result);
            String refusal = refusal(req, param);
            if (refusal == null) {
                refusal = serve(req.getChildText("bsnCode"), param, rep, result);
            }
            answer = refusal != null ? refusal + "#" : "0000|交易成功#"
                    + URLEncoder.encode(xml(new Element("QLBankData").addContent(rep)), "UTF-8");
        } catch (Exception e) {
            answer = "EB99|报文错误：" + e + "#";
        }
        answer(exchange, answer);
    }

    private String refusal(Element req, Element param) {
        if (!verified(param.getChildText("signDataStr"), param.getChildText("signData"))) {
            return "EB01|签名验证失败";
        }
        if (cstNo != null && !cstNo.equals(req.getChildText("cstNo"))) {
            return "EB02|客户号" + req.getChildText("cstNo") + "不存在";
        }
        for (String name : new String[] {"accountNo", "payAccount", "acct"}) {
            String accNo = param.getChildText(name);
            if (accNo != null && !accounts.containsKey(accNo)) {
                return "EB03|账户" + accNo + "不存在";
            }
        }
        return null;
    }

    /** Whether the signature is the sign server's signature of the text. */
    private boolean verified(String text, String signature) {
        try {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(signKey.getPublic());
            verifier.update(text.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getMimeDecoder().decode(signature));
        } catch (GeneralSecurityException | RuntimeException e) {
            return false;
        }
    }

    /** Fills the answer of the request; a refusal "code|msg", or null. */
    private String serve(String code, Element param, Element rep, Element result) throws IOException {
        switch (code) {
            case "CBE002": {
                JSONObject a = accounts.get(param.getChildText("accountNo"));
                fields(result, "accountNo", a.getString("accNo"), "balance", a.getBigDecimal("balance").toPlainString(),
                        "balanceAvailable", available(a).toPlainString());
                return null;
            }
            case "CBE006":
                detail(param, rep, result);
                return null;
            case "CBE003":
            case "CBE004": {
                String serialNo = param.getChildText("serialNo");
                if (orders.containsKey(serialNo)) {
                    fields(result, "errorCode", "EB07", "errorMessage", "流水号" + serialNo + "重复");
                } else {
                    fields(result, "errorCode", "000000", "errorMessage", pay(serialNo, param.getChildText("payAccount"),
                            param.getChildText("recAccount"), param.getChildText("recAccountName"), param.getChildText("tranAmt"),
                            param.getChildText("payUse")) ? "交易已受理" : "余额不足");
                }
                return null;
            }
            case "CBE005": {
                Element list = new Element("list");
                result.addContent(list);
                String[] order = orders.get(param.getChildText("serialNo"));
                if (order != null && order[0].equals(param.getChildText("accountNo")) && order[2].compareTo(param.getChildText("beginDate")) >= 0
                        && order[2].compareTo(param.getChildText("endDate")) <= 0) {
                    list.addContent(fields(new Element("row"), "orderFlowNo", param.getChildText("serialNo"), "orderState", order[1]));
                }
                return null;
            }
            case "CBE009":
                return salary(param, result);
            case "CBE011": {
                StringBuilder[] files = salaries.get(param.getChildText("flowNo"));
                if (files == null) {
                    return "EB09|批次" + param.getChildText("flowNo") + "不存在";
                }
                fields(result, "successFileName", gzip(files[0].toString()), "failFileName", gzip(files[1].toString()));
                return null;
            }
            default:
                return "EB98|不支持的交易" + code;
        }
    }

    /** The records turnPageBgnPos (from 1) on of the account's transactions between the dates, each with its balance after. */
    private void detail(Element param, Element rep, Element result) {
        String accNo = param.getChildText("accountNo");
        LocalDate begin = LocalDate.parse(param.getChildText("beginDate"), DAY);
        LocalDate end = LocalDate.parse(param.getChildText("endDate"), DAY);
        List<JSONObject> held = transactions.stream().filter(t -> t.getString("accNo").equals(accNo)).collect(Collectors.toList());
        List<JSONObject> found = held.stream().filter(t -> !((LocalDate) t.get("date")).isBefore(begin)
                && !((LocalDate) t.get("date")).isAfter(end)).collect(Collectors.toList());
        int from = Math.max(1, Integer.parseInt(param.getChildText("turnPageBgnPos"))) - 1;
        int to = Math.min(found.size(), from + Integer.parseInt(param.getChildText("turnPageShowQnt")));
        rep.addContent(0, new Element("turnPageTotalQnt").setText(String.valueOf(found.size())));
        Element list = new Element("list");
        result.addContent(list);
        for (JSONObject t : found.subList(Math.min(from, to), to)) {
            BigDecimal balance = accounts.get(accNo).getBigDecimal("balance");
            for (JSONObject later : held.subList(held.indexOf(t) + 1, held.size())) {
                balance = balance.subtract(signed(later));
            }
            boolean debit = "D".equals(t.getString("side"));
            String amount = new BigDecimal(t.getString("amount")).toPlainString();
            list.addContent(fields(new Element("row"), "hostSeqNb", t.getString("seqNo"), "currencyType", accounts.get(accNo).getString("currency"),
                    "loanFlag", debit ? "D" : "C", "cadDebit", debit ? amount : "0.00", "cadCredit", debit ? "0.00" : amount,
                    "balance", balance.toPlainString(), "oppositeAccount", t.getString("oppAccNo"), "oppositeAccountName", t.getString("oppAccName"),
                    "transferDate", ((LocalDate) t.get("date")).format(DAY), "remark", t.getString("summary")));
        }
    }

    /** Pays each row of the salary file from the account as an order; records the rows under success and fail. */
    private String salary(Element param, Element result) throws IOException {
        JSONObject payer = accounts.get(param.getChildText("acct"));
        if (payer.getString("salaryProNo") == null || !payer.getString("salaryProNo").equals(param.getChildText("proNo"))) {
            return "EB08|代发协议" + param.getChildText("proNo") + "不存在";
        }
        String flowNo = param.getChildText("flowNo");
        if (salaries.containsKey(flowNo)) {
            return "EB07|批次" + flowNo + "重复";
        }
        StringBuilder[] files = {new StringBuilder("明细流水号,收款账号,金额,收款户名,用途\n"), new StringBuilder("明细流水号,收款账号,金额,收款户名,失败原因\n")};
        String rows = new String(gunzip(param.getChildText("fileName")), StandardCharsets.UTF_8);
        for (String row : rows.split("\n")) {
            String[] f = row.split(",", -1);
            boolean paid = pay(f[0], payer.getString("accNo"), f[1], f[3], f[2], f[4]);
            files[paid ? 0 : 1].append(String.join(",", f[0], f[1], f[2], f[3], paid ? f[4] : "余额不足")).append('\n');
        }
        salaries.put(flowNo, files);
        fields(result, "flowNo", flowNo);
        return null;
    }

    /** Debits the payer if it covers the amount and credits a payee it holds; records the order's state. */
    private boolean pay(String serialNo, String payerNo, String payeeNo, String payeeName, String amountText, String use) {
        JSONObject payer = accounts.get(payerNo);
        BigDecimal amount = new BigDecimal(amountText);
        boolean paid = amount.signum() > 0 && available(payer).compareTo(amount) >= 0;
        if (paid) {
            JSONObject debit = FrontData.debit(payer, amount, payeeNo, payeeName, null, use);
            addTransaction(debit);
            JSONObject payee = accounts.get(payeeNo);
            if (payee != null) {
                payee.put("balance", payee.getBigDecimal("balance").add(amount));
                JSONObject credit = new JSONObject(new HashMap<>(debit));
                credit.put("accNo", payeeNo);
                credit.put("side", "C");
                credit.put("oppAccNo", payerNo);
                credit.put("oppAccName", payer.getString("accName"));
                addTransaction(credit);
            }
        }
        orders.put(serialNo, new String[] {payerNo, paid ? "90" : "91", LocalDate.now().format(DAY)});
        return paid;
    }

    private void addTransaction(JSONObject t) {
        t.put("seqNo", String.format("GX%08d", transactions.size() + 1));
        transactions.add(t);
    }

    private static String gzip(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    private static byte[] gunzip(String text) throws IOException {
        return ByteStreams.toByteArray(new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(text))));
    }

    private static String xml(Element root) {
        return new XMLOutputter(Format.getCompactFormat().setEncoding("UTF-8")).outputString(new Document(root));
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
