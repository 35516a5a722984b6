// Stand-in for the bank front of 张家港农村商业银行 (ZRC_DC, part 028): its e-bank servlet
// (POST /eweb/eweb-query.<op>.do?userPassword=<password>&SIGDATA=1, UTF-8 XML
// <ROOT><opReq><opName/><ReqParam/>[<ReqParamSet><ReqParam/>*</ReqParamSet>]</opReq></ROOT>) on 127.0.0.1, answering
// <ROOT><opRep><opResult><retCode/><errMsg/>...</opResult>[<opResultSet><opResult/>*</opResultSet>]</opRep></ROOT> from the
// accounts and transactions it holds, after checking the password and userID: BSQueryBalOp (held balance),
// BSCurDetailOp / BSHisDetailOp (held transactions of the account, today or Begin_date..End_date), BSpaySubmitOp (debits
// the payer, records the transaction with ReqReserved1 as its abstract, and a Result under the PackageID: 1 done,
// -1 refused), BSQueryPayOrderOp (that Result), BSAgentSalary (pays each row, answers the batch's jnlno) and
// BSAgentSalaryDetailQry (each row's processstate S / F, paged by startRecord / pageNumber). retCode 0 ok; 1 error
// (F for the salary ops).
//   java bankfront.ZrcFront <data file> [port]      port 0 = a free port, printed.
// Data file: {"userID", "password", "accounts": [{"accNo", "accName", "currency", "balance"}],
//             "transactions": [{"accNo", "date" (yyyy-MM-dd, or "today" / "today-N"), "side" (C credit, D debit),
//                               "amount", "oppAccNo", "oppAccName", "oppBankName", "summary"}]} (oldest first)
package bankfront;

