// Stand-in for the Cosmic host (the platform's server), doing the host's part and no more: it loads a JSON data file into
// the ORM store (the platform's database), sets the RequestContext, starts the apps (the AppStarter classes in their
// cosmic-app.json, once per process), then serves the web APIs on 127.0.0.1: "POST /<web-API name>" with a JSON object
// of parameters calls that IBillWebApiPlugin's doCustomService(params) and answers its ApiResult as JSON.
// It is also the platform's scheduler: the apps' schedule tasks (AbstractTask classes and periods in cosmic-app.json)
// run at their periods when -Dhost.schedule=true (the default for main, off for start), "GET /schedule" lists them
// and "POST /schedule/<task name>" (optional JSON object of parameters) runs one now and answers when it returns.
//   java host.Host <data file> [port]        port also from -Dhost.port; 0 (the default) = a free port, printed.
// Data file: {"requestContext": {"tenantId": "...", "userId": "...", "client": "...", ...},   (RequestContext properties)
//             "<entity name>": [{row}, ...], ...}                                            (rows, as kd.bos.orm.ORM.load)
// Each request runs with a fresh copy of that RequestContext. Tests use start(dataFile, port) and stop() in process.
package host;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.context.RequestContext;
import kd.bos.entity.api.ApiResult;
import kd.bos.framework.lifecycle.appstart.AppStarter;
import kd.bos.orm.ORM;
import kd.bos.schedule.executor.AbstractTask;

import org.apache.commons.io.IOUtils;

public final class Host {

    public static final String CONTEXT_KEY = "requestContext";
    public static final String SCHEDULE = "schedule";

    private static HttpServer server;
    private static ExecutorService executor;
    private static ScheduledExecutorService scheduler;
    private static JSONObject context = new JSONObject();
    private static boolean appsStarted;

    private Host() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("host.port", 0);
        System.setProperty("host.schedule", System.getProperty("host.schedule", "true"));
        System.out.println("AQAP host listening on http://127.0.0.1:" + start(args.length > 0 ? args[0] : null, port) + "/");
    }

    /** Loads the data file (null = an empty store), starts the apps and serves; returns the bound port. */
    public static synchronized int start(String dataFile, int port) throws IOException {
        stop();
        ORM.clear();
        context = new JSONObject();
        if (dataFile != null) {
            JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
            for (Map.Entry<String, Object> e : data.entrySet()) {
                if (CONTEXT_KEY.equals(e.getKey())) {
                    context = (JSONObject) e.getValue();
                } else {
                    ORM.load(e.getKey(), (Collection<?>) e.getValue());
                }
            }
        }
        RequestContext.set(newContext());
        if (!appsStarted) {
            appsStarted = true;
            for (String starter : AppSettings.appStarters()) {
                ((AppStarter) AppSettings.instance(starter)).start();
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", Host::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        if (Boolean.getBoolean("host.schedule")) {
            scheduler = Executors.newScheduledThreadPool(2);
            AppSettings.scheduleTasks().forEach((name, task) -> {
                long period = task.getLongValue("period");
                if (period > 0) {
                    scheduler.scheduleAtFixedRate(() -> runScheduled(name), period, period, TimeUnit.SECONDS);
                }
            });
        }
        return server.getAddress().getPort();
    }

    /** Runs the named schedule task now on this thread, as the platform's scheduler does: execute(request context, params). */
    public static void runTask(String name, Map<String, Object> params) {
        JSONObject task = AppSettings.scheduleTasks().get(name);
        if (task == null) {
            throw new IllegalArgumentException("no schedule task " + name);
        }
        RequestContext context = newContext();
        RequestContext.set(context);
        ((AbstractTask) AppSettings.newInstance(task.getString("class"))).execute(context, params);
    }

    private static void runScheduled(String name) {
        try {
            runTask(name, new HashMap<>());
        } catch (Throwable t) {
            System.err.println("schedule task " + name + " failed: " + t);
        }
    }

    public static synchronized void stop() {
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private static RequestContext newContext() {
        return context.toJavaObject(RequestContext.class);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object result;
        try {
            String name = exchange.getRequestURI().getPath().substring(1);
            String pluginClass = AppSettings.webApiClass(name);
            String task = name.startsWith(SCHEDULE + "/") ? name.substring(SCHEDULE.length() + 1) : null;
            if (SCHEDULE.equals(name) && "GET".equalsIgnoreCase(exchange.getRequestMethod())) {
                result = ApiResult.success(AppSettings.scheduleTasks());
            } else if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                status = 405;
                result = failure("POST only");
            } else if (pluginClass == null && (task == null || !AppSettings.scheduleTasks().containsKey(task))) {
                status = 404;
                result = failure(task == null ? "no web API " + name : "no schedule task " + task);
            } else {
                String body = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
                Map<String, Object> params = body.trim().isEmpty() ? new HashMap<>() : JSON.parseObject(body);
                if (task != null) {
                    runTask(task, params);
                    result = ApiResult.success(task);
                } else {
                    RequestContext.set(newContext());
                    result = ((IBillWebApiPlugin) AppSettings.instance(pluginClass)).doCustomService(params);
                }
            }
        } catch (Throwable t) {
            status = 500;
            result = failure(String.valueOf(t));
        }
        byte[] bytes = JSON.toJSONString(result).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static ApiResult failure(String message) {
        ApiResult result = new ApiResult();
        result.setErrorCode("fail");
        result.setData(message);
        return result;
    }
}
