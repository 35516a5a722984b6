// Stand-in for 招商银行's cloud direct-link gateway (CMB CDC, CMB_OPA): HTTP POST (to /cdcserver/api/v2) on 127.0.0.1, a form
// UID=&ALG=&DATA=&FUNCODE= whose DATA is the Base64 of the request encrypted with the user's symmetric key (ALG SM: SM4,
// AES: AES; CBC, PKCS7, IV = the UID padded with '0' to 16 bytes). The decrypted {"request":{"head":{funcode,userid,
// reqid},"body":{}},"signature":{"sigtim","sigdat"}} is verified against the user's public key (SM: SM2/SM3, user id
// 1234567812345678, over the key-sorted JSON with sigdat "__signature_sigdat__"; AES: SHA256WithRSA), and the answer
// {"response":{"head":{funcode,reqid,resultcode (SUC0000 done),resultmsg},"body":{}},"signature":{}} is signed with the
// bank's private key and encrypted the same way. A refused form (unknown UID, bad cipher text or signature) is answered
// in plain {"ErrCode","ErrMsg"}. The answers come from the accounts (with their branch numbers bbknbr), transactions,
// payments, deposits, financing products and holdings it holds:
//   NTACCBBK branch of an account; NTQACINF balance (accblv yesterday's closing, onlblv / avlblv now); NTQABINF each day's
//   closing balance; DCTRSINF one day's transactions in pages of pageSize (trsseq page from 0, blank the first; cotflg Y more,
//   N last, empty when the day holds none); DCLISMOD the business modes of a business code;
//   BB1PAYOP pay and BB1PAYQR its status by yurRef; NTAGCAPY / NTAGCSAL agent pay of rows (refused with NCB2506 when the
//   payer does not cover the total), NTAGCINY the batch by yurref, NTAGDINF its rows by reqnbr; NTOPRLKP link pay (the
//   parent account funds the child account's payment) and NTQRYLKP its two steps by refkey;
//   SDKNTCTFOPR current to fixed, NTFTCOPR fixed to current, SDKNTSMAOPR current to notice, NTSMANTF a withdrawal notice
//   (infseq), NTSMAWOP withdrawal of a notice deposit, NTSMACNL cancelling a notice, QueryNotify notices of a notice
//   account, QueryFixNotify an operation by yurref, NTFNCDTL an operation by reqnbr;
//   NTQDBOPR / NTQDSOPR buy / redeem a financing product, NTQRYQDI orders in pages of pageSize (ctnkey), NTQDILST products
//   in pages of pageSize (cntkey), NTQDIDEF a product;
//   NTNSTQRY1 month-end balance statements of an account (barcod accNo + yyyyMM), NTNSTOPR feedback on one, NTNSTQRY2 its
//   state (stscod 5 done).
//   java bankfront.CmbFront <data file> [port]      port 0 = a free port, printed.
// Data file: {"users": [{"uid", "alg" (SM/AES), "symKey", "userPublicKey", "bankPrivateKey"}] (one a UID and ALG; SM2 keys Base64: the
//             65-byte public point, the 32-byte private value; RSA: X.509 / PKCS#8), "busmods": {"N02030": ["..."], ...},
//             "pageSize": 20, "accounts": [{"accNo", "accName", "currency", "balance", "branch"}],
//             "transactions": [{"accNo", "date" (yyyy-MM-dd, or "today" / "today-N"), "time" (HHmmss), "side" (C credit,
//                               D debit), "amount", "oppAccNo", "oppAccName", "oppBankName", "summary"}],
//             "products": [{"code", "name", "currency", "price", "risk", "min", "max"}]}
package bankfront;

import static java.time.format.DateTimeFormatter.BASIC_ISO_DATE;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.signers.SM2Signer;

public class CmbFront {

    private static final String OK = "SUC0000";
    private static final String PLACEHOLDER = "__signature_sigdat__";
    private static final byte[] SM2_ID = "1234567812345678".getBytes(StandardCharsets.US_ASCII);
    private static final ECDomainParameters SM2;

