// Stand-in for the bank front of 四川农信 (Sichuan Rural Credit, SCNX_DC): HTTP POST /accept on 127.0.0.1, XML in GB18030,
// <ROOT><HEAD><TX_NO/><CUST_NO/><OPER_EMPNBR/><CHNL_TX_DT/><CHNL_TX_TM/><CHNL_SN/>...</HEAD><BODY/></ROOT>, answered
// <ROOT><HEAD><RETN_CD/><RETN_INFO/></HEAD><BODY/></ROOT> (000000 done, D00100 no record) from the accounts, transactions
// and payments it holds: TC001 balance; TC005 detail (BGN_DT..END_DT, pages of DOC_PG_SIZE numbered from 1, with the
// page's and the total count); TC002 same-bank and TC003 inter-bank transfer, accepted under CHNL_SN, and TC011 allocation
// between held accounts (APRPTTYPCD 01 up, 02 down) under BIZFLOW: each debits the payer if it covers the amount, credits
// a held payee, and records S or F with the reason; TC004 and TC012 answer that status.
//   java bankfront.ScnxFront <data file> [port]      port 0 = a free port, printed.
// Data file: {"custNo": "...", "accounts": [{"accNo", "accName", "currency", "balance"}],
//             "transactions": [{"accNo", "date" (yyyy-MM-dd, or "today" / "today-N"), "time" (HHmmss), "side" (C credit,
//                               D debit), "amount", "oppAccNo", "oppAccName", "oppBankName", "summary"}]}
package bankfront;

