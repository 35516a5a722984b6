// Stand-in for the B2E front of 中国银行 (Bank of China) that both BOC plug-ins speak to: e-CNY (BOC_ECNY, part 003) and
// corporate e-banking (BOC_NET, part 004). XML <bocb2e><head>{termid, trnid, custid, cusopr, trncod, token}</head>
// <trans><trn-CODE-rq>...</trn-CODE-rq></trans></bocb2e> POSTed to /B2EC/E2BServlet on 127.0.0.1, answered with
// <trans><trn-CODE-rs><status>{rspcod, rspmsg}</status><CODE-rs>...</CODE-rs>*</trn-CODE-rs></trans> from the accounts,
// transactions, deposits and instructions it holds. b2e0001 signs in (custid, cusopr and oprpwd must be a data file
// login) and answers a token in head/token; every other message needs a token it gave (else B107). A message it cannot
// read or a trncod it does not know gets <trn-b2eerror-rs> (B999).
//   e-CNY: b2e0670 wallet balance; b2e0668 wallet detail between begindate and enddate, numperpage records from record
//   pagesize (from 1): B002 more pages, B001 last page, B003 none; b2e0675 wallet transfer and b2e0672 exchange
//   (exchangetype 0 bank account -> wallet, 1 wallet -> bank account; transstatus A done, B refused), each recorded under
//   its insid; b2e0676 their status by insid.
//   e-banking: b2e0005 today's balance (bokbal held, avabal less frozen) of each account asked; b2e0036 each day's closing
//   balance between datescope from and to; b2e0050 / b2e0051 the same for an aggregate account (useablequota, tdybal);
//   b2e0130 the deposits held in a fixed or notice account (saveno, txnamt, rate, valuedate, duedate); b2e0131 current ->
//   fixed and b2e0133 current -> notice (debit the current account, open a deposit, answer its saveno); b2e0132 fixed ->
//   current and b2e0135 notice withdrawal (close the deposit, credit the current account); b2e0134 make and b2e0136 cancel
//   a notice on a notice deposit, b2e0137 the notices made or cancelled between fdstart and fdend; b2e0007 an
//   instruction's status by insid; b2e0200 cross-border remittance (debits the payer, fee included when FEE_MODE is OUR)
//   and b2e0204 its APPLY_STATE (0 done, 1 refused) by ERP_REF. The Kingdee front proxy on the same port (any other path)
//   answers <simulator> requests for a remittance's detail (itemSequence = ERP_REF): out_ref, actual_amount,
//   sell_quote_price, fee_amt, fee_cur, or code RECORD_IS_NOT_EXIST.
//   Refusals: B011 balance short, B012 account or deposit not held, B013 amount not above zero, B016 insid or ERP_REF taken.
//   java bankfront.BocFront <data file> [port]      port 0 = a free port, printed.
// Data file: {"logins": [{"custid", "cusopr", "oprpwd"}], "rates": {"<term months>" or "notice": "rate"}, "remitFee",
//             "accounts": [{"accNo", "accName", "currency", "balance", "frozen"}],
//             "deposits": [{"accNo", "saveno", "amount", "rate", "valueDate" (yyyy-MM-dd, "today" / "today-N"), "term"}],
//             "transactions": [{"accNo", "date", "side" (C credit, D debit), "amount", "oppAccNo", "oppAccName",
//                               "oppBankName", "summary"}]} (oldest first)
package bankfront;