    static {
        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        SM2 = new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN(), x9.getH());
    }

    /** A refusal of a request: the answer's resultcode and resultmsg. */
    private static final class Refusal extends RuntimeException {
        private final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Map<String, JSONObject> users = new HashMap<>();
    private final JSONObject busmods;
    private final int pageSize;
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private final List<JSONObject> transactions = new ArrayList<>();
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    /** Pay, agent-pay batches, link pays, deposit operations and financing orders under "kind:yurref"; their reqnbr. */
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    /** Fixed and notice deposit accounts by number: {accNo (current), kind F/N, amount, terdum, intdat, expdat, inftyp}. */
    private final Map<String, JSONObject> deposits = new LinkedHashMap<>();
    /** Withdrawal notices by infseq: {fixacc, infdat, expdat, infsts, amount}. */
    private final Map<String, JSONObject> notices = new LinkedHashMap<>();
    /** Financing holdings by account + product code. */
    private final Map<String, BigDecimal> holdings = new HashMap<>();
    /** Statement feedback by barcod. */
    private final Map<String, JSONObject> feedback = new HashMap<>();
    private int sequence;
    private HttpServer server;

    private CmbFront(JSONObject data) {
        for (JSONObject u : data.getJSONArray("users").toJavaList(JSONObject.class)) {
            users.put(u.getString("uid") + "/" + u.getString("alg"), u);
        }
        busmods = data.getJSONObject("busmods");
        pageSize = data.getIntValue("pageSize");
        accounts.putAll(FrontData.accounts(data));
        if (data.containsKey("products")) {
            for (JSONObject p : data.getJSONArray("products").toJavaList(JSONObject.class)) {
                products.put(p.getString("code"), p);
            }
        }
        List<JSONObject> held = FrontData.transactions(data);
        held.sort(Comparator.comparing(t -> (LocalDate) t.get("date")));
        FrontData.balancesAfter(accounts, held);
        held.forEach(this::addTransaction);
    }

    public static void main(String[] args) throws IOException {
        CmbFront front = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("CMB CDC gateway listening on http://127.0.0.1:" + front.port() + "/cdcserver/api/v2");
    }

    /** Loads the data file and serves on 127.0.0.1:port (0 = a free port). */
    public static CmbFront start(String dataFile, int port) throws IOException {
        CmbFront front = new CmbFront(FrontData.read(dataFile));
        front.server = FrontData.http(port, "/", front::handle);
        return front;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String answer;
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ByteStreams.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JSONObject user = users.get(form.get("UID") + "/" + form.get("ALG"));
        if (user == null) {
            answer = error("CDCE001", "用户" + form.get("UID") + "未以" + form.get("ALG") + "算法开通云直连");
        } else {
            JSONObject request;
            try {
                request = JSON.parseObject(new String(cipher(false, Base64.getDecoder().decode(form.get("DATA")), user), StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                request = null;
            }
            if (request == null || !verify(request, user)) {
                answer = error("CDCE003", "报文解密或验签失败");
            } else {
                answer = Base64.getEncoder().encodeToString(cipher(true, answer(request, user).getBytes(StandardCharsets.UTF_8), user));
            }
        }
        FrontData.reply(exchange, 200, "text/plain;charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    /** The signed answer to a verified request. */
    private String answer(JSONObject request, JSONObject user) {
        JSONObject head = request.getJSONObject("request").getJSONObject("head");
        JSONObject in = request.getJSONObject("request").getJSONObject("body");
        JSONObject outHead = new JSONObject();
        outHead.put("funcode", head.getString("funcode"));
        outHead.put("reqid", head.getString("reqid"));
        JSONObject body = new JSONObject();
        try {
            business(head.getString("funcode"), in == null ? new JSONObject() : in, body);
            outHead.put("resultcode", OK);
            outHead.put("resultmsg", "业务处理成功");
        } catch (Refusal r) {
            body.clear();
            outHead.put("resultcode", r.code);
            outHead.put("resultmsg", r.getMessage());
        } catch (RuntimeException e) {
            body.clear();
            outHead.put("resultcode", "CDCE099");
            outHead.put("resultmsg", "报文错误：" + e);
        }
        JSONObject response = new JSONObject();
        response.put("head", outHead);
        response.put("body", body);
        JSONObject root = new JSONObject();
        root.put("response", response);
        JSONObject signature = new JSONObject();
        signature.put("sigtim", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        signature.put("sigdat", PLACEHOLDER);
        root.put("signature", signature);
        signature.put("sigdat", sign(sorted(root).getBytes(StandardCharsets.UTF_8), user));
        return sorted(root);
    }

    private void business(String funcode, JSONObject in, JSONObject out) {
        switch (funcode) {
            case "NTACCBBK":
                out.put("ntaccbbkz", list(row("fctval", in.getString("fctval"), "bbknbr", account(in.getString("fctval")).getString("branch"))));
                break;
            case "NTQACINF": {
                JSONObject x = first(in, "ntqacinfx");
                JSONObject a = account(x.getString("accnbr"), x.getString("bbknbr"));
                String balance = a.getBigDecimal("balance").toPlainString();
                out.put("ntqacinfz", list(row("ccynbr", a.getString("currency"), "accnbr", a.getString("accNo"),
                        "accblv", closing(a, LocalDate.now().minusDays(1)).toPlainString(), "avlblv", balance, "onlblv", balance)));
                break;
            }
            case "NTQABINF": {
                JSONObject x = in.getJSONObject("ntqabinfy");
                JSONObject a = account(x.getString("accnbr"), x.getString("bbknbr"));
                JSONArray days = new JSONArray();
                for (LocalDate d = date(x.getString("bgndat")); !d.isAfter(date(x.getString("enddat"))); d = d.plusDays(1)) {
                    days.add(row("accnbr", a.getString("accNo"), "balamt", closing(a, d).toPlainString(), "trsdat", d.format(BASIC_ISO_DATE)));
                }
                out.put("ntqabinfz", days);
                break;
            }
            case "DCTRSINF":
                detail(in, out);
                break;
            case "DCLISMOD": {
                JSONArray modes = new JSONArray();
                JSONArray held = busmods.getJSONArray(in.getString("buscod"));
                for (int i = 0; held != null && i < held.size(); i++) {
                    modes.add(row("buscod", in.getString("buscod"), "busmod", held.getString(i)));
                }
                out.put("ntqmdlstz", modes);
                break;
            }
            case "BB1PAYOP":
                pay(in, out);
                break;
            case "BB1PAYQR": {
                JSONObject p = orders.get("pay:" + first(in, "bb1payqrx1").getString("yurRef"));
                out.put("bb1payqrz1", p == null ? new JSONArray() : list(row("reqSts", "FIN", "rtnFlg", p.getString("status"), "rtnNar", p.getString("reason"))));
                break;
            }
            case "NTAGCAPY":
            case "NTAGCSAL":
                agentPay(funcode, in, out);
                break;
            case "NTAGCINY": {
                JSONObject x = in.getJSONObject("ntagcinyx1");
                JSONObject b = orders.get("agent:" + x.getString("yurref"));
                boolean found = b != null && b.getString("buscod").equals(x.getString("buscod")) && within(b, x.getString("bgndat"), x.getString("enddat"));
                out.put("ntagcinqz", found ? list(row("reqnbr", b.getString("reqnbr"), "yurref", x.getString("yurref"), "reqsta", "FIN",
                        "rtnflg", b.getString("status"))) : new JSONArray());
                break;
            }
            case "NTAGDINF": {
                JSONObject b = byReqnbr("agent:", in.getJSONObject("ntagdinfy1").getString("reqnbr"));
                out.put("ntagcdtly1", b.getJSONArray("rows"));
                break;
            }
            case "NTOPRLKP":
                linkPay(in, out);
                break;
            case "NTQRYLKP": {
                JSONObject x = first(in, "ntqrylkpy1");
                JSONObject p = orders.get("link:" + x.getString("refkey"));
                out.put("ntqrylkpz1", p == null || !within(p, x.getString("bgndat"), x.getString("enddat")) ? new JSONArray()
                        : list(row("buscd1", p.getString("step1"), "buscd2", p.getString("step2"), "rtnNar", p.getString("reason"))));
                break;
            }
            case "SDKNTCTFOPR":
            case "SDKNTSMAOPR":
                openDeposit(funcode, in, out);
                break;
            case "NTFTCOPR":
            case "NTSMAWOP":
                withdrawDeposit(funcode, in, out);
                break;
            case "NTSMANTF":
                notice(in, out);
                break;
            case "NTSMACNL": {
                JSONObject x = first(in, "ntsmacnlx");
                JSONObject n = notices.get(x.getString("infseq"));
                if (n == null || !"A".equals(n.getString("infsts")) || !n.getString("infdat").equals(x.getString("infdat"))) {
                    throw new Refusal("CDCB201", "通知" + x.getString("infseq") + "不存在或不可取消");
                }
                n.put("infsts", "C");
                n.put("inftxt", "客户取消");
                break;
            }
            case "QueryNotify": {
                JSONObject x = first(in, "ntsmaqryx");
                JSONArray found = new JSONArray();
                for (Map.Entry<String, JSONObject> e : notices.entrySet()) {
                    JSONObject n = e.getValue();
                    if (n.getString("fixacc").equals(x.getString("accnbr")) && within(n, x.getString("bgndat"), x.getString("enddat"))) {
                        found.add(row("infseq", e.getKey(), "expdat", n.getString("expdat"), "infsts", n.getString("infsts"), "inftxt", n.getString("inftxt")));
                    }
                }
                out.put("ntsmaqryz", found);
                break;
            }
            case "QueryFixNotify": {
                JSONObject x = first(in, "ntqryfncy");
                JSONObject o = orders.get("caf:" + x.getString("yurref"));
                out.put("ntqryfncz", o == null || !o.getString("oprtyp").equals(x.getString("oprtyp")) || !within(o, x.getString("bgndat"), x.getString("enddat"))
                        ? new JSONArray()
                        : list(row("reqnbr", o.getString("reqnbr"), "reqsta", "FIN", "rtnflg", "S", "c_reqsta", "完成")));
                break;
            }
            case "NTFNCDTL":
                out.put("ntdtlfncz", list(byReqnbr("caf:", first(in, "ntdtlfncx").getString("reqnbr"))));
                break;
            case "NTQDBOPR":
            case "NTQDSOPR":
                financing(funcode, in, out);
                break;
            case "NTQRYQDI":
                financingOrders(in, out);
                break;
            case "NTQDILST": {
                List<JSONObject> all = products.values().stream().map(this::product).collect(Collectors.toList());
                int from = page(in.getJSONObject("ntqdilstx").getString("cntkey"));
                out.put("ntqdilstz", all.subList(Math.min(from, all.size()), Math.min(from + pageSize, all.size())));
                out.put("ntqdilstx", list(row("cntkey", from + pageSize < all.size() ? String.valueOf(from + pageSize) : "")));
                break;
            }
            case "NTQDIDEF": {
                JSONObject p = products.get(in.getJSONObject("ntqdidefx").getString("ripcod"));
                out.put("ntqdidefz", p == null ? new JSONArray() : list(product(p)));
                break;
            }
            case "NTNSTQRY1":
                statements(first(in, "ntnstqryx"), out);
                break;
            case "NTNSTOPR":
                statementFeedback(first(in, "ntnstoprx"), out);
                break;
            case "NTNSTQRY2": {
                JSONObject f = null;
                for (JSONObject held : feedback.values()) {
                    if (held.getString("reqnbr").equals(first(in, "ntnstqryx").getString("reqnbr"))) {
                        f = held;
                    }
                }
                out.put("ntnstqryz", f == null ? new JSONArray() : list(row("stscod", "5", "errtxt", "")));
                break;
            }
            default:
                throw new Refusal("CDCE004", "不支持的接口" + funcode);
        }
    }

    /** DCTRSINF: the day's transactions of the account, page trsseq (from 0) of pageSize. */
    private void detail(JSONObject in, JSONObject out) {
        JSONObject a = account(in.getString("accnbr"), in.getString("bbknbr"));
        LocalDate day = date(in.getString("trsdat"));
        List<JSONObject> found = transactions.stream()
                .filter(t -> t.getString("accNo").equals(a.getString("accNo")) && day.equals(t.get("date"))).collect(Collectors.toList());
        int page = page(in.getString("trsseq"));
        List<JSONObject> records = found.subList(Math.min(found.size(), page * pageSize), Math.min(found.size(), (page + 1) * pageSize));
        String more = found.isEmpty() ? "" : (page + 1) * pageSize < found.size() ? "Y" : "N";
        out.put("ntrbptrsz1", list(row("cotflg", more, "trsseq", String.valueOf(page))));
        JSONArray rows = new JSONArray();
        for (JSONObject t : records) {
            boolean credit = "C".equals(t.getString("side"));
            rows.add(row("etydat", day.format(BASIC_ISO_DATE), "etytim", t.getString("time") == null ? "090000" : t.getString("time"),
                    "trsamt", (credit ? "" : "-") + t.getBigDecimal("amount").toPlainString(), "amtcdr", credit ? "C" : "D",
                    "trsblv", t.getBigDecimal("balance").toPlainString(), "naryur", t.getString("summary"), "busnar", t.getString("summary"),
                    "rpyacc", t.getString("oppAccNo"), "rpynam", t.getString("oppAccName"), "rpybnk", t.getString("oppBankName"),
                    "yurref", t.getString("yurref"), "refnbr", t.getString("sn"), "trscod", t.getString("trscod")));
        }
        out.put("ntqactrsz2", rows);
    }

    /** BB1PAYOP: accepts the payment under yurRef; it moves the money if the payer covers it, else it fails. */
    private void pay(JSONObject in, JSONObject out) {
        JSONObject mode = first(in, "bb1paybmx1");
        busmod(mode.getString("busCod"), mode.getString("busMod"));
        JSONObject x = first(in, "bb1payopx1");
        JSONObject p = newOrder("pay:", x.getString("yurRef"));
        JSONObject payer = accounts.get(x.getString("dbtAcc"));
        JSONObject payee = accounts.get(x.getString("crtAcc"));
        BigDecimal amount = new BigDecimal(x.getString("trsAmt"));
        if (payer == null) {
            out.put("bb1payopz1", list(row("reqnbr", p.getString("reqnbr"), "reqSts", "FIN", "rtnFlg", "F", "errCod", "CDCB101",
                    "errTxt", "付款账户" + x.getString("dbtAcc") + "不存在")));
            p.put("status", "F");
            return;
        }
        if ("Y".equals(x.getString("bnkFlg")) && payee == null) {
            fail(p, "收款账户" + x.getString("crtAcc") + "不存在");
        } else if (!cover(payer, amount)) {
            fail(p, "账户余额不足");
        } else {
            move(payer, "D", amount, x.getString("crtAcc"), x.getString("crtNam"), x.getString("crtBnk"), x.getString("nusAge"), x.getString("yurRef"));
            if (payee != null) {
                move(payee, "C", amount, payer.getString("accNo"), payer.getString("accName"), "招商银行", x.getString("nusAge"), x.getString("yurRef"));
            }
            p.put("status", "S");
            p.put("reason", "交易成功");
        }
        out.put("bb1payopz1", list(row("reqnbr", p.getString("reqnbr"), "reqSts", "BNK", "rtnFlg", "")));
    }

    /** NTAGCAPY / NTAGCSAL: pays each row (held payees must be named as held) if the payer covers the total. */
    private void agentPay(String funcode, JSONObject in, JSONObject out) {
        String buscod = "NTAGCSAL".equals(funcode) ? "N03010" : "N03020";
        busmod(buscod, first(in, "ntbusmody").getString("busmod"));
        JSONObject x = in.getJSONObject("ntagcagcx1");
        JSONObject payer = account(x.getString("accnbr"));
        if (!cover(payer, new BigDecimal(x.getString("ttlamt")))) {
            throw new Refusal("NCB2506", "账户" + payer.getString("accNo") + "余额不足");
        }
        JSONObject b = newOrder("agent:", x.getString("yurref"));
        b.put("buscod", buscod);
        JSONArray rows = new JSONArray();
        boolean anyDone = false;
        for (JSONObject r : in.getJSONArray("ntagcdtly1").toJavaList(JSONObject.class)) {
            JSONObject payee = accounts.get(r.getString("accnbr"));
            String error = "Y".equals(r.getString("bnkflg")) && (payee == null || !payee.getString("accName").equals(r.getString("accnam")))
                    ? "收款账户" + r.getString("accnbr") + "不存在或户名不符" : null;
            if (error == null) {
                BigDecimal amount = new BigDecimal(r.getString("trsamt"));
                move(payer, "D", amount, r.getString("accnbr"), r.getString("accnam"), r.getString("eacbnk"), x.getString("nusage"), x.getString("yurref"));
                if (payee != null) {
                    move(payee, "C", amount, payer.getString("accNo"), payer.getString("accName"), "招商银行", x.getString("nusage"), x.getString("yurref"));
                }
                anyDone = true;
            }
            rows.add(row("trxseq", r.getString("trxseq"), "stscod", error == null ? "S" : "E", "errcod", error == null ? "" : "CDCB102",
                    "errdsp", error == null ? "成功" : error));
        }
        b.put("rows", rows);
        b.put("status", anyDone ? "S" : "F");
        out.put("ntagcagcz1", list(row("reqnbr", b.getString("reqnbr"))));
    }

    /** NTOPRLKP: the parent account funds the child account, which pays the payee; a failed payment goes back up. */
    private void linkPay(JSONObject in, JSONObject out) {
        busmod("N39010", first(in, "ntbusmody").getString("busMod"));
        JSONObject x = first(in, "ntoprlkpx1");
        JSONObject parent = account(x.getString("dbtacc"), x.getString("dbtbbk"));
        JSONObject child = account(x.getString("auteac"));
        JSONObject payee = accounts.get(x.getString("crtacc"));
        BigDecimal amount = new BigDecimal(x.getString("trsamt"));
        JSONObject p = newOrder("link:", x.getString("yurref"));
        if (!cover(parent, amount)) {
            p.put("step1", "E");
            p.put("step2", "");
            p.put("reason", "母账户" + parent.getString("accNo") + "余额不足");
        } else {
            move(parent, "D", amount, child.getString("accNo"), child.getString("accName"), "招商银行", "联动支付下拨", x.getString("yurref"));
            move(child, "C", amount, parent.getString("accNo"), parent.getString("accName"), "招商银行", "联动支付下拨", x.getString("yurref"));
            p.put("step1", "S");
            if ("Y".equals(x.getString("bnkflg")) && payee == null) {
                move(child, "D", amount, parent.getString("accNo"), parent.getString("accName"), "招商银行", "联动支付退回", x.getString("yurref"));
                move(parent, "C", amount, child.getString("accNo"), child.getString("accName"), "招商银行", "联动支付退回", x.getString("yurref"));
                p.put("step2", "E");
                p.put("reason", "收款账户" + x.getString("crtacc") + "不存在，资金已退回母账户");
            } else {
                move(child, "D", amount, x.getString("crtacc"), x.getString("crtnam"), x.getString("crtadr"), x.getString("busnar"), x.getString("yurref"));
                if (payee != null) {
                    move(payee, "C", amount, child.getString("accNo"), child.getString("accName"), "招商银行", x.getString("busnar"), x.getString("yurref"));
                }
                p.put("step2", "S");
                p.put("reason", "交易成功");
            }
        }
        out.put("ntoprrtnz", list(row("reqnbr", p.getString("reqnbr"), "reqsts", "BNK", "rtnflg", "")));
    }

    /** SDKNTCTFOPR (current to fixed, term terdum months) / SDKNTSMAOPR (current to notice): a new deposit account. */
    private void openDeposit(String funcode, JSONObject in, JSONObject out) {
        boolean fixed = "SDKNTCTFOPR".equals(funcode);
        JSONObject x = first(in, fixed ? "ntctfoprx" : "ntsmaoprx");
        busmod(x.getString("buscod"), x.getString("busmod"));
        JSONObject current = account(x.getString("accnbr"), x.getString("bbknbr"));
        BigDecimal amount = new BigDecimal(x.getString("trsamt"));
        if (!cover(current, amount)) {
            throw new Refusal("CDCB202", "账户" + current.getString("accNo") + "余额不足");
        }
        JSONObject o = newOrder("caf:", x.getString("yurref"));
        String depositNo = current.getString("accNo") + (fixed ? "F" : "N") + String.format("%03d", deposits.size() + 1);
        LocalDate today = LocalDate.now();
        LocalDate expires = fixed ? today.plusMonths(Integer.parseInt(x.getString("terdum"))) : today.plusDays(7);
        JSONObject d = row("accNo", current.getString("accNo"), "amount", amount, "terdum", fixed ? x.getString("terdum") : "",
                "intdat", today.format(BASIC_ISO_DATE), "expdat", expires.format(BASIC_ISO_DATE), "inftyp", x.getString("inftyp"));
        deposits.put(depositNo, d);
        move(current, "D", amount, depositNo, current.getString("accName"), "招商银行", fixed ? "活期转定期" : "活期转通知", x.getString("yurref"));
        caf(o, fixed ? "CTF" : "CTS", current, depositNo, d, amount);
        out.put(fixed ? "ntctfoprz" : "ntsmaoprz", list(row("bbknbr", current.getString("branch"), "accnbr", depositNo,
                "intdat", d.getString("intdat"), "expdat", d.getString("expdat"), "reqnbr", o.getString("reqnbr"))));
    }

    /** NTFTCOPR (fixed to current) / NTSMAWOP (notice deposit to current, by its notice infseq when infflg Y). */
    private void withdrawDeposit(String funcode, JSONObject in, JSONObject out) {
        boolean fixed = "NTFTCOPR".equals(funcode);
        JSONObject x = first(in, fixed ? "ntftcoprx" : "ntsmawopx");
        busmod(x.getString("buscod"), x.getString("busmod"));
        JSONObject current = account(x.getString("accnbr"), x.getString("bbknbr"));
        JSONObject notice = fixed || !"Y".equals(x.getString("infflg")) ? null : notices.get(x.getString("infseq"));
        String depositNo = notice == null ? x.getString("fixacc") : notice.getString("fixacc");
        JSONObject d = deposits.get(depositNo);
        BigDecimal amount = new BigDecimal(x.getString("trsamt"));
        if (d == null || !d.getString("accNo").equals(current.getString("accNo")) || d.getBigDecimal("amount").compareTo(amount) < 0
                || (notice != null && !"A".equals(notice.getString("infsts")))) {
            throw new Refusal("CDCB203", "存款账户" + depositNo + "不存在、已支取或余额不足");
        }
        JSONObject o = newOrder("caf:", x.getString("yurref"));
        d.put("amount", d.getBigDecimal("amount").subtract(amount));
        move(current, "C", amount, depositNo, current.getString("accName"), "招商银行", fixed ? "定期转活期" : "通知存款支取", x.getString("yurref"));
        if (notice != null) {
            notice.put("infsts", "E");
            notice.put("inftxt", "已支取");
        }
        caf(o, fixed ? "FTC" : "STC", current, depositNo, d, amount);
        out.put(fixed ? "ntftcoprz" : "ntsmawopz", list(row("terdum", d.getString("terdum"), "intdat", d.getString("intdat"),
                "expdat", d.getString("expdat"), "eindat", LocalDate.now().format(BASIC_ISO_DATE), "infdat", LocalDate.now().format(BASIC_ISO_DATE),
                "actbal", d.getBigDecimal("amount").toPlainString(), "trsamt", amount.toPlainString(), "intamt", "0.00", "taxamt", "0.00",
                "reqnbr", o.getString("reqnbr"))));
    }

    /** NTSMANTF: a notice to withdraw from a notice deposit; its number (infseq) is given at once (infsts A). */
    private void notice(JSONObject in, JSONObject out) {
        JSONObject x = first(in, "ntsmantfx");
        busmod(x.getString("buscod"), x.getString("busmod"));
        JSONObject current = account(x.getString("accnbr"), x.getString("bbknbr"));
        JSONObject d = deposits.get(x.getString("fixacc"));
        if (d == null || !d.getString("accNo").equals(current.getString("accNo")) || d.getBigDecimal("amount").compareTo(new BigDecimal(x.getString("trsamt"))) < 0) {
            throw new Refusal("CDCB204", "通知存款账户" + x.getString("fixacc") + "不存在或余额不足");
        }
        JSONObject o = newOrder("caf:", x.getString("yurref"));
        String infseq = "I" + o.getString("reqnbr");
        LocalDate today = LocalDate.now();
        notices.put(infseq, row("fixacc", x.getString("fixacc"), "date", today, "infdat", today.format(BASIC_ISO_DATE),
                "expdat", today.plusDays(7).format(BASIC_ISO_DATE), "infsts", "A", "inftxt", "通知序号已取得"));
        caf(o, "NTF", current, x.getString("fixacc"), d, new BigDecimal(x.getString("trsamt")));
        out.put("ntsmantfz", list(row("infdat", today.format(BASIC_ISO_DATE), "expdat", today.plusDays(7).format(BASIC_ISO_DATE))));
    }

    /** Records a deposit operation for QueryFixNotify and NTFNCDTL. */
    private static void caf(JSONObject o, String oprtyp, JSONObject current, String depositNo, JSONObject d, BigDecimal amount) {
        o.putAll(row("oprtyp", oprtyp, "bbknbr", current.getString("branch"), "accnbr", current.getString("accNo"),
                "accnam", current.getString("accName"), "cltnam", current.getString("accName"), "fixbbk", current.getString("branch"),
                "fixacc", depositNo, "ccynbr", current.getString("currency"), "inftyp", d.getString("inftyp"), "brnnam", "招商银行",
                "terdum", d.getString("terdum"), "terdur", "M", "atoflg", "1", "intdat", d.getString("intdat"), "expdat", d.getString("expdat"),
                "intrat", "1.5000", "intamt", "0.00", "trsamt", amount.toPlainString(), "reqsta", "FIN", "rtnflg", "S",
                "oprdat", LocalDate.now().format(BASIC_ISO_DATE)));
    }

    /** NTQDBOPR buy (debits the account if it covers ordqty) / NTQDSOPR redeem (credits it if the holding covers it). */
    private void financing(String funcode, JSONObject in, JSONObject out) {
        boolean buy = "NTQDBOPR".equals(funcode);
        JSONObject x = in.getJSONObject(buy ? "ntqdboprx" : "ntqdsoprx");
        busmod("N24010", x.getString("busmod"));
        JSONObject a = account(x.getString("eacnbr"), x.getString("bbknbr"));
        JSONObject product = products.get(x.getString("ripcod"));
        if (product == null) {
            throw new Refusal("CDCB301", "理财产品" + x.getString("ripcod") + "不存在");
        }
        JSONObject o = newOrder("fin:", x.getString("yurref"));
        BigDecimal amount = new BigDecimal(x.getString("ordqty"));
        String holding = a.getString("accNo") + "/" + product.getString("code");
        BigDecimal held = holdings.getOrDefault(holding, BigDecimal.ZERO);
        o.putAll(row("eacnbr", a.getString("accNo"), "buscod", buy ? "N24010" : "N24020", "rqscod", buy ? "BUY" : "RED", "ripcod",
                product.getString("code"), "ccynbr", a.getString("currency"), "bbknbr", a.getString("branch"), "trsamt", amount.toPlainString(),
                "reqsts", "FIN", "oprdat", LocalDate.now().format(BASIC_ISO_DATE)));
        if (buy ? !cover(a, amount) : held.compareTo(amount) < 0) {
            o.put("rtnflg", "F");
        } else {
            holdings.put(holding, buy ? held.add(amount) : held.subtract(amount));
            move(a, buy ? "D" : "C", amount, product.getString("code"), product.getString("name"), "招商银行", buy ? "购买理财" : "赎回理财", x.getString("yurref"));
            o.put("rtnflg", "S");
        }
        out.put("ntoprrstz", list(row("reqnbr", o.getString("reqnbr"), "reqsts", "BAC", "rtnflg", "")));
    }

    /** NTQRYQDI: financing orders of the days, pageSize a page, continued by ctnkey. */
    private void financingOrders(JSONObject in, JSONObject out) {
        JSONObject x = in.getJSONObject("ntwauqdix");
        List<JSONObject> found = orders.values().stream().filter(o -> o.getString("key").startsWith("fin:")
                && within(o, x.getString("bgndat"), x.getString("enddat"))).collect(Collectors.toList());
        int from = page(x.getString("ctnkey"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : found.subList(Math.min(from, found.size()), Math.min(from + pageSize, found.size()))) {
            JSONObject r = new JSONObject(new HashMap<>(o));
            r.remove("key");
            r.remove("date");
            rows.add(r);
        }
        out.put("ntwauqdiz", rows);
        out.put("ntwauqdix", row("ctnkey", from + pageSize < found.size() ? String.valueOf(from + pageSize) : ""));
    }

    /** NTNSTQRY1: a statement of each month from yermth to endmth (not after last month) with its month-end balance. */
    private void statements(JSONObject x, JSONObject out) {
        JSONObject a = account(x.getString("eacnbr"));
        JSONArray rows = new JSONArray();
        YearMonth last = YearMonth.now().minusMonths(1);
        DateTimeFormatter yyyyMM = DateTimeFormatter.ofPattern("yyyyMM");
        for (YearMonth m = YearMonth.parse(x.getString("yermth"), yyyyMM); !m.isAfter(YearMonth.parse(x.getString("endmth"), yyyyMM)) && !m.isAfter(last);
                m = m.plusMonths(1)) {
            String barcod = a.getString("accNo") + m.format(yyyyMM);
            JSONObject f = feedback.get(barcod);
            rows.add(row("bchnbr", "B" + m.format(yyyyMM), "barcod", barcod, "yermth", m.format(yyyyMM), "barseq", "1", "actseq", "0001",
                    "accnbr", "CMB" + a.getString("accNo"), "ectflg", "N", "stscod", f == null ? "0" : "5", "balflg", f == null ? "" : f.getString("balflg"),
                    "actbal", closing(a, m.atEndOfMonth()).toPlainString(), "ccynbr", a.getString("currency"), "eacnbr", a.getString("accNo")));
        }
        out.put("ntnstqryx", list(row("eacnbr", a.getString("accNo"))));
        out.put("ntnstqryz", rows);
    }

    /** NTNSTOPR: the customer's answer (balflg) to a statement it was sent. */
    private void statementFeedback(JSONObject x, JSONObject out) {
        String barcod = x.getString("barcod");
        boolean known = barcod != null && accounts.containsKey(x.getString("eacnbr")) && barcod.equals(x.getString("eacnbr") + x.getString("yermth"));
        String reqnbr = String.format("%010d", ++sequence);
        if (known) {
            feedback.put(barcod, row("reqnbr", reqnbr, "balflg", x.getString("balflg")));
        }
        out.put("ntoprrtnz", list(row("reqnbr", reqnbr, "reqsts", "FIN", "rtnflg", known ? "S" : "F", "errcod", known ? "" : "CDCB401",
                "errtxt", known ? "" : "对账单" + barcod + "不存在")));
    }

    private JSONObject product(JSONObject p) {
        return row("ripcod", p.getString("code"), "namsnm", p.getString("name"), "ccynbr", p.getString("currency"), "maacod", "CMB",
                "begdat", "20200101", "enddat", "20991231", "redctl", "Y", "purctl", "Y", "sbsctl", "N", "bnsctl", "N", "rsklvl", p.getString("risk"),
                "navntv", p.getString("price"), "navdat", LocalDate.now().format(BASIC_ISO_DATE), "redlow", p.getString("min"), "redhig", p.getString("max"),
                "qtylow", p.getString("min"), "qtyhig", p.getString("max"));
    }

    private JSONObject newOrder(String kind, String yurref) {
        if (yurref == null || yurref.isEmpty() || orders.containsKey(kind + yurref)) {
            throw new Refusal("CDCB001", "业务参考号" + yurref + "为空或重复");
        }
        JSONObject o = row("key", kind + yurref, "yurref", yurref, "reqnbr", String.format("%010d", ++sequence), "date", LocalDate.now());
        orders.put(kind + yurref, o);
        return o;
    }

    private JSONObject byReqnbr(String kind, String reqnbr) {
        for (JSONObject o : orders.values()) {
            if (o.getString("key").startsWith(kind) && o.getString("reqnbr").equals(reqnbr)) {
                return o;
            }
        }
        throw new Refusal("CDCB002", "流程实例号" + reqnbr + "不存在");
    }

    private void busmod(String buscod, String busmod) {
        JSONArray held = busmods.getJSONArray(buscod);
        if (held == null || !held.contains(busmod)) {
            throw new Refusal("CDCB003", "业务模式" + busmod + "不属于业务" + buscod);
        }
    }

    private JSONObject account(String accNo) {
        JSONObject a = accounts.get(accNo);
        if (a == null) {
            throw new Refusal("CDCB004", "账号" + accNo + "不存在");
        }
        return a;
    }

    /** The account, which must be of the branch bbknbr. */
    private JSONObject account(String accNo, String branch) {
        JSONObject a = account(accNo);
        if (!a.getString("branch").equals(branch)) {
            throw new Refusal("CDCB005", "账号" + accNo + "不属于分行" + branch);
        }
        return a;
    }

    private static boolean cover(JSONObject account, BigDecimal amount) {
        return amount.signum() > 0 && account.getBigDecimal("balance").compareTo(amount) >= 0;
    }

    private static void fail(JSONObject order, String reason) {
        order.put("status", "F");
        order.put("reason", reason);
    }

    /** The account's balance at the end of the day. */
    private BigDecimal closing(JSONObject account, LocalDate day) {
        BigDecimal balance = null;
        for (JSONObject t : transactions) {
            if (t.getString("accNo").equals(account.getString("accNo"))) {
                if (((LocalDate) t.get("date")).isAfter(day)) {
                    return balance != null ? balance : t.getBigDecimal("balance").subtract(FrontData.signed(t));
                }
                balance = t.getBigDecimal("balance");
            }
        }
        return balance != null ? balance : account.getBigDecimal("balance");
    }

    private void move(JSONObject account, String side, BigDecimal amount, String oppAccNo, String oppAccName, String oppBankName,
            String summary, String yurref) {
        BigDecimal balance = "C".equals(side) ? account.getBigDecimal("balance").add(amount) : account.getBigDecimal("balance").subtract(amount);
        account.put("balance", balance);
        addTransaction(row("accNo", account.getString("accNo"), "date", LocalDate.now(), "time", LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmss")),
                "side", side, "amount", amount, "balance", balance, "oppAccNo", oppAccNo, "oppAccName", oppAccName,
                "oppBankName", oppBankName, "summary", summary, "yurref", yurref));
    }

    private void addTransaction(JSONObject t) {
        t.put("sn", String.format("K%011d", transactions.size() + 1));
        transactions.add(t);
    }

    private static boolean within(JSONObject held, String begin, String end) {
        LocalDate d = (LocalDate) held.get("date");
        return !d.isBefore(date(begin)) && !d.isAfter(date(end));
    }

    private static LocalDate date(String yyyyMMdd) {
        return LocalDate.parse(yyyyMMdd, BASIC_ISO_DATE);
    }

    private static int page(String key) {
        return key == null || key.isEmpty() ? 0 : Integer.parseInt(key);
    }

    private static JSONObject first(JSONObject in, String name) {
        return in.getJSONArray(name).getJSONObject(0);
    }

    private static JSONObject row(Object... keyValues) {
        JSONObject row = new JSONObject(new LinkedHashMap<>());
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    private static JSONArray list(Object... rows) {
        return new JSONArray(new ArrayList<>(Arrays.asList(rows)));
    }

    /** The JSON with its keys sorted at every level, as both sides sign it. */
    private static String sorted(JSONObject json) {
        return JSON.toJSONString(JSON.parseObject(json.toJSONString()), SerializerFeature.MapSortField);
    }

    private static String error(String code, String message) {
        JSONObject error = new JSONObject();
        error.put("ErrCode", code);
        error.put("ErrMsg", message);
        return error.toJSONString();
    }

    /** SM4 (SM) or AES, CBC, PKCS7, the user's symmetric key, IV = the UID padded with '0' to 16 bytes. */
    private static byte[] cipher(boolean encrypt, byte[] input, JSONObject user) {
        BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(
                "SM".equals(user.getString("alg")) ? new SM4Engine() : AESEngine.newInstance()));
        byte[] iv = Arrays.copyOf((user.getString("uid") + "0000000000000000").getBytes(StandardCharsets.UTF_8), 16);
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(user.getString("symKey").getBytes(StandardCharsets.UTF_8)), iv));
        byte[] out = new byte[cipher.getOutputSize(input.length)];
        try {
            int n = cipher.processBytes(input, 0, input.length, out, 0);
            return Arrays.copyOf(out, n + cipher.doFinal(out, n));
        } catch (InvalidCipherTextException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Verifies the request's signature (sigdat over the key-sorted JSON with the placeholder) with the user's public key. */
    private static boolean verify(JSONObject request, JSONObject user) {
        JSONObject signature = request.getJSONObject("signature");
        if (signature == null || signature.getString("sigdat") == null || request.getJSONObject("request") == null) {
            return false;
        }
        byte[] sig = Base64.getDecoder().decode(signature.getString("sigdat"));
        signature.put("sigdat", PLACEHOLDER);
        byte[] data = sorted(request).getBytes(StandardCharsets.UTF_8);
        byte[] key = Base64.getDecoder().decode(user.getString("userPublicKey"));
        if ("SM".equals(user.getString("alg"))) {
            SM2Signer verifier = new SM2Signer();
            verifier.init(false, new ParametersWithID(new ECPublicKeyParameters(SM2.getCurve().decodePoint(key), SM2), SM2_ID));
            verifier.update(data, 0, data.length);
            return verifier.verifySignature(sig);
        }
        try {
            Signature verifier = Signature.getInstance("SHA256WithRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key)));
            verifier.update(data);
            return verifier.verify(sig);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    /** Signs with the bank's private key (SM2/SM3 DER, or SHA256WithRSA), Base64. */
    private static String sign(byte[] data, JSONObject user) {
        byte[] key = Base64.getDecoder().decode(user.getString("bankPrivateKey"));
        try {
            if ("SM".equals(user.getString("alg"))) {
                SM2Signer signer = new SM2Signer();
                signer.init(true, new ParametersWithID(new ECPrivateKeyParameters(new BigInteger(1, key), SM2), SM2_ID));
                signer.update(data, 0, data.length);
                return Base64.getEncoder().encodeToString(signer.generateSignature());
            }
            Signature signer = Signature.getInstance("SHA256WithRSA");
            signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key)));
            signer.update(data);
            return Base64.getEncoder().encodeToString(signer.sign());
        } catch (GeneralSecurityException | CryptoException e) {
            throw new IllegalStateException(e);
        }
    }
}
