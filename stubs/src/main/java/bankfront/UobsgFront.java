// Stand-in for 大华银行（新加坡） (UOBSG_DC, part 025): the bank's SFTP server (Apache MINA SSHD) on 127.0.0.1, one user
// with a password, holding accounts, transactions and payments from a data file, exchanging files with the customer:
//  - in the download folder it writes each past day's statement (MT940, UOBSG_MT940_<yyyyMMdd>.txt, from the first day
//    it holds transactions for to yesterday): per account one FIN message {1:..}{2:..}{4: :20: :25: :28C: :60F: opening
//    balance, per transaction :61: (value date, entry date, C/D, amount, NTRF, the customer's reference or NONREF, //
//    the bank's reference, the description on the next line) and :86: (/BI/ account /BN/ name /AB/ bank of the payee of a
//    debit, /BO1/ name /BO/ account /OB/ bank of the payer of a credit, in lines of 65), :62F: closing balance, :64:
//    closing available balance (less the frozen amount) -}; and today's intraday report (MT942, UOBSG_MT942_<n>.txt, a new
//    one each time today's transactions change: :20: :25: :28C: :34F: :13D: :61:/:86: ... :90D: :90C:);
//  - a payment file (pain.001.001.03) the customer puts in the upload folder is taken when its upload is closed: refused
//    whole (PA<name>R1.xml, GrpSts RJCT with the reason) if it cannot be opened, if its initiating party (BICOrBEI) is
//    not the bank's BIC, if NbOfTxs or CtrlSum do not match its transactions, or if the bank does not hold the debtor
//    account; else each transaction debits the payer if its available balance covers the amount (credits a payee the bank
//    holds) and is done (TxSts ACSC), or is refused (RJCT, /AM04/INSUFFICIENT FUNDS); the acknowledgements are
//    PA<name>A1.xml (GrpSts ACCP, PART when some were refused, or R1 RJCT when all were) and the transaction-level
//    PA<name>O1001.xml (pain.002.001.03, one OrgnlPmtInfAndSts per transaction), then a new MT942 with the debits, whose
//    :61: reference is the payment's EndToEndId.
// Each file it writes is stamped one second after the one before, so the customer can take them in the bank's order.
// With "pgp" every file it writes is signed with the bank's OpenPGP key and encrypted to the customer's, and a payment
// file must be encrypted to the bank's and signed with the customer's (FrontPgp); the keys are made at start: hostKeys()
// are the bank login's settings (bank_pgp_public_key and custom_pgp_private_key, the Base64 of the armoured bank public
// and customer secret key rings, and custom_pgp_private_key_ciper, the passphrase of the latter), which main() writes
// to uobsg-host-keys.json in the working directory.
//   java bankfront.UobsgFront <data file> [port]      port 0 = a free port, printed.
// Data file: {"user", "password", "bic", "pgp", "uploadPath", "downloadPath",
//             "accounts": [{"accNo", "accName", "currency", "balance", "frozen", "payee" (true: held payee, no statement)}],
//             "transactions": [{"accNo", "date" (yyyy-MM-dd, or "today" / "today-N"), "time" (HHmmss), "side" (C credit,
//                               D debit), "amount", "oppAccNo", "oppAccName", "oppBankName", "summary"}]}
// Names and descriptions in the statements are SWIFT text: the data file's are in English.
package bankfront;

