// Stand-in for the bank front of 兴业银行 (CIB_DC, part 010) on 127.0.0.1: OFX-style XML POSTed over HTTP in UTF-8,
// <OFX><SIGNONMSGSRQV1><SONRQ><DTCLIENT/><CID/><USERID/><USERPASS/></SONRQ></SIGNONMSGSRQV1><SECURITIES_MSGSRQV1>
// <xxxTRNRQ/></SECURITIES_MSGSRQV1></OFX>, answered <OFX><SIGNONMSGSRSV1><SONRS><STATUS/>...</SONRS></SIGNONMSGSRSV1>
// <SECURITIES_MSGSRSV1><xxxTRNRS><TRNUID/><STATUS><CODE/><SEVERITY/><MESSAGE/></STATUS>...</xxxTRNRS>
// </SECURITIES_MSGSRSV1></OFX> (CODE 0 ok); the sign-on must carry the data file's cid, userId and password. From the
// accounts and single payments it holds: RPAYOFFTRNRQ salary (each RPAYOFF row debits the payer if it covers TRNAMT:
// STATUS PAYOUT, else FAIL; answered as waiting for audit, WAIT_FOR_AUDIT), ASYNPAYOFFTRNRQ the same with the rows
// in the uploaded file FILENAME (an RPAYOFFLIST; FILEID must be its MD5), RPAYOFFINQTRNRQ each row's STATUS of the
// batch CLIENTREF (the batch PAYOUT, or FAIL when no row was paid), XFERINQTRNRQ the held payment CLIENTREF
// (XFERLIST TO 0 and its XFERPRCCODE, TO -1 when none).
// On a second port it is the bank's file server for the file-transfer SDK (netbank.firm): frames of 4-byte length,
// 1-byte kind, 2-byte text length, text, data; U "101 TAB name" -> R; B blocks ...; E "md5 TAB length" -> F md5, or X
// "code TAB message"; the file is kept by name.
//   java bankfront.CibFront <data file> [port]      port 0 = free ports, printed; else the file port is port + 1.
// Data file: {"cid", "userId", "password", "accounts": [{"accNo", "accName", "currency", "balance"}],
//             "payments": [{"clientRef", "status" (PAYOUT, FAIL, CANCEL, WAIT_FOR_AUDIT, ...), "message"}]}
package bankfront;