import static bankfront.FrontData.child;
import static java.time.format.DateTimeFormatter.BASIC_ISO_DATE;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class ScnxFront {

    private static final String CHARSET = "GB18030";
    private static final String OK = "000000";
    private static final String NO_RECORD = "D00100";
    private static final String ERROR = "E99999";

    private final String custNo;
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private final List<JSONObject> transactions = new ArrayList<>();
    /** Transfers under "T" + CHNL_SN and allocations under "A" + BIZFLOW: serial, date, status, reason. */
    private final Map<String, JSONObject> payments = new HashMap<>();
    private HttpServer server;

    private ScnxFront(JSONObject data) {
        custNo = data.getString("custNo");
        accounts.putAll(FrontData.accounts(data));
        List<JSONObject> held = FrontData.transactions(data);
        held.sort(Comparator.comparing(t -> (LocalDate) t.get("date")));
        Map<String, BigDecimal> running = new HashMap<>();
        for (int i = held.size() - 1; i >= 0; i--) {
            JSONObject t = held.get(i);
            BigDecimal after = running.computeIfAbsent(t.getString("accNo"), a -> accounts.get(a).getBigDecimal("balance"));
            t.put("balance", after);
            running.put(t.getString("accNo"), "C".equals(t.getString("side")) ? after.subtract(t.getBigDecimal("amount")) : after.add(t.getBigDecimal("amount")));
        }
        held.forEach(this::addTransaction);
    }

    public static void main(String[] args) throws IOException {
        ScnxFront front = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("SCNX bank front listening on http://127.0.0.1:" + front.port() + "/accept");
    }

    /** Loads the data file and serves on 127.0.0.1:port (0 = a free port). */
    public static ScnxFront start(String dataFile, int port) throws IOException {
        ScnxFront front = new ScnxFront(FrontData.read(dataFile));
        front.server = FrontData.http(port, "/accept", front::handle);
        return front;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Element head = new Element("HEAD");
        Element body = new Element("BODY");
        try {
            Element request = new SAXBuilder().build(exchange.getRequestBody()).getRootElement();
            Element h = request.getChild("HEAD");
            Element b = request.getChild("BODY");
            String tx = h.getChildText("TX_NO");
            if (custNo != null && !custNo.equals(h.getChildText("CUST_NO"))) {
                head(head, "E10001", "客户" + h.getChildText("CUST_NO") + "未开通银企直联");
            } else if ("TC001".equals(tx)) {
                JSONObject a = accounts.get(b.getChildText("TX_ACCT_NO"));
                if (a == null) {
                    head(head, "E10002", "账户" + b.getChildText("TX_ACCT_NO") + "不存在");
                } else {
                    head(head, OK, "交易成功");
                    child(body, "TX_ACCT_NO", a.getString("accNo"));
                    child(body, "CUR_CD", a.getString("currency"));
                    child(body, "CURR_BAL", a.getBigDecimal("balance").toPlainString());
                    child(body, "AVAL_BAL", a.getBigDecimal("balance").toPlainString());
                }
            } else if ("TC005".equals(tx)) {
                detail(b, head, body);
            } else if ("TC002".equals(tx) || "TC003".equals(tx) || "TC011".equals(tx)) {
                pay(tx, h, b, head);
            } else if ("TC004".equals(tx) || "TC012".equals(tx)) {
                boolean allocation = "TC012".equals(tx);
                JSONObject p = payments.get(allocation ? "A" + b.getChildText("BIZFLOW") : "T" + b.getChildText("ORGINL_CHNL_SN"));
                String wanted = allocation ? b.getChildText("TXSTUSCD") : b.getChildText("TX_STUS_CD");
                if (p == null || !within((LocalDate) p.get("date"), b.getChildText(allocation ? "TXTMBGN" : "BGN_DT"),
                        b.getChildText(allocation ? "TXTMEND" : "END_DT"))
                        || !(wanted == null || wanted.isEmpty() || "A".equals(wanted) || wanted.equals(p.getString("status")))) {
                    head(head, NO_RECORD, "无符合条件的记录");
                } else {
                    head(head, OK, "交易成功");
                    Element d = child(child(body, "LOOP", null), "DETAIL", null);
                    child(d, allocation ? "BIZFLOW" : "ORGINL_CHNL_SN", p.getString("sn"));
                    child(d, allocation ? "TXSTUSCD" : "TX_STUS_CD", p.getString("status"));
                    child(d, allocation ? "MSG" : "FAIL_RSN", p.getString("reason"));
                }
            } else {
                head(head, "E10004", "不支持的交易" + tx);
            }
        } catch (Exception e) {
            head.removeContent();
            body.removeContent();
            head(head, ERROR, "报文错误：" + e.getMessage());
        }
        Element root = new Element("ROOT").addContent(head).addContent(body);
        byte[] bytes = new XMLOutputter(Format.getPrettyFormat().setEncoding(CHARSET)).outputString(new Document(root)).getBytes(CHARSET);
        exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=" + CHARSET);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The page DOC_PG_NO (from 1) of DOC_PG_SIZE records of the account's transactions between BGN_DT and END_DT. */
    private void detail(Element b, Element head, Element body) {
        String accNo = b.getChildText("TX_ACCT_NO");
        if (!accounts.containsKey(accNo)) {
            head(head, "E10002", "账户" + accNo + "不存在");
            return;
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject t : transactions) {
            if (t.getString("accNo").equals(accNo) && within((LocalDate) t.get("date"), b.getChildText("BGN_DT"), b.getChildText("END_DT"))) {
                found.add(t);
            }
        }
        if (found.isEmpty()) {
            head(head, NO_RECORD, "无符合条件的记录");
            return;
        }
        int pageNo = Integer.parseInt(b.getChildText("DOC_PG_NO"));
        int pageSize = Integer.parseInt(b.getChildText("DOC_PG_SIZE"));
        List<JSONObject> page = found.subList(Math.min(found.size(), (pageNo - 1) * pageSize), Math.min(found.size(), pageNo * pageSize));
        head(head, OK, "交易成功");
        child(body, "DOC_PG_NO", String.valueOf(pageNo));
        child(body, "DTL_KEPRCD_QTY", String.valueOf(found.size()));
        child(body, "KEPRCD_QTY", String.valueOf(page.size()));
        Element loop = child(body, "LOOP", null);
        JSONObject a = accounts.get(accNo);
        for (JSONObject t : page) {
            Element d = child(loop, "DETAIL", null);
            child(d, "TX_ACCT_NO", accNo);
            child(d, "TX_ACCT_NM", a.getString("accName"));
            child(d, "CUR_CD", a.getString("currency"));
            child(d, "SERV_PTY_TX_DT", ((LocalDate) t.get("date")).format(BASIC_ISO_DATE));
            child(d, "SERV_PTY_TX_TM", t.getString("time") == null ? "090000" : t.getString("time"));
            child(d, "KEPACCT_SN", t.getString("sn"));
            child(d, "ORDR_NUM", t.getString("sn"));
            child(d, "DEBIT_CRDT_FLG_CD", "C".equals(t.getString("side")) ? "2" : "1");
            child(d, "TX_AMT", t.getBigDecimal("amount").toPlainString());
            child(d, "CURR_BAL", t.getBigDecimal("balance").toPlainString());
            child(d, "TX_OPPNNT_ACCT_NO", t.getString("oppAccNo"));
            child(d, "TX_OPPNNT_ACCT_NM", t.getString("oppAccName"));
            child(d, "TSFIN_OPEN_ACCT_ORG_NM", t.getString("oppBankName"));
            child(d, "ABST_INFO", t.getString("summary"));
        }
    }

    /** Accepts a transfer or an allocation under its serial number and records its outcome. */
    private void pay(String tx, Element h, Element b, Element head) {
        boolean allocation = "TC011".equals(tx);
        String sn = allocation ? b.getChildText("BIZFLOW") : h.getChildText("CHNL_SN");
        String key = (allocation ? "A" : "T") + sn;
        String type = b.getChildText("APRPTTYPCD");
        if (sn == null || sn.isEmpty() || payments.containsKey(key)) {
            head(head, "E10003", "流水号" + sn + "为空或重复");
            return;
        }
        if (allocation && !"01".equals(type) && !"02".equals(type)) {
            head(head, "E10005", "划拨类型" + type + "不正确");
            return;
        }
        JSONObject payer = accounts.get(b.getChildText("PAY_PTY_ACCT_NO"));
        JSONObject payee = "TC003".equals(tx) ? null : accounts.get(b.getChildText("RCV_PTY_ACCT_NO"));
        BigDecimal amount = new BigDecimal(b.getChildText(allocation ? "APRPTAMT" : "TX_AMT"));
        String summary = b.getChildText(allocation ? "USAGEDESCR" : "TX_USAGE_COMNT");
        JSONObject p = new JSONObject();
        p.put("sn", sn);
        p.put("date", LocalDate.now());
        if (payer == null) {
            status(p, "F", "付款账户" + b.getChildText("PAY_PTY_ACCT_NO") + "不存在");
        } else if (payee == null && !"TC003".equals(tx)) {
            status(p, "F", "收款账户" + b.getChildText("RCV_PTY_ACCT_NO") + "不存在");
        } else if (amount.signum() <= 0 || payer.getBigDecimal("balance").compareTo(amount) < 0) {
            status(p, "F", "余额不足或金额不正确");
        } else {
            move(payer, "D", amount, b.getChildText("RCV_PTY_ACCT_NO"), b.getChildText("RCV_PTY_ACCT_NM"), payee == null ? null : "四川农信", summary);
            if (payee != null) {
                move(payee, "C", amount, payer.getString("accNo"), payer.getString("accName"), "四川农信", summary);
            }
            status(p, "S", "交易成功");
        }
        payments.put(key, p);
        head(head, OK, "交易已受理");
    }

    private void move(JSONObject account, String side, BigDecimal amount, String oppAccNo, String oppAccName, String oppBankName, String summary) {
        BigDecimal balance = "C".equals(side) ? account.getBigDecimal("balance").add(amount) : account.getBigDecimal("balance").subtract(amount);
        account.put("balance", balance);
        JSONObject t = new JSONObject();
        t.put("accNo", account.getString("accNo"));
        t.put("date", LocalDate.now());
        t.put("time", LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmss")));
        t.put("side", side);
        t.put("amount", amount);
        t.put("balance", balance);
        t.put("oppAccNo", oppAccNo);
        t.put("oppAccName", oppAccName);
        t.put("oppBankName", oppBankName);
        t.put("summary", summary);
        addTransaction(t);
    }

    private void addTransaction(JSONObject t) {
        t.put("sn", String.format("%012d", transactions.size() + 1));
        transactions.add(t);
    }

    private static void status(JSONObject payment, String status, String reason) {
        payment.put("status", status);
        payment.put("reason", reason);
    }

    /** Whether the date lies between the yyyyMMdd bounds (an empty bound does not limit). */
    private static boolean within(LocalDate date, String begin, String end) {
        return (begin == null || begin.isEmpty() || !date.isBefore(LocalDate.parse(begin, BASIC_ISO_DATE)))
                && (end == null || end.isEmpty() || !date.isAfter(LocalDate.parse(end, BASIC_ISO_DATE)));
    }

    private static void head(Element head, String code, String info) {
        child(head, "RETN_CD", code);
        child(head, "RETN_INFO", info);
    }
}
