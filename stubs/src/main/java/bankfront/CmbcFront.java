// Stand-in for the bank front of 民生银行 (CMBC_DC): HTTP POST /cmbc/b2e on 127.0.0.1, XML in GBK,
// <CMBC><requestHeader><trnCode/><clientId/><userId/><userPswd/><dtClient/><language/></requestHeader><xDataBody/></CMBC>,
// answered <CMBC><responseHeader><status><code/><severity/><message/></status><dtServer/></responseHeader><xDataBody/></CMBC>
// (code 0 done); clientId, userId and userPswd must be the data file's. From the accounts, transactions and payments it
// holds: trsDtlDownLoad (acntNo, dateFrom..dateTo yyyy-MM-dd, not both today and earlier days (E6002); page pageNo from 1
// of pageSize: totalNum and dataStream, a title row and per record 20 fields each followed by '|': date, flow number,
// account, name, currency, debit, credit, balance after, voucher kind, voucher number, explanation, 2 spare, opposite
// account, name, bank, 3 spare, time yyyyMMddHHmmss.SSS, a '|' within a field written as a space; none: E4014 查询无记录),
// transfer (insId, acntNo, acntToNo, acntToName, externBank, localFlag, amount, explain: a payer it does not hold is
// refused with W3076; else accepted under insId, debiting the payer if it covers the amount and crediting a held payee,
// recorded statusCode 0 done or 2 failed)
// and qryTransfer (insId: statusId statusCode, statusSeverity, statusErrMsg; an insId it never received: E1602).
//   java bankfront.CmbcFront <data file> [port]      port 0 = a free port, printed.
// Data file: {"clientId", "userId", "password", "accounts": [{"accNo", "accName", "currency", "balance"}],
//             "transactions": [{"accNo", "date" (yyyy-MM-dd, or "today" / "today-N"), "time" (HHmmss), "side" (C credit,
//                               D debit), "amount", "oppAccNo", "oppAccName", "oppBankName", "summary"}]}
package bankfront;

import static bankfront.FrontData.child;
import static bankfront.FrontData.fields;

