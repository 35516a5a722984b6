// Stand-in for ICBC's open-platform API gateway (工商银行开放平台) as the ICBC e-CNY (ICBC_ECNY, 017) and open-platform
// (ICBC_OPA, 018) plug-ins reach it through the SDK stand-in com.icbc.api.DefaultIcbcClient: HTTP POST /api/<API path> on
// 127.0.0.1 of a form (app_id, msg_id, format, charset, sign_type, timestamp, biz_content, sign). The app id must be the
// data file's and the sign its app's RSA signature (RSA: SHA1withRSA, RSA2: SHA256withRSA) over "<path>?" + the other
// fields sorted by name as name=value joined by '&'; the answer is {"response_biz_content": "<JSON>", "sign": "<Base64
// signature of that JSON with the gateway's private key>"}, its content {"returnCode", "returnMsg", ...} (400011 unknown
// app, 400017 bad signature, 500018 unknown API, 10660001 bad message, 10660151 unknown CIS or login id). Amounts are fen.
// It answers from the accounts and wallets, transactions, payments, financing positions and balance statements it holds:
//   e-CNY: qdcbal balance (and yesterday's), qdcdetail detail (pages of pageSize by nextTag), dcioexch account <-> wallet
//   exchange (operType 1: account accno -> wallet, 2: wallet -> account), dcpay wallet -> wallet, dcpayrollcredit salary
//   to wallets (its agentZone/agentNo must be the data file's) and their queries qdcioexch / qdcpay / qdcpayrollcredit by
//   the answer's serialNo or the batch's fSeqNo;
//   open platform: qaccbal balance (cis and loginId must be the data file's), meahisbalqry each day's closing balance,
//   qhisd detail (pages by nextTag), payent pay and mesfinstrsubmit salary with their queries qpayent / mesfinstrqry,
//   pbuyadvsubmit / pshuadvsubmit financing buy and redeem of held products (price per unit) with their queries
//   qpbuyadvqry / qpshuadvqry and the holding detail qhggdetqry, ydzqrybal balance statements (dzFlag 3 = not yet
//   answered, balance at the month's end) and ydzsubbdz the answer to one (dzFlag 1 agreed, 2 not).
// Each instruction of a payment batch debits its payer if it covers the amount (else it fails), credits a held payee and
// records result 7 (done) or 6 (failed) with the reason, which the query answers.
//   java bankfront.IcbcFront <data file> [port]      port 0 = a free port, printed.
// Data file: {"appId", "appPublicKey", "gatewayPrivateKey", "gatewayPublicKey" (Base64 X.509 / PKCS#8 RSA keys),
//             "pageSize", "cis", "loginId", "agentZone", "agentNo",
//             "accounts": [{"accNo", "accName", "currency", "balance"}],
//             "transactions": [{"accNo", "date" (yyyy-MM-dd, "today", "today-N"), "time" (HHmmss), "side" (C credit, D debit),
//                               "amount", "oppAccNo", "oppAccName", "oppBankName", "summary"}],
//             "products": [{"productCode", "productName", "price"}], "positions": [{"accNo", "productCode", "units"}],
//             "statements": [{"accNo", "monthsAgo"}]}
package bankfront;

