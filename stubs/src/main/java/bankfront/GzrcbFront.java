// Stand-in for the bank front of 广州农商银行 (GZRCB_DC) on 127.0.0.1, raw TCP in the data file's charset (GB18030): a
// request is a 31-char head (6-digit length in bytes of the whole message, 5-char transaction code, 19 '0', '#') and
// <msg><comm_head>...<chnl_seq/></comm_head><main_data>...<SIGN_TEXT/></main_data></msg>; the answer is
// <msg><comm_head><chnl_seq/><rsp_no/><rsp_msg/></comm_head><main_data/></msg> without a head (the plug-in reads the
// whole answer as XML), rsp_no SUCCESS or FAIL. The signature plain text must start with the data file's userNo.
// It holds accounts and transactions from a data file and answers from them: YQ261 balance (ZHHUYE, KEYOYE = less
// "frozen"), YQ262 detail (QISHBS first record, at most CXBISH and the data file's pageSize records, ZONGBS the total),
// YQ265 / YQ266 / YQ283 transfer (same bank / other bank / allocation: debits the payer if it covers the amount and
// credits a held payee, recorded under chnl_seq as JIOYZT 00 done or 99 failed), YQ267 its query by ZYWWTH, YQ271
// salary of the file FILENM uploaded through the front proxy (rows "acc|name|amount|detail seq|explanation|", each
// paid as a transfer; DANWBH must be the payer's "unitNo" where it has one) and YQ273 its query (BATSTA 99, CGJYBS /
// SBJYBS counts, and when some rows failed the result file FILENM, rows "acc|name|amount|explanation|成功/失败|message|
// detail seq|"). The Kingdee front proxy (<simulator> uploadFile / downloadFile, raw TCP) answers on the same port from
// the same file store (FrontProxy).
//   java bankfront.GzrcbFront <data file> [port]      port 0 = a free port, printed.
// Data file: {"charset": "GB18030", "userNo": "...", "pageSize": 10,
//             "accounts": [{"accNo", "accName", "currency", "balance", "frozen", "unitNo"}],
//             "transactions": [{"accNo", "date" (yyyy-MM-dd, or "today" / "today-N"), "side" (C credit, D debit),
//                               "amount", "oppAccNo", "oppAccName", "oppBankName", "summary"}]}
package bankfront;

import static bankfront.FrontData.available;
import static bankfront.FrontData.child;
import static bankfront.FrontData.fields;

