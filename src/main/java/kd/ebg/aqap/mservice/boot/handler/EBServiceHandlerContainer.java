/*
 * Keeps the registry of service handlers keyed by operation name, filled from JSON that maps each
 * key to a methodClass, requestClass and responseClass. init reads an optional external file, then
 * the bundled handler.json, then the JSON that register() returns on each EBServiceMethod subtype
 * found under the bank package. Every definition goes through loadHandler, which builds a plain
 * and an enhanced handler and records the raw definition. A key that is already present is
 * skipped, so the first source that defines a key wins. Callers then look handlers up by name or
 * by a request's header.
 */
package kd.ebg.aqap.mservice.boot.handler;

import com.alibaba.fastjson.JSONObject;
import com.google.common.io.Resources;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.core.event.EventManager;
import kd.ebg.aqap.common.utils.ClassUtil;
import kd.ebg.aqap.common.utils.ReflectUtil;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.entity.base.EBResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StrUtil;

public class EBServiceHandlerContainer {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(EBServiceHandlerContainer.class);

    private final static String packageScan = "kd.ebg.aqap.bank";

    /**
     * loadHandler puts the plain handler here and the enhanced one in enhanceHandlers under the
     * same key. getHandler reads this map and getHandlerEnhance reads the other.
     */
    private static ConcurrentMap<String, EBServiceHandler<? extends EBRequest, ? extends EBResponse>> handlers = new ConcurrentHashMap<>();
    private static ConcurrentMap<String, EBServiceHandlerEnhance> enhanceHandlers = new ConcurrentHashMap<>();

    /**
     * Raw JSON definition of each key that loadHandler has built, kept so that a handler can be
     * rebuilt later from its key.
     */
    private static Map<String, JSONObject> handlerInfo = new HashMap<>(16);

    static final String innerConfigFileName = "handler.json";

    /**
     * The external file loads before the inner defaults, so a key it defines keeps its external
     * classes, and the same key in handler.json is only logged as already loaded. A blank path, a
     * missing file or a directory skips the external step. A read or parse failure is logged, and
     * the inner and plugin steps still run.
     */
    public synchronized static void init(String configFile, Charset charset) {

        if (StrUtil.isNotBlank(configFile)) {
            File userFile = new File(configFile);
            if (userFile.exists() && userFile.isFile()) {
                try {
                    URL url = userFile.toURI().toURL();
                    String content = Resources.toString(url, charset);
                    loadFromConfig(content);
                } catch (Exception e) {
                    logger.info("外部handler 配置文件：{} 加载失败", userFile.getAbsolutePath());
                    logger.error("具体原因为", e);
                }
            }
        }
        // 初始化内置的业务方法
        initInner();

        // 初始化定制化信息
        initCustomize();
    }

    static Map<String, JSONObject> getHandlerInfo() {
        return handlerInfo;
    }

    private synchronized static void initInner() {
        // Resources.getResource throws IllegalArgumentException when handler.json is not on the
        // classpath. This call sits outside the try, so that exception propagates out of init.
        URL url = Resources.getResource(innerConfigFileName);
        String content;
        try {
            content = Resources.toString(url, StandardCharsets.UTF_8); // inner config must use utf-8
            loadFromConfig(content);
        } catch (Exception e) {
            logger.info("内部handler 配置文件：{} 加载失败", innerConfigFileName);
            logger.error("具体原因为", e);
        }
    }

    // 扫描插件包
    private synchronized static void initCustomize() {
        try {
            Set<Class<?>> implSet = ReflectUtil
                    .getSubTypesOf(EBServiceMethod.class, packageScan);
            // Each implementing class needs a public no-arg register method that returns the JSON
            // text, and a constructor that newInstance can call. One class that fails ends the
            // whole loop, so classes after it register nothing, and only the exception message is
            // logged.
            for (Class c : implSet) {
                Method method = c.getMethod("register");
                String content = (String) method.invoke(c.newInstance());
                loadFromCustomize(content);
            }
        } catch (Exception e) {
            logger.error("扫描插件包出错：" + e.getMessage());
        }
    }

    private static void registerOnRemove() {
        EventManager.getInstance().onAlways("handler_remove", params -> {
            JSONObject jsonObject = JSONObject.parseObject(params);
            String removeKey = jsonObject.getString("key");
            if (StrUtil.isNotBlank(removeKey) && handlers.containsKey(removeKey)) {
                handlers.remove(removeKey);
                logger.info("卸载 handler : {}", removeKey);
            }
        });
    }

    private static void registerOnAdd() {

        EventManager.getInstance().onAlways("handler_add", params -> {
            JSONObject jsonObject = JSONObject.parseObject(params);
            String addKey = jsonObject.getString("key");
            if (handlerInfo.containsKey(addKey) && (!handlers.containsKey(addKey))) {
                JSONObject info = handlerInfo.get(addKey);
                loadHandler(addKey, info);
                logger.info("装载 handler ：{}", addKey);
            }
        });
    }

