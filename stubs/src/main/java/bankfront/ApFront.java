// Stand-in for the bank fronts of the <ap> message family, on one port of 127.0.0.1: 东莞银行 (BOD_CMP: HTTP POST of
// "00" + <ap> XML), 成都银行 (CDCB_CMS), 大连银行 (DLB_DC) and 晋商银行 (JSHB_DC) (TCP: 10-digit byte length + "00" + <ap>
// XML, answered the same way); beside them the Kingdee front proxy that runs on the front machine (<simulator> XML, raw over TCP or in an HTTP
// POST: fetchFile / downloadFile / uploadFile) and the BOD file front (10-char length + "00" + "SIZE name",
// "GET name offset length", "quit"), told apart by their first bytes. It holds accounts and transactions from a data
// file and answers from them: balance, detail (inline, or in a file when there are more than fileRecords), single pay
// (moves the money and records the status under the request number), pay query, batch pay of an uploaded file (BOD
// 300006, DLB salary 416B300002, JSHB salary 300002) and its per-row result (inline or in a file). Files live in one store that the proxy
// and the file front serve.
//   java bankfront.ApFront <data file> [port]      port 0 = a free port, printed.
// Data file: {"charset": "GBK", "fileRecords": 10, "accounts": [{"accNo", "accName", "currency", "balance"}],
//             "transactions": [{"accNo", "date" (yyyy-MM-dd, or "today" / "today-N"), "side" (C credit, D debit),
//                               "amount", "oppAccNo", "oppAccName", "oppBankName", "summary"}]}
package bankfront;

