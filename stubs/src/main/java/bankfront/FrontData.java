// Part of the stand-in bank fronts: reads a front's data file, its accounts by number and its transactions with the
// "date" turned into a LocalDate (yyyy-MM-dd, or "today" / "today-N" counted from the day the front starts); and what
// the XML fronts share: an account's available balance, a transaction's signed amount, a payment's debit, building and
// sending an XML answer; and what the TCP fronts share: serving each connection of a loopback port, reading a request
// to its end; and what the SFTP fronts share: an SFTP server for one user over a folder, deleting the folder.
package bankfront;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpEventListener;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

final class FrontData {

    private FrontData() {
    }

    static JSONObject read(String dataFile) throws IOException {
        return JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
    }

    static Map<String, JSONObject> accounts(JSONObject data) {
        Map<String, JSONObject> accounts = new LinkedHashMap<>();
        for (JSONObject a : data.getJSONArray("accounts").toJavaList(JSONObject.class)) {
            accounts.put(a.getString("accNo"), a);
        }
        return accounts;
    }

    static List<JSONObject> transactions(JSONObject data) {
        List<JSONObject> transactions = data.getJSONArray("transactions").toJavaList(JSONObject.class);
        for (JSONObject t : transactions) {
            t.put("date", day(t.getString("date")));
        }
        return transactions;
    }

    /** A data file's day: yyyy-MM-dd, or "today" / "today-N" counted from the day the front starts. */
    static LocalDate day(String date) {
        return date.startsWith("today") ? LocalDate.now().minusDays(date.length() > 5 ? Long.parseLong(date.substring(6)) : 0) : LocalDate.parse(date);
    }

    /** Adds a child element (with the text, unless null) to an answer being built; the child. */
    static Element child(Element parent, String name, String text) {
        Element child = new Element(name);
        if (text != null) {
            child.setText(text);
        }
        parent.addContent(child);
        return child;
    }

    /** The held balance less the frozen amount. */
    static BigDecimal available(JSONObject account) {
        return account.getBigDecimal("balance").subtract(account.containsKey("frozen") ? account.getBigDecimal("frozen") : BigDecimal.ZERO);
    }

    /** The transaction's amount, negative for a debit (side D). */
    static BigDecimal signed(JSONObject t) {
        BigDecimal amount = new BigDecimal(t.getString("amount"));
        return "D".equals(t.getString("side")) ? amount.negate() : amount;
    }

    /** Takes the amount off the payer's balance; the debit transaction of today (side D) to record. */
    static JSONObject debit(JSONObject payer, BigDecimal amount, String oppAccNo, String oppAccName, String oppBankName, String summary) {
        payer.put("balance", payer.getBigDecimal("balance").subtract(amount));
        JSONObject debit = new JSONObject();
        debit.put("accNo", payer.getString("accNo"));
        debit.put("date", LocalDate.now());
        debit.put("side", "D");
        debit.put("amount", amount.toPlainString());
        debit.put("oppAccNo", oppAccNo);
        debit.put("oppAccName", oppAccName);
        debit.put("oppBankName", oppBankName);
        debit.put("summary", summary);
        return debit;
    }

    /** Adds to the element one child a name and text pair (no text: an empty child). */
    static Element fields(Element element, String... namesAndTexts) {
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            element.addContent(new Element(namesAndTexts[i]).setText(namesAndTexts[i + 1] == null ? "" : namesAndTexts[i + 1]));
        }
        return element;
    }

    /** Answers the HTTP exchange with the XML document in UTF-8. */
    static void reply(HttpExchange exchange, Element root) throws IOException {
        byte[] bytes = new XMLOutputter(Format.getPrettyFormat().setEncoding("UTF-8")).outputString(new Document(root)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** Sets on each transaction (oldest first) the "balance" of its account after it, counted back from the held balance. */
    static void balancesAfter(Map<String, JSONObject> accounts, List<JSONObject> transactions) {
        Map<String, BigDecimal> after = new HashMap<>();
        for (int i = transactions.size() - 1; i >= 0; i--) {
            JSONObject t = transactions.get(i);
            BigDecimal balance = after.computeIfAbsent(t.getString("accNo"), a -> accounts.get(a).getBigDecimal("balance"));
            t.put("balance", balance);
            after.put(t.getString("accNo"), balance.subtract(signed(t)));
        }
    }

    /**
     * Pays from the payer's balance and credits a payee the front holds (by oppAccNo); the debit (side D) and, for a payee
     * it holds, the credit (side C), each with the "balance" of its account after it.
     */
    static List<JSONObject> transfer(Map<String, JSONObject> accounts, JSONObject payer, BigDecimal amount, String oppAccNo,
            String oppAccName, String oppBankName, String summary) {
        JSONObject debit = debit(payer, amount, oppAccNo, oppAccName, oppBankName, summary);
        debit.put("balance", payer.getBigDecimal("balance"));
        List<JSONObject> done = new ArrayList<>(Collections.singletonList(debit));
        JSONObject payee = accounts.get(oppAccNo);
        if (payee != null) {
            payee.put("balance", payee.getBigDecimal("balance").add(amount));
            JSONObject credit = new JSONObject(new HashMap<>(debit));
            credit.put("accNo", oppAccNo);
            credit.put("side", "C");
            credit.put("oppAccNo", payer.getString("accNo"));
            credit.put("oppAccName", payer.getString("accName"));
            credit.put("balance", payee.getBigDecimal("balance"));
            done.add(credit);
        }
        return done;
    }

    /** An HTTP server on 127.0.0.1:port (0 = a free port) that serves the path (and below it) with the handler, started. */
    static HttpServer http(int port, String path, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext(path, handler);
        server.start();
        return server;
    }

    /** Answers the HTTP exchange with the status and the body of the content type. */
    static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /**
     * Serves each connection of 127.0.0.1:port (0 = a free port) with the handler on a worker, until the socket closes
     * (the accepting thread keeps a front started from its main() running).
     */
    static ServerSocket listen(int port, String name, ExecutorService workers, Consumer<Socket> handler) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    workers.execute(() -> handler.accept(socket));
                } catch (IOException e) {
                    // closed by the front's stop()
                }
            }
        }, name);
        acceptor.start();
        return server;
    }

    /** The request's bytes up to the end of the stream (the caller half-closes the socket). */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * An SFTP server (Apache MINA SSHD) on 127.0.0.1:port (0 = a free port) that lets in the user with the password and
     * shows it the folder as its root, telling the listener (if any) what it does there; started, its host key made for the run.
     */
    static SshServer sftp(int port, String user, String password, Path root, SftpEventListener listener) throws IOException {
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(port);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
        SftpSubsystemFactory factory = new SftpSubsystemFactory();
        if (listener != null) {
            factory.addSftpEventListener(listener);
        }
        server.setSubsystemFactories(Collections.singletonList(factory));
        server.setFileSystemFactory(new VirtualFileSystemFactory(root));
        server.start();
        return server;
    }

    /** Deletes the folder and all in it. */
    static void delete(Path folder) throws IOException {
        try (Stream<Path> files = Files.walk(folder)) {
            for (Path file : files.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.delete(file);
            }
        }
    }
}
