// Stand-in for the direct-link client of 华侨永亨银行 (OCBC Wing Hang China, OCBC_DC): its servlets
// (POST /DirectLinkClient/srvNNN_*.do, form body msgContent=<OCBCEBankData><opReq><JYXH/>...<ReqParam>...</ReqParam>
// </opReq></OCBCEBankData>&signData=&certString=, UTF-8) on 127.0.0.1, answering <OCBCEBankData><opRep><retCode/>
// <errMsg/><opResult>|<opResultSet>...</opRep></OCBCEBankData> from the accounts and transactions it holds; amounts in
// cents. srv003_accountInfoQuery (ZHYE held balance, KYYE available = held less frozen), srv005_dealListQuery (today's
// records) and srv004_historyDealListQuery (QSRQ..JZRQ), both the XSTS records from record QSTS (from 1), each with the
// balance after it (ZHYE) and its voucher number (JYPZ); srv012_CNY_transfr (a payment under its JYXH: debits the payer
// if it covers JYJE and records JYZT 13 交易成功, else 14 余额不足) and srv008_transactionVerify (the recorded JYZT).
// retCode 000000 done; 100001 KHBH is not the data file's customer; 100002 account not held; 100003 JYXH already held;
// 100004 no payment under the JYXH; 999999 unreadable message.
//   java bankfront.OcbcFront <data file> [port]      port 0 = a free port, printed.
// Data file: {"customerNo": "...", "accounts": [{"accNo", "accName", "currency", "balance", "frozen"}],
//             "transactions": [{"accNo", "date" (yyyy-MM-dd, or "today" / "today-N"), "side" (C credit, D debit),
//                               "amount", "oppAccNo", "oppAccName", "oppBankName", "summary"}]}
package bankfront;

