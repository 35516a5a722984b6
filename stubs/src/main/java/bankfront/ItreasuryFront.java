// Stand-in for the bank front of 中国信科财务公司 (ITBJFCL, the iTreasury finance-company system): its servlet
// (POST /FrontEnd/FrontEndServlet, XML in UTF-8, <Iss_Itreasury><QueryReq|InstrReq><OperationType/>...</Iss_Itreasury>)
// on 127.0.0.1, answering <Iss_Itreasury><QueryRen|InstrRen><ProcessCode/><ProcessDesc/><RenContent/>...</Iss_Itreasury>
// from the accounts and transactions it holds. OperationType (inner / outer account): 4 / 6 today balance of each
// QueryContent (ActualBalance = held balance, Balance = available = held less frozen, "#,##0.00"), 5 / 7 history balance
// (one RenContent a day, the day's closing balance), 3 / 8 detail (pages of pageSize records: QueryPageNumber in,
// TotalCount, CurCount, QueryNextPage (0 = last page) out), 1 pay (per InstrContent: debits the payer if it covers the
// amount and records InstructionStatusCode 1 done, else 3 failed; answers BusinessCode 0002 received, 0007 ApplyCode
// already held, 9001 unknown ClientCode), 2 pay query (the recorded status; BusinessCode 9999 unknown ApplyCode).
//   java bankfront.ItreasuryFront <data file> [port]      port 0 = a free port, printed.
// Data file: {"clientCode": "...", "pageSize": 10, "accounts": [{"accNo", "accName", "currency", "balance", "frozen"}],
//             "transactions": [{"accNo", "date" (yyyy-MM-dd, or "today" / "today-N"), "side" (C credit, D debit),
//                               "amount", "oppAccNo", "oppAccName", "oppBankName", "summary"}]}
package bankfront;

import static bankfront.FrontData.available;
import static bankfront.FrontData.fields;
import static bankfront.FrontData.signed;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.ArrayList;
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

public class ItreasuryFront {

    private final String clientCode;
    private final int pageSize;
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private final List<JSONObject> transactions = new ArrayList<>();
    /** Payments by ApplyCode: {InstructionStatusCode, InstructionStatusDesc}. */
    private final Map<String, String[]> payments = new HashMap<>();
    private HttpServer server;

    private ItreasuryFront(JSONObject data) {
        clientCode = data.getString("clientCode");
        pageSize = data.getIntValue("pageSize");
        accounts.putAll(FrontData.accounts(data));
        FrontData.transactions(data).forEach(this::addTransaction);
    }

    public static void main(String[] args) throws IOException {
        ItreasuryFront front = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("ITBJFCL bank front listening on http://127.0.0.1:" + front.port() + "/FrontEnd/FrontEndServlet");
    }

    /** Loads the data file and serves on 127.0.0.1:port (0 = a free port). */
    public static ItreasuryFront start(String dataFile, int port) throws IOException {
        ItreasuryFront front = new ItreasuryFront(FrontData.read(dataFile));
        front.server = FrontData.http(port, "/FrontEnd/FrontEndServlet", front::handle);
        return front;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Element answer;
        try {
            Element root = new SAXBuilder().build(exchange.getRequestBody()).getRootElement();
            Element instr = root.getChild("InstrReq");
            answer = instr != null ? pay(instr) : query(root.getChild("QueryReq"));
        } catch (Exception e) {
            answer = fields(new Element("QueryRen"), "ProcessCode", "9999", "ProcessDesc", "报文错误：" + e.getMessage());
        }
        FrontData.reply(exchange, new Element("Iss_Itreasury").addContent(answer));
    }

    private Element query(Element req) {
        Element ren = new Element("QueryRen");
        String type = req.getChildText("OperationType");
        List<Element> contents = req.getChildren("QueryContent");
        if ("2".equals(type)) {
            fields(ren, "ProcessCode", "0000", "ProcessDesc", "查询成功");
            for (Element c : contents) {
                String[] status = payments.getOrDefault(c.getChildText("ApplyCode"), new String[] {"", ""});
                ren.addContent(fields(new Element("RenContent"), "ApplyCode", c.getChildText("ApplyCode"),
                        "BusinessCode", status[0].isEmpty() ? "9999" : "0000", "BusinessDesc", status[0].isEmpty() ? "指令不存在" : "指令成功",
                        "InstructionStatusCode", status[0], "InstructionStatusDesc", status[1]));
            }
            return ren;
        }
        if (type == null || !type.matches("[3-8]")) {
            return fields(ren, "ProcessCode", "9999", "ProcessDesc", "不支持的业务类型" + type);
        }
        for (Element c : contents) {
            if (!accounts.containsKey(c.getChildText("AccountNo"))) {
                return fields(ren, "ProcessCode", "0101", "ProcessDesc", "账户" + c.getChildText("AccountNo") + "不存在");
            }
        }
        fields(ren, "ProcessCode", "0000", "ProcessDesc", "查询成功");
        if ("4".equals(type) || "6".equals(type)) {
            for (Element c : contents) {
                JSONObject a = accounts.get(c.getChildText("AccountNo"));
                ren.addContent(fields(new Element("RenContent"), "AccountNo", a.getString("accNo"), "AccountName", a.getString("accName"),
                        "Balance", money(available(a)), "ActualBalance", money(a.getBigDecimal("balance"))));
            }
        } else if ("5".equals(type) || "7".equals(type)) {
            Element c = contents.get(0);
            String accNo = c.getChildText("AccountNo");
            LocalDate end = LocalDate.parse(c.getChildText("QueryDateEnd"));
            for (LocalDate day = LocalDate.parse(c.getChildText("QueryDateStart")); !day.isAfter(end); day = day.plusDays(1)) {
                BigDecimal balance = accounts.get(accNo).getBigDecimal("balance");
                for (JSONObject t : transactions) {
                    if (t.getString("accNo").equals(accNo) && ((LocalDate) t.get("date")).isAfter(day)) {
                        balance = balance.subtract(signed(t));
                    }
                }
                ren.addContent(fields(new Element("RenContent"), "AccountNo", accNo, "BalanceDate", day.toString(), "Balance", money(balance)));
            }
        } else {
            detail(ren, contents.get(0));
        }
        return ren;
    }

