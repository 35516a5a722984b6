// Stand-in for the front machine of 中国建设银行 (CCB) on one port of 127.0.0.1: the CCB direct-link client, which takes
// <TX><REQUEST_SN/><CUST_ID/><USER_ID/><PASSWORD/><TX_CODE/><LANGUAGE/><TX_INFO/></TX> in GB18030 over TCP (one request
// per connection, to the caller's half-close) and answers <TX><REQUEST_SN/><CUST_ID/><TX_CODE/><RETURN_CODE/>
// <RETURN_MSG/><LANGUAGE/><TX_INFO/></TX> (000000 done), and beside it the Kingdee front proxy with the machine's files
// (FrontProxy). It serves the direct-link version CCB_DC (part 007) and the e-CNY version CCB_ECNY (part 008) of one
// customer (custId, userId and password must match) from the deposit accounts, wallets (type "wallet") and fixed
// accounts (type "fixed") it holds:
//   6W0100 / 6W0600 balance of a current / fixed account; 6W0200 each day's closing balance; 6WY101 detail in pages of
//   REC_IN_PAGE (TOTAL_PAGE, FLAG1 0 debit 1 credit, AMT1 the balance after);
//   6W8010 company transfer and 6W1303 single payout (BILL_CODE needed), each debiting the payer if it covers the amount
//   (else answered E0001 and recorded as failed), with 6W8020 / 6W1503 answering STATUS 1 done or 0 failed and REMARK;
//   6W2102 batch payout of an uploaded file in the account's template (batchFileType: guangdong, guangdong_new, sichuan,
//   shanghai, old), 6W2104 its state (F_STATUS 1 done, FILE_A the result file: each row with 成功/失败 and a reason
//   appended), 6W0111 puts that file on the machine for the proxy;
//   NWXM01 wallet balance (AcBa, Avl_Bal); NWXM02 wallet detail in pages (Cr_HpnAm credit, DHAmt debit, AcBa after);
//   NWXM03 recharge (deposit account Cst_AccNo to wallet Wlt_ID), NWXM04 withdrawal (wallet to deposit account), NWXM05
//   wallet to wallet, with NWXM06 answering AR_PcsSt_Cd 00 done or 02 failed for Bsn_Jrnl_No (the REQUEST_SN).
//   java bankfront.CcbFront <data file> [port]      port 0 = a free port, printed.
// Data file: {"custId", "userId", "password", "accounts": [{"accNo", "accName", "currency", "balance", "type",
//             "batchFileType"}], "transactions": [{"accNo", "date" (yyyy-MM-dd, or "today" / "today-N"), "time" (HHmmss),
//             "side" (C credit, D debit), "amount", "oppAccNo", "oppAccName", "oppBankName", "summary"}]}
package bankfront;

import static bankfront.FrontData.child;
import static bankfront.FrontData.fields;
import static java.time.format.DateTimeFormatter.BASIC_ISO_DATE;