import static bankfront.FrontData.available;
import static bankfront.FrontData.fields;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class OcbcFront {

    private static final BigDecimal CENTS = new BigDecimal(100);

    private final String customerNo;
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private final List<JSONObject> transactions = new ArrayList<>();
    /** Payments by JYXH: {JYZT, ZTSM}. */
    private final Map<String, String[]> payments = new HashMap<>();
    private HttpServer server;

    private OcbcFront(JSONObject data) {
        customerNo = data.getString("customerNo");
        accounts.putAll(FrontData.accounts(data));
        FrontData.transactions(data).stream().sorted(Comparator.comparing(t -> (LocalDate) t.get("date"))).forEach(this::addTransaction);
    }

    public static void main(String[] args) throws IOException {
        OcbcFront front = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("OCBC bank front listening on http://127.0.0.1:" + front.port() + "/DirectLinkClient/");
    }

    /** Loads the data file and serves on 127.0.0.1:port (0 = a free port). */
    public static OcbcFront start(String dataFile, int port) throws IOException {
        OcbcFront front = new OcbcFront(FrontData.read(dataFile));
        front.server = FrontData.http(port, "/DirectLinkClient/", front::handle);
        return front;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Element rep = new Element("opRep");
        try {
            Element req = new SAXBuilder().build(new StringReader(form(exchange.getRequestBody()).get("msgContent"))).getRootElement().getChild("opReq");
            String service = exchange.getRequestURI().getPath().replaceAll(".*/(srv\\d+)_.*", "$1");
            Element param = req.getChild("ReqParam");
            if (customerNo != null && !customerNo.equals(param.getChildText("KHBH"))) {
                head(rep, "100001", "企业客户号" + param.getChildText("KHBH") + "不存在");
            } else if ("srv012".equals(service)) {
                pay(rep, req.getChildText("JYXH"), param);
            } else if ("srv008".equals(service)) {
                String[] status = payments.get(param.getChild("SSJH").getChild("DYSJ").getChildText("JYXH"));
                if (status == null) {
                    head(rep, "100004", "查无此交易");
                } else {
                    head(rep, "000000", "").addContent(new Element("opResultSet")
                            .addContent(fields(new Element("opResult"), "JYZT", status[0], "ZTSM", status[1])));
                }
            } else {
                JSONObject account = accounts.get(param.getChildText("srv003".equals(service) ? "ZHHA" : "HQZH"));
                if (account == null || !account.getString("currency").equals(param.getChildText("BIZH"))) {
                    head(rep, "100002", "账户不存在");
                } else if ("srv003".equals(service)) {
                    head(rep, "000000", "").addContent(fields(new Element("opResult"), "ZHHA", account.getString("accNo"),
                            "BIZH", account.getString("currency"), "ZHYE", cents(account.getBigDecimal("balance")), "KYYE", cents(available(account))));
                } else {
                    boolean today = "srv005".equals(service);
                    LocalDate start = today ? LocalDate.now() : LocalDate.parse(param.getChildText("QSRQ"), DateTimeFormatter.BASIC_ISO_DATE);
                    LocalDate end = today ? LocalDate.now() : LocalDate.parse(param.getChildText("JZRQ"), DateTimeFormatter.BASIC_ISO_DATE);
                    head(rep, "000000", "").addContent(records(account, start, end,
                            Integer.parseInt(param.getChildText("QSTS")), Integer.parseInt(param.getChildText("XSTS"))));
                }
            }
        } catch (Exception e) {
            rep.removeContent();
            head(rep, "999999", "报文错误：" + e.getMessage());
        }
        FrontData.reply(exchange, new Element("OCBCEBankData").addContent(rep));
    }

    /** The form's fields, decoded as a servlet decodes application/x-www-form-urlencoded. */
    private static Map<String, String> form(InputStream body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = body.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            fields.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    /** The account's records between the days, count of them from record first (from 1). */
    private Element records(JSONObject account, LocalDate start, LocalDate end, int first, int count) {
        Element set = new Element("opResultSet");
        BigDecimal balance = account.getBigDecimal("balance");
        List<Element> records = new ArrayList<>();
        for (int i = transactions.size() - 1; i >= 0; i--) {
            JSONObject t = transactions.get(i);
            if (!t.getString("accNo").equals(account.getString("accNo"))) {
                continue;
            }
            LocalDate day = (LocalDate) t.get("date");
            boolean debit = "D".equals(t.getString("side"));
            String amount = cents(new BigDecimal(t.getString("amount")));
            if (!day.isBefore(start) && !day.isAfter(end)) {
                records.add(0, fields(new Element("opResult"), "JYRQ", day.format(DateTimeFormatter.BASIC_ISO_DATE), "JYSJ", t.getString("time"),
                        "JYPZ", t.getString("voucher"), "SZFX", debit ? "D" : "C", "JYBZ", account.getString("currency"),
                        "JFJE", debit ? amount : "0", "DFJE", debit ? "0" : amount, "ZHYE", cents(balance), "DFZH", t.getString("oppAccNo"),
                        "DFHM", t.getString("oppAccName"), "DFWD", t.getString("oppBankName"), "BEIZ", t.getString("summary")));
            }
            balance = debit ? balance.add(new BigDecimal(t.getString("amount"))) : balance.subtract(new BigDecimal(t.getString("amount")));
        }
        return set.addContent(records.stream().skip(Math.max(0, first - 1)).limit(count).collect(Collectors.toList()));
    }

    /** Takes the transfer: moves the money if the payer is held and covers the amount; records its status. */
    private void pay(Element rep, String seq, Element param) {
        JSONObject payer = accounts.get(param.getChildText("FKZH"));
        if (payer == null) {
            head(rep, "100002", "付款账户" + param.getChildText("FKZH") + "不存在");
            return;
        }
        if (payments.containsKey(seq)) {
            head(rep, "100003", "交易序号" + seq + "重复");
            return;
        }
        BigDecimal amount = new BigDecimal(param.getChildText("JYJE")).divide(CENTS);
        if (amount.signum() <= 0 || available(payer).compareTo(amount) < 0) {
            payments.put(seq, new String[] {"14", "余额不足或金额不正确"});
        } else {
            addTransaction(FrontData.debit(payer, amount, param.getChildText("SKZH"), param.getChildText("SKHM"), param.getChildText("SKHN"),
                    param.getChildText("BEIZ")));
            payments.put(seq, new String[] {"13", "交易成功"});
        }
        head(rep, "000000", "交易已受理");
    }

    private void addTransaction(JSONObject t) {
        t.put("voucher", String.format("%08d", transactions.size() + 1));
        t.putIfAbsent("time", LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmss")));
        transactions.add(t);
    }

    private static Element head(Element rep, String retCode, String errMsg) {
        return fields(rep, "retCode", retCode, "errMsg", errMsg);
    }

    private static String cents(BigDecimal amount) {
        return amount.multiply(CENTS).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
