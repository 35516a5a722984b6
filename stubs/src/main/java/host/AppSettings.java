// Stand-in for the Cosmic platform's app registration: what each app offers the host, read from the "cosmic-app.json"
// resources the apps ship (one per app), as the platform reads its configuration. Format:
//   {"cloudId": "ebg", "appId": "aqap",
//    "appStarters": ["<AppStarter class>", ...],
//    "services": {"<service name>": "<class serving it; the method invoked is named by the caller>", ...},
//    "webApis": {"<web-API name, the host's URL path>": "<IBillWebApiPlugin class>", ...},
//    "scheduleTasks": {"<task name>": {"class": "<kd.bos.schedule.executor.AbstractTask class>", "period": <seconds, 0 = on demand>}, ...}}
// Services and plug-ins are made once and shared (singletons here); a schedule task is made anew for each run.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.commons.io.IOUtils;

public final class AppSettings {

    public static final String RESOURCE = "cosmic-app.json";

    private static volatile List<JSONObject> apps;
    private static final Map<String, Object> INSTANCES = new ConcurrentHashMap<>();

    private AppSettings() {
    }

    private static List<JSONObject> apps() {
        if (apps == null) {
            synchronized (AppSettings.class) {
                if (apps == null) {
                    List<JSONObject> list = new ArrayList<>();
                    try {
                        ClassLoader loader = Thread.currentThread().getContextClassLoader();
                        Enumeration<URL> urls = (loader != null ? loader : AppSettings.class.getClassLoader()).getResources(RESOURCE);
                        while (urls.hasMoreElements()) {
                            try (InputStream in = urls.nextElement().openStream()) {
                                list.add(JSON.parseObject(IOUtils.toString(in, "UTF-8")));
                            }
                        }
                    } catch (IOException e) {
                        throw new IllegalStateException("cannot read " + RESOURCE, e);
                    }
                    apps = list;
                }
            }
        }
        return apps;
    }

    public static List<String> appStarters() {
        List<String> starters = new ArrayList<>();
        for (JSONObject app : apps()) {
            if (app.containsKey("appStarters")) {
                starters.addAll(app.getJSONArray("appStarters").toJavaList(String.class));
            }
        }
        return starters;
    }

    /** Class serving the named service of the app, or null. */
    public static String serviceClass(String cloudId, String appId, String serviceName) {
        for (JSONObject app : apps()) {
            if (cloudId.equals(app.getString("cloudId")) && appId.equals(app.getString("appId")) && app.containsKey("services")) {
                return app.getJSONObject("services").getString(serviceName);
            }
        }
        return null;
    }

    /** Class of the named web-API plug-in, or null. */
    public static String webApiClass(String name) {
        for (JSONObject app : apps()) {
            if (app.containsKey("webApis") && app.getJSONObject("webApis").containsKey(name)) {
                return app.getJSONObject("webApis").getString(name);
            }
        }
        return null;
    }

    /** The schedule tasks of the apps by name: {"class": ..., "period": seconds}, in the order the apps list them. */
    public static Map<String, JSONObject> scheduleTasks() {
        Map<String, JSONObject> tasks = new LinkedHashMap<>();
        for (JSONObject app : apps()) {
            JSONObject section = app.getJSONObject("scheduleTasks");
            if (section != null) {
                section.keySet().forEach(name -> tasks.put(name, section.getJSONObject(name)));
            }
        }
        return tasks;
    }

    /** The shared instance of the class (made with its public no-argument constructor on first use). */
    public static Object instance(String className) {
        return INSTANCES.computeIfAbsent(className, AppSettings::newInstance);
    }

    /** A new instance of the class, made with its public no-argument constructor. */
    public static Object newInstance(String className) {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            return Class.forName(className, true, loader != null ? loader : AppSettings.class.getClassLoader()).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make " + className, e);
        }
    }
}