import static java.time.format.DateTimeFormatter.BASIC_ISO_DATE;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.FileTime;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.sftp.server.FileHandle;
import org.apache.sshd.sftp.server.Handle;
import org.apache.sshd.sftp.server.SftpEventListener;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class UobsgFront {

    private static final Namespace PAIN001 = Namespace.getNamespace("urn:iso:std:iso:20022:tech:xsd:pain.001.001.03");
    private static final Namespace PAIN002 = Namespace.getNamespace("urn:iso:std:iso:20022:tech:xsd:pain.002.001.03");
    private static final DateTimeFormatter YYMMDD = DateTimeFormatter.ofPattern("yyMMdd");
    private static final String DONE = "ACSC";
    private static final String REFUSED = "RJCT";

    private final JSONObject data;
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private final List<JSONObject> transactions = new ArrayList<>();
    private final FrontPgp pgp;
    private final Map<String, String> hostKeys = new LinkedHashMap<>();
    private final Path root;
    private final Path upload;
    private final Path download;
    private SshServer server;
    private long clock;
    private int counter;

    private UobsgFront(JSONObject data) throws Exception {
        this.data = data;
        accounts.putAll(FrontData.accounts(data));
        transactions.addAll(FrontData.transactions(data));
        transactions.sort(Comparator.comparing(t -> t.get("date") + Objects.toString(t.getString("time"), "")));
        transactions.forEach(t -> t.put("bankRef", "UOB" + String.format("%08d", ++counter)));
        pgp = data.getBooleanValue("pgp") ? new FrontPgp("UOBSG customer", "UOB Singapore stand-in") : null;
        if (pgp != null) {
            hostKeys.put("bank_pgp_public_key", pgp.bankPublicRing());
            hostKeys.put("custom_pgp_private_key", pgp.customerSecretRing());
            hostKeys.put("custom_pgp_private_key_ciper", pgp.passphrase());
        }
        root = Files.createTempDirectory("uobsg-sftp");
        upload = Files.createDirectories(root.resolve(data.getString("uploadPath").substring(1)));
        download = Files.createDirectories(root.resolve(data.getString("downloadPath").substring(1)));
        LocalDate today = LocalDate.now();
        LocalDate first = transactions.stream().map(t -> (LocalDate) t.get("date")).min(Comparator.naturalOrder()).orElse(today);
        for (LocalDate day = first.isBefore(today) ? first : today.minusDays(1); day.isBefore(today); day = day.plusDays(1)) {
            LocalDate d = day;
            deliver("UOBSG_MT940_" + day.format(BASIC_ISO_DATE) + ".txt",
                    statementAccounts().map(a -> mt940(a, d)).collect(Collectors.joining()));
        }
        mt942();
    }

    public static void main(String[] args) throws Exception {
        UobsgFront front = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
        Files.write(Paths.get("uobsg-host-keys.json"), JSON.toJSONString(front.hostKeys(), true).getBytes(StandardCharsets.UTF_8));
        System.out.println("UOBSG SFTP server on 127.0.0.1:" + front.port() + "; host key settings in uobsg-host-keys.json");
        Thread.currentThread().join(); // the server's threads are daemons: serve until stopped
    }

    /** Loads the data file, writes the statements and serves SFTP on 127.0.0.1:port (0 = a free port). */
    public static UobsgFront start(String dataFile, int port) throws Exception {
        UobsgFront front = new UobsgFront(FrontData.read(dataFile));
        front.server = FrontData.sftp(port, front.data.getString("user"), front.data.getString("password"), front.root, new SftpEventListener() {
            @Override
            public void closed(ServerSession session, String remoteHandle, Handle localHandle, Throwable thrown) throws IOException {
                if (thrown == null && localHandle instanceof FileHandle && ((FileHandle) localHandle).getOpenOptions().contains(StandardOpenOption.WRITE)) {
                    front.received(localHandle.getFile());
                }
            }
        });
        return front;
    }

    public int port() {
        return server.getPort();
    }

    public void stop() throws IOException {
        server.stop(true);
        FrontData.delete(root);
    }

    /** The bank login's PGP settings for this run (empty without "pgp"). */
    public Map<String, String> hostKeys() {
        return hostKeys;
    }

    private Stream<JSONObject> statementAccounts() {
        return accounts.values().stream().filter(a -> !a.getBooleanValue("payee"));
    }

    /** Writes a file to the download folder (sealed with "pgp"), stamped a second after the one before. */
    private void deliver(String name, String text) throws IOException {
        byte[] content = text.getBytes(StandardCharsets.UTF_8);
        try {
            content = pgp == null ? content : pgp.seal(content);
        } catch (Exception e) {
            throw new IOException(e);
        }
        Path file = download.resolve(name);
        Files.write(file, content);
        clock = Math.max(System.currentTimeMillis() / 1000 * 1000, clock + 1000);
        Files.setLastModifiedTime(file, FileTime.fromMillis(clock));
    }

    // ---- statements ----

    private String mt940(JSONObject a, LocalDate day) {
        List<String> fields = new ArrayList<>();
        fields.add(":20:940" + day.format(YYMMDD) + String.format("%04d", ++counter));
        fields.add(":25:" + a.getString("accNo"));
        fields.add(":28C:" + counter + "/1");
        fields.add(":60F:" + balance(closing(a, day.minusDays(1)), day.minusDays(1), a));
        entries(a, day, fields);
        fields.add(":62F:" + balance(closing(a, day), day, a));
        fields.add(":64:" + balance(closing(a, day).subtract(a.getBigDecimal("balance").subtract(FrontData.available(a))), day, a));
        return fin("940", fields);
    }

    /** Writes today's intraday report of the accounts that have transactions today, if any. */
    private void mt942() throws IOException {
        LocalDate today = LocalDate.now();
        StringBuilder report = new StringBuilder();
        statementAccounts().filter(a -> transactions.stream().anyMatch(t -> mine(t, a, today))).forEach(a -> {
            List<String> fields = new ArrayList<>();
            fields.add(":20:942" + today.format(YYMMDD) + String.format("%04d", ++counter));
            fields.add(":25:" + a.getString("accNo"));
            fields.add(":28C:" + counter + "/1");
            fields.add(":34F:" + a.getString("currency") + "0,");
            fields.add(":13D:" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyMMddHHmm")) + "+0800");
            entries(a, today, fields);
            for (String side : new String[] {"D", "C"}) {
                List<JSONObject> sided = transactions.stream().filter(t -> mine(t, a, today) && side.equals(t.getString("side"))).collect(Collectors.toList());
                fields.add(":90" + side + ":" + sided.size() + a.getString("currency")
                        + swift(sided.stream().map(t -> t.getBigDecimal("amount")).reduce(BigDecimal.ZERO, BigDecimal::add)));
            }
            report.append(fin("942", fields));
        });
        if (report.length() > 0) {
            deliver("UOBSG_MT942_" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + "_" + (++counter) + ".txt", report.toString());
        }
    }

    /** The :61: and :86: of the account's transactions of the day. */
    private void entries(JSONObject a, LocalDate day, List<String> fields) {
        for (JSONObject t : transactions) {
            if (!mine(t, a, day)) {
                continue;
            }
            String summary = Objects.toString(t.getString("summary"), "TRANSFER").toUpperCase();
            fields.add(":61:" + day.format(YYMMDD) + day.format(DateTimeFormatter.ofPattern("MMdd")) + t.getString("side") + swift(t.getBigDecimal("amount"))
                    + "NTRF" + Objects.toString(t.getString("reference"), "NONREF") + "//" + t.getString("bankRef") + "\n"
                    + summary.substring(0, Math.min(34, summary.length())));
            String narrative = "D".equals(t.getString("side"))
                    ? "/BI/" + t.getString("oppAccNo") + "/BN/" + t.getString("oppAccName") + "/AB/" + t.getString("oppBankName") + "/"
                    : "/BO1/" + t.getString("oppAccName") + "/BO/" + t.getString("oppAccNo") + "/OB/" + t.getString("oppBankName") + "/";
            StringBuilder lines = new StringBuilder(":86:");
            for (int i = 0; i < narrative.length(); i += 65) {
                lines.append(i == 0 ? "" : "\n").append(narrative, i, Math.min(narrative.length(), i + 65));
            }
            fields.add(lines.toString());
        }
    }

    private static boolean mine(JSONObject t, JSONObject a, LocalDate day) {
        return t.getString("accNo").equals(a.getString("accNo")) && day.equals(t.get("date"));
    }

    /** The account's balance at the end of the day: the held balance less what came after. */
    private BigDecimal closing(JSONObject a, LocalDate day) {
        return transactions.stream().filter(t -> t.getString("accNo").equals(a.getString("accNo")) && ((LocalDate) t.get("date")).isAfter(day))
                .map(FrontData::signed).reduce(a.getBigDecimal("balance"), BigDecimal::subtract);
    }

    private static String balance(BigDecimal amount, LocalDate day, JSONObject a) {
        return (amount.signum() < 0 ? "D" : "C") + day.format(YYMMDD) + a.getString("currency") + swift(amount.abs());
    }

    private static String swift(BigDecimal amount) {
        return amount.setScale(2).toPlainString().replace('.', ',');
    }

    private String fin(String type, List<String> fields) {
        String bic = data.getString("bic");
        return "{1:F01" + bic + "AXXX0000000000}{2:I" + type + bic + "XXXXN}{4:\n" + String.join("\n", fields) + "\n-}\n";
    }

    // ---- payment files ----

    private synchronized void received(Path uploaded) throws IOException {
        Path file = upload.resolve(uploaded.getFileName().toString());
        if (!Files.isRegularFile(file)) {
            return;
        }
        String name = "PA" + file.getFileName().toString().replaceFirst("\\.xml$", "");
        Element initiation;
        try {
            byte[] content = Files.readAllBytes(file);
            initiation = new SAXBuilder().build(new ByteArrayInputStream(pgp == null ? content : pgp.open(content))).getRootElement()
                    .getChild("CstmrCdtTrfInitn", PAIN001);
        } catch (Exception e) {
            ack(name + "R1.xml", name, REFUSED, "/FF01/FILE CANNOT BE READ: " + e.getMessage(), null);
            return;
        }
        Element header = initiation.getChild("GrpHdr", PAIN001);
        String msgId = header.getChildText("MsgId", PAIN001);
        Element info = initiation.getChild("PmtInf", PAIN001);
        List<Element> txs = info.getChildren("CdtTrfTxInf", PAIN001);
        BigDecimal sum = txs.stream().map(tx -> new BigDecimal(text(tx, "Amt/InstdAmt"))).reduce(BigDecimal.ZERO, BigDecimal::add);
        JSONObject payer = accounts.get(text(info, "DbtrAcct/Id/Othr/Id"));
        String refusal = !data.getString("bic").equals(text(header, "InitgPty/Id/OrgId/BICOrBEI")) ? "/RC01/INITIATING PARTY IS NOT A CUSTOMER OF THE BANK"
                : !String.valueOf(txs.size()).equals(header.getChildText("NbOfTxs", PAIN001)) || sum.compareTo(new BigDecimal(header.getChildText("CtrlSum", PAIN001))) != 0
                ? "/AM19/NUMBER OR CONTROL SUM OF TRANSACTIONS DOES NOT MATCH"
                : payer == null || payer.getBooleanValue("payee") ? "/AC01/DEBTOR ACCOUNT NOT HELD" : null;
        if (refusal != null) {
            ack(name + "R1.xml", msgId, REFUSED, refusal, null);
            return;
        }
        Map<String, String[]> statuses = new LinkedHashMap<>();
        String summary = "URNS".equals(text(info, "PmtTpInf/SvcLvl/Cd")) ? "FAST PAYMENT" : "TELEGRAPHIC TRANSFER";
        for (Element tx : txs) {
            BigDecimal amount = new BigDecimal(text(tx, "Amt/InstdAmt"));
            String endToEndId = text(tx, "PmtId/EndToEndId");
            if (FrontData.available(payer).compareTo(amount) < 0) {
                statuses.put(endToEndId, new String[] {REFUSED, "/AM04/INSUFFICIENT FUNDS"});
                continue;
            }
            List<JSONObject> done = FrontData.transfer(accounts, payer, amount, text(tx, "CdtrAcct/Id/Othr/Id"), text(tx, "Cdtr/Nm"),
                    text(tx, "CdtrAgt/FinInstnId/Nm"), summary);
            done.get(0).put("reference", endToEndId);
            for (JSONObject t : done) {
                t.put("time", LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmss")));
                t.put("bankRef", "UOB" + String.format("%08d", ++counter));
                transactions.add(t);
            }
            statuses.put(endToEndId, new String[] {DONE, "/ACSC/SETTLED"});
        }
        long refused = statuses.values().stream().filter(s -> REFUSED.equals(s[0])).count();
        if (refused == statuses.size()) {
            ack(name + "R1.xml", msgId, REFUSED, statuses.values().iterator().next()[1], null);
        } else {
            ack(name + "A1.xml", msgId, refused == 0 ? "ACCP" : "PART", null, null);
        }
        ack(name + "O1001.xml", msgId, refused == 0 ? "ACCP" : refused == statuses.size() ? REFUSED : "PART", null, statuses);
        if (refused < statuses.size()) {
            mt942();
        }
    }

    /** Writes a pain.002 status report of the payment file: its group status (with the reason) and each transaction's. */
    private void ack(String file, String msgId, String groupStatus, String reason, Map<String, String[]> statuses) throws IOException {
        Element document = new Element("Document", PAIN002);
        Element report = iso(document, "CstmrPmtStsRpt");
        Element header = iso(report, "GrpHdr");
        iso(header, "MsgId").setText("ACK" + (++counter));
        iso(header, "CreDtTm").setText(LocalDateTime.now().withNano(0).toString());
        iso(iso(iso(iso(header, "InitgPty"), "Id"), "OrgId"), "BICOrBEI").setText(data.getString("bic"));
        Element group = iso(report, "OrgnlGrpInfAndSts");
        iso(group, "OrgnlMsgId").setText(msgId);
        iso(group, "OrgnlMsgNmId").setText("pain.001.001.03");
        iso(group, "GrpSts").setText(groupStatus);
        if (reason != null) {
            iso(iso(group, "StsRsnInf"), "AddtlInf").setText(reason);
        }
        if (statuses != null) {
            for (Map.Entry<String, String[]> s : statuses.entrySet()) {
                Element payment = iso(report, "OrgnlPmtInfAndSts");
                iso(payment, "OrgnlPmtInfId").setText(msgId);
                Element tx = iso(payment, "TxInfAndSts");
                iso(tx, "OrgnlEndToEndId").setText(s.getKey());
                iso(tx, "TxSts").setText(s.getValue()[0]);
                iso(iso(tx, "StsRsnInf"), "AddtlInf").setText(s.getValue()[1]);
            }
        }
        deliver(file, new XMLOutputter(Format.getPrettyFormat().setEncoding("UTF-8")).outputString(new Document(document)));
    }

    private static Element iso(Element parent, String name) {
        Element child = new Element(name, PAIN002);
        parent.addContent(child);
        return child;
    }

    /** The text at the slash-separated path of pain.001 elements under the element, or null. */
    private static String text(Element element, String path) {
        for (String name : path.split("/")) {
            element = element == null ? null : element.getChild(name, PAIN001);
        }
        return element == null ? null : element.getTextTrim();
    }
}