import static java.time.format.DateTimeFormatter.BASIC_ISO_DATE;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class CmbcFront {

    private static final String CHARSET = "GBK";
    private static final String TITLES = "交易日期|流水号|账号|户名|币种|借方金额|贷方金额|余额|凭证种类|凭证号|摘要|备用1|备用2|对方账号|对方户名|对方行名|备用3|备用4|备用5|交易时间|";

    private final String clientId;
    private final String userId;
    private final String password;
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private final List<JSONObject> transactions = new ArrayList<>();
    /** Transfers by insId: {statusCode, statusSeverity, statusErrMsg}. */
    private final Map<String, String[]> payments = new HashMap<>();
    private HttpServer server;
    private int serial;

    private CmbcFront(JSONObject data) {
        clientId = data.getString("clientId");
        userId = data.getString("userId");
        password = data.getString("password");
        accounts.putAll(FrontData.accounts(data));
        List<JSONObject> held = FrontData.transactions(data);
        FrontData.balancesAfter(accounts, held);
        held.forEach(this::addTransaction);
    }

    public static void main(String[] args) throws IOException {
        CmbcFront front = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("CMBC bank front listening on http://127.0.0.1:" + front.port() + "/cmbc/b2e");
    }

    /** Loads the data file and serves on 127.0.0.1:port (0 = a free port). */
    public static CmbcFront start(String dataFile, int port) throws IOException {
        CmbcFront front = new CmbcFront(FrontData.read(dataFile));
        front.server = FrontData.http(port, "/cmbc/b2e", front::handle);
        return front;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Element status = new Element("status");
        Element out = new Element("xDataBody");
        try {
            Element request = new SAXBuilder().build(exchange.getRequestBody()).getRootElement();
            Element head = request.getChild("requestHeader");
            String[] result = !clientId.equals(head.getChildText("clientId")) || !userId.equals(head.getChildText("userId"))
                    || !password.equals(head.getChildText("userPswd")) ? new String[] {"E1001", "客户号、操作员或密码不符"}
                    : job(head.getChildText("trnCode"), request.getChild("xDataBody"), out);
            fields(status, "code", result[0], "severity", "0".equals(result[0]) ? "info" : "error", "message", result[1]);
        } catch (Exception e) {
            out.removeContent();
            fields(status, "code", "E9999", "severity", "error", "message", "报文错误：" + e.getMessage());
        }
        Element header = new Element("responseHeader").addContent(status);
        fields(header, "dtServer", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        byte[] bytes = new XMLOutputter(Format.getPrettyFormat().setEncoding(CHARSET))
                .outputString(new Document(new Element("CMBC").addContent(header).addContent(out))).getBytes(CHARSET);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=GBK");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** Does the transaction; {code, message}. */
    private String[] job(String trnCode, Element in, Element out) {
        switch (trnCode) {
            case "trsDtlDownLoad":
                return detail(in, out);
            case "transfer":
                String insId = in.getChildText("insId");
                if (payments.containsKey(insId)) {
                    return new String[] {"E1603", "指令号" + insId + "重复"};
                }
                if (!accounts.containsKey(in.getChildText("acntNo"))) {
                    return new String[] {"W3076", "付款账户" + in.getChildText("acntNo") + "不存在"};
                }
                payments.put(insId, transfer(in));
                fields(out, "trnId", in.getChildText("trnId"), "insId", insId);
                return done();
            case "qryTransfer":
                String[] status = payments.get(in.getChildText("insId"));
                if (status == null) {
                    return new String[] {"E1602", "原交易" + in.getChildText("insId") + "不存在"};
                }
                fields(out, "insId", in.getChildText("insId"));
                fields(child(out, "statusId", null), "statusCode", status[0], "statusSeverity", status[1], "statusErrMsg", status[2]);
                return done();
            default:
                return new String[] {"E9998", "不支持的交易" + trnCode};
        }
    }

    /** The page pageNo (from 1) of pageSize records of the account between the dates. */
    private String[] detail(Element in, Element out) {
        String accNo = in.getChildText("acntNo");
        if (!accounts.containsKey(accNo)) {
            return new String[] {"E1101", "账户" + accNo + "不存在"};
        }
        LocalDate start = LocalDate.parse(in.getChildText("dateFrom"));
        LocalDate end = LocalDate.parse(in.getChildText("dateTo"));
        if (start.isBefore(LocalDate.now()) && !end.isBefore(LocalDate.now())) {
            return new String[] {"E6002", "查询日期不能同时包含当日和历史日期"};
        }
        List<JSONObject> found = transactions.stream().filter(t -> t.getString("accNo").equals(accNo)
                && !((LocalDate) t.get("date")).isBefore(start) && !((LocalDate) t.get("date")).isAfter(end)).collect(Collectors.toList());
        if (found.isEmpty()) {
            return new String[] {"E4014", "查询无记录"};
        }
        int size = Integer.parseInt(in.getChildText("pageSize"));
        int from = Math.min(found.size(), (Integer.parseInt(in.getChildText("pageNo")) - 1) * size);
        StringBuilder stream = new StringBuilder(TITLES);
        JSONObject account = accounts.get(accNo);
        for (JSONObject t : found.subList(from, Math.min(found.size(), from + size))) {
            boolean debit = "D".equals(t.getString("side"));
            String date = ((LocalDate) t.get("date")).format(BASIC_ISO_DATE);
            stream.append(String.join("|", date, date + t.getString("serial") + "000000001", accNo, account.getString("accName"), account.getString("currency"),
                    debit ? t.getString("amount") : "0.00", debit ? "0.00" : t.getString("amount"), t.getString("balance"), "", "", text(t, "summary"),
                    "", "", text(t, "oppAccNo"), text(t, "oppAccName"), text(t, "oppBankName"), "", "", "", date + t.getString("time") + ".000")).append('|');
        }
        fields(out, "totalNum", String.valueOf(found.size()), "dataStream", stream.toString());
        return done();
    }

    /** Debits the payer if it covers the amount, credits the payee if held: {statusCode 0 | 2, severity, message}. */
    private String[] transfer(Element in) {
        JSONObject payer = accounts.get(in.getChildText("acntNo"));
        BigDecimal amount = new BigDecimal(in.getChildText("amount"));
        if (amount.signum() <= 0 || FrontData.available(payer).compareTo(amount) < 0) {
            return new String[] {"2", "error", "余额不足或金额不正确"};
        }
        String bank = "0".equals(in.getChildText("externBank")) ? "民生银行" : in.getChildText("bankName");
        FrontData.transfer(accounts, payer, amount, in.getChildText("acntToNo"), in.getChildText("acntToName"), bank, in.getChildText("explain"))
                .forEach(this::addTransaction);
        return new String[] {"0", "info", "交易成功"};
    }

    /** Numbers the transaction and gives it a time and the balance after it (the account's balance when not given). */
    private void addTransaction(JSONObject t) {
        t.put("serial", String.format("%08d", ++serial));
        t.putIfAbsent("time", LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmss")));
        t.putIfAbsent("balance", money(accounts.get(t.getString("accNo")).getBigDecimal("balance")));
        transactions.add(t);
    }

    private static String[] done() {
        return new String[] {"0", "交易成功"};
    }

    private static String text(JSONObject t, String key) {
        return t.getString(key) == null ? "" : t.getString(key).replace('|', ' ');
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2).toPlainString();
    }
}