    /** One page (QueryPageNumber, from 1) of the account's transactions between the dates. */
    private void detail(Element ren, Element c) {
        LocalDate start = LocalDate.parse(c.getChildText("ExcuteDateStart"));
        LocalDate end = LocalDate.parse(c.getChildText("ExcuteDateEnd"));
        List<JSONObject> found = transactions.stream().filter(t -> t.getString("accNo").equals(c.getChildText("AccountNo"))
                && !((LocalDate) t.get("date")).isBefore(start) && !((LocalDate) t.get("date")).isAfter(end)).collect(Collectors.toList());
        int page = Integer.parseInt(c.getChildText("QueryPageNumber"));
        List<JSONObject> shown = found.subList(Math.min(found.size(), (page - 1) * pageSize), Math.min(found.size(), page * pageSize));
        fields(ren, "TotalCount", String.valueOf(found.size()), "CurCount", String.valueOf(shown.size()),
                "QueryNextPage", page * pageSize < found.size() ? String.valueOf(page + 1) : "0");
        for (JSONObject t : shown) {
            boolean debit = "D".equals(t.getString("side"));
            ren.addContent(fields(new Element("RenContent"), "TransNo", t.getString("transNo"), "TransactionTypeCode", debit ? "OUT" : "IN",
                    "ApplyCode", t.getString("applyCode"), "BanktransNo", "BT" + t.getString("transNo"), "AccountNo", t.getString("accNo"),
                    "OppAccountNo", t.getString("oppAccNo"), "OppAccountName", t.getString("oppAccName"),
                    "OppOpenBankName", t.getString("oppBankName"), "AbstractContent", t.getString("summary"),
                    "InterestStart", t.get("date").toString(), "ExcutDate", t.get("date").toString(), "TransDirection", debit ? "1" : "2",
                    "Amount", money(new BigDecimal(t.getString("amount"))), "CurrencyCode", accounts.get(t.getString("accNo")).getString("currency")));
        }
    }

    /** Takes each instruction: moves the money if the payer is held and covers the amount; records its status. */
    private Element pay(Element req) {
        Element ren = fields(new Element("InstrRen"), "ProcessCode", "0000", "ProcessDesc", "交易成功");
        for (Element c : req.getChildren("InstrContent")) {
            String applyCode = c.getChildText("ApplyCode");
            Element r = fields(new Element("RenContent"), "ApplyCode", applyCode);
            ren.addContent(r);
            if (clientCode != null && !clientCode.equals(c.getChildText("ClientCode"))) {
                fields(r, "BusinessCode", "9001", "BusinessDesc", "客户" + c.getChildText("ClientCode") + "处于非法、挂起或已注销状态");
                continue;
            }
            if (payments.containsKey(applyCode)) {
                fields(r, "BusinessCode", "0007", "BusinessDesc", "该笔业务与另一笔尚未办理的付款交易相同");
                continue;
            }
            JSONObject payer = accounts.get(c.getChildText("PayAccountNo"));
            BigDecimal amount = new BigDecimal(c.getChildText("Amount"));
            if (payer == null) {
                payments.put(applyCode, new String[] {"3", "付款账户" + c.getChildText("PayAccountNo") + "不存在"});
            } else if (amount.signum() <= 0 || available(payer).compareTo(amount) < 0) {
                payments.put(applyCode, new String[] {"3", "余额不足或金额不正确"});
            } else {
                JSONObject debit = FrontData.debit(payer, amount, c.getChildText("RecAccountNo"), c.getChildText("RecAccountName"),
                        c.getChildText("RecBankName"), c.getChildText("PayAbstract"));
                debit.put("applyCode", applyCode);
                addTransaction(debit);
                payments.put(applyCode, new String[] {"1", "交易成功"});
            }
            fields(r, "BusinessCode", "0002", "BusinessDesc", "指令已接收", "InstructionStatusDesc", payments.get(applyCode)[1]);
        }
        return ren;
    }

    private void addTransaction(JSONObject t) {
        t.put("transNo", String.format("%08d", transactions.size() + 1));
        transactions.add(t);
    }

    private static String money(BigDecimal amount) {
        return new DecimalFormat("#,##0.00").format(amount);
    }
}
