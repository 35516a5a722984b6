// Stand-in for the 宁波银行 open platform (NBB_OPA, part 021) as the NBCB SDK stand-in (com.nbcb.sdk.OpenSDK) reaches it:
// POST <PUBLIC_URL>/<productId>/<serviceId> on 127.0.0.1, a UTF-8 JSON {"Data": {...}} with the headers appKey and sign
// (SHA256withRSA of the body, Base64). A request whose appKey is not the data file's or whose sign does not verify with
// the customer's public key is refused with HTTP 401. Else it answers {"Data": {"retCode", "retMsg", ...}} signed the same
// way (header sign) with the platform's private key, from the accounts and transactions it holds (custId must be the data
// file's, else retCode 1002):
//  - accInfo/queryAccount: each account of bankAccList: bal (at the end of endDate, yyyy-MM-dd; none: now), lastTime,
//    curCode;
//  - accInfo/queryAccDetail: the accounts' transactions from beginDate to endDate (none: today), page currentPage (from 1)
//    of pageSize, with totalSize the number of records on that page (the plug-in asks for the next page while it is a
//    full page);
//  - singleTransfer/singleTransfer (serialNo) and batchTransfer/batchTransfer (batchSerialNo, each of transferDtls by
//    dtlSerialNo; totalAmt and totalNumber must match the rows, else 2011): corpCode must be the data file's (else 2022),
//    the payer held (else 5003), a serial number not yet taken (else 2001); each payment debits the payer if it covers the
//    amount (credits a payee it holds) and records status 0, else status 2 with errDesc;
//  - singleTransfer/querySingleTransferResult (transferDtl) and batchTransfer/queryBatchTransferResult (transferDtls with
//    serialNo = dtlSerialNo): the recorded status and errDesc; an unknown serial number: 2002.
//   java bankfront.NbbFront <data file> [port]      port 0 = a free port, printed.
// Data file: {"appKey", "custId", "corpCode", "customerPublicKey", "platformPrivateKey" (Base64 X.509 / PKCS#8 RSA),
//             "accounts": [{"accNo", "accName", "currency", "balance"}],
//             "transactions": [{"accNo", "date" (yyyy-MM-dd, or "today" / "today-N"), "time" (HH:mm:ss), "side" (C credit,
//                               D debit), "amount", "oppAccNo", "oppAccName", "use", "summary"}]} (oldest first)
package bankfront;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class NbbFront {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final JSONObject data;
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private final List<JSONObject> transactions = new ArrayList<>();
    /** Payments by serial number: {status, errDesc}; and the rows of each batch by batchSerialNo. */
    private final Map<String, String[]> payments = new HashMap<>();
    private final Map<String, List<String>> batches = new HashMap<>();
    private final PublicKey customerKey;
    private final PrivateKey platformKey;
    private HttpServer server;

    private NbbFront(JSONObject data) throws GeneralSecurityException {
        this.data = data;
        accounts.putAll(FrontData.accounts(data));
        List<JSONObject> held = FrontData.transactions(data);
        FrontData.balancesAfter(accounts, held);
        held.forEach(this::addTransaction);
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        customerKey = rsa.generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(data.getString("customerPublicKey"))));
        platformKey = rsa.generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(data.getString("platformPrivateKey"))));
    }

    public static void main(String[] args) throws Exception {
        NbbFront front = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("NBB open platform listening on http://127.0.0.1:" + front.port() + "/api/java");
    }

    /** Loads the data file and serves on 127.0.0.1:port (0 = a free port). */
    public static NbbFront start(String dataFile, int port) throws IOException, GeneralSecurityException {
        NbbFront front = new NbbFront(FrontData.read(dataFile));
        front.server = FrontData.http(port, "/", front::serve);
        return front;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        byte[] body = ByteStreams.toByteArray(exchange.getRequestBody());
        if (!data.getString("appKey").equals(exchange.getRequestHeaders().getFirst("appKey"))
                || !verified(body, exchange.getRequestHeaders().getFirst("sign"))) {
            FrontData.reply(exchange, 401, "text/plain; charset=UTF-8", "appKey 校验不通过或签名验证失败".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String[] path = exchange.getRequestURI().getPath().split("/");
        JSONObject in = JSONObject.parseObject(new String(body, StandardCharsets.UTF_8)).getJSONObject("Data");
        JSONObject out = new JSONObject(new LinkedHashMap<>());
        String refusal = data.getString("custId").equals(in.getString("custId")) ? answer(path[path.length - 2] + "/" + path[path.length - 1], in, out)
                : "1002|客户信息不存在";
        out.put("retCode", refusal == null ? "0000" : refusal.substring(0, 4));
        out.put("retMsg", refusal == null ? "交易成功" : refusal.substring(5));
        JSONObject answer = new JSONObject();
        answer.put("Data", out);
        byte[] reply = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        try {
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(platformKey);
            signer.update(reply);
            exchange.getResponseHeaders().set("sign", Base64.getEncoder().encodeToString(signer.sign()));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        FrontData.reply(exchange, 200, "application/json; charset=UTF-8", reply);
    }

    private boolean verified(byte[] body, String sign) {
        try {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(customerKey);
            verifier.update(body);
            return sign != null && verifier.verify(Base64.getMimeDecoder().decode(sign));
        } catch (GeneralSecurityException | RuntimeException e) {
            return false;
        }
    }

    /** Fills the answer of the service; a refusal "code|message", or null. */
    private String answer(String service, JSONObject in, JSONObject out) {
        switch (service) {
            case "accInfo/queryAccount":
                return balance(in, out);
            case "accInfo/queryAccDetail":
                return detail(in, out);
            case "singleTransfer/singleTransfer":
                return transfer(in.getString("serialNo"), null, Collections.singletonList(in));
            case "batchTransfer/batchTransfer": {
                List<JSONObject> rows = in.getJSONArray("transferDtls").toJavaList(JSONObject.class);
                BigDecimal total = rows.stream().map(r -> r.getBigDecimal("amt")).reduce(BigDecimal.ZERO, BigDecimal::add);
                if (total.compareTo(in.getBigDecimal("totalAmt")) != 0 || rows.size() != in.getIntValue("totalNumber")) {
                    return "2011|交易金额总和与汇款金额不一致";
                }
                return transfer(in.getString("batchSerialNo"), in.getString("batchSerialNo"), rows);
            }
            case "singleTransfer/querySingleTransferResult": {
                String[] payment = payments.get(in.getString("serialNo"));
                if (payment == null) {
                    return "2002|该流水号对应的交易信息不存在";
                }
                out.put("transferDtl", result(in.getString("serialNo"), payment));
                return null;
            }
            case "batchTransfer/queryBatchTransferResult": {
                List<String> rows = batches.get(in.getString("batchSerialNo"));
                if (rows == null) {
                    return "2002|该流水号对应的交易信息不存在";
                }
                out.put("transferDtls", rows.stream().map(r -> result(r, payments.get(r))).collect(Collectors.toList()));
                return null;
            }
            default:
                return "3001|交易类型未知";
        }
    }

    private String balance(JSONObject in, JSONObject out) {
        String end = in.getString("endDate");
        LocalDate day = end == null ? LocalDate.now() : LocalDate.parse(end);
        JSONArray list = new JSONArray();
        for (String accNo : in.getJSONArray("bankAccList").toJavaList(String.class)) {
            JSONObject a = accounts.get(accNo);
            if (a == null) {
                return "5003|账户" + accNo + "信息不存在";
            }
            BigDecimal balance = a.getBigDecimal("balance");
            for (JSONObject t : transactions) {
                if (accNo.equals(t.getString("accNo")) && ((LocalDate) t.get("date")).isAfter(day)) {
                    balance = balance.subtract(FrontData.signed(t));
                }
            }
            JSONObject b = new JSONObject(new LinkedHashMap<>());
            b.put("bankAcc", accNo);
            b.put("bal", balance.toPlainString());
            b.put("lastTime", (end == null ? LocalDateTime.now() : day.atTime(23, 59, 59)).format(DATE_TIME));
            b.put("curCode", a.getString("currency"));
            list.add(b);
        }
        out.put("list", list);
        return null;
    }

    private String detail(JSONObject in, JSONObject out) {
        LocalDate begin = in.containsKey("beginDate") ? LocalDate.parse(in.getString("beginDate")) : LocalDate.now();
        LocalDate end = in.containsKey("endDate") ? LocalDate.parse(in.getString("endDate")) : LocalDate.now();
        List<String> accNos = in.getJSONArray("bankAccList").toJavaList(String.class);
        List<JSONObject> found = transactions.stream().filter(t -> accNos.contains(t.getString("accNo"))
                && !((LocalDate) t.get("date")).isBefore(begin) && !((LocalDate) t.get("date")).isAfter(end)).collect(Collectors.toList());
        int size = in.getIntValue("pageSize");
        int from = Math.min(found.size(), (Math.max(1, in.getIntValue("currentPage")) - 1) * size);
        JSONArray list = new JSONArray();
        for (JSONObject t : found.subList(from, Math.min(found.size(), from + size))) {
            JSONObject a = accounts.get(t.getString("accNo"));
            JSONObject r = new JSONObject(new LinkedHashMap<>());
            r.put("bankAcc", a.getString("accNo"));
            r.put("accName", a.getString("accName"));
            r.put("oppAccNo", t.getString("oppAccNo"));
            r.put("oppAccName", t.getString("oppAccName"));
            r.put("amt", new BigDecimal(t.getString("amount")).toPlainString());
            r.put("bal", t.getBigDecimal("balance").toPlainString());
            r.put("transTime", ((LocalDate) t.get("date")).atTime(LocalTime.parse(t.getString("time"))).format(DATE_TIME));
            r.put("cdSignName", "D".equals(t.getString("side")) ? "付" : "收");
            r.put("curCode", a.getString("currency"));
            r.put("uses", t.containsKey("use") ? t.getString("use") : t.getString("summary"));
            r.put("abs", t.getString("summary"));
            r.put("voucherNo", t.getString("voucherNo"));
            r.put("serialId", t.getString("serialId"));
            list.add(r);
        }
        out.put("totalSize", String.valueOf(list.size()));
        out.put("list", list);
        return null;
    }

    /** Checks and pays the rows (a single payment under serialNo, or a batch's rows under their dtlSerialNo). */
    private String transfer(String serialNo, String batch, List<JSONObject> rows) {
        if (payments.containsKey(serialNo) || batches.containsKey(batch)) {
            return "2001|该流水号已存在，请勿重复提交";
        }
        for (JSONObject r : rows) {
            if (!data.getString("corpCode").equals(r.getString("corpCode"))) {
                return "2022|该单位信息不存在";
            }
            if (!accounts.containsKey(r.getString("payAcc"))) {
                return "5003|资金来源账户信息不存在";
            }
            if (batch != null && payments.containsKey(r.getString("dtlSerialNo"))) {
                return "2001|该流水号已存在，请勿重复提交";
            }
        }
        if (batch != null) {
            batches.put(batch, rows.stream().map(r -> r.getString("dtlSerialNo")).collect(Collectors.toList()));
        }
        for (JSONObject r : rows) {
            payments.put(batch == null ? serialNo : r.getString("dtlSerialNo"), pay(r));
        }
        return null;
    }

    /** Debits the payer if it covers the amount and credits a payee it holds; {status, errDesc}. */
    private String[] pay(JSONObject r) {
        JSONObject payer = accounts.get(r.getString("payAcc"));
        BigDecimal amount = r.getBigDecimal("amt");
        if (amount.signum() <= 0 || FrontData.available(payer).compareTo(amount) < 0) {
            return new String[] {"2", "账户余额不足"};
        }
        FrontData.transfer(accounts, payer, amount, r.getString("rcvAcc"), r.getString("rcvName"), r.getString("rcvBankName"),
                r.getString("purpose")).forEach(this::addTransaction);
        return new String[] {"0", ""};
    }

    private static JSONObject result(String serialNo, String[] payment) {
        JSONObject r = new JSONObject(new LinkedHashMap<>());
        r.put("serialNo", serialNo);
        r.put("status", payment[0]);
        r.put("errDesc", payment[1]);
        return r;
    }

    private void addTransaction(JSONObject t) {
        t.putIfAbsent("time", LocalTime.now().withNano(0).toString());
        t.put("serialId", String.format("NB%010d", transactions.size() + 1));
        t.put("voucherNo", String.format("V%08d", transactions.size() + 1));
        transactions.add(t);
    }
}