    /**
     * Content that is not a JSON object fails in parseObject and propagates to the caller. Per-key
     * failures, such as a class that does not load, are caught and logged so the other keys still
     * load.
     */
    private static void loadFromConfig(String content) {
        JSONObject jsonObject = JSONObject.parseObject(content);
        logger.info("发现业务框架标识，共计{}个", jsonObject.keySet().size());
        for (String key : jsonObject.keySet()) {
            if (!handlers.containsKey(key)) {
                try {
                    JSONObject handler = jsonObject.getJSONObject(key);
                    loadHandler(key, handler);
                } catch (Throwable e) {
                    logger.error("业务框架标识: {}的配置加载失败", key);
                    logger.error("错误原因为", e);
                }
            } else {
                logger.info("业务框架标识: {}已经加载", key);
            }
        }
    }

    /**
     * Uses the same skip-if-present rule as loadFromConfig, so a plugin cannot replace a handler
     * already defined by a config file. When two plugins repeat a key, the one processed first is
     * kept.
     */
    private static void loadFromCustomize(String content) {
        JSONObject jsonObject = JSONObject.parseObject(content);
        logger.info("发现定制化业务标识，共计{}个", jsonObject.keySet().size());
        for (String key : jsonObject.keySet()) {
            if (!handlers.containsKey(key)) {
                try {
                    JSONObject handler = jsonObject.getJSONObject(key);
                    loadHandler(key, handler);
                } catch (Throwable e) {
                    logger.error("定制化业务标识: {}的配置加载失败", key);
                    logger.error("错误原因为", e);
                }
            } else {
                logger.info("定制化业务标识: {}已经加载", key);
            }
        }
    }

    /**
     * Builds two handler objects, each with its own fresh instance of the method class. All class
     * loads and instantiations finish before either map is written, so a failure leaves both maps
     * unchanged for this key.
     */
    private static void loadHandler(String key, JSONObject handler) {

        String methodClassName = handler.getString("methodClass");
        String requestClassName = handler.getString("requestClass");
        String responseClassName = handler.getString("responseClass");

        Class<EBServiceMethod> methodClass = ClassUtil.loadClass(methodClassName);
        Class<? extends BankRequest> requestClass = ClassUtil.loadClass(requestClassName);
        Class<? extends EBBankResponse> responseClass = ClassUtil.loadClass(responseClassName);
        EBServiceHandler serviceHandler = new EBServiceHandler(key, (EBServiceMethod) ReflectUtil.newInstance(methodClass), requestClass, responseClass);
        EBServiceHandlerEnhance enhance = new EBServiceHandlerEnhance(key, (EBServiceMethod) ReflectUtil.newInstance(methodClass), requestClass, responseClass);
        handlers.put(key, serviceHandler);
        enhanceHandlers.put(key, enhance);
        logger.info("业务框架标识 {} 加载完毕 , EBServiceMethod:{} , requestClass:{} , responseClass:{}",
                key, methodClassName, requestClassName, responseClassName);
        handlerInfo.put(key, handler);
    }

    /**
     * Returns null for an unknown key, unlike getHandlerEnhance, which throws.
     */
    public static EBServiceHandler<? extends EBRequest, ? extends EBResponse> getHandler(String method) {
        return handlers.get(method);
    }

    public static EBServiceHandlerEnhance getHandlerEnhance(String method) {
        // An unknown key raises a pre-check exception whose localized message names the method, so
        // the caller never gets null.
        if (!enhanceHandlers.containsKey(method)) {
            throw EBExceiptionUtil.preCheckException(String
                    .format(ResManager.loadKDString("不支持的方法:%s",
                            "EBServiceHandlerContainer_4",
                            "ebg-aqap-mservice", new Object[0]), method));
        }
        return enhanceHandlers.get(method);
    }

    public static EBServiceHandlerEnhance getHandlerEnhance(EBRequest request) {
        if (request == null) {
            throw new IllegalArgumentException(ResManager.loadKDString("请求对象为空值",
                    "EBServiceHandlerContainer_1", "ebg-aqap-mservice",
                    new Object[0]));
        }
        if (request.getHeader() == null) {
            throw new IllegalArgumentException(ResManager.loadKDString("请求头对象为空值",
                    "EBServiceHandlerContainer_2", "ebg-aqap-mservice",
                    new Object[0]));
        }

        // The operation name comes from the header, and bizType is used when it is blank:
        // operationName "" with bizType "balance" looks up "balance". If both are blank, the call
        // fails before any map lookup.
        String operationName = request.getHeader().getOperationName();
        if (StrUtil.isBlank(operationName)) {
            operationName = request.getHeader().getBizType();
        }
        if (StrUtil.isBlank(operationName)) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("调用的方位名为空",
                    "EBServiceHandlerContainer_3", "ebg-aqap-mservice",
                    new Object[0]));
        }
        return getHandlerEnhance(operationName);
    }
}