import static bankfront.FrontData.child;
import static java.time.format.DateTimeFormatter.BASIC_ISO_DATE;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class ZrcFront {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HHmmss");

    private final String userID;
    private final String password;
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private final List<JSONObject> transactions = new ArrayList<>();
    /** Single payments by PackageID: {Result, errMsg}. */
    private final Map<String, String[]> payments = new HashMap<>();
    /** Salary batches by jnlno: per row {seqno, processstate, failreturnmsg}; and the PackageIDs taken. */
    private final Map<String, List<String[]>> salaries = new HashMap<>();
    private final Set<String> salaryPackages = new HashSet<>();
    private HttpServer server;

    private ZrcFront(JSONObject data) {
        userID = data.getString("userID");
        password = data.getString("password");
        accounts.putAll(FrontData.accounts(data));
        List<JSONObject> held = FrontData.transactions(data);
        Map<String, BigDecimal> after = new HashMap<>();
        for (int i = held.size() - 1; i >= 0; i--) {
            JSONObject t = held.get(i);
            BigDecimal balance = after.computeIfAbsent(t.getString("accNo"), a -> accounts.get(a).getBigDecimal("balance"));
            t.put("balance", balance);
            t.put("time", LocalTime.of(9, 0).plusMinutes(i));
            after.put(t.getString("accNo"), balance.subtract(signed(t)));
        }
        for (JSONObject t : held) {
            addTransaction(t);
        }
    }

    public static void main(String[] args) throws IOException {
        ZrcFront front = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("ZRC bank front listening on http://127.0.0.1:" + front.port() + "/eweb/");
    }

    /** Loads the data file and serves on 127.0.0.1:port (0 = a free port). */
    public static ZrcFront start(String dataFile, int port) throws IOException {
        ZrcFront front = new ZrcFront(FrontData.read(dataFile));
        front.server = FrontData.http(port, "/eweb/", front::handle);
        return front;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String op = path.replaceFirst("^/eweb/eweb-query\\.(.*)\\.do$", "$1");
        String error = op.startsWith("BSAgentSalary") ? "F" : "1";
        Element rep = new Element("opRep");
        try {
            Element opReq = new SAXBuilder().build(exchange.getRequestBody()).getRootElement().getChild("opReq");
            Element p = opReq.getChild("ReqParam");
            if (!op.equals(opReq.getChildText("opName"))) {
                result(rep, error, "交易" + opReq.getChildText("opName") + "与地址" + path + "不符");
            } else if (!password.equals(query(exchange, "userPassword")) || !userID.equals(p.getChildText("userID"))) {
                result(rep, error, "企业代码或用户密码错误");
            } else if ("BSQueryBalOp".equals(op)) {
                balance(rep, p);
            } else if ("BSCurDetailOp".equals(op) || "BSHisDetailOp".equals(op)) {
                detail(rep, p, "BSCurDetailOp".equals(op));
            } else if ("BSpaySubmitOp".equals(op)) {
                String packageID = p.getChildText("PackageID");
                if (payments.containsKey(packageID) || !accounts.containsKey(p.getChildText("Pay_Dep_Acc"))) {
                    result(rep, error, payments.containsKey(packageID) ? "PackageID" + packageID + "重复" : "付款账户不存在");
                } else {
                    payments.put(packageID, pay(p.getChildText("Pay_Dep_Acc"), p.getChildText("PayAmt"), p.getChildText("Rec_Dep_Acc"),
                            p.getChildText("Rec_Dep_name"), p.getChildText("Rec_Dep_branch"), p.getChildText("Pay_Use"), p.getChildText("ReqReserved1")));
                    result(rep, "0", "交易已受理");
                }
            } else if ("BSQueryPayOrderOp".equals(op)) {
                String[] status = payments.get(p.getChildText("PackageID"));
                if (status == null) {
                    result(rep, error, "无此交易");
                } else {
                    child(result(rep, "0", status[1]), "Result", status[0]);
                }
            } else if ("BSAgentSalary".equals(op)) {
                salary(rep, opReq, p, error);
            } else if ("BSAgentSalaryDetailQry".equals(op)) {
                List<String[]> rows = salaries.get(p.getChildText("JnlNo"));
                Element set = child(rep, "opResultSet", null);
                if (rows == null) {
                    result(rep, error, "无此批次" + p.getChildText("JnlNo"));
                } else {
                    child(result(rep, "0", ""), "totalRecords", String.valueOf(rows.size()));
                    int start = Integer.parseInt(p.getChildText("startRecord"));
                    for (String[] row : rows.subList(Math.min(start, rows.size()), Math.min(start + Integer.parseInt(p.getChildText("pageNumber")), rows.size()))) {
                        Element r = child(set, "opResult", null);
                        child(r, "seqno", row[0]);
                        child(r, "processstate", row[1]);
                        child(r, "failreturnmsg", row[2]);
                    }
                }
            } else {
                result(rep, error, "不支持的交易" + op);
            }
        } catch (Exception e) {
            result(rep, error, "报文错误：" + e.getMessage());
        }
        byte[] bytes = new XMLOutputter(Format.getPrettyFormat().setEncoding("UTF-8"))
                .outputString(new Document(new Element("ROOT").addContent(rep))).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void balance(Element rep, Element p) {
        JSONObject a = accounts.get(p.getChildText("Account_num"));
        if (a == null) {
            result(rep, "1", "账户" + p.getChildText("Account_num") + "不存在");
            return;
        }
        BigDecimal dayStart = a.getBigDecimal("balance");
        for (JSONObject t : transactions) {
            if (t.getString("accNo").equals(a.getString("accNo")) && LocalDate.now().equals(t.get("date"))) {
                dayStart = dayStart.subtract(signed(t));
            }
        }
        Element r = result(rep, "0", "");
        child(r, "Acc_balance", dayStart.toPlainString());
        child(r, "Balance", a.getBigDecimal("balance").toPlainString());
        child(r, "Usable_balance", a.getBigDecimal("balance").toPlainString());
        child(r, "Account_num", a.getString("accNo"));
        child(r, "Account_cur", a.getString("currency"));
    }

    /** Today's detail gives the date and time in Trans_date and the opposite name in Rec_Account_name; history splits them. */
    private void detail(Element rep, Element p, boolean today) {
        String accNo = p.getChildText("Account_num");
        Element set = child(rep, "opResultSet", null);
        if (!accounts.containsKey(accNo)) {
            result(rep, "1", "账户" + accNo + "不存在");
            return;
        }
        LocalDate begin = today ? LocalDate.now() : LocalDate.parse(p.getChildText("Begin_date"), BASIC_ISO_DATE);
        LocalDate end = today ? begin : LocalDate.parse(p.getChildText("End_date"), BASIC_ISO_DATE);
        child(result(rep, "0", ""), "Account_num", accNo);
        for (JSONObject t : transactions) {
            LocalDate date = (LocalDate) t.get("date");
            if (t.getString("accNo").equals(accNo) && !date.isBefore(begin) && !date.isAfter(end)) {
                Element r = child(set, "opResult", null);
                String dateTime = date.format(BASIC_ISO_DATE) + ((LocalTime) t.get("time")).format(TIME);
                child(r, "Account_num", accNo);
                child(r, "Trans_date", today ? dateTime : date.format(BASIC_ISO_DATE));
                child(r, "Trans_time", dateTime);
                child(r, "Check_num", t.getString("checkNum"));
                child(r, "Trans_abstr", t.getString("abstr"));
                child(r, "Amount", t.getString("amount"));
                child(r, "sign", "D".equals(t.getString("side")) ? "1" : "2");
                child(r, "Balance", t.getBigDecimal("balance").toPlainString());
                child(r, "Rec_Account_num", t.getString("oppAccNo"));
                child(r, today ? "Rec_Account_name" : "Unit1_name", t.getString("oppAccName"));
                child(r, "Bank1_name", t.getString("oppBankName"));
                child(r, "Yt", t.getString("summary"));
            }
        }
    }

    private void salary(Element rep, Element opReq, Element p, String error) {
        String packageID = p.getChildText("PackageID");
        if (salaryPackages.contains(packageID) || !accounts.containsKey(p.getChildText("Pay_Dep_Acc"))) {
            result(rep, error, salaryPackages.contains(packageID) ? "PackageID" + packageID + "重复" : "付款账户不存在");
            return;
        }
        String jnlNo = String.format("J%08d", salaries.size() + 1);
        List<String[]> rows = new ArrayList<>();
        for (Element row : opReq.getChild("ReqParamSet").getChildren("ReqParam")) {
            String[] status = pay(p.getChildText("Pay_Dep_Acc"), row.getChildText("TrsAmount"), row.getChildText("PayeeAcNo"),
                    row.getChildText("PayeeAcName"), "", p.getChildText("Pay_Use"), "");
            rows.add(new String[] {row.getChildText("SalarySeq"), "1".equals(status[0]) ? "S" : "F", "1".equals(status[0]) ? "" : status[1]});
        }
        salaries.put(jnlNo, rows);
        salaryPackages.add(packageID);
        child(result(rep, "0", "交易已受理"), "jnlno", jnlNo);
    }

    /** Moves the money if the payer covers the amount; the Result the query answers: {1, ok} or {-1, why}. */
    private String[] pay(String payerAccNo, String amountText, String oppAccNo, String oppAccName, String oppBankName, String use, String abstr) {
        JSONObject payer = accounts.get(payerAccNo);
        BigDecimal amount = new BigDecimal(amountText);
        if (amount.signum() <= 0 || payer.getBigDecimal("balance").compareTo(amount) < 0) {
            return new String[] {"-1", "余额不足或金额不正确"};
        }
        payer.put("balance", payer.getBigDecimal("balance").subtract(amount));
        JSONObject debit = new JSONObject();
        debit.put("accNo", payerAccNo);
        debit.put("date", LocalDate.now());
        debit.put("time", LocalTime.now());
        debit.put("side", "D");
        debit.put("amount", amount.toPlainString());
        debit.put("balance", payer.getBigDecimal("balance"));
        debit.put("oppAccNo", oppAccNo);
        debit.put("oppAccName", oppAccName);
        debit.put("oppBankName", oppBankName);
        debit.put("summary", use);
        debit.put("abstr", abstr);
        addTransaction(debit);
        return new String[] {"1", "交易成功"};
    }

    private void addTransaction(JSONObject t) {
        t.put("checkNum", String.format("%010d", transactions.size() + 1));
        transactions.add(t);
    }

    private static BigDecimal signed(JSONObject t) {
        return "D".equals(t.getString("side")) ? t.getBigDecimal("amount").negate() : t.getBigDecimal("amount");
    }

    private static String query(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    /** The reply's opResult with its retCode and errMsg (before any opResultSet). */
    private static Element result(Element rep, String retCode, String errMsg) {
        Element r = new Element("opResult");
        child(r, "retCode", retCode);
        child(r, "errMsg", errMsg);
        rep.addContent(0, r);
        return r;
    }
}
