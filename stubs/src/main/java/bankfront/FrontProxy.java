// Part of the stand-in bank fronts: the front machine on one TCP port of 127.0.0.1 and the Kingdee front proxy that
// runs on it. Each connection carries one request, an HTTP POST (its body) or raw bytes up to the caller's half-close,
// and gets the front's answer back the same way. The proxy (<simulator> XML, answered in UTF-8 with the file texts as
// they are: fetchFile / downloadFile / uploadFile) reads and writes the machine's file store, where the bank front puts
// and takes files too.
package bankfront;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

final class FrontProxy {

    /** A front's answer to one request. */
    interface Answer {
        byte[] answer(byte[] request) throws IOException;
    }

    /** The front machine's files by name. */
    final Map<String, String> files = new ConcurrentHashMap<>();
    private final ExecutorService workers = Executors.newCachedThreadPool();
    private ServerSocket server;

    /** Serves 127.0.0.1:port (0 = a free port): each request goes to the answer; an HTTP answer names the charset. */
    void listen(int port, String name, String charset, Answer answer) throws IOException {
        server = FrontData.listen(port, name, workers, socket -> serve(socket, charset, answer));
    }

    int port() {
        return server.getLocalPort();
    }

    void stop() throws IOException {
        server.close();
        workers.shutdownNow();
    }

    private static void serve(Socket socket, String charset, Answer answer) {
        try (Socket s = socket) {
            s.setSoTimeout(60000);
            BufferedInputStream in = new BufferedInputStream(s.getInputStream());
            in.mark(4);
            byte[] start = new byte[4];
            int n = in.read(start);
            in.reset();
            OutputStream out = s.getOutputStream();
            if (n == 4 && "POST".equals(new String(start, ISO_8859_1))) {
                byte[] reply = answer.answer(readHttpBody(in));
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=" + charset + "\r\nContent-Length: " + reply.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
                out.write(reply);
            } else {
                out.write(answer.answer(FrontData.readAll(in)));
            }
            out.flush();
        } catch (IOException e) {
            // the caller went away: nothing to answer
        }
    }

    /** The Kingdee front proxy: files by name from the store. */
    byte[] answer(byte[] request) {
        Element reply = new Element("simulator");
        Element head = FrontData.child(reply, "head", null);
        Element rspPara = FrontData.child(FrontData.child(reply, "body", null), "rspPara", null);
        Element status = FrontData.child(rspPara, "status", null);
        try {
            Element root = new SAXBuilder().build(new ByteArrayInputStream(request)).getRootElement();
            Element reqPara = root.getChild("body").getChild("reqPara");
            String bizType = root.getChild("head").getChildText("bizType");
            String fileName = reqPara.getChildText("fileName");
            FrontData.child(head, "rspcode", "BIZ_SUCCESS");
            FrontData.child(head, "rspMsg", "");
            if ("uploadFile".equals(bizType)) {
                files.put(fileName, reqPara.getChildText("fileContent"));
                FrontData.child(status, "code", "BIZ_SUCCESS");
            } else if (files.containsKey(fileName)) {
                FrontData.child(status, "code", "BIZ_SUCCESS");
                FrontData.child(rspPara, "fileContent", files.get(fileName));
            } else {
                FrontData.child(status, "code", "FILE_NOT_FOUND");
                FrontData.child(status, "msg", "文件" + fileName + "不存在");
            }
        } catch (Exception e) {
            head.removeContent();
            FrontData.child(head, "rspcode", "BIZ_ERROR");
            FrontData.child(head, "rspMsg", "报文错误：" + e.getMessage());
        }
        return new XMLOutputter(Format.getRawFormat().setEncoding("UTF-8")).outputString(new Document(reply)).getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readHttpBody(InputStream in) throws IOException {
        StringBuilder headers = new StringBuilder();
        while (!headers.toString().endsWith("\r\n\r\n")) {
            int c = in.read();
            if (c < 0) {
                break;
            }
            headers.append((char) c);
        }
        int length = 0;
        for (String line : headers.toString().split("\r\n")) {
            if (line.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        byte[] body = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(body, read, length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        return body;
    }
}