import static bankfront.FrontData.child;
import static java.time.format.DateTimeFormatter.BASIC_ISO_DATE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class ApFront {

    /** The jobs behind the banks' transaction codes. */
    private static final Map<String, String> JOBS = new HashMap<>();
    /** Column layouts of the '|' record streams: BOD and DLB detail, BOD batch result, DLB salary result ("_" unread). */
    private static final String BOD_DETAIL = "serial_no acno cur_code tr_acdt tr_time host_serial_no tr_bankno acname opp_acno opp_cur_code "
            + "opp_acname opp_bankname opp_bankno tr_type csh_dra_flag bank_flag area_flag fee_amt tr_from trans_flag old_serial_no old_acdt "
            + "cash_flag crdr_flag amt balance last_bal freeze_amt cert_type cert_batchno cert_no tr_code user_no sub_no purpose postscript "
            + "tr_timestamp reserved1 reserved2 tr_bankname bank_no bankname printcount payamt rcvamt";
    private static final String DLB_DETAIL = "host_serial_no serial_no acno cur_code tr_acdt tr_time" + BOD_DETAIL.substring(BOD_DETAIL.indexOf(" tr_bankno"));
    private static final String BOD_RESULT = "batch_no _ _ _ _ _ _ _ _ _ _ _ _ acno _ acname _ _ _ amt _ _ _ _ _ stat _ _ msg";
    private static final String DLB_RESULT = "seq acno cur_code acname cardflag amt postscript _ _ stat msg batch_no";

    static {
        for (String job : new String[] {"balance 200108 416B200108 03020101A0008", "detail 200110 416B200110 03020101A0007",
                "pay 300001 416B300001 03020104B0210 03020104B0211", "query 200205 416B200205 03020104A0239",
                "batchPay 300006 416B300002 300002", "batchQuery 200202 416B200201 200201"}) {
            String[] codes = job.split(" ");
            for (int i = 1; i < codes.length; i++) {
                JOBS.put(codes[i], codes[0]);
            }
        }
    }

    private final String charset;
    private final int fileRecords;
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private final List<JSONObject> transactions = new ArrayList<>();
    /** Single payments by request number: {stat 9/6, message}. */
    private final Map<String, String[]> payments = new HashMap<>();
    /** Batch payments by batch number: per row {acno, acname, amt, postscript, stat, msg}. */
    private final Map<String, List<Map<String, String>>> batches = new HashMap<>();
    /** The front machine with the front proxy; its file store is shared with the file front. */
    private final FrontProxy proxy = new FrontProxy();
    private final Map<String, String> files = proxy.files;
    private int serial;

    private ApFront(JSONObject data) {
        charset = data.getString("charset") == null ? "GBK" : data.getString("charset");
        fileRecords = data.getIntValue("fileRecords") > 0 ? data.getIntValue("fileRecords") : 10;
        accounts.putAll(FrontData.accounts(data));
        for (JSONObject t : FrontData.transactions(data)) {
            addTransaction(t);
        }
    }

    public static void main(String[] args) throws IOException {
        ApFront front = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("<ap> bank front, front proxy and file front listening on 127.0.0.1:" + front.port());
    }

    /** Loads the data file and serves on 127.0.0.1:port (0 = a free port). */
    public static ApFront start(String dataFile, int port) throws IOException {
        ApFront front = new ApFront(FrontData.read(dataFile));
        front.proxy.listen(port, "ap-front", front.charset, front::answer);
        return front;
    }

    public int port() {
        return proxy.port();
    }

    public void stop() throws IOException {
        proxy.stop();
    }

    /** Proxy XML starts with '<'; a BOD form body with "00<"; the rest carry a 10-char length first. */
    private byte[] answer(byte[] request) throws IOException {
        String text = new String(request, charset);
        if (text.trim().startsWith("<")) {
            return proxy.answer(request);
        }
        String payload = text.startsWith("00<") ? text : text.substring(10);
        if (payload.startsWith("00<")) {
            return frame(ap(payload.substring(2)));
        }
        return fileFront(payload.substring(2).trim().split(" "));
    }

    private String frame(String body) throws IOException {
        return String.format("%010d", ("00" + body).getBytes(charset).length) + "00" + body;
    }

    private byte[] frame(Element root) throws IOException {
        return frame(new XMLOutputter(Format.getCompactFormat().setOmitDeclaration(true)).outputString(root)).getBytes(charset);
    }

    private synchronized Element ap(String xml) {
        Element reply = new Element("ap");
        Element head = child(reply, "head", null);
        Element body = new Element("body");
        try {
            Element request = new SAXBuilder().build(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getRootElement();
            String trCode = request.getChild("head").getChildText("tr_code");
            child(head, "tr_code", trCode);
            child(head, "req_no", request.getChild("head").getChildText("req_no"));
            boolean cms = trCode.startsWith("0302");
            String job = JOBS.get(trCode);
            Element in = request.getChild("body");
            String error = job == null ? "不支持的交易" + trCode : null;
            if ("balance".equals(job)) {
                error = balance(in, body, cms);
            } else if ("detail".equals(job)) {
                error = cms ? cmsDetail(in, body) : detail(in, head, body, trCode.startsWith("416B") ? DLB_DETAIL : BOD_DETAIL);
            } else if ("pay".equals(job)) {
                error = pay(request, head, body, cms);
            } else if ("query".equals(job)) {
                error = query(in, body, cms);
            } else if ("batchPay".equals(job)) {
                error = batchPay(in, head);
            } else if ("batchQuery".equals(job)) {
                error = batchQuery(in, head, body, trCode.endsWith("200201") ? DLB_RESULT : BOD_RESULT);
            }
            child(head, "succ_flag", error == null ? "0" : "1");
            child(head, "ret_code", error == null ? "0000" : "E999");
            if (head.getChild("ret_info") == null) {
                child(head, "ret_info", error == null ? "交易成功" : error);
            }
        } catch (Exception e) {
            child(head, "succ_flag", "1");
            child(head, "ret_code", "E998");
            child(head, "ret_info", "报文错误：" + e.getMessage());
        }
        return reply.addContent(body);
    }

    private String balance(Element in, Element body, boolean cms) {
        String accNo = in.getChildText(cms ? "acctNo" : "acno");
        JSONObject account = accounts.get(accNo);
        if (account == null) {
            return "账户" + accNo + "不存在";
        }
        String balance = account.getBigDecimal("balance").setScale(2).toPlainString();
        if (cms) {
            Element dto = child(body, "dto", null);
            child(dto, "bookBal", balance);
            child(dto, "avaliableBal", balance);
            child(dto, "frzBal", "0.00");
        } else {
            child(body, "acno", accNo);
            child(body, "cur_code", in.getChildText("cur_code"));
            child(body, "balance", balance);
            child(body, "use_balance", balance);
        }
        return null;
    }

    /** The held transactions of the account between the two dates (yyyyMMdd). */
    private List<JSONObject> transactions(String accNo, String from, String to) {
        LocalDate begin = LocalDate.parse(from, BASIC_ISO_DATE);
        LocalDate end = LocalDate.parse(to, BASIC_ISO_DATE);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : transactions) {
            LocalDate date = (LocalDate) t.get("date");
            if (t.getString("accNo").equals(accNo) && !date.isBefore(begin) && !date.isAfter(end)) {
                list.add(t);
            }
        }
        return list;
    }

    /** 成都银行: one page of the details, start counted from 1. */
    private String cmsDetail(Element in, Element body) {
        if (!accounts.containsKey(in.getChildText("acctNo"))) {
            return "账户" + in.getChildText("acctNo") + "不存在";
        }
        List<JSONObject> list = transactions(in.getChildText("acctNo"), in.getChildText("startDate"), in.getChildText("endDate"));
        int start = Integer.parseInt(in.getChildText("start"));
        int size = Integer.parseInt(in.getChildText("size"));
        child(body, "total", String.valueOf(list.size()));
        child(body, "start", String.valueOf(start));
        if (start <= list.size()) {
            Element array = child(body, "array", null);
            for (JSONObject t : list.subList(start - 1, Math.min(list.size(), start - 1 + size))) {
                Element dto = child(array, "dto", null);
                for (String[] f : new String[][] {{"drcrFlag", t.getString("side")}, {"amt", t.getString("amount")},
                        {"trDate", ((LocalDate) t.get("date")).format(BASIC_ISO_DATE)}, {"trTime", t.getString("time")},
                        {"balance", t.getString("balance")}, {"oppAcctNo", t.getString("oppAccNo")}, {"oppAcctName", t.getString("oppAccName")},
                        {"oppBankName", t.getString("oppBankName")}, {"summary", t.getString("summary")},
                        {"currency", accounts.get(t.getString("accNo")).getString("currency")}, {"hostSerialNo", t.getString("serial")}}) {
                    child(dto, f[0], f[1]);
                }
            }
        }
        return null;
    }

    /** 东莞银行 / 大连银行: all the details as a '|' record stream after a title row, inline or in a file. */
    private String detail(Element in, Element head, Element body, String layout) {
        String accNo = in.getChildText("acno");
        JSONObject account = accounts.get(accNo);
        if (account == null) {
            return "账户" + accNo + "不存在";
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (JSONObject t : transactions(accNo, in.getChildText("start_date"), in.getChildText("end_date"))) {
            Map<String, String> row = new HashMap<>();
            boolean debit = "D".equals(t.getString("side"));
            row.put("serial_no", t.getString("serial"));
            row.put("host_serial_no", "H" + t.getString("serial"));
            row.put("acno", accNo);
            row.put("acname", account.getString("accName"));
            row.put("cur_code", account.getString("currency"));
            row.put("tr_acdt", ((LocalDate) t.get("date")).format(BASIC_ISO_DATE));
            row.put("tr_time", t.getString("time"));
            row.put("opp_acno", t.getString("oppAccNo"));
            row.put("opp_acname", t.getString("oppAccName"));
            row.put("opp_bankname", t.getString("oppBankName"));
            row.put("crdr_flag", t.getString("side"));
            row.put("amt", t.getString("amount"));
            row.put("balance", t.getString("balance"));
            row.put("purpose", t.getString("summary"));
            row.put("payamt", debit ? t.getString("amount") : "0.00");
            row.put("rcvamt", debit ? "0.00" : t.getString("amount"));
            rows.add(row);
        }
        records(head, body, layout, rows, "detail_" + accNo + "_" + in.getChildText("start_date") + "_" + in.getChildText("end_date"));
        return null;
    }

    /** Writes the rows in the layout (title row first) into serial_record, or into a file when there are many. */
    private void records(Element head, Element body, String layout, List<Map<String, String>> rows, String fileName) {
        String[] columns = layout.split(" ");
        StringBuilder data = new StringBuilder();
        for (String column : columns) {
            data.append("_".equals(column) ? "" : column).append('|');
        }
        for (Map<String, String> row : rows) {
            for (String column : columns) {
                String value = row.get(column);
                data.append(value == null ? "" : value).append('|');
            }
        }
        child(body, "record_num", String.valueOf(rows.size()));
        child(body, "field_num", String.valueOf(columns.length));
        boolean inFile = rows.size() > fileRecords;
        child(head, "file_flag", inFile ? "1" : "0");
        if (inFile) {
            files.put(fileName + ".txt", data.toString());
            child(body, "file_name", fileName + ".txt");
        } else {
            child(body, "serial_record", data.toString());
        }
    }

    private String pay(Element request, Element head, Element body, boolean cms) {
        Element in = request.getChild("body");
        String reqNo = request.getChild("head").getChildText("req_no");
        if (payments.containsKey(reqNo)) {
            return "请求流水号" + reqNo + "重复";
        }
        String[] result = transfer(in.getChildText(cms ? "payAcctNo" : "pay_acno"), in.getChildText("amt"), in.getChildText(cms ? "rcvAcctNo" : "rcv_acno"),
                in.getChildText(cms ? "rcvAcctName" : "rcv_acname"), in.getChildText(cms ? "rcvBankName" : "rcv_bank_name"),
                in.getChildText(cms ? "summary" : "purpose"));
        payments.put(reqNo, result);
        child(head, "ret_info", result[1]);
        if (cms) {
            // a transfer to another bank goes on through the clearing system: its end comes with the query
            boolean otherBank = "03020104B0211".equals(request.getChild("head").getChildText("tr_code"));
            child(body, "stat", otherBank ? "P" : "9".equals(result[0]) ? "S" : "F");
        }
        return null;
    }

    private String query(Element in, Element body, boolean cms) {
        String reqNo = in.getChildText(cms ? "reqSerialNo" : "req_no");
        String[] result = payments.get(reqNo);
        if (result == null) {
            return "无此交易" + reqNo;
        }
        if (cms) {
            child(body, "busiStat", "9".equals(result[0]) ? "S" : "F");
            child(body, "jnlStat", "9".equals(result[0]) ? "S" : "F");
            child(body, "jnlMsg", result[1]);
        } else {
            child(body, "req_no", reqNo);
            child(body, "stat", result[0]);
            child(body, "error_info", result[1]);
        }
        return null;
    }

    /** Pays each row of the uploaded file (title row first; BOD and DLB name the columns differently). */
    private String batchPay(Element in, Element head) {
        String batchNo = in.getChildText("batch_no");
        String file = files.get(in.getChildText("file_name"));
        if (file == null) {
            return "批量文件" + in.getChildText("file_name") + "不存在";
        }
        if (batches.containsKey(batchNo)) {
            return "批次号" + batchNo + "重复";
        }
        String[] lines = file.split("\r\n");
        List<String> columns = Arrays.asList(lines[0].toLowerCase().split("\\|", -1));
        List<Map<String, String>> rows = new ArrayList<>();
        for (int i = 1; i < lines.length; i++) {
            List<String> values = Arrays.asList(lines[i].split("\\|", -1));
            Map<String, String> row = new HashMap<>();
            row.put("seq", String.valueOf(i));
            row.put("batch_no", batchNo);
            row.put("acno", values.get(columns.indexOf(columns.contains("acno") ? "acno" : "rcv_acno")));
            row.put("acname", values.get(columns.indexOf(columns.contains("acname") ? "acname" : "rcv_acname")));
            row.put("amt", values.get(columns.indexOf("amt")));
            row.put("postscript", values.get(columns.indexOf(columns.contains("purpose") ? "purpose" : "postscript")));
            String[] result = transfer(in.getChildText("pay_acno"), row.get("amt"), row.get("acno"), row.get("acname"), "", row.get("postscript"));
            row.put("stat", result[0]);
            row.put("msg", result[1]);
            rows.add(row);
        }
        batches.put(batchNo, rows);
        child(head, "serial_no", "S" + batchNo);
        return null;
    }

    private String batchQuery(Element in, Element head, Element body, String layout) {
        List<Map<String, String>> rows = batches.get(in.getChildText("batch_no"));
        if (rows == null) {
            return "无此批次" + in.getChildText("batch_no");
        }
        records(head, body, layout, rows, "result_" + in.getChildText("batch_no"));
        return null;
    }

    /** Debits the payer if held and covered, credits the payee if held here; the status 9 done or 6 failed. */
    private String[] transfer(String payerNo, String amt, String payeeNo, String payeeName, String payeeBank, String summary) {
        JSONObject payer = accounts.get(payerNo);
        BigDecimal amount = new BigDecimal(amt);
        if (payer == null) {
            return new String[] {"6", "付款账户" + payerNo + "不存在"};
        }
        if (payer.getBigDecimal("balance").compareTo(amount) < 0 || amount.signum() <= 0) {
            return new String[] {"6", "余额不足或金额不正确"};
        }
        book(payer, "D", amount, payeeNo, payeeName, payeeBank, summary);
        JSONObject payee = accounts.get(payeeNo);
        if (payee != null) {
            book(payee, "C", amount, payerNo, payer.getString("accName"), "", summary);
        }
        return new String[] {"9", "交易成功"};
    }

    private void book(JSONObject account, String side, BigDecimal amount, String oppAccNo, String oppAccName, String oppBankName, String summary) {
        account.put("balance", "D".equals(side) ? account.getBigDecimal("balance").subtract(amount) : account.getBigDecimal("balance").add(amount));
        JSONObject t = new JSONObject();
        t.put("accNo", account.getString("accNo"));
        t.put("date", LocalDate.now());
        t.put("side", side);
        t.put("amount", amount.setScale(2).toPlainString());
        t.put("oppAccNo", oppAccNo);
        t.put("oppAccName", oppAccName);
        t.put("oppBankName", oppBankName);
        t.put("summary", summary);
        addTransaction(t);
    }

    private void addTransaction(JSONObject t) {
        t.put("serial", String.valueOf(++serial));
        if (t.getString("time") == null) {
            t.put("time", LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmss")));
        }
        if (t.getString("balance") == null) {
            t.put("balance", accounts.get(t.getString("accNo")).getBigDecimal("balance").setScale(2).toPlainString());
        }
        transactions.add(t);
    }

    /** The BOD file front: "00ok <number>\r\n" (the size, or the length of the block that follows in a second frame). */
    private synchronized byte[] fileFront(String[] command) throws IOException {
        String name = command.length > 1 ? command[1] : "";
        byte[] file = files.containsKey(name) ? files.get(name).getBytes(charset) : null;
        if ("quit".equals(command[0])) {
            return frame("ok 0\r\n").getBytes(charset);
        }
        if (file == null) {
            return frame("er 0\r\n").getBytes(charset);
        }
        if ("SIZE".equals(command[0])) {
            return frame("ok " + file.length + "\r\n").getBytes(charset);
        }
        int offset = (int) Math.min(file.length, Long.parseLong(command[2]));
        byte[] block = Arrays.copyOfRange(file, offset, (int) Math.min(file.length, offset + Long.parseLong(command[3])));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(frame("ok " + block.length + "\r\n").getBytes(charset));
        out.write(String.format("%010d", block.length + 2).getBytes(charset));
        out.write("00".getBytes(charset));
        out.write(block);
        return out.toByteArray();
    }
}