import static bankfront.FrontData.available;
import static bankfront.FrontData.child;
import static bankfront.FrontData.fields;
import static bankfront.FrontData.signed;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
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

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class BocFront {

    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
    private static final DateTimeFormatter ECNY_TIME = DateTimeFormatter.ofPattern("yyyy-MM-ddHH:mm:ss");

    private final List<JSONObject> logins;
    private final JSONObject rates;
    private final BigDecimal remitFee;
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private final List<JSONObject> transactions = new ArrayList<>();
    /** Deposits by saveno: accNo, amount, rate, valueDate, dueDate, closed (the day it was withdrawn). */
    private final Map<String, JSONObject> deposits = new LinkedHashMap<>();
    /** Notices made and cancelled, in order: accNo, saveno, ntcno, date, kind (1 made, 2 cancelled). */
    private final List<JSONObject> notices = new ArrayList<>();
    /** Instructions by insid (ERP_REF for remittances): {rspcod, rspmsg, transstatus}. */
    private final Map<String, String[]> instructions = new HashMap<>();
    /** Remittances by ERP_REF: APPLY_STATE, FAIL_REASON, out_ref, actual_amount, fee_amt, fee_cur. */
    private final Map<String, JSONObject> remittances = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private int serial;
    private HttpServer server;

    private BocFront(JSONObject data) {
        logins = data.getJSONArray("logins").toJavaList(JSONObject.class);
        rates = data.getJSONObject("rates");
        remitFee = data.getBigDecimal("remitFee");
        accounts.putAll(FrontData.accounts(data));
        List<JSONObject> held = FrontData.transactions(data);
        for (int i = 0; i < held.size(); i++) {
            held.get(i).put("time", LocalTime.of(9, 0).plusMinutes(i));
            transactions.add(held.get(i));
        }
        for (JSONObject d : data.getJSONArray("deposits").toJavaList(JSONObject.class)) {
            openDeposit(d.getString("accNo"), d.getString("saveno"), d.getBigDecimal("amount"), d.getString("rate"), FrontData.day(d.getString("valueDate")),
                    d.getIntValue("term"));
        }
    }

    public static void main(String[] args) throws IOException {
        BocFront front = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("BOC B2E front listening on http://127.0.0.1:" + front.port() + "/B2EC/E2BServlet");
    }

    /** Loads the data file and serves on 127.0.0.1:port (0 = a free port). */
    public static BocFront start(String dataFile, int port) throws IOException {
        BocFront front = new BocFront(FrontData.read(dataFile));
        front.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        front.server.createContext("/B2EC/E2BServlet", front::b2e);
        front.server.createContext("/", front::proxy);
        front.server.start();
        return front;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void b2e(HttpExchange exchange) throws IOException {
        Element answer = new Element("bocb2e").setAttribute("version", "100").setAttribute("security", "true").setAttribute("locale", "zh_CN");
        Element trans = new Element("trans");
        try {
            Element request = new SAXBuilder().build(exchange.getRequestBody()).getRootElement();
            Element head = request.getChild("head");
            String code = head.getChildText("trncod");
            answer.addContent(head.clone());
            Element rq = request.getChild("trans").getChild("trn-" + code + "-rq");
            Element trn = child(trans, "trn-" + code + "-rs", null);
            if ("b2e0001".equals(code)) {
                login(answer.getChild("head"), trn, rq.getChild("b2e0001-rq"));
            } else if (!tokens.contains(head.getChildText("token"))) {
                status(trn, "B107", "令牌无效，请重新签到");
            } else if (!answer(code, rq, status(trn, "B001", "交易成功"))) {
                trans.removeContent();
                status(child(trans, "trn-b2eerror-rs", null), "B999", "不支持的交易" + code);
            }
        } catch (Exception e) {
            trans.removeContent();
            status(child(trans, "trn-b2eerror-rs", null), "B999", "报文错误：" + e.getMessage());
        }
        FrontData.reply(exchange, answer.addContent(trans));
    }

    private void login(Element head, Element trn, Element rq) {
        for (JSONObject login : logins) {
            if (login.getString("custid").equals(head.getChildText("custid")) && login.getString("cusopr").equals(head.getChildText("cusopr"))
                    && login.getString("oprpwd").equals(rq.getChildText("oprpwd"))) {
                String token = String.format("TK%08d", ++serial);
                tokens.add(token);
                head.getChild("token").setText(token);
                status(trn, "B001", "签到成功");
                return;
            }
        }
        status(trn, "B102", "客户号、操作员或密码错误");
    }

    /** Answers the message of the trncod into trn (status B001 already there); false for a trncod not served. */
    private boolean answer(String code, Element rq, Element trn) {
        switch (code) {
            case "b2e0670":
                JSONObject wallet = accounts.get(rq.getChild("b2e0670-rq").getChildText("walletid"));
                Element balance = status(child(trn, "b2e0670-rs", null), wallet == null ? "B012" : "B001", wallet == null ? "钱包不存在" : "");
                child(child(balance, "walletinfo", null), "walletbal", wallet == null ? "" : wallet.getBigDecimal("balance").toPlainString());
                return true;
            case "b2e0668":
                walletDetail(trn, rq.getChild("b2e0668-rq"));
                return true;
            case "b2e0675":
            case "b2e0672":
                walletPay(code, trn, rq.getChild(code + "-rq"));
                return true;
            case "b2e0676":
            case "b2e0007":
                for (Element one : rq.getChildren(code + "-rq")) {
                    String[] done = instructions.getOrDefault(one.getChildText("insid"), new String[] {"B003", "无此指令", ""});
                    fields(status(fields(child(trn, code + "-rs", null), "insid", one.getChildText("insid")), done[0], done[1]), "transstatus", done[2]);
                }
                return true;
            case "b2e0005":
            case "b2e0050":
                for (Element one : rq.getChildren(code + "-rq")) {
                    todayBalance(code, trn, one.getChild("account").getChildText("actacn"));
                }
                return true;
            case "b2e0036":
            case "b2e0051":
                for (Element one : rq.getChildren(code + "-rq")) {
                    Element scope = one.getChild("datescope");
                    hisBalance(code, trn, one.getChild("account").getChildText("actacn"), LocalDate.parse(scope.getChildText("from"), DAY),
                            LocalDate.parse(scope.getChildText("to"), DAY));
                }
                return true;
            case "b2e0130":
                String accNo = rq.getChild("b2e0130-rq").getChild("account").getChildText("actacn");
                deposits.forEach((saveno, d) -> {
                    if (d.getString("accNo").equals(accNo)) {
                        String left = d.containsKey("closed") ? "0.00" : d.getString("amount");
                        fields(status(fields(child(trn, "b2e0130-rs", null), "actacn", accNo, "saveno", saveno), "B001", ""), "txnamt", d.getString("amount"),
                                "useablequota", left, "avabal", left, "rate", d.getString("rate"), "valuedate", d.getString("valueDate"),
                                "duedate", d.getString("dueDate"), "enddate", d.containsKey("closed") ? d.getString("closed") : d.getString("dueDate"));
                    }
                });
                return true;
            case "b2e0131":
            case "b2e0132":
            case "b2e0133":
            case "b2e0134":
            case "b2e0135":
            case "b2e0136":
                deposit(code, trn, rq.getChild(code + "-rq"));
                return true;
            case "b2e0137":
                Element ask = rq.getChild("b2e0137-rq");
                LocalDate from = LocalDate.parse(ask.getChildText("fdstart"), DAY);
                LocalDate to = LocalDate.parse(ask.getChildText("fdend"), DAY);
                for (JSONObject n : notices) {
                    LocalDate day = LocalDate.parse(n.getString("date"), DAY);
                    if (n.getString("accNo").equals(ask.getChild("tactn").getChildText("actacn")) && !day.isBefore(from) && !day.isAfter(to)) {
                        fields(status(fields(child(trn, "b2e0137-rs", null), "saveno", n.getString("saveno"), "ntcno", n.getString("ntcno")), "B001", ""),
                                "trfsta", n.getString("kind"));
                    }
                }
                return true;
            case "b2e0200":
                for (Element one : rq.getChildren("b2e0200-rq")) {
                    String[] done = remit(one);
                    status(fields(child(trn, "b2e0200-rs", null), "ERP_REF", one.getChildText("ERP_REF")), done[0], done[1]);
                }
                return true;
            case "b2e0204":
                for (Element one : rq.getChildren("b2e0204-rq")) {
                    JSONObject r = remittances.getOrDefault(one.getChildText("ERP_REF"), new JSONObject());
                    fields(status(fields(child(trn, "b2e0204-rs", null), "ERP_REF", one.getChildText("ERP_REF")), "B001", ""),
                            "APPLY_STATE", r.getString("APPLY_STATE"), "FAIL_REASON", r.getString("FAIL_REASON"));
                }
                return true;
            default:
                return false;
        }
    }

    /** The wallet's transactions between the days, numperpage of them from record pagesize (from 1). */
    private void walletDetail(Element trn, Element rq) {
        String walletNo = rq.getChildText("walletid");
        LocalDate begin = LocalDate.parse(rq.getChildText("begindate"), DAY);
        LocalDate end = LocalDate.parse(rq.getChildText("enddate"), DAY);
        List<JSONObject> records = new ArrayList<>();
        for (JSONObject t : transactions) {
            LocalDate day = (LocalDate) t.get("date");
            if (t.getString("accNo").equals(walletNo) && !day.isBefore(begin) && !day.isAfter(end)) {
                records.add(t);
            }
        }
        int first = Integer.parseInt(rq.getChildText("pagesize")) - 1;
        int last = Math.min(records.size(), first + Integer.parseInt(rq.getChildText("numperpage")));
        status(trn, records.isEmpty() ? "B003" : last < records.size() ? "B002" : "B001", records.isEmpty() ? "无符合条件的记录" : "");
        JSONObject wallet = accounts.get(walletNo);
        for (JSONObject t : records.subList(Math.min(first, records.size()), last)) {
            Element rs = status(child(trn, "b2e0668-rs", null), "B001", "");
            boolean bank = t.getBooleanValue("bankAccount");
            fields(rs, "transstatus", "03", "walletno", walletNo, "walletname", wallet == null ? "" : wallet.getString("accName"),
                    "objwletinstno", t.getString("oppBankName"), bank ? "acctno" : "objectwalletn", t.getString("oppAccNo"),
                    bank ? "actname" : "objectwalletname", t.getString("oppAccName"), "furinfo", t.getString("summary"),
                    "effdcflag", "D".equals(t.getString("side")) ? "Dr" : "Cr", "amount", t.getString("amount"),
                    "transtime", ((LocalDate) t.get("date")).atTime((LocalTime) t.get("time")).format(ECNY_TIME));
        }
    }

    /** Wallet transfer (b2e0675) or exchange (b2e0672): moves the money and records the status under the insid. */
    private void walletPay(String code, Element trn, Element rq) {
        String insid = rq.getChildText("insid");
        String[] refused;
        if (instructions.containsKey(insid)) {
            refused = new String[] {"B016", "指令号" + insid + "重复"};
        } else if ("b2e0675".equals(code)) {
            Element payee = rq.getChild("toactn");
            refused = transfer(rq.getChild("fractn").getChildText("payerwalletid"), payee.getChildText("payeewalletid"), payee.getChildText("payeewalletname"),
                    payee.getChildText("payeewalletinstno"), rq.getChildText("amount"), rq.getChildText("remark"), false);
        } else {
            boolean toWallet = "0".equals(rq.getChildText("exchangetype"));
            String wallet = rq.getChildText("walletid");
            String bank = rq.getChildText("acctno");
            refused = transfer(toWallet ? bank : wallet, toWallet ? wallet : bank, toWallet ? rq.getChildText("walletname") : rq.getChildText("actname"),
                    rq.getChildText("bankcode"), rq.getChildText("txnamt"), rq.getChildText("remark"), true);
        }
        String[] done = refused == null ? new String[] {"B001", "交易成功", "A"} : new String[] {refused[0], refused[1], "B"};
        if (!"B016".equals(done[0])) {
            instructions.put(insid, done);
        }
        fields(status(fields(child(trn, code + "-rs", null), "insid", insid), done[0], done[1]), "transstatus", done[2]);
    }

    private void todayBalance(String code, Element trn, String accNo) {
        JSONObject a = accounts.get(accNo);
        Element rs = child(trn, code + "-rs", null);
        Element account = fields(child(rs, "account", null), "actacn", accNo);
        status(rs, a == null ? "B012" : "B001", a == null ? "账户不存在" : "");
        if (a != null) {
            fields(account, "actname", a.getString("accName"), "curcde", a.getString("currency"));
            fields(child(rs, "balance", null), "bokbal", a.getBigDecimal("balance").toPlainString(),
                    "b2e0005".equals(code) ? "avabal" : "useablequota", available(a).toPlainString());
            fields(rs, "baldat", LocalDate.now().format(DAY));
        }
    }

    /** Each day's closing balance: the held balance less what the account's transactions after that day moved. */
    private void hisBalance(String code, Element trn, String accNo, LocalDate from, LocalDate to) {
        JSONObject a = accounts.get(accNo);
        if (a == null) {
            status(fields(child(trn, code + "-rs", null), "account", accNo), "B012", "账户不存在");
            return;
        }
        for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
            BigDecimal closing = a.getBigDecimal("balance");
            for (JSONObject t : transactions) {
                if (t.getString("accNo").equals(accNo) && ((LocalDate) t.get("date")).isAfter(day)) {
                    closing = closing.subtract(signed(t));
                }
            }
            Element rs = status(child(trn, code + "-rs", null), "B001", "");
            if ("b2e0036".equals(code)) {
                fields(child(rs, "account", null), "actacn", accNo);
                fields(child(rs, "balance", null), "bokbal", closing.toPlainString(), "avabal", closing.toPlainString());
                fields(rs, "baldat", day.format(DAY));
            } else {
                fields(rs, "account", accNo);
                fields(child(rs, "balance", null), "bokendbal", closing.toPlainString(), "tdybal", closing.toPlainString(), "baldat", day.format(DAY));
            }
        }
    }

    /** The deposit instructions: open (0131, 0133), close (0132, 0135), make (0134) or cancel (0136) a notice. */
    private void deposit(String code, Element trn, Element rq) {
        String insid = rq.getChildText("insid");
        boolean open = "b2e0131".equals(code) || "b2e0133".equals(code);
        String saveno = open ? String.format("S%06d", ++serial) : rq.getChildText("saveno");
        String ntcno = "b2e0134".equals(code) ? String.format("N%06d", ++serial) : rq.getChildText("ntcno");
        String[] refused = instructions.containsKey(insid) ? new String[] {"B016", "指令号" + insid + "重复"}
                : open ? open(code, rq, saveno) : settle(code, rq, saveno, ntcno);
        String[] done = refused == null ? new String[] {"B001", "交易成功", ""} : new String[] {refused[0], refused[1], ""};
        if (!"B016".equals(done[0])) {
            instructions.put(insid, done);
        }
        status(fields(child(trn, code + "-rs", null), "insid", insid, "saveno", open && refused != null ? "" : saveno, "ntcno", refused == null ? ntcno : ""),
                done[0], done[1]);
    }

    /** Debits the current account (hactn) and opens the fixed (dactn) or notice (tactn) deposit; null when done. */
    private String[] open(String code, Element rq, String saveno) {
        boolean notice = "b2e0133".equals(code);
        String depositAcc = rq.getChild(notice ? "tactn" : "dactn").getChildText("actacn");
        String amount = rq.getChildText(notice ? "trnamt" : "txnamt");
        String[] refused = transfer(rq.getChild("hactn").getChildText("actacn"), depositAcc, "", "", amount, rq.getChildText("furinfo"), false);
        if (refused == null) {
            openDeposit(depositAcc, saveno, new BigDecimal(amount), rates.getString(notice ? "notice" : rq.getChildText("term")),
                    LocalDate.parse(rq.getChildText(notice ? "indat" : "ddate"), DAY), notice ? 0 : Integer.parseInt(rq.getChildText("term")));
        }
        return refused;
    }

    /** Closes the deposit into the current account (0132, 0135 with a notice made), or makes (0134) or cancels (0136) a notice. */
    private String[] settle(String code, Element rq, String saveno, String ntcno) {
        boolean close = "b2e0132".equals(code) || "b2e0135".equals(code);
        String depositAcc = rq.getChild(close ? "hactn" : "tactn").getChildText("actacn");
        JSONObject d = deposits.get(saveno);
        boolean noticed = notices.stream().anyMatch(n -> n.getString("saveno").equals(saveno) && n.getString("ntcno").equals(ntcno) && "1".equals(n.getString("kind")))
                && notices.stream().noneMatch(n -> n.getString("saveno").equals(saveno) && "2".equals(n.getString("kind")));
        if (d == null || d.containsKey("closed") || !d.getString("accNo").equals(depositAcc)) {
            return new String[] {"B012", "存单" + saveno + "不存在或已支取"};
        } else if (("b2e0135".equals(code) || "b2e0136".equals(code)) && !noticed) {
            return new String[] {"B012", "存单" + saveno + "没有有效的支取通知"};
        } else if (close) {
            d.put("closed", LocalDate.now().format(DAY));
            credit(rq.getChild("dactn").getChildText("actacn"), d.getBigDecimal("amount"), depositAcc, "", "", rq.getChildText("furinfo"));
        } else {
            JSONObject n = new JSONObject();
            n.put("accNo", depositAcc);
            n.put("saveno", saveno);
            n.put("ntcno", ntcno);
            n.put("date", LocalDate.now().format(DAY));
            n.put("kind", "b2e0134".equals(code) ? "1" : "2");
            notices.add(n);
        }
        return null;
    }

    /** A cross-border remittance: the payer (CEX_ACNO, or PUR_ACNO for a purchase) pays the amount and, under OUR, the fee. */
    private String[] remit(Element rq) {
        String ref = rq.getChildText("ERP_REF");
        if (remittances.containsKey(ref)) {
            return new String[] {"B016", "ERP_REF" + ref + "重复"};
        }
        boolean purchase = rq.getChildText("TRN_AMT").isEmpty();
        String payer = rq.getChildText(purchase ? "PUR_ACNO" : "CEX_ACNO");
        String amount = rq.getChildText(purchase ? "PUR_AMT" : "TRN_AMT");
        BigDecimal fee = "OUR".equals(rq.getChildText("FEE_MODE")) ? remitFee : BigDecimal.ZERO;
        JSONObject a = accounts.get(payer);
        String[] refused = a != null && new BigDecimal(amount).signum() > 0 && available(a).compareTo(new BigDecimal(amount).add(fee)) < 0
                ? new String[] {"B011", "余额不足"}
                : transfer(payer, rq.getChildText("TO_ACT_ACN_59A"), rq.getChildText("TO_NAME_59A"), rq.getChildText("BEAK_NAME"), amount,
                        rq.getChildText("POSTSCRIPTMT"), false);
        JSONObject r = new JSONObject();
        r.put("APPLY_STATE", refused == null ? "0" : "1");
        r.put("FAIL_REASON", refused == null ? "" : refused[1]);
        if (refused == null) {
            if (fee.signum() > 0) {
                transactions.add(stamp(FrontData.debit(a, fee, "", "", "中国银行", "汇款手续费")));
            }
            r.put("out_ref", String.format("OR%08d", ++serial));
            r.put("actual_amount", amount);
            r.put("sell_quote_price", "1.000000");
            r.put("fee_amt", fee.toPlainString());
            r.put("fee_cur", rq.getChildText("TRN_CUR"));
        }
        remittances.put(ref, r);
        return refused == null ? new String[] {"B001", "汇款申请已受理"} : refused;
    }

    /** The Kingdee front proxy: a remittance's detail by itemSequence (its ERP_REF). */
    private synchronized void proxy(HttpExchange exchange) throws IOException {
        Element para = new Element("rspPara");
        try {
            Element request = new SAXBuilder().build(exchange.getRequestBody()).getRootElement();
            JSONObject r = remittances.get(request.getChild("body").getChild("reqPara").getChildText("itemSequence"));
            if (r == null || !"0".equals(r.getString("APPLY_STATE"))) {
                fields(para, "status", "FAIL", "code", "RECORD_IS_NOT_EXIST", "msg", "无此汇款");
            } else {
                fields(para, "status", "SUCCESS", "code", "SUCCESS", "msg", "", "out_ref", r.getString("out_ref"), "actual_amount", r.getString("actual_amount"),
                        "sell_quote_price", r.getString("sell_quote_price"), "fee_amt", r.getString("fee_amt"), "fee_cur", r.getString("fee_cur"));
            }
        } catch (Exception e) {
            fields(para, "status", "FAIL", "code", "ERROR", "msg", "报文错误：" + e.getMessage());
        }
        FrontData.reply(exchange, new Element("simulator").addContent(new Element("head")).addContent(new Element("body").addContent(para)));
    }

    /** Debits the payer if held and covering the amount, credits the payee if held; null when done, else {rspcod, rspmsg}. */
    private String[] transfer(String payerNo, String payeeNo, String payeeName, String payeeInst, String amountText, String summary, boolean bankSide) {
        JSONObject payer = accounts.get(payerNo);
        BigDecimal amount = new BigDecimal(amountText);
        if (payer == null) {
            return new String[] {"B012", "账户" + payerNo + "不存在"};
        } else if (amount.signum() <= 0) {
            return new String[] {"B013", "金额不正确"};
        } else if (available(payer).compareTo(amount) < 0) {
            return new String[] {"B011", "余额不足"};
        }
        JSONObject debit = stamp(FrontData.debit(payer, amount, payeeNo, payeeName, payeeInst, summary));
        debit.put("bankAccount", bankSide);
        transactions.add(debit);
        JSONObject credit = credit(payeeNo, amount, payerNo, payer.getString("accName"), "中国银行", summary);
        if (credit != null) {
            credit.put("bankAccount", bankSide);
        }
        return null;
    }

    /** Credits the account if held (a debit of less than nothing, recorded as side C); the credit transaction, or null. */
    private JSONObject credit(String accNo, BigDecimal amount, String oppAccNo, String oppAccName, String oppBankName, String summary) {
        JSONObject a = accounts.get(accNo);
        if (a == null) {
            return null;
        }
        JSONObject t = stamp(FrontData.debit(a, amount.negate(), oppAccNo, oppAccName, oppBankName, summary));
        t.put("side", "C");
        t.put("amount", amount.toPlainString());
        transactions.add(t);
        return t;
    }

    private static JSONObject stamp(JSONObject t) {
        t.put("time", LocalTime.now().withNano(0));
        return t;
    }

    private void openDeposit(String accNo, String saveno, BigDecimal amount, String rate, LocalDate valueDate, int term) {
        JSONObject d = new JSONObject();
        d.put("accNo", accNo);
        d.put("amount", amount.toPlainString());
        d.put("rate", rate);
        d.put("valueDate", valueDate.format(DAY));
        d.put("dueDate", term > 0 ? valueDate.plusMonths(term).format(DAY) : "");
        deposits.put(saveno, d);
    }

    /** Adds the status of the answer element to it (first); the element. */
    private static Element status(Element parent, String rspcod, String rspmsg) {
        parent.removeChild("status");
        parent.addContent(0, fields(new Element("status"), "rspcod", rspcod, "rspmsg", rspmsg));
        return parent;
    }
}