import static bankfront.FrontData.child;
import static bankfront.FrontData.fields;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class CibFront {

    private final JSONObject data;
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    /** Single payments by CLIENTREF. */
    private final Map<String, JSONObject> payments = new HashMap<>();
    /** Salary batches by TRNUID: the payer, then each row {INDX, ACCTID, ACCTNAME, TRNAMT, STATUS, ERRMSG}. */
    private final Map<String, String> batchPayers = new HashMap<>();
    private final Map<String, List<String[]>> batches = new HashMap<>();
    /** Uploaded files by name. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final ExecutorService workers = Executors.newCachedThreadPool();
    private HttpServer server;
    private ServerSocket fileServer;

    private CibFront(JSONObject data) {
        this.data = data;
        accounts.putAll(FrontData.accounts(data));
        for (JSONObject p : data.getJSONArray("payments").toJavaList(JSONObject.class)) {
            payments.put(p.getString("clientRef"), p);
        }
    }

    public static void main(String[] args) throws IOException {
        CibFront front = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("CIB bank front listening on http://127.0.0.1:" + front.port() + "/, file server on port " + front.filePort());
    }

    /** Loads the data file and serves on 127.0.0.1:port and the file server on port + 1 (0 = free ports). */
    public static CibFront start(String dataFile, int port) throws IOException {
        CibFront front = new CibFront(FrontData.read(dataFile));
        front.fileServer = FrontData.listen(port == 0 ? 0 : port + 1, "cib-file-server", front.workers, front::receiveFile);
        front.server = FrontData.http(port, "/", front::handle);
        return front;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public int filePort() {
        return fileServer.getLocalPort();
    }

    public void stop() throws IOException {
        server.stop(0);
        fileServer.close();
        workers.shutdownNow();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Element ofx = new Element("OFX");
        Element sonrs = child(child(ofx, "SIGNONMSGSRSV1", null), "SONRS", null);
        try {
            Element request = new SAXBuilder().build(exchange.getRequestBody()).getRootElement();
            Element sonrq = request.getChild("SIGNONMSGSRQV1").getChild("SONRQ");
            if (!data.getString("cid").equals(sonrq.getChildText("CID")) || !data.getString("userId").equals(sonrq.getChildText("USERID"))
                    || !data.getString("password").equals(sonrq.getChildText("USERPASS"))) {
                status(sonrs, "15500", "客户号、用户名或密码错误");
            } else {
                status(sonrs, "0", "签到成功");
                child(sonrs, "DTSERVER", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                Element trnrq = request.getChild("SECURITIES_MSGSRQV1").getChildren().get(0);
                Element trnrs = child(child(ofx, "SECURITIES_MSGSRSV1", null), trnrq.getName().replace("TRNRQ", "TRNRS"), null);
                child(trnrs, "TRNUID", trnrq.getChildText("TRNUID"));
                answer(trnrq, trnrs);
            }
        } catch (Exception e) {
            status(sonrs, "2000", "报文错误：" + e);
        }
        FrontData.reply(exchange, ofx);
    }

    private void answer(Element trnrq, Element trnrs) throws Exception {
        switch (trnrq.getName()) {
            case "RPAYOFFTRNRQ":
            case "ASYNPAYOFFTRNRQ":
                salary(trnrq, trnrs);
                break;
            case "RPAYOFFINQTRNRQ":
                salaryQuery(trnrq.getChild("XFERINQRQ").getChildText("CLIENTREF"), trnrs);
                break;
            case "XFERINQTRNRQ":
                JSONObject payment = payments.get(trnrq.getChild("XFERINQRQ").getChildText("CLIENTREF"));
                status(trnrs, "0", "");
                Element list = child(child(trnrs, "XFERINQRS", null), "XFERLIST", null);
                child(list, "TO", payment == null ? "-1" : "0");
                if (payment != null) {
                    Element xfer = child(list, "XFER", null);
                    child(xfer, "CLIENTREF", payment.getString("clientRef"));
                    fields(child(xfer, "XFERPRCSTS", null), "XFERPRCCODE", payment.getString("status"), "MESSAGE", payment.getString("message"));
                }
                break;
            default:
                status(trnrs, "2001", "不支持的交易" + trnrq.getName());
        }
    }

    /** Pays each row of a new batch from the payer (the rows inline, or in the uploaded file); answered as waiting for audit. */
    private void salary(Element trnrq, Element trnrs) throws Exception {
        String batch = trnrq.getChildText("TRNUID");
        Element info = trnrq.getChild("RPAYOFFRQ").getChild("RPAYOFFINFO");
        JSONObject payer = accounts.get(info.getChild("ACCTFROM").getChildText("ACCTID"));
        Element list = info.getChild("RPAYOFFLIST");
        if (list == null) {
            byte[] file = files.get(String.valueOf(info.getChildText("FILENAME")));
            if (file == null || !md5(file).equals(info.getChildText("FILEID"))) {
                status(trnrs, "2003", file == null ? "代发文件" + info.getChildText("FILENAME") + "未上传" : "代发文件标识不符");
                return;
            }
            list = new SAXBuilder().build(new ByteArrayInputStream(file)).getRootElement();
        }
        List<Element> rows = list.getChildren("RPAYOFF");
        BigDecimal total = rows.stream().map(r -> new BigDecimal(r.getChildText("TRNAMT"))).reduce(BigDecimal.ZERO, BigDecimal::add);
        if (batches.containsKey(batch) || payer == null) {
            status(trnrs, "2002", payer == null ? "付款账户不存在" : "批次" + batch + "重复");
            return;
        }
        if (rows.size() != Integer.parseInt(info.getChildText("TOTALCOUNT")) || total.compareTo(new BigDecimal(info.getChildText("TOTALAMOUNT"))) != 0) {
            status(trnrs, "2004", "总笔数或总金额与明细不符");
            return;
        }
        List<String[]> results = new ArrayList<>();
        for (Element row : rows) {
            BigDecimal amount = new BigDecimal(row.getChildText("TRNAMT"));
            boolean covered = amount.signum() > 0 && payer.getBigDecimal("balance").compareTo(amount) >= 0;
            if (covered) {
                payer.put("balance", payer.getBigDecimal("balance").subtract(amount));
            }
            results.add(new String[] {row.getChildText("INDX"), row.getChildText("ACCTID"), row.getChildText("ACCTNAME"), amount.toPlainString(),
                    covered ? "PAYOUT" : "FAIL", covered ? "" : "余额不足"});
        }
        batches.put(batch, results);
        batchPayers.put(batch, payer.getString("accNo"));
        status(trnrs, "0", "受理成功");
        if ("RPAYOFFTRNRQ".equals(trnrq.getName())) {
            Element rs = child(trnrs, "RPAYOFFRS", null);
            Element rsInfo = child(rs, "RPAYOFFINFO", null);
            child(child(rsInfo, "ACCTFROM", null), "ACCTID", payer.getString("accNo"));
            child(rsInfo, "RPAYOFFLIST", null);
            fields(child(rs, "XFERPRCSTS", null), "XFERPRCCODE", "WAIT_FOR_AUDIT", "MESSAGE", "待审核");
        }
    }

    private void salaryQuery(String batch, Element trnrs) {
        List<String[]> rows = batches.get(batch);
        if (rows == null) {
            status(trnrs, "2005", "无此批次" + batch);
            return;
        }
        status(trnrs, "0", "");
        Element rs = child(trnrs, "RPAYOFFRS", null);
        Element info = child(rs, "RPAYOFFINFO", null);
        child(child(info, "ACCTFROM", null), "ACCTID", batchPayers.get(batch));
        Element list = child(info, "RPAYOFFLIST", null);
        boolean anyPaid = false;
        for (String[] row : rows) {
            fields(child(list, "RPAYOFF", null), "INDX", row[0], "ACCTID", row[1], "ACCTNAME", row[2], "TRNAMT", row[3], "STATUS", row[4], "ERRMSG", row[5]);
            anyPaid |= "PAYOUT".equals(row[4]);
        }
        fields(child(rs, "XFERPRCSTS", null), "XFERPRCCODE", anyPaid ? "PAYOUT" : "FAIL", "MESSAGE", anyPaid ? "处理完成" : rows.get(0)[5]);
    }

    /** One upload of the file-transfer SDK: U, then blocks and E; the file is kept when its MD5 and length match. */
    private void receiveFile(Socket socket) {
        try (Socket s = socket; DataInputStream in = new DataInputStream(s.getInputStream());
             DataOutputStream out = new DataOutputStream(s.getOutputStream())) {
            Frame frame = new Frame(in);
            String[] upload = frame.text.split("\t", 2);
            if (frame.kind != 'U' || upload.length < 2 || !"101".equals(upload[0])) {
                writeFrame(out, 'X', "C003\t不支持的文件传输类型" + upload[0]);
                return;
            }
            writeFrame(out, 'R', "1");
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            for (frame = new Frame(in); frame.kind == 'B'; frame = new Frame(in)) {
                content.write(frame.data);
            }
            String[] end = frame.text.split("\t");
            byte[] file = content.toByteArray();
            if (frame.kind != 'E' || !md5(file).equals(end[0]) || !String.valueOf(file.length).equals(end[1])) {
                writeFrame(out, 'X', "B214\t文件校验失败");
                return;
            }
            files.put(upload[1], file);
            writeFrame(out, 'F', md5(file));
        } catch (Exception e) {
            // the client went away: nothing is kept
        }
    }

    /** One frame of the file-transfer SDK read from the stream. */
    private static final class Frame {
        private final char kind;
        private final String text;
        private final byte[] data;

        Frame(DataInputStream in) throws IOException {
            int length = in.readInt();
            kind = (char) in.readByte();
            byte[] bytes = new byte[in.readUnsignedShort()];
            in.readFully(bytes);
            text = new String(bytes, StandardCharsets.UTF_8);
            data = new byte[length - 3 - bytes.length];
            in.readFully(data);
        }
    }

    private static void writeFrame(DataOutputStream out, char kind, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.writeInt(3 + bytes.length);
        out.writeByte(kind);
        out.writeShort(bytes.length);
        out.write(bytes);
        out.flush();
    }

    private static String md5(byte[] content) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static void status(Element parent, String code, String message) {
        fields(child(parent, "STATUS", null), "CODE", code, "SEVERITY", "0".equals(code) ? "INFO" : "ERROR", "MESSAGE", message);
    }
}
