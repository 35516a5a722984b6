// Stand-in for the 温州银行 open-platform gateway (WZB_OPA, part 027) on 127.0.0.1: POST /V1/<product>/S01/<service> with
// a JSON body {"bizContent": Base64 of the SM4/CBC/PKCS7 cipher of the business JSON} and the headers x-aob-appID (must be
// the data file's), x-aob-bankID WZB and x-aob-signature (SM2/SM3 signature of the body, DER, Base64) that must verify
// with the client's public key; else HTTP 401. It answers {"bizContent": the SM4 cipher of the answer, "signature": its
// SM2 signature of that bizContent with the gateway's private key}, or HTTP 400 {"code", "msg"} when it refuses (an
// account it does not hold, an order or batch number already taken, a batch whose sumAmt / totalCnt do not match its
// rows, a query of an order it does not know, a field it cannot read). From the accounts and transactions it holds:
//  - P01502 queryeaccountbalance: data.payAcctBal;
//  - P01512 queryhourdetails: the account's transactions from startDate to endDate (yyyyMMddHHmmss), page nowPage (from 1)
//    of pageNum, totalNum = all of them; amounts and balances with thousands separators;
//  - P01506 singletrans (orderNo) and P01508 batchtrans (batchNo, each row of transList by rcvAcctSeqno): each payment
//    debits the payer if it covers the amount (credits a payee it holds) and records dealStatus 1, else 2 with the reason;
//  - P01507 selsingletrans (data.dealStatus, failedReason) and P01509 selbatchtrans (data.transList: rcvAcctSeqno,
//    dealStatus, errMsg).
// Keys are hexadecimal: SM2 private key 32 bytes, public key 04||X||Y, SM4 key and IV 16 bytes.
//   java bankfront.WzbFront <data file> [port]      port 0 = a free port, printed.
// Data file: {"appId", "clientPublicKey", "gatewayPrivateKey", "sm4Key", "sm4Iv",
//             "accounts": [{"accNo", "accName", "currency", "balance"}],
//             "transactions": [{"accNo", "date" (yyyy-MM-dd, or "today" / "today-N"), "time" (HH:mm:ss), "side" (C credit,
//                               D debit), "amount", "oppAccNo", "oppAccName", "oppBankName", "summary"}]} (oldest first)
package bankfront;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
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

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.encoders.Hex;

public class WzbFront {

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final ECDomainParameters SM2;