import static java.time.format.DateTimeFormatter.BASIC_ISO_DATE;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class GzrcbFront {

    private final String charset;
    private final String userNo;
    private final int pageSize;
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private final List<JSONObject> transactions = new ArrayList<>();
    /** Transfers by chnl_seq: {JIOYZT, message}. */
    private final Map<String, String[]> payments = new HashMap<>();
    /** Salary batches by ZYWWTH: each row {acc, name, amount, detail seq, explanation, JIOYZT, message}. */
    private final Map<String, List<String[]>> batches = new HashMap<>();
    /** The front proxy, with the machine's files by name. */
    private final FrontProxy proxy = new FrontProxy();
    private final Map<String, String> files = proxy.files;
    private final ExecutorService workers = Executors.newCachedThreadPool();
    private ServerSocket server;
    private int serial;

    private GzrcbFront(JSONObject data) {
        charset = data.getString("charset") == null ? "GB18030" : data.getString("charset");
        userNo = data.getString("userNo");
        pageSize = data.getIntValue("pageSize") > 0 ? data.getIntValue("pageSize") : 10;
        accounts.putAll(FrontData.accounts(data));
        FrontData.transactions(data).forEach(this::addTransaction);
    }

    public static void main(String[] args) throws IOException {
        GzrcbFront front = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("GZRCB bank front and front proxy listening on 127.0.0.1:" + front.port());
    }

    /** Loads the data file and serves on 127.0.0.1:port (0 = a free port). */
    public static GzrcbFront start(String dataFile, int port) throws IOException {
        GzrcbFront front = new GzrcbFront(FrontData.read(dataFile));
        front.server = FrontData.listen(port, "gzrcb-front", front.workers, front::serve);
        return front;
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
        workers.shutdownNow();
    }

    /** A proxy request starts with '<'; a bank request with its 6-digit length, of which it reads that many bytes. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(60000);
            BufferedInputStream in = new BufferedInputStream(s.getInputStream());
            in.mark(1);
            int first = in.read();
            in.reset();
            byte[] reply;
            if (first == '<') {
                synchronized (this) {
                    reply = proxy.answer(FrontData.readAll(in));
                }
            } else {
                reply = answer(in);
            }
            s.getOutputStream().write(reply);
            s.getOutputStream().flush();
        } catch (IOException e) {
            // the caller went away: nothing to answer
        }
    }

    private byte[] answer(InputStream in) throws IOException {
        Element reply = new Element("msg");
        Element head = child(reply, "comm_head", null);
        Element out = new Element("main_data");
        try {
            DataInputStream data = new DataInputStream(in);
            byte[] lengthField = new byte[6];
            data.readFully(lengthField);
            byte[] rest = new byte[Integer.parseInt(new String(lengthField, StandardCharsets.US_ASCII)) - 6];
            data.readFully(rest);
            String message = new String(lengthField, StandardCharsets.US_ASCII) + new String(rest, charset);
            if (!message.substring(11, 31).matches("0{19}#")) {
                throw new IllegalArgumentException("电文头格式错误");
            }
            Element request = new SAXBuilder().build(new StringReader(message.substring(31))).getRootElement();
            String seq = request.getChild("comm_head").getChildText("chnl_seq");
            child(head, "chnl_seq", seq);
            Element body = request.getChild("main_data");
            String sign = body.getChildText("SIGN_TEXT");
            String error = sign == null || !sign.startsWith(userNo + "|") ? "签名原文的用户号不符" : job(message.substring(6, 11), seq, body, out);
            child(head, "rsp_no", error == null ? "SUCCESS" : "FAIL");
            child(head, "rsp_msg", error == null ? "交易成功" : error);
        } catch (Exception e) {
            child(head, "rsp_no", "FAIL");
            child(head, "rsp_msg", "报文错误：" + e.getMessage());
        }
        reply.addContent(out);
        return new XMLOutputter(Format.getCompactFormat().setEncoding(charset)).outputString(new Document(reply)).getBytes(charset);
    }

    /** Does the transaction; null when done, else the refusal. */
    private synchronized String job(String code, String seq, Element in, Element out) {
        switch (code) {
            case "YQ261":
                return balance(in, out);
            case "YQ262":
                return detail(in, out);
            case "YQ265":
            case "YQ266":
            case "YQ283":
                return pay(code, seq, in);
            case "YQ267":
                return query(in, out);
            case "YQ271":
                return salary(in);
            case "YQ273":
                return salaryQuery(in, out);
            default:
                return "不支持的交易" + code;
        }
    }

    private String balance(Element in, Element out) {
        JSONObject account = accounts.get(in.getChildText("ZHANGH"));
        if (account == null) {
            return "账户" + in.getChildText("ZHANGH") + "不存在";
        }
        fields(out, "ZHANGH", account.getString("accNo"), "HUOBDH", account.getString("currency"),
                "ZHHUYE", money(account.getBigDecimal("balance")), "KEYOYE", money(available(account)));
        return null;
    }

    /** The page from QISHBS (from 1) of the account's transactions between the dates. */
    private String detail(Element in, Element out) {
        String accNo = in.getChildText("ZHANGH");
        if (!accounts.containsKey(accNo)) {
            return "账户" + accNo + "不存在";
        }
        LocalDate start = LocalDate.parse(in.getChildText("QISHRQ"), BASIC_ISO_DATE);
        LocalDate end = LocalDate.parse(in.getChildText("ZHZHRQ"), BASIC_ISO_DATE);
        List<JSONObject> found = transactions.stream().filter(t -> t.getString("accNo").equals(accNo)
                && !((LocalDate) t.get("date")).isBefore(start) && !((LocalDate) t.get("date")).isAfter(end)).collect(Collectors.toList());
        int from = Math.min(found.size(), Integer.parseInt(in.getChildText("QISHBS")) - 1);
        int to = Math.min(found.size(), from + Math.min(pageSize, Integer.parseInt(in.getChildText("CXBISH"))));
        fields(out, "ZONGBS", String.valueOf(found.size()));
        Element list = child(out, "list", null);
        for (JSONObject t : found.subList(from, to)) {
            fields(child(list, "row", null), "JIOYRQ", ((LocalDate) t.get("date")).format(BASIC_ISO_DATE), "JIOYSJ", t.getString("time"),
                    "GUIYLS", t.getString("serial"), "SERNUM", "1", "JIEDBZ", t.getString("side"), "DAYIJE", t.getString("amount"),
                    "ZHHUYE", t.getString("balance"), "HUOBDH", accounts.get(accNo).getString("currency"), "DUIFZH", t.getString("oppAccNo"),
                    "DUIFHM", t.getString("oppAccName"), "DUIFHH", t.getString("oppBankName"), "ZHAIYO", t.getString("summary"));
        }
        return null;
    }

    private String pay(String code, String seq, Element in) {
        if (payments.containsKey(seq)) {
            return "渠道流水号" + seq + "重复";
        }
        boolean allocation = "YQ283".equals(code);
        payments.put(seq, transfer(in.getChildText("FUKZHH"), in.getChildText(allocation ? "JIAOJE" : "JIOYJE"), in.getChildText("SHKZHH"),
                in.getChildText("SHKHUM"), "YQ266".equals(code) ? in.getChildText("SHKHMC") : "",
                in.getChildText("YQ265".equals(code) ? "ZHYODM" : allocation ? "FUJYAN" : "YONGTU")));
        return null;
    }

    private String query(Element in, Element out) {
        String[] status = payments.get(in.getChildText("ZYWWTH"));
        if (status == null) {
            return "无此交易" + in.getChildText("ZYWWTH");
        }
        fields(out, "ZYWWTH", in.getChildText("ZYWWTH"), "JIOYZT", status[0], "CUOWXX", status[1]);
        return null;
    }

    /** Pays each row of the uploaded file, when its count and total are the request's. */
    private String salary(Element in) {
        String batchNo = in.getChildText("ZYWWTH");
        String file = files.get(in.getChildText("FILENM"));
        if (file == null) {
            return "代发文件" + in.getChildText("FILENM") + "不存在";
        }
        if (batches.containsKey(batchNo)) {
            return "交易流水号" + batchNo + "重复";
        }
        JSONObject payer = accounts.get(in.getChildText("DANWZH"));
        if (payer != null && payer.getString("unitNo") != null && !payer.getString("unitNo").equals(in.getChildText("DANWBH"))) {
            return "单位编号" + in.getChildText("DANWBH") + "与账户不符";
        }
        List<String[]> rows = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (String line : file.split("\r\n")) {
            if (!line.trim().isEmpty()) {
                rows.add(line.split("\\|", -1));
                total = total.add(new BigDecimal(rows.get(rows.size() - 1)[2]));
            }
        }
        if (rows.size() != Integer.parseInt(in.getChildText("ZBISHU")) || total.compareTo(new BigDecimal(in.getChildText("ZONGJE"))) != 0) {
            return "总笔数或总金额与代发文件不符";
        }
        List<String[]> results = new ArrayList<>();
        for (String[] row : rows) {
            String[] status = transfer(in.getChildText("DANWZH"), row[2], row[0], row[1], "", row[4]);
            results.add(new String[] {row[0], row[1], row[2], row[3], row[4], status[0], status[1]});
        }
        batches.put(batchNo, results);
        return null;
    }

    private String salaryQuery(Element in, Element out) {
        String batchNo = in.getChildText("ZYWWTH");
        List<String[]> rows = batches.get(batchNo);
        if (rows == null) {
            return "无此批次" + batchNo;
        }
        long done = rows.stream().filter(r -> "00".equals(r[5])).count();
        String fileName = "";
        if (done > 0 && done < rows.size()) {
            fileName = batchNo + "_result.dat";
            files.put(fileName, rows.stream().map(r -> String.join("|", r[0], r[1], r[2], r[4], "00".equals(r[5]) ? "成功" : "失败", r[6], r[3]) + "|")
                    .collect(Collectors.joining("\r\n")));
        }
        fields(out, "ZYWWTH", batchNo, "BATSTA", "99", "CGJYBS", String.valueOf(done), "SBJYBS", String.valueOf(rows.size() - done),
                "FILENM", fileName, "CUOWXX", done == 0 ? rows.get(0)[6] : "");
        return null;
    }

    /** Debits the payer if held and covered, credits the payee if held here: {00 done | 99 failed, message}. */
    private String[] transfer(String payerNo, String amt, String payeeNo, String payeeName, String payeeBank, String summary) {
        JSONObject payer = accounts.get(payerNo);
        BigDecimal amount = new BigDecimal(amt);
        if (payer == null) {
            return new String[] {"99", "付款账户" + payerNo + "不存在"};
        }
        if (amount.signum() <= 0 || available(payer).compareTo(amount) < 0) {
            return new String[] {"99", "余额不足或金额不正确"};
        }
        addTransaction(FrontData.debit(payer, amount, payeeNo, payeeName, payeeBank, summary));
        JSONObject payee = accounts.get(payeeNo);
        if (payee != null) {
            // a debit of the negative amount, booked as the credit it is
            JSONObject credit = FrontData.debit(payee, amount.negate(), payerNo, payer.getString("accName"), "广州农商银行", summary);
            credit.put("side", "C");
            credit.put("amount", amount.toPlainString());
            addTransaction(credit);
        }
        return new String[] {"00", "交易成功"};
    }

    /** Numbers the transaction and gives it a time and the balance after it (the account's balance when not given). */
    private void addTransaction(JSONObject t) {
        t.put("serial", String.format("%08d", ++serial));
        if (t.getString("time") == null) {
            t.put("time", LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmss")));
        }
        if (t.getString("balance") == null) {
            t.put("balance", money(accounts.get(t.getString("accNo")).getBigDecimal("balance")));
        }
        transactions.add(t);
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2).toPlainString();
    }
}