import java.io.IOException;
import java.io.StringReader;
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
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONObject;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class CcbFront {

    private static final String CHARSET = "GB18030";
    private static final String OK = "000000";
    /** Batch file templates: separator, then the columns of payee account, payee name and amount. */
    private static final Map<String, String[]> TEMPLATES = new HashMap<>();

    static {
        for (String t : new String[] {"guangdong | 1 2 3", "guangdong_new | 1 2 3", "sichuan | 1 2 3", "shanghai | 2 3 0", "old , 2 3 1"}) {
            String[] p = t.split(" ");
            TEMPLATES.put(p[0], new String[] {p[1], p[2], p[3], p[4]});
        }
    }

    private final JSONObject login;
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private final List<JSONObject> transactions = new ArrayList<>();
    /** Single payments by REQUEST_SN: {done, reason}. */
    private final Map<String, Object[]> payments = new HashMap<>();
    /** Batch payouts by REQUEST_SN: the result file's name; the result files by name. */
    private final Map<String, String> batches = new HashMap<>();
    private final Map<String, String> results = new HashMap<>();
    private final FrontProxy machine = new FrontProxy();
    private int serial;

    private CcbFront(JSONObject data) {
        login = data;
        accounts.putAll(FrontData.accounts(data));
        List<JSONObject> held = FrontData.transactions(data);
        held.sort(Comparator.comparing((JSONObject t) -> (LocalDate) t.get("date")).thenComparing(t -> t.getString("time") == null ? "" : t.getString("time")));
        Map<String, BigDecimal> running = new HashMap<>();
        for (JSONObject a : accounts.values()) {
            running.put(a.getString("accNo"), a.getBigDecimal("balance"));
        }
        held.forEach(t -> running.merge(t.getString("accNo"), FrontData.signed(t).negate(), BigDecimal::add));
        for (JSONObject t : held) {
            addTransaction(t, running.merge(t.getString("accNo"), FrontData.signed(t), BigDecimal::add));
        }
    }

    public static void main(String[] args) throws IOException {
        CcbFront front = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("CCB front and front proxy listening on 127.0.0.1:" + front.port());
    }

    /** Loads the data file and serves on 127.0.0.1:port (0 = a free port). */
    public static CcbFront start(String dataFile, int port) throws IOException {
        CcbFront front = new CcbFront(FrontData.read(dataFile));
        front.machine.listen(port, "ccb-front", CHARSET, front::answer);
        return front;
    }

    public int port() {
        return machine.port();
    }

    public void stop() throws IOException {
        machine.stop();
    }

    private byte[] answer(byte[] request) throws IOException {
        String text = new String(request, CHARSET);
        if (text.contains("<simulator")) {
            return machine.answer(request);
        }
        Element reply = new Element("TX");
        Element info = new Element("TX_INFO");
        String error;
        try {
            Element tx = new SAXBuilder().build(new StringReader(text)).getRootElement();
            fields(reply, "REQUEST_SN", tx.getChildText("REQUEST_SN"), "CUST_ID", tx.getChildText("CUST_ID"), "TX_CODE", tx.getChildText("TX_CODE"));
            error = tx(tx, tx.getChild("TX_INFO"), info);
        } catch (Exception e) {
            error = "E9999 报文错误：" + e;
        }
        fields(reply, "RETURN_CODE", error == null ? OK : error.substring(0, 5), "RETURN_MSG", error == null ? "交易成功" : error.substring(6), "LANGUAGE", "CN");
        reply.addContent(info);
        return new XMLOutputter(Format.getPrettyFormat().setEncoding(CHARSET)).outputString(new Document(reply)).getBytes(CHARSET);
    }

    /** Answers one transaction into info; null, or the error code and message. */
    private synchronized String tx(Element tx, Element in, Element info) {
        if (!login.getString("custId").equals(tx.getChildText("CUST_ID")) || !login.getString("userId").equals(tx.getChildText("USER_ID"))
                || !login.getString("password").equals(tx.getChildText("PASSWORD"))) {
            return "E0100 客户号、操作员号或密码错误";
        }
        String code = tx.getChildText("TX_CODE");
        String sn = tx.getChildText("REQUEST_SN");
        switch (code) {
            case "6W0100":
            case "6W0600":
            case "NWXM01": {
                boolean wallet = code.startsWith("NWXM");
                JSONObject a = account(in.getChildText(wallet ? "Wlt_ID" : "ACC_NO"), wallet ? "wallet" : "6W0600".equals(code) ? "fixed" : "");
                if (a == null) {
                    return "E0002 账户不存在或账户类别不符";
                }
                String balance = a.getBigDecimal("balance").setScale(2).toPlainString();
                String available = FrontData.available(a).setScale(2).toPlainString();
                fields(info, wallet ? "AcBa" : "BALANCE", balance, wallet ? "Avl_Bal" : "USABLE_BALANCE", available);
                return null;
            }
            case "6W0200":
                return hisBalance(in, info);
            case "6WY101":
            case "NWXM02":
                return detail(code.startsWith("NWXM"), in, info);
            case "6W8010":
            case "6W1303":
                if ("6W1303".equals(code) && isEmpty(in.getChildText("BILL_CODE"))) {
                    return "E0003 代发编号(BILL_CODE)不能为空";
                }
                return pay(sn, account(in.getChildText("6W8010".equals(code) ? "ACC_NO1" : "ACC_NO"), ""), in.getChildText("AMOUNT"),
                        in.getChildText("ACC_NO2"), in.getChildText("OTHER_NAME"), in.getChildText("IN_BANK_NAME"), in.getChildText("USEOF"));
            case "NWXM03":
            case "NWXM04":
            case "NWXM05": {
                boolean recharge = "NWXM03".equals(code);
                JSONObject payer = recharge ? account(in.getChildText("Cst_AccNo"), "") : account(in.getChildText("Wlt_ID"), "wallet");
                String payee = recharge ? in.getChildText("Wlt_ID") : in.getChildText("NWXM04".equals(code) ? "Cst_AccNo" : "In_Wlt_ID");
                return pay(sn, payer, in.getChildText("TxnAmt"), payee, in.getChildText("In_Cst_AccNo_Nm"), "中国建设银行",
                        in.getChildText("NWXM05".equals(code) ? "Rmrk" : "Txn_Rmrk"));
            }
            case "6W8020":
            case "6W1503":
            case "NWXM06": {
                boolean ecny = "NWXM06".equals(code);
                Object[] p = payments.get(in.getChildText(ecny ? "Bsn_Jrnl_No" : "REQUEST_SN1"));
                if (p == null) {
                    return "E0004 无此交易";
                }
                boolean done = (Boolean) p[0];
                fields(info, ecny ? "AR_PcsSt_Cd" : "STATUS", ecny ? (done ? "00" : "02") : (done ? "1" : "0"), ecny ? "Rmrk" : "REMARK", (String) p[1]);
                return null;
            }
            case "6W2102":
                return batchPay(sn, in);
            case "6W2104": {
                String file = batches.get(in.getChildText("REQUEST_SN1"));
                if (file == null) {
                    return "E0004 无此批次";
                }
                fields(info, "F_STATUS", "1", "F_MSG", "交易处理完成", "FILE_A", file);
                return null;
            }
            case "6W0111": {
                String name = in.getChildText("FILE_NAME");
                if (!results.containsKey(name)) {
                    return "E0005 文件" + name + "不存在";
                }
                machine.files.put(name, results.get(name));
                fields(info, "FILE_NAME", name);
                return null;
            }
            default:
                return "E0001 不支持的交易" + code;
        }
    }

    /** The held account of the type ("" a current account), or null. */
    private JSONObject account(String accNo, String type) {
        JSONObject a = accNo == null ? null : accounts.get(accNo);
        return a != null && type.equals(a.getString("type") == null ? "" : a.getString("type")) ? a : null;
    }

    private String hisBalance(Element in, Element info) {
        JSONObject a = account(in.getChildText("ACC_NO"), "");
        if (a == null) {
            return "E0002 账户不存在或账户类别不符";
        }
        Element list = child(info, "DETAILLIST", null);
        for (LocalDate d = LocalDate.parse(in.getChildText("START_DATE"), BASIC_ISO_DATE); !d.isAfter(LocalDate.parse(in.getChildText("END_DATE"), BASIC_ISO_DATE)); d = d.plusDays(1)) {
            BigDecimal balance = a.getBigDecimal("balance");
            for (JSONObject t : transactions) {
                if (t.getString("accNo").equals(a.getString("accNo")) && ((LocalDate) t.get("date")).isAfter(d)) {
                    balance = balance.subtract(FrontData.signed(t));
                }
            }
            fields(child(list, "DETAILINFO", null), "DATE", d.format(BASIC_ISO_DATE), "BALANCE", balance.setScale(2).toPlainString());
        }
        return null;
    }

    /** One page (from 1) of REC_IN_PAGE of the account's transactions between the dates, oldest first. */
    private String detail(boolean wallet, Element in, Element info) {
        JSONObject a = account(in.getChildText(wallet ? "Wlt_ID" : "ACC_NO"), wallet ? "wallet" : "");
        if (a == null) {
            return "E0002 账户不存在或账户类别不符";
        }
        LocalDate from = LocalDate.parse(in.getChildText(wallet ? "StDt" : "START_DATE"), BASIC_ISO_DATE);
        LocalDate to = LocalDate.parse(in.getChildText(wallet ? "EdDt" : "END_DATE"), BASIC_ISO_DATE);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : transactions) {
            LocalDate date = (LocalDate) t.get("date");
            if (t.getString("accNo").equals(a.getString("accNo")) && !date.isBefore(from) && !date.isAfter(to)) {
                list.add(t);
            }
        }
        int page = Integer.parseInt(in.getChildText("PAGE"));
        int size = Integer.parseInt(in.getChildText("REC_IN_PAGE"));
        fields(info, "TOTAL_PAGE", String.valueOf((list.size() + size - 1) / size), "POSTSTR", "");
        Element details = child(info, "DETAILLIST", null);
        for (JSONObject t : list.subList(Math.min(list.size(), (page - 1) * size), Math.min(list.size(), page * size))) {
            String date = ((LocalDate) t.get("date")).format(BASIC_ISO_DATE);
            boolean debit = "D".equals(t.getString("side"));
            Element d = child(details, "DETAILINFO", null);
            if (wallet) {
                fields(d, "Txn_Dt", date, debit ? "DHAmt" : "Cr_HpnAm", t.getString("amount"), "AcBa", t.getString("balance"),
                        "Cntrprt_Txn_AccNo", t.getString("oppAccNo"), "CntrprtBookEntrAcNoNm", t.getString("oppAccName"),
                        "CDBank_Nm", t.getString("oppBankName"), "Ovrlsttn_EV_Trck_No", t.getString("serial"), "Txn_Rmrk", t.getString("summary"));
            } else {
                fields(d, "TRANDATE", date, "TRANSTIME", t.getString("time"), "DET_NO", "1", "TRAN_FLOW", t.getString("serial"),
                        "FLAG1", debit ? "0" : "1", "AMT", t.getString("amount"), "AMT1", t.getString("balance"), "ACC_NO2", t.getString("oppAccNo"),
                        "ACC_NAME1", t.getString("oppAccName"), "BANK_NAME", t.getString("oppBankName"), "DET", t.getString("summary"));
            }
        }
        return null;
    }

    /** Pays each row of the uploaded file in the account's template; the result file, each row with its result. */
    private String batchPay(String sn, Element in) {
        JSONObject payer = account(in.getChildText("ACC_NO"), "");
        String file = machine.files.get(in.getChildText("FILE_NAME"));
        if (payer == null || file == null || isEmpty(in.getChildText("BILL_CODE")) || batches.containsKey(sn)) {
            return "E0006 付款账户、代发文件或代发编号不正确，或批次重复";
        }
        String[] template = TEMPLATES.get(payer.getString("batchFileType") == null ? "guangdong" : payer.getString("batchFileType"));
        List<String> rows = new ArrayList<>();
        for (String line : file.split("\r?\n")) {
            if (!line.trim().isEmpty()) {
                rows.add(line);
            }
        }
        if (rows.size() != Integer.parseInt(in.getChildText("TOTAL_NUM"))) {
            return "E0007 文件笔数与TOTAL_NUM不符";
        }
        StringBuilder result = new StringBuilder();
        for (String row : rows) {
            String[] c = row.split(Pattern.quote(template[0]), -1);
            String error = transfer(payer, c[Integer.parseInt(template[3])], c[Integer.parseInt(template[1])], c[Integer.parseInt(template[2])], "", "代发");
            result.append(row).append(template[0]).append(error == null ? "成功" : "失败").append(template[0]).append(error == null ? "交易成功" : error).append('\n');
        }
        String name = "RESULT_" + in.getChildText("FILE_NAME");
        batches.put(sn, name);
        results.put(name, result.toString());
        return null;
    }

    /** A single payment under its REQUEST_SN: the transfer's result is recorded for the query. */
    private String pay(String sn, JSONObject payer, String amount, String payeeNo, String payeeName, String payeeBank, String summary) {
        if (payments.containsKey(sn)) {
            return "E0008 请求序列号" + sn + "重复";
        }
        String error = payer == null ? "付款账户不存在" : transfer(payer, amount, payeeNo, payeeName, payeeBank, summary);
        payments.put(sn, new Object[] {error == null, error == null ? "交易成功" : error});
        return error == null ? null : "E0009 " + error;
    }

    /** Debits the payer if it covers the amount and credits a held payee; null, or why not. */
    private String transfer(JSONObject payer, String amt, String payeeNo, String payeeName, String payeeBank, String summary) {
        BigDecimal amount = new BigDecimal(amt.trim());
        if (amount.signum() <= 0 || FrontData.available(payer).compareTo(amount) < 0) {
            return "余额不足或金额不正确";
        }
        addTransaction(FrontData.debit(payer, amount, payeeNo, payeeName, payeeBank, summary), payer.getBigDecimal("balance"));
        JSONObject payee = accounts.get(payeeNo);
        if (payee != null) {
            payee.put("balance", payee.getBigDecimal("balance").add(amount));
            JSONObject credit = new JSONObject();
            set(credit, "accNo", payeeNo, "side", "C", "amount", amount.toPlainString(), "oppAccNo", payer.getString("accNo"),
                    "oppAccName", payer.getString("accName"), "oppBankName", "中国建设银行", "summary", summary);
            credit.put("date", LocalDate.now());
            addTransaction(credit, payee.getBigDecimal("balance"));
        }
        return null;
    }

    private void addTransaction(JSONObject t, BigDecimal balanceAfter) {
        t.put("serial", String.format("CCB%s%06d", ((LocalDate) t.get("date")).format(BASIC_ISO_DATE), ++serial));
        t.put("balance", balanceAfter.setScale(2).toPlainString());
        if (t.getString("time") == null) {
            t.put("time", LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmss")));
        }
        transactions.add(t);
    }

    private static void set(JSONObject o, String... namesAndValues) {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            o.put(namesAndValues[i], namesAndValues[i + 1]);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
