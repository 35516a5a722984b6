// Stand-in for the bank front of 中国农业银行数字人民币 (ABC_ECNY) on 127.0.0.1, raw TCP in GBK: a message is '0' (not
// encrypted), a 6-digit byte length and <ap><CCTransCode/><ProductID/><ChannelType/><CorpNo/><OpNo/><ReqSeqNo/><ReqDate/>
// <ReqTime/><Dcep>...</Dcep></ap>, answered the same way with <ap><CCTransCode/><ReqSeqNo/><RespCode/><RespInfo/>...</ap>
// (RespCode 0000 done). CorpNo must be the data file's. From the wallets and accounts of a data file it answers:
// CMRB22 balance of a wallet (walletId, walletBalance), CMRB08 balance of a sub-wallet (type WT02/WT10; subWalletId,
// balAmt), CMRB24 detail of a wallet between startDate and endDate in pages of rowNum from recordPage 1 (RecordNum,
// FieldNum 9, remainNum; the page's records in the file BatchFileName, one a line "accNo|yyyyMMddHHmmss|oppAccNo|
// oppAccName|CNY+amount or CNY-amount|TrType|PostScript|status|transSeq|", status TS01 done, TS99 failed; no record:
// RespInfo 无满足条件的记录), the transfers CMRB31 wallet to wallet, CMRB25/CMRB26 account to wallet (recharge; CMRB26
// from another bank, dbBranchNo its code), CMRB27/CMRB28 wallet to account (withdrawal; CMRB28 to another bank,
// crBranchNo its code): each accepted under ReqSeqNo, debiting dbAccNo if held and covered and crediting crAccNo if held,
// recorded SUCCESS or FAIL with the reason; CMRB32 answers that status (Dcep/transStatus, retCode, info) for reqSeqNo.
// Files go through the Kingdee front proxy on the same port (FrontProxy; a request starting with '<').
//   java bankfront.AbcEcnyFront <data file> [port]      port 0 = a free port, printed.
// Data file: {"corpNo": "...", "accounts": [{"accNo", "accName", "type" (WT09 wallet, WT10 sub-wallet, or none: an
//             account), "bank" (another bank's account), "branchNo" (that bank's code), "balance"}],
//             "transactions": [{"accNo", "date" (yyyy-MM-dd, or "today" / "today-N"), "time" (HHmmss), "side" (C credit,
//                               D debit), "amount", "oppAccNo", "oppAccName", "summary", "status" (default TS01)}]}
package bankfront;

import static bankfront.FrontData.child;
import static bankfront.FrontData.fields;