    static {
        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        SM2 = new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN(), x9.getH());
    }

    private final JSONObject data;
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private final List<JSONObject> transactions = new ArrayList<>();
    /** Single payments by orderNo and batch rows by batchNo + "/" + rcvAcctSeqno: {dealStatus, reason}; the batches' rows. */
    private final Map<String, String[]> payments = new HashMap<>();
    private final Map<String, List<String>> batches = new HashMap<>();
    private HttpServer server;

    private WzbFront(JSONObject data) {
        this.data = data;
        accounts.putAll(FrontData.accounts(data));
        List<JSONObject> held = FrontData.transactions(data);
        FrontData.balancesAfter(accounts, held);
        held.forEach(this::addTransaction);
    }

    public static void main(String[] args) throws Exception {
        WzbFront front = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("WZB open-platform gateway listening on http://127.0.0.1:" + front.port() + "/V1/");
    }

    /** Loads the data file and serves on 127.0.0.1:port (0 = a free port). */
    public static WzbFront start(String dataFile, int port) throws IOException {
        WzbFront front = new WzbFront(FrontData.read(dataFile));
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
        String body = new String(ByteStreams.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8);
        if (!data.getString("appId").equals(exchange.getRequestHeaders().getFirst("x-aob-appID"))
                || !"WZB".equals(exchange.getRequestHeaders().getFirst("x-aob-bankID"))
                || !verified(body, exchange.getRequestHeaders().getFirst("x-aob-signature"))) {
            refuse(exchange, 401, "AOB401", "应用或签名验证失败");
            return;
        }
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        JSONObject in;
        try {
            in = JSONObject.parseObject(new String(sm4(false, Base64.getMimeDecoder().decode(JSONObject.parseObject(body).getString("bizContent"))),
                    StandardCharsets.UTF_8));
        } catch (RuntimeException | InvalidCipherTextException e) {
            refuse(exchange, 400, "AOB400", "报文解密失败");
            return;
        }
        JSONObject out = new JSONObject(new LinkedHashMap<>());
        out.put("code", "000000");
        out.put("msg", "交易成功");
        String refusal;
        try {
            refusal = in.getString("payAcctNo") == null || accounts.containsKey(in.getString("payAcctNo")) ? answer(path, in, out)
                    : "账户" + in.getString("payAcctNo") + "不存在";
        } catch (RuntimeException e) {
            refusal = "报文格式错误：" + e;
        }
        if (refusal != null) {
            refuse(exchange, 400, "BIZ400", refusal);
            return;
        }
        JSONObject reply = new JSONObject(new LinkedHashMap<>());
        try {
            String content = Base64.getEncoder().encodeToString(sm4(true, out.toJSONString().getBytes(StandardCharsets.UTF_8)));
            reply.put("bizContent", content);
            reply.put("signature", sign(content));
        } catch (CryptoException e) {
            throw new IOException(e);
        }
        FrontData.reply(exchange, 200, "application/json; charset=UTF-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** Fills the answer of the service at the path; a refusal, or null. */
    private String answer(String path, JSONObject in, JSONObject out) {
        JSONObject answer = new JSONObject(new LinkedHashMap<>());
        out.put("data", answer);
        switch (path) {
            case "/V1/P01502/S01/queryeaccountbalance": {
                JSONObject a = accounts.get(in.getString("payAcctNo"));
                answer.put("payAcctNo", a.getString("accNo"));
                answer.put("payAcctName", a.getString("accName"));
                answer.put("payAcctBal", a.getBigDecimal("balance").toPlainString());
                return null;
            }
            case "/V1/P01512/S01/queryhourdetails":
                detail(in, out, answer);
                return null;
            case "/V1/P01506/S01/singletrans": {
                String orderNo = in.getString("orderNo");
                if (payments.containsKey(orderNo)) {
                    return "订单号" + orderNo + "重复";
                }
                payments.put(orderNo, pay(in));
                answer.put("orderNo", orderNo);
                return null;
            }
            case "/V1/P01507/S01/selsingletrans": {
                String[] payment = payments.get(in.getString("orderNo"));
                if (payment == null) {
                    return "订单" + in.getString("orderNo") + "不存在";
                }
                answer.put("orderNo", in.getString("orderNo"));
                answer.put("dealStatus", payment[0]);
                answer.put("failedReason", payment[1]);
                return null;
            }
            case "/V1/P01508/S01/batchtrans":
                return batch(in, answer);
            case "/V1/P01509/S01/selbatchtrans": {
                String batchNo = in.getString("batchNo");
                if (!batches.containsKey(batchNo)) {
                    return "批次" + batchNo + "不存在";
                }
                answer.put("batchNo", batchNo);
                answer.put("transList", batches.get(batchNo).stream().map(seqno -> {
                    JSONObject r = new JSONObject(new LinkedHashMap<>());
                    r.put("rcvAcctSeqno", seqno);
                    r.put("dealStatus", payments.get(batchNo + "/" + seqno)[0]);
                    r.put("errMsg", payments.get(batchNo + "/" + seqno)[1]);
                    return r;
                }).collect(Collectors.toList()));
                return null;
            }
            default:
                return "不支持的服务" + path;
        }
    }

    private void detail(JSONObject in, JSONObject out, JSONObject answer) {
        String accNo = in.getString("payAcctNo");
        LocalDateTime start = LocalDateTime.parse(in.getString("startDate"), STAMP);
        LocalDateTime end = LocalDateTime.parse(in.getString("endDate"), STAMP);
        List<JSONObject> found = transactions.stream().filter(t -> accNo.equals(t.getString("accNo")) && !at(t).isBefore(start)
                && !at(t).isAfter(end)).collect(Collectors.toList());
        int size = Integer.parseInt(in.getString("pageNum"));
        int from = Math.min(found.size(), (Integer.parseInt(in.getString("nowPage")) - 1) * size);
        DecimalFormat grouped = new DecimalFormat("#,##0.00");
        JSONArray list = new JSONArray();
        for (JSONObject t : found.subList(from, Math.min(found.size(), from + size))) {
            JSONObject r = new JSONObject(new LinkedHashMap<>());
            r.put("transDate", at(t).format(DateTimeFormatter.BASIC_ISO_DATE));
            r.put("transTime", at(t).format(DateTimeFormatter.ofPattern("HHmmss")));
            r.put("transSeqno", t.getString("seqNo"));
            r.put("dcFlag", "D".equals(t.getString("side")) ? "1" : "2");
            r.put("transAmt", grouped.format(new BigDecimal(t.getString("amount"))));
            r.put("payAcctBal", grouped.format(t.getBigDecimal("balance")));
            r.put("rcvAcctNo", t.getString("oppAccNo"));
            r.put("rcvAcctName", t.getString("oppAccName"));
            r.put("rcvSysName", t.getString("oppBankName"));
            r.put("absInfo", t.getString("summary"));
            list.add(r);
        }
        out.put("totalNum", String.valueOf(found.size()));
        answer.put("transList", list);
    }

    private String batch(JSONObject in, JSONObject answer) {
        String batchNo = in.getString("batchNo");
        List<JSONObject> rows = in.getJSONArray("transList").toJavaList(JSONObject.class);
        BigDecimal sum = rows.stream().map(r -> r.getBigDecimal("transAmt")).reduce(BigDecimal.ZERO, BigDecimal::add);
        if (batches.containsKey(batchNo)) {
            return "批次号" + batchNo + "重复";
        }
        if (sum.compareTo(in.getBigDecimal("sumAmt")) != 0 || rows.size() != in.getIntValue("totalCnt")) {
            return "总金额或总笔数与明细不符";
        }
        List<String> seqnos = new ArrayList<>();
        for (JSONObject r : rows) {
            r.put("payAcctNo", in.getString("payAcctNo"));
            seqnos.add(r.getString("rcvAcctSeqno"));
            payments.put(batchNo + "/" + r.getString("rcvAcctSeqno"), pay(r));
        }
        batches.put(batchNo, seqnos);
        answer.put("batchNo", batchNo);
        return null;
    }

    /** Debits the payer if it covers the amount and credits a payee it holds; {dealStatus, reason}. */
    private String[] pay(JSONObject r) {
        JSONObject payer = accounts.get(r.getString("payAcctNo"));
        BigDecimal amount = r.getBigDecimal("transAmt");
        if (amount.signum() <= 0 || FrontData.available(payer).compareTo(amount) < 0) {
            return new String[] {"2", "账户余额不足"};
        }
        FrontData.transfer(accounts, payer, amount, r.getString("rcvAcctNo"), r.getString("rcvAcctName"), r.getString("inbankname"),
                r.getString("remark")).forEach(this::addTransaction);
        return new String[] {"1", ""};
    }

    private static LocalDateTime at(JSONObject t) {
        return ((LocalDate) t.get("date")).atTime(LocalTime.parse(t.getString("time")));
    }

    private void addTransaction(JSONObject t) {
        t.putIfAbsent("time", LocalTime.now().withNano(0).toString());
        t.put("seqNo", String.format("WZ%010d", transactions.size() + 1));
        transactions.add(t);
    }

    private byte[] sm4(boolean encrypt, byte[] input) throws InvalidCipherTextException {
        BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()));
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(Hex.decode(data.getString("sm4Key"))), Hex.decode(data.getString("sm4Iv"))));
        byte[] out = new byte[cipher.getOutputSize(input.length)];
        int n = cipher.processBytes(input, 0, input.length, out, 0);
        return Arrays.copyOf(out, n + cipher.doFinal(out, n));
    }

    private boolean verified(String body, String signature) {
        try {
            SM2Signer verifier = new SM2Signer();
            verifier.init(false, new ECPublicKeyParameters(SM2.getCurve().decodePoint(Hex.decode(data.getString("clientPublicKey"))), SM2));
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            verifier.update(bytes, 0, bytes.length);
            return signature != null && verifier.verifySignature(Base64.getMimeDecoder().decode(signature));
        } catch (RuntimeException e) {
            return false;
        }
    }

    private String sign(String text) throws CryptoException {
        SM2Signer signer = new SM2Signer();
        signer.init(true, new ECPrivateKeyParameters(new BigInteger(1, Hex.decode(data.getString("gatewayPrivateKey"))), SM2));
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        signer.update(bytes, 0, bytes.length);
        return Base64.getEncoder().encodeToString(signer.generateSignature());
    }

    private static void refuse(HttpExchange exchange, int status, String code, String msg) throws IOException {
        JSONObject answer = new JSONObject(new LinkedHashMap<>());
        answer.put("code", code);
        answer.put("msg", msg);
        FrontData.reply(exchange, status, "application/json; charset=UTF-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }
}
