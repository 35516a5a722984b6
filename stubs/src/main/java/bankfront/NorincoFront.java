// Stand-in for the bank front of 兵工财务有限责任公司 (NORINCO finance, "norfico"): its direct-link servlet
// (POST /com.norfico.directAPIservlet, XML in GB18030, <norfico><request><command/><parameter/></request></norfico>)
// on 127.0.0.1, answering <norfico><response>...</response></norfico> from the accounts and transactions it holds:
// query.balance (held balance), query.current.detail / query.history.detail (held transactions of the account, today or
// BeginDate..EndDate), transaction.pay (debits the payer, records the transaction and a status under the PackageID:
// 0 done, 3 failed) and query.transaction.pay (that status; 5 unknown PackageID).
//   java bankfront.NorincoFront <data file> [port]      port 0 = a free port, printed.
// Data file: {"userID": "...", "accounts": [{"accNo", "accName", "currency", "balance"}],
//             "transactions": [{"accNo", "date" (yyyy-MM-dd, or "today" / "today-N"), "side" (贷 credit, 借 debit),
//                               "amount", "oppAccNo", "oppAccName", "oppBankName", "uses", "description"}]}
package bankfront;

import static bankfront.FrontData.child;
import static java.time.format.DateTimeFormatter.BASIC_ISO_DATE;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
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

public class NorincoFront {

    private static final String CHARSET = "GB18030";

    private final String userID;
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private final List<JSONObject> transactions = new ArrayList<>();
    private final Map<String, String[]> payments = new HashMap<>();
    private HttpServer server;

    private NorincoFront(JSONObject data) {
        userID = data.getString("userID");
        accounts.putAll(FrontData.accounts(data));
        for (JSONObject t : FrontData.transactions(data)) {
            addTransaction(t);
        }
    }

    public static void main(String[] args) throws IOException {
        NorincoFront front = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("NORINCO bank front listening on http://127.0.0.1:" + front.port() + "/");
    }

    /** Loads the data file and serves on 127.0.0.1:port (0 = a free port). */
    public static NorincoFront start(String dataFile, int port) throws IOException {
        NorincoFront front = new NorincoFront(FrontData.read(dataFile));
        front.server = FrontData.http(port, "/com.norfico.directAPIservlet", front::handle);
        return front;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Element response = new Element("response");
        try {
            Element request = new SAXBuilder().build(exchange.getRequestBody()).getRootElement().getChild("request");
            Element p = request.getChild("parameter");
            String command = request.getChildText("command");
            if (userID != null && !userID.equals(p.getChildText("UserID"))) {
                result(response, "9", "用户" + p.getChildText("UserID") + "未开通直联");
            } else if ("query.balance".equals(command)) {
                Element set = child(response, "resultset", null);
                for (String accNo : p.getChildText("AccountCode").split(",")) {
                    JSONObject a = accounts.get(accNo);
                    Element r = a == null ? result(set, "1", "账户" + accNo + "不存在") : result(set, "0", "");
                    child(r, "AccountCode", accNo);
                    if (a != null) {
                        child(r, "AccountName", a.getString("accName"));
                        child(r, "CurrencyCode", a.getString("currency"));
                        child(r, "Balance", a.getBigDecimal("balance").toPlainString());
                    }
                }
            } else if (command.endsWith(".detail")) {
                boolean today = "query.current.detail".equals(command);
                LocalDate begin = today ? LocalDate.now() : LocalDate.parse(p.getChildText("BeginDate"), BASIC_ISO_DATE);
                LocalDate end = today ? begin : LocalDate.parse(p.getChildText("EndDate"), BASIC_ISO_DATE);
                if (!accounts.containsKey(p.getChildText("AccountCode"))) {
                    result(response, "1", "账户" + p.getChildText("AccountCode") + "不存在");
                } else {
                    result(response, "0", "");
                    Element set = child(response, "resultset", null);
                    for (JSONObject t : transactions) {
                        LocalDate date = (LocalDate) t.get("date");
                        if (t.getString("accNo").equals(p.getChildText("AccountCode")) && !date.isBefore(begin) && !date.isAfter(end)) {
                            Element r = child(set, "result", null);
                            child(r, "AccountCode", t.getString("accNo"));
                            child(r, "TransDate", date.toString());
                            for (String[] f : new String[][] {{"TransNo", "transNo"}, {"TransType", "transType"}, {"CheckNo", "checkNo"},
                                    {"OppAccountCode", "oppAccNo"}, {"OppAccountName", "oppAccName"}, {"OppBankName", "oppBankName"},
                                    {"Side", "side"}, {"Amount", "amount"}, {"Uses", "uses"}, {"Description", "description"}}) {
                                child(r, f[0], t.getString(f[1]));
                            }
                        }
                    }
                }
            } else if ("transaction.pay".equals(command)) {
                String packageID = p.getChildText("PackageID");
                if (payments.containsKey(packageID)) {
                    result(response, "4", "PackageID" + packageID + "重复");
                } else {
                    payments.put(packageID, pay(p));
                    child(result(response, "0", ""), "TranFlag", "已受理");
                }
            } else if ("query.transaction.pay".equals(command)) {
                String[] status = payments.get(p.getChildText("PackageID"));
                Element r = status == null ? result(response, "5", "无此交易") : result(response, status[0], status[1]);
                child(r, "Description", status == null ? "" : status[1]);
            } else {
                result(response, "8", "不支持的交易" + command);
            }
        } catch (Exception e) {
            result(response, "8", "报文错误：" + e.getMessage());
        }
        Element root = new Element("norfico").addContent(response);
        byte[] bytes = new XMLOutputter(Format.getPrettyFormat().setEncoding(CHARSET)).outputString(new Document(root)).getBytes(CHARSET);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=" + CHARSET);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Moves the money if the payer is held and covers the amount; the status the query answers. */
    private String[] pay(Element p) {
        JSONObject payer = accounts.get(p.getChildText("AccountCode"));
        BigDecimal amount = new BigDecimal(p.getChildText("Amount"));
        if (payer == null) {
            return new String[] {"3", "付款账户" + p.getChildText("AccountCode") + "不存在"};
        }
        if (payer.getBigDecimal("balance").compareTo(amount) < 0 || amount.signum() <= 0) {
            return new String[] {"3", "余额不足或金额不正确"};
        }
        payer.put("balance", payer.getBigDecimal("balance").subtract(amount));
        JSONObject debit = new JSONObject();
        debit.put("accNo", payer.getString("accNo"));
        debit.put("date", LocalDate.now());
        debit.put("side", "借");
        debit.put("amount", amount.toPlainString());
        debit.put("oppAccNo", p.getChildText("OppAccountCode"));
        debit.put("oppAccName", p.getChildText("OppAccountName"));
        debit.put("oppBankName", p.getChildText("OppBankName"));
        debit.put("uses", p.getChildText("Uses"));
        debit.put("description", p.getChildText("Description"));
        addTransaction(debit);
        return new String[] {"0", "交易成功"};
    }

    private void addTransaction(JSONObject t) {
        t.put("transNo", String.valueOf(transactions.size() + 1));
        transactions.add(t);
    }

    private static Element result(Element parent, String retCode, String errMsg) {
        Element r = child(parent, "result", null);
        child(r, "retCode", retCode);
        child(r, "errMsg", errMsg);
        return r;
    }
}
