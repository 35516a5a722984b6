// Stand-in for 微众银行 (WEB_DC, part 026): the bank's SFTP server (Apache MINA SSHD) on 127.0.0.1, one user with a
// password, holding accounts and transactions from a data file. In its download folder it writes, for each account (by
// the account's area code) and each day from the first day it holds transactions for to today, the day's detail file
// <areaCode>_accout_<yyyyMMdd>.txt in UTF-8: one line per transaction of the account, 13 fields joined by |::| -
// payer account, payer name, payee name, payee account, the other side's bank, remark, currency, transaction type,
// date yyyyMMdd, time HHmmss, the account's balance after it, amount, transaction number - and the end mark ###END###.
//   java bankfront.WebFront <data file> [port]      port 0 = a free port, printed.
// Data file: {"user", "password", "downloadPath",
//             "accounts": [{"accNo", "accName", "areaCode", "currency", "balance"}],
//             "transactions": [{"accNo", "date" (yyyy-MM-dd, or "today" / "today-N"), "time" (HHmmss), "side" (C credit,
//                               D debit), "amount", "oppAccNo", "oppAccName", "oppBankName", "summary"}]}
package bankfront;

import static java.time.format.DateTimeFormatter.BASIC_ISO_DATE;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.alibaba.fastjson.JSONObject;

import org.apache.sshd.server.SshServer;

public class WebFront {

    private final SshServer server;
    private final Path root;

    private WebFront(JSONObject data, int port) throws IOException {
        Map<String, JSONObject> accounts = FrontData.accounts(data);
        List<JSONObject> transactions = FrontData.transactions(data);
        transactions.sort(Comparator.comparing(t -> t.get("date") + Objects.toString(t.getString("time"), "")));
        FrontData.balancesAfter(accounts, transactions);
        root = Files.createTempDirectory("web-sftp");
        Path download = Files.createDirectories(root.resolve(data.getString("downloadPath").substring(1)));
        LocalDate today = LocalDate.now();
        LocalDate first = transactions.stream().map(t -> (LocalDate) t.get("date")).min(Comparator.naturalOrder()).orElse(today);
        int number = 0;
        for (LocalDate day = first; !day.isAfter(today); day = day.plusDays(1)) {
            for (JSONObject a : accounts.values()) {
                List<String> lines = new ArrayList<>();
                for (JSONObject t : transactions) {
                    if (!t.getString("accNo").equals(a.getString("accNo")) || !day.equals(t.get("date"))) {
                        continue;
                    }
                    boolean debit = "D".equals(t.getString("side"));
                    String[] own = {a.getString("accNo"), a.getString("accName")};
                    String[] other = {t.getString("oppAccNo"), t.getString("oppAccName")};
                    String[] payer = debit ? own : other;
                    String[] payee = debit ? other : own;
                    lines.add(String.join("|::|", payer[0], payer[1], payee[1], payee[0], t.getString("oppBankName"),
                            Objects.toString(t.getString("summary"), ""), a.getString("currency"), debit ? "D" : "C", day.format(BASIC_ISO_DATE),
                            t.getString("time"), t.getBigDecimal("balance").setScale(2).toPlainString(), t.getString("amount"),
                            "WB" + day.format(BASIC_ISO_DATE) + String.format("%06d", ++number)));
                }
                lines.add("###END###");
                Files.write(download.resolve(a.getString("areaCode") + "_accout_" + day.format(BASIC_ISO_DATE) + ".txt"),
                        (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        server = FrontData.sftp(port, data.getString("user"), data.getString("password"), root, null);
    }

    public static void main(String[] args) throws Exception {
        WebFront front = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("WEB SFTP server on 127.0.0.1:" + front.port());
        Thread.currentThread().join(); // the server's threads are daemons: serve until stopped
    }

    /** Loads the data file, writes the detail files and serves SFTP on 127.0.0.1:port (0 = a free port). */
    public static WebFront start(String dataFile, int port) throws IOException {
        return new WebFront(FrontData.read(dataFile), port);
    }

    public int port() {
        return server.getPort();
    }

    public void stop() throws IOException {
        server.stop(true);
        FrontData.delete(root);
    }
}