import static java.time.format.DateTimeFormatter.BASIC_ISO_DATE;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.StringReader;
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
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class AbcEcnyFront {

    private static final String CHARSET = "GBK";
    private static final String OK = "0000";
    private static final List<String> SUB_WALLETS = Arrays.asList("WT02", "WT10");

    private final String corpNo;
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private final List<JSONObject> transactions = new ArrayList<>();
    /** Transfers by ReqSeqNo: {transStatus, retCode, info}. */
    private final Map<String, String[]> payments = new HashMap<>();
    /** The front machine with the front proxy and its files. */
    private final FrontProxy proxy = new FrontProxy();
    private int serial;

    private AbcEcnyFront(JSONObject data) {
        corpNo = data.getString("corpNo");
        accounts.putAll(FrontData.accounts(data));
        FrontData.transactions(data).forEach(this::addTransaction);
    }

    public static void main(String[] args) throws IOException {
        AbcEcnyFront front = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("ABC e-CNY bank front and front proxy listening on 127.0.0.1:" + front.port());
    }

    /** Loads the data file and serves on 127.0.0.1:port (0 = a free port). */
    public static AbcEcnyFront start(String dataFile, int port) throws IOException {
        AbcEcnyFront front = new AbcEcnyFront(FrontData.read(dataFile));
        front.proxy.listen(port, "abc-ecny-front", CHARSET, front::answer);
        return front;
    }

    public int port() {
        return proxy.port();
    }

    public void stop() throws IOException {
        proxy.stop();
    }

    /** A proxy request starts with '<'; a bank request with '0' and its 6-digit length, of which it reads that many bytes. */
    private byte[] answer(byte[] message) throws IOException {
        if (message.length > 0 && message[0] == '<') {
            return proxy.answer(message);
        }
        Element reply = new Element("ap");
        Element out = new Element("Dcep");
        try {
            DataInputStream data = new DataInputStream(new ByteArrayInputStream(message));
            byte[] head = new byte[7];
            data.readFully(head);
            byte[] xml = new byte[Integer.parseInt(new String(head, 1, 6, StandardCharsets.US_ASCII).trim())];
            data.readFully(xml);
            Element request = new SAXBuilder().build(new StringReader(new String(xml, CHARSET))).getRootElement();
            String code = request.getChildText("CCTransCode");
            fields(reply, "CCTransCode", code, "ReqSeqNo", request.getChildText("ReqSeqNo"));
            String[] result = corpNo.equals(request.getChildText("CorpNo")) ? job(code, request, reply, out)
                    : new String[] {"EB01", "企业机构编号" + request.getChildText("CorpNo") + "未开通"};
            fields(reply, "RespCode", result[0], "RespInfo", result[1]);
        } catch (Exception e) {
            fields(reply, "RespCode", "EB99", "RespInfo", "报文错误：" + e.getMessage());
        }
        if (out.getContentSize() > 0) {
            reply.addContent(out);
        }
        String xml = new XMLOutputter(Format.getCompactFormat().setEncoding(CHARSET)).outputString(new org.jdom2.Document(reply));
        return ("0" + String.format("%06d", xml.getBytes(CHARSET).length) + xml).getBytes(CHARSET);
    }

    /** Does the transaction; {RespCode, RespInfo}. */
    private synchronized String[] job(String code, Element request, Element reply, Element out) {
        Element in = request.getChild("Dcep");
        switch (code) {
            case "CMRB22":
                return balance(in.getChildText("walletId"), false, "walletBalance", out);
            case "CMRB08":
                return balance(in.getChildText("subWalletId"), true, "balAmt", out);
            case "CMRB24":
                return detail(request.getChildText("ReqSeqNo"), in, reply, out);
            case "CMRB31":
            case "CMRB25":
            case "CMRB26":
            case "CMRB27":
            case "CMRB28":
                return pay(code, request.getChildText("ReqSeqNo"), in);
            case "CMRB32":
                String[] status = payments.get(in.getChildText("reqSeqNo"));
                if (status == null) {
                    return new String[] {"EB04", "原交易" + in.getChildText("reqSeqNo") + "不存在"};
                }
                fields(out, "reqSeqNo", in.getChildText("reqSeqNo"), "transStatus", status[0], "retCode", status[1], "info", status[2]);
                return new String[] {OK, "交易成功"};
            default:
                return new String[] {"EB02", "不支持的交易" + code};
        }
    }

    private String[] balance(String walletId, boolean sub, String field, Element out) {
        JSONObject wallet = accounts.get(walletId);
        if (wallet == null || wallet.getString("type") == null || sub != SUB_WALLETS.contains(wallet.getString("type"))) {
            return new String[] {"EB03", (sub ? "子钱包" : "钱包") + walletId + "不存在"};
        }
        fields(out, field, money(wallet.getBigDecimal("balance")));
        return new String[] {OK, "交易成功"};
    }

    /** The page recordPage (from 1) of rowNum records of the wallet between the dates, in a file for the proxy. */
    private String[] detail(String seq, Element in, Element reply, Element out) {
        String walletId = in.getChildText("walletId");
        if (!accounts.containsKey(walletId)) {
            return new String[] {"EB03", "钱包" + walletId + "不存在"};
        }
        LocalDate start = LocalDate.parse(in.getChildText("startDate"), BASIC_ISO_DATE);
        LocalDate end = LocalDate.parse(in.getChildText("endDate"), BASIC_ISO_DATE);
        List<JSONObject> found = transactions.stream().filter(t -> t.getString("accNo").equals(walletId)
                && !((LocalDate) t.get("date")).isBefore(start) && !((LocalDate) t.get("date")).isAfter(end)).collect(Collectors.toList());
        int rows = Integer.parseInt(in.getChildText("rowNum"));
        int from = (Integer.parseInt(in.getChildText("recordPage")) - 1) * rows;
        if (from >= found.size()) {
            return new String[] {OK, "无满足条件的记录"};
        }
        List<JSONObject> page = found.subList(from, Math.min(found.size(), from + rows));
        String fileName = "CMRB24_" + seq + ".txt";
        proxy.files.put(fileName, page.stream().map(t -> String.join("|", walletId, ((LocalDate) t.get("date")).format(BASIC_ISO_DATE) + t.getString("time"),
                text(t, "oppAccNo"), text(t, "oppAccName"), ("D".equals(t.getString("side")) ? "CNY-" : "CNY+") + t.getString("amount"),
                t.getString("trType"), text(t, "summary"), t.getString("status"), t.getString("serial")) + "|").collect(Collectors.joining("\r\n")));
        fields(out, "remainNum", String.valueOf(found.size() - from - page.size()));
        fields(child(reply, "Cme", null), "RecordNum", String.valueOf(page.size()), "FieldNum", "9");
        fields(child(reply, "Cmp", null), "BatchFileName", fileName);
        return new String[] {OK, "交易成功"};
    }

    /** Accepts the transfer under its ReqSeqNo and records its result. */
    private String[] pay(String code, String seq, Element in) {
        if (payments.containsKey(seq)) {
            return new String[] {"EB05", "请求流水号" + seq + "重复"};
        }
        payments.put(seq, transfer(code, in));
        return new String[] {OK, "交易已受理"};
    }

    /** Debits dbAccNo if held and covered, credits crAccNo if held: {SUCCESS | FAIL, retCode, info}. */
    private String[] transfer(String code, Element in) {
        JSONObject payer = accounts.get(in.getChildText("dbAccNo"));
        JSONObject payee = accounts.get(in.getChildText("crAccNo"));
        BigDecimal amount = new BigDecimal(in.getChildText("transAmt"));
        boolean fromWallet = "CMRB31".equals(code) || "CMRB27".equals(code) || "CMRB28".equals(code);
        JSONObject otherBank = "CMRB26".equals(code) ? payer : "CMRB28".equals(code) ? payee : null;
        String branchNo = in.getChildText("CMRB26".equals(code) ? "dbBranchNo" : "crBranchNo");
        if (payer == null || fromWallet != (payer.getString("type") != null)) {
            return new String[] {"FAIL", "EB06", (fromWallet ? "付款钱包" : "付款账户") + in.getChildText("dbAccNo") + "不存在"};
        }
        if (otherBank != null && !String.valueOf(otherBank.getString("branchNo")).equals(branchNo)) {
            return new String[] {"FAIL", "EB07", "他行机构代码" + branchNo + "不符"};
        }
        if (amount.signum() <= 0 || FrontData.available(payer).compareTo(amount) < 0) {
            return new String[] {"FAIL", "EB08", "余额不足或金额不正确"};
        }
        for (JSONObject t : FrontData.transfer(accounts, payer, amount, in.getChildText("crAccNo"), in.getChildText("crAccName"), "", in.getChildText("transAbs"))) {
            t.put("trType", code);
            addTransaction(t);
        }
        return new String[] {"SUCCESS", "0000", "交易成功"};
    }

    /** Numbers the transaction and gives it a time, a kind and a status when not given. */
    private void addTransaction(JSONObject t) {
        t.put("serial", String.format("ABC%08d", ++serial));
        t.putIfAbsent("time", LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmss")));
        t.putIfAbsent("trType", "TR01");
        t.putIfAbsent("status", "TS01");
        transactions.add(t);
    }

    private static String text(JSONObject t, String key) {
        return t.getString(key) == null ? "" : t.getString(key);
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2).toPlainString();
    }
}