import static java.time.format.DateTimeFormatter.BASIC_ISO_DATE;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class IcbcFront {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final BigDecimal FEN = new BigDecimal(100);
    private static final String DONE = "7";
    private static final String FAILED = "6";

    private final JSONObject data;
    private final PublicKey appKey;
    private final PrivateKey gatewayKey;
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private final List<JSONObject> transactions = new ArrayList<>();
    private final Map<String, JSONObject> products = new HashMap<>();
    /** Units held per "accNo/productCode". */
    private final Map<String, BigDecimal> positions = new HashMap<>();
    /** Payment batches and financing orders under "<kind>:<serialNo>" and "<kind>:f<fSeqNo>". */
    private final Map<String, JSONObject> batches = new HashMap<>();
    private final List<JSONObject> statements = new ArrayList<>();
    private HttpServer server;

    private IcbcFront(JSONObject data) throws GeneralSecurityException {
        this.data = data;
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        appKey = rsa.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(data.getString("appPublicKey"))));
        gatewayKey = rsa.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(data.getString("gatewayPrivateKey"))));
        accounts.putAll(FrontData.accounts(data));
        List<JSONObject> held = FrontData.transactions(data);
        held.sort(Comparator.comparing(t -> (LocalDate) t.get("date")));
        held.forEach(this::addTransaction);
        for (int i = 0; i < transactions.size(); i++) {
            JSONObject t = transactions.get(i);
            t.put("balance", accounts.get(t.getString("accNo")).getBigDecimal("balance").subtract(transactions.subList(i + 1, transactions.size())
                    .stream().filter(later -> later.getString("accNo").equals(t.getString("accNo"))).map(IcbcFront::signed).reduce(BigDecimal.ZERO, BigDecimal::add)));
        }
        for (JSONObject p : data.getJSONArray("products").toJavaList(JSONObject.class)) {
            products.put(p.getString("productCode"), p);
        }
        for (JSONObject p : data.getJSONArray("positions").toJavaList(JSONObject.class)) {
            positions.put(p.getString("accNo") + "/" + p.getString("productCode"), p.getBigDecimal("units"));
        }
        for (JSONObject s : data.getJSONArray("statements").toJavaList(JSONObject.class)) {
            YearMonth month = YearMonth.now().minusMonths(s.getIntValue("monthsAgo"));
            s.put("month", month);
            s.put("dzdNo", "DZ" + s.getString("accNo") + month.format(DateTimeFormatter.ofPattern("yyyyMM")));
            s.put("dzFlag", "3");
            statements.add(s);
        }
    }

    public static void main(String[] args) throws Exception {
        IcbcFront front = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("ICBC open-platform gateway listening on http://127.0.0.1:" + front.port() + "/api/");
    }

    /** Loads the data file and serves on 127.0.0.1:port (0 = a free port). */
    public static IcbcFront start(String dataFile, int port) throws IOException, GeneralSecurityException {
        IcbcFront front = new IcbcFront(FrontData.read(dataFile));
        front.server = FrontData.http(port, "/api/", front::handle);
        return front;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> form = new TreeMap<>();
        for (String pair : new String(ByteStreams.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String algorithm = "RSA".equals(form.get("sign_type")) ? "SHA1withRSA" : "SHA256withRSA";
        JSONObject answer;
        try {
            String sign = form.remove("sign");
            String signed = path + "?" + form.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
            Signature verifier = Signature.getInstance(algorithm);
            verifier.initVerify(appKey);
            verifier.update(signed.getBytes(StandardCharsets.UTF_8));
            if (!data.getString("appId").equals(form.get("app_id")) || !("RSA".equals(form.get("sign_type")) || "RSA2".equals(form.get("sign_type")))) {
                answer = code(400011, "参数非法，app id非法或签名类型不支持");
            } else if (sign == null || !verifier.verify(Base64.getDecoder().decode(sign))) {
                answer = code(400017, "签名验证失败");
            } else {
                answer = answer(path.replaceAll("/+", "/").substring("/api/".length()), JSONObject.parseObject(form.get("biz_content")));
            }
        } catch (Exception e) {
            answer = code(10660001, "报文字段有误：" + e);
        }
        String content = answer.toJSONString();
        JSONObject response = new JSONObject(true);
        response.put("response_biz_content", content);
        try {
            Signature signer = Signature.getInstance(algorithm);
            signer.initSign(gatewayKey);
            signer.update(content.getBytes(StandardCharsets.UTF_8));
            response.put("sign", Base64.getEncoder().encodeToString(signer.sign()));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        byte[] bytes = response.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String api, JSONObject biz) {
        switch (api) {
            case "mybank/enterprise/pay/qdcbal/V1":
                return balance(biz, false);
            case "mybank/enterprise/account/qaccbal/V1":
                return !data.getString("cis").equals(biz.getString("cis")) || !data.getString("loginId").equals(biz.getString("loginId"))
                        ? code(10660151, "集团编码或者客户证书不存在") : balance(biz, true);
            case "mybank/enterprise/account/meahisbalqry/V1":
                return historyBalance(biz);
            case "mybank/enterprise/pay/qdcdetail/V1":
                return detail(biz, true);
            case "mybank/enterprise/trade/qhisd/V1":
                return detail(biz, false);
            case "mybank/enterprise/pay/dcioexch/V1":
                return pay("DCIOEXCH", biz, "uniBusiId", rd -> "1".equals(rd.getString("operType"))
                        ? move(rd.getString("accno"), rd.getString("walletId"), rd.getString("walletName"), rd.getLongValue("amount"), "数币充值", rd.getString("uniBusiId"))
                        : "2".equals(rd.getString("operType"))
                        ? move(rd.getString("walletId"), rd.getString("accno"), null, rd.getLongValue("amount"), "数币存银行", rd.getString("uniBusiId"))
                        : "操作类型" + rd.getString("operType") + "不正确");
            case "mybank/enterprise/pay/dcpay/V1":
                return pay("DCPAY", biz, "uniBusiId", rd -> move(rd.getString("payerWalletId"), rd.getString("payeeWalletId"),
                        rd.getString("payeeWalletName"), rd.getLongValue("amount"), rd.getString("postscript"), rd.getString("uniBusiId")));
            case "mybank/enterprise/pay/dcpayrollcredit/V1":
                if (!data.getString("agentZone").equals(biz.getString("agentZone")) || !data.getString("agentNo").equals(biz.getString("agentNo"))) {
                    return failed(1, "代理业务档案" + biz.getString("agentZone") + "/" + biz.getString("agentNo") + "不存在");
                }
                return pay("DCPAYROLL", biz, "uniBusiId", rd -> move(rd.getString("payerWalletId"), rd.getString("payeeWalletId"), null,
                        rd.getLongValue("amount"), rd.getString("summary"), rd.getString("uniBusiId")));
            case "mybank/enterprise/pay/payent/V2":
                return pay("PAYENT", biz, "uniBusiId", rd -> move(rd.getString("payerAccount"), rd.getString("payeeAccount"),
                        rd.getString("payeeCnname"), rd.getLongValue("amount"), rd.getString("summary"), rd.getString("refNo")));
            case "mybank/enterprise/salary/financialoffice/mesfinstrsubmit/V1":
                return pay("PAYPER", biz, "erpSerialNo", rd -> move(rd.getString("payerAccount"), rd.getString("payeeAccount"),
                        rd.getString("payeeCnname"), rd.getLongValue("amount"), rd.getString("summary"), rd.getString("refNo")));
            case "mybank/enterprise/pay/qdcioexch/V1":
                return query("DCIOEXCH", biz.getString("qrySerialNo"), biz.getString("qryfSeqNo"));
            case "mybank/enterprise/pay/qdcpay/V1":
                return query("DCPAY", biz.getString("qrySerialNo"), biz.getString("qryFSeqNo"));
            case "mybank/enterprise/pay/qdcpayrollcredit/V1":
                return query("DCPAYROLL", biz.getString("qrySerialNo"), biz.getString("qryFSeqNo"));
            case "mybank/enterprise/pay/qpayent/V1":
                return query("PAYENT", biz.getString("qrySerialNo"), null);
            case "mybank/enterprise/salary/financialoffice/mesfinstrqry/V1":
                return query("PAYPER", biz.getString("qrySerialNo"), null);
            case "investment/enterprise/financial/pbuyadvsubmit/V1":
            case "investment/enterprise/financial/pshuadvsubmit/V1":
                return financing(api.contains("pbuy"), biz);
            case "investment/enterprise/financial/qpbuyadvqry/V1":
                return query("B", null, biz.getString("qryfSeqNo"));
            case "investment/enterprise/financial/qpshuadvqry/V1":
                return query("R", null, biz.getString("qryFSeqNo"));
            case "investment/enterprise/financial/qhggdetqry/V1":
                return holdingDetail(biz);
            case "mybank/enterprise/reconctilation/ydzqrybal/V1":
                return statements(biz);
            case "mybank/enterprise/reconctilation/ydzsubbdz/V1":
                return answerStatement(biz);
            default:
                return code(500018, "访问的API不存在");
        }
    }

    /** Balances of the accounts of rd (e-CNY: iRetCode a string, with yesterday's balance; open platform: a number, usable). */
    private JSONObject balance(JSONObject biz, boolean openPlatform) {
        JSONArray rds = new JSONArray();
        for (JSONObject rd : biz.getJSONArray("rd").toJavaList(JSONObject.class)) {
            JSONObject a = accounts.get(rd.getString("accountNo"));
            JSONObject out = new JSONObject(true);
            out.put("accountNo", rd.getString("accountNo"));
            out.put("iRetCode", openPlatform ? (Object) (a == null ? 1 : 0) : a == null ? "1" : "0");
            out.put("iRetMsg", a == null ? "账号" + rd.getString("accountNo") + "不存在" : "");
            if (a != null) {
                out.put("currency", a.getString("currency"));
                out.put("balance", fen(a.getBigDecimal("balance")));
                out.put(openPlatform ? "usableBalance" : "yesterdayBalance", fen(openPlatform ? a.getBigDecimal("balance")
                        : closing(a.getString("accNo"), LocalDate.now().minusDays(1))));
            }
            rds.add(out);
        }
        return ok().fluentPut("rd", rds);
    }

    /** Each day's closing balance from beginDate to endDate (not after today). */
    private JSONObject historyBalance(JSONObject biz) {
        if (!accounts.containsKey(biz.getString("accountNo"))) {
            return code(1, "账号" + biz.getString("accountNo") + "不存在");
        }
        JSONArray rds = new JSONArray();
        LocalDate end = LocalDate.parse(biz.getString("endDate"), BASIC_ISO_DATE);
        for (LocalDate d = LocalDate.parse(biz.getString("beginDate"), BASIC_ISO_DATE); !d.isAfter(end) && !d.isAfter(LocalDate.now()); d = d.plusDays(1)) {
            rds.add(new JSONObject(true).fluentPut("date", d.format(DAY)).fluentPut("amount", fen(closing(biz.getString("accountNo"), d))));
        }
        return ok().fluentPut("rd", rds);
    }

    /** The page from nextTag (the index of its first record, "" = 0) of the account's transactions between the dates. */
    private JSONObject detail(JSONObject biz, boolean ecny) {
        String accNo = biz.getString("accountNo");
        if (!accounts.containsKey(accNo)) {
            return code(1, "账号" + accNo + "不存在");
        }
        LocalDate begin = LocalDate.parse(biz.getString("beginDate"), BASIC_ISO_DATE);
        LocalDate end = LocalDate.parse(biz.getString("endDate"), BASIC_ISO_DATE);
        List<JSONObject> found = transactions.stream().filter(t -> t.getString("accNo").equals(accNo)
                && !((LocalDate) t.get("date")).isBefore(begin) && !((LocalDate) t.get("date")).isAfter(end)).collect(Collectors.toList());
        String tag = biz.getString("nextTag");
        int from = tag == null || tag.isEmpty() ? 0 : Integer.parseInt(tag);
        int to = Math.min(found.size(), from + data.getIntValue("pageSize"));
        JSONArray rds = new JSONArray();
        for (JSONObject t : found.subList(Math.min(from, to), to)) {
            boolean credit = "C".equals(t.getString("side"));
            String time = LocalTime.parse(t.getString("time") == null ? "090000" : t.getString("time"), DateTimeFormatter.ofPattern("HHmmss"))
                    .format(DateTimeFormatter.ofPattern(ecny ? "HH:mm:ss" : "HH.mm.ss"));
            JSONObject out = new JSONObject(true).fluentPut("busiDate", ((LocalDate) t.get("date")).format(DAY)).fluentPut("busiTime", time)
                    .fluentPut("balance", fen(t.getBigDecimal("balance"))).fluentPut("recipName", t.getString("oppAccName"))
                    .fluentPut("summary", t.getString("summary")).fluentPut("remark", "").fluentPut("postScript", "");
            if (ecny) {
                out.fluentPut("currency", accounts.get(accNo).getString("currency")).fluentPut("cpMediumNo", t.getString("oppAccNo"))
                        .fluentPut("cpType", "2").fluentPut("orderId", t.getString("sn")).fluentPut("relReqId", t.getString("ref"))
                        .fluentPut("tranAmount", fen(t.getBigDecimal("amount"))).fluentPut("rpflag", credit ? "1" : "2");
            } else {
                out.fluentPut("thCurrency", accounts.get(accNo).getString("currency")).fluentPut("onlySequence", t.getString("sn"))
                        .fluentPut("recipAccountNo", t.getString("oppAccNo")).fluentPut("recipBkName", t.getString("oppBankName"))
                        .fluentPut("drcrf", credit ? "2" : "1").fluentPut("ref", t.getString("ref"))
                        .fluentPut(credit ? "creditAmount" : "debitAmount", fen(t.getBigDecimal("amount")));
            }
            rds.add(out);
        }
        return ok().fluentPut("accountNo", accNo).fluentPut("nextTag", to < found.size() ? String.valueOf(to) : "").fluentPut("rd", rds);
    }

    /**
     * Takes a batch: its fSeqNo new, instrCount and totalAmount those of its rd; each instruction done by the step (null
     * or why it failed) and recorded under its id with result 7 or 6. The answer's serialNo names the batch.
     */
    private JSONObject pay(String kind, JSONObject biz, String idName, Function<JSONObject, String> step) {
        String fSeqNo = biz.getString("fSeqNo");
        if (fSeqNo == null || batches.containsKey(kind + ":f" + fSeqNo)) {
            return code(1, "批次号" + fSeqNo + "为空或重复");
        }
        List<JSONObject> rds = biz.getJSONArray("rd").toJavaList(JSONObject.class);
        if (biz.getIntValue("instrCount") != rds.size() || biz.getLongValue("totalAmount") != rds.stream().mapToLong(rd -> rd.getLongValue("amount")).sum()) {
            return failed(10660001, "报文字段有误：笔数或总金额与明细不符");
        }
        JSONArray rows = new JSONArray();
        for (JSONObject rd : rds) {
            String failure = step.apply(rd);
            rows.add(row(rd.getString(idName), rd.getString("iSeqNo"), failure));
        }
        String serialNo = kind + String.format("%012d", batches.size() + 1);
        JSONObject batch = new JSONObject().fluentPut("rows", rows);
        batches.put(kind + ":" + serialNo, batch);
        batches.put(kind + ":f" + fSeqNo, batch);
        return ok().fluentPut("serialNo", serialNo).fluentPut("result", "0");
    }

    /** An instruction's outcome, named as each query API names it. */
    private static JSONObject row(String id, String seq, String failure) {
        String result = failure == null ? DONE : FAILED;
        String msg = failure == null ? "交易成功" : failure;
        return new JSONObject(true).fluentPut("uniBusiId", id).fluentPut("erpSerialNo", id).fluentPut("qryOrderNo", seq)
                .fluentPut("iSeqNo", seq).fluentPut("iSequenceNo", seq).fluentPut("result", result)
                .fluentPut("iRetCode", failure == null ? "0" : "1").fluentPut("iRetMsg", msg)
                .fluentPut("instrRetCode", failure == null ? "0" : "1").fluentPut("instrRetMsg", msg).fluentPut("iReturnMsg", msg);
    }

    private JSONObject query(String kind, String serialNo, String fSeqNo) {
        JSONObject batch = serialNo != null && !serialNo.isEmpty() ? batches.get(kind + ":" + serialNo) : batches.get(kind + ":f" + fSeqNo);
        return batch == null ? code(1, "无此交易") : ok().fluentPut("rd", batch.getJSONArray("rows"));
    }

    /**
     * Buys a held product for the amount (it must cover it) at its price, or redeems held units (terminationQuota, no more
     * than held) at its price; the order is recorded under B / R and its fSeqNo.
     */
    private JSONObject financing(boolean buy, JSONObject biz) {
        String kind = buy ? "B" : "R";
        String fSeqNo = biz.getString("fSeqNo");
        if (fSeqNo == null || batches.containsKey(kind + ":f" + fSeqNo)) {
            return code(1, "批次号" + fSeqNo + "为空或重复");
        }
        JSONObject rd = biz.getJSONArray("rd").getJSONObject(0);
        String accNo = biz.getString("accountNo");
        JSONObject product = products.get(rd.getString("productCode"));
        String position = accNo + "/" + rd.getString("productCode");
        String failure;
        long amount = 0;
        BigDecimal units = BigDecimal.ZERO;
        if (product == null || !accounts.containsKey(accNo)) {
            failure = "产品" + rd.getString("productCode") + "或账号" + accNo + "不存在";
        } else if (buy) {
            amount = rd.getLongValue("amount");
            units = BigDecimal.valueOf(amount).divide(FEN).divide(product.getBigDecimal("price"), 2, RoundingMode.DOWN);
            failure = move(accNo, null, product.getString("productName"), amount, "理财申购", rd.getString("erpSeq"));
        } else {
            units = new BigDecimal(rd.getString("terminationQuota"));
            amount = fen(units.multiply(product.getBigDecimal("price")));
            failure = positions.getOrDefault(position, BigDecimal.ZERO).compareTo(units) < 0 ? "持有份额不足"
                    : move(null, accNo, product.getString("productName"), amount, "理财赎回", rd.getString("erpSeq"));
        }
        if (failure == null) {
            positions.merge(position, buy ? units : units.negate(), BigDecimal::add);
        }
        JSONObject order = new JSONObject().fluentPut("rows", new JSONArray().fluentAdd(row(rd.getString("erpSeq"), rd.getString("iSeqNo"), failure)))
                .fluentPut("accNo", accNo).fluentPut("erpSeq", rd.getString("erpSeq")).fluentPut("product", product).fluentPut("kind", kind)
                .fluentPut("done", failure == null).fluentPut("units", units).fluentPut("amount", amount).fluentPut("date", LocalDate.now());
        batches.put(kind + ":f" + fSeqNo, order);
        return ok();
    }

    /** The account's done financing orders of the product (and erpSeq, if given) between the dates. */
    private JSONObject holdingDetail(JSONObject biz) {
        LocalDate begin = LocalDate.parse(biz.getString("beginDate"), BASIC_ISO_DATE);
        LocalDate end = LocalDate.parse(biz.getString("endDate"), BASIC_ISO_DATE);
        String erpSeq = biz.getString("erpSeq");
        JSONArray rds = new JSONArray();
        for (JSONObject o : batches.values()) {
            JSONObject product = o.getJSONObject("product");
            if (o.getBooleanValue("done") && o.getString("accNo").equals(biz.getString("accountNo"))
                    && product.getString("productCode").equals(biz.getString("productCode")) && (erpSeq == null || erpSeq.equals(o.getString("erpSeq")))
                    && !((LocalDate) o.get("date")).isBefore(begin) && !((LocalDate) o.get("date")).isAfter(end)) {
                rds.add(new JSONObject(true).fluentPut("productCode", product.getString("productCode")).fluentPut("productName", product.getString("productName"))
                        .fluentPut("busiType", o.getString("kind")).fluentPut("price", product.getBigDecimal("price").movePointRight(6).toBigInteger().toString())
                        .fluentPut("cashQuota", "0").fluentPut("exchQuota", o.getBigDecimal("units").toPlainString())
                        .fluentPut("cashAmount", 0).fluentPut("exchAmount", o.getLongValue("amount")));
            }
        }
        return ok().fluentPut("accountNo", biz.getString("accountNo")).fluentPut("rd", rds);
    }

    /** The account's statements of the months from beginDate to endDate (yyyyMM), each with its month-end balance. */
    private JSONObject statements(JSONObject biz) {
        YearMonth begin = YearMonth.parse(biz.getString("beginDate"), DateTimeFormatter.ofPattern("yyyyMM"));
        YearMonth end = YearMonth.parse(biz.getString("endDate"), DateTimeFormatter.ofPattern("yyyyMM"));
        JSONArray rds = new JSONArray();
        for (JSONObject s : statements) {
            YearMonth month = (YearMonth) s.get("month");
            if (s.getString("accNo").equals(biz.getString("accNo")) && !month.isBefore(begin) && !month.isAfter(end)) {
                JSONObject a = accounts.get(s.getString("accNo"));
                rds.add(new JSONObject(true).fluentPut("accNo", a.getString("accNo")).fluentPut("dzdNo", s.getString("dzdNo"))
                        .fluentPut("dzFlag", s.getString("dzFlag")).fluentPut("currCode", a.getString("currency"))
                        .fluentPut("balance", fen(closing(a.getString("accNo"), month.atEndOfMonth())))
                        .fluentPut("dZGenDate", month.atEndOfMonth().format(BASIC_ISO_DATE)));
            }
        }
        return ok().fluentPut("rd", rds);
    }

    /** Records the answer (dzFlag 1 or 2) to a statement not yet answered: result 0, else 1. */
    private JSONObject answerStatement(JSONObject biz) {
        for (JSONObject s : statements) {
            if (s.getString("accNo").equals(biz.getString("accNo")) && s.getString("dzdNo").equals(biz.getString("dzdNo"))
                    && "3".equals(s.getString("dzFlag")) && ("1".equals(biz.getString("dzFlag")) || "2".equals(biz.getString("dzFlag")))) {
                s.put("dzFlag", biz.getString("dzFlag"));
                return ok().fluentPut("result", "0");
            }
        }
        return ok().fluentPut("result", "1").fluentPut("returnMsg", "对账单" + biz.getString("dzdNo") + "不存在或已反馈");
    }

    /**
     * Moves fen from the payer (null: from outside) to the payee (credited if held; null: to outside), the other side named
     * oppName where it is not held; null when done, else why not. The ref goes with both transactions.
     */
    private String move(String payerNo, String payeeNo, String oppName, long fen, String summary, String ref) {
        JSONObject payer = payerNo == null ? null : accounts.get(payerNo);
        BigDecimal amount = BigDecimal.valueOf(fen).divide(FEN).setScale(2, RoundingMode.UNNECESSARY);
        if (payerNo != null && payer == null) {
            return "付款账号" + payerNo + "不存在";
        }
        if (fen <= 0 || payer != null && payer.getBigDecimal("balance").compareTo(amount) < 0) {
            return "余额不足或金额不正确";
        }
        JSONObject payee = payeeNo == null ? null : accounts.get(payeeNo);
        if (payer != null) {
            book(payer, "D", amount, payeeNo, payee == null ? oppName : payee.getString("accName"), summary, ref);
        }
        if (payee != null) {
            book(payee, "C", amount, payerNo, payer == null ? oppName : payer.getString("accName"), summary, ref);
        }
        return null;
    }

    private void book(JSONObject account, String side, BigDecimal amount, String oppAccNo, String oppAccName, String summary, String ref) {
        account.put("balance", "C".equals(side) ? account.getBigDecimal("balance").add(amount) : account.getBigDecimal("balance").subtract(amount));
        addTransaction(new JSONObject().fluentPut("accNo", account.getString("accNo")).fluentPut("date", LocalDate.now()).fluentPut("balance", account.getBigDecimal("balance"))
                .fluentPut("time", LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmss"))).fluentPut("side", side).fluentPut("amount", amount)
                .fluentPut("oppAccNo", oppAccNo).fluentPut("oppAccName", oppAccName).fluentPut("oppBankName", "中国工商银行")
                .fluentPut("summary", summary).fluentPut("ref", ref));
    }

    /** Adds a transaction (in time order) with its serial number. */
    private void addTransaction(JSONObject t) {
        t.put("sn", String.format("%012d", transactions.size() + 1));
        transactions.add(t);
    }

    /** The account's balance at the end of the day: its balance less what was booked after that day. */
    private BigDecimal closing(String accNo, LocalDate day) {
        return accounts.get(accNo).getBigDecimal("balance").subtract(transactions.stream()
                .filter(t -> t.getString("accNo").equals(accNo) && ((LocalDate) t.get("date")).isAfter(day)).map(IcbcFront::signed)
                .reduce(BigDecimal.ZERO, BigDecimal::add));
    }

    private static BigDecimal signed(JSONObject t) {
        return "C".equals(t.getString("side")) ? t.getBigDecimal("amount") : t.getBigDecimal("amount").negate();
    }

    private static long fen(BigDecimal yuan) {
        return yuan.multiply(FEN).setScale(0, RoundingMode.HALF_UP).longValueExact();
    }

    private static JSONObject ok() {
        return code(0, "");
    }

    private static JSONObject code(int code, String msg) {
        return new JSONObject(true).fluentPut("returnCode", code).fluentPut("returnMsg", msg);
    }

    /** A refused batch: its code and result 6. */
    private static JSONObject failed(int code, String msg) {
        return code(code, msg).fluentPut("result", FAILED);
    }
}
