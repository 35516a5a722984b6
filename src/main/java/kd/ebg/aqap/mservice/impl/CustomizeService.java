/*
 * Runs custom business flows that bank plugins declare. init scans for EBServiceMethod subtypes,
 * calls each one's register method and records the method, request and response classes per
 * business key in the static customizeMethodCache. doBiz looks up the current EBContext business
 * name in that cache and dispatches a request of the registered request class to the ebg/aqap
 * customize service. init must run first; while the cache is empty, every business name is
 * rejected.
 */
package kd.ebg.aqap.mservice.impl;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.entity.api.ApiResult;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.ebg.aqap.common.framework.exception.EBBaseException;
import kd.ebg.aqap.common.utils.ClassUtil;
import kd.ebg.aqap.common.utils.ReflectUtil;
import kd.ebg.aqap.mservice.lang.MultiLang;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBRequestEnhance;
import kd.ebg.egf.common.entity.base.EBResponse;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.log.EBGLogger;

public class CustomizeService extends BaseService implements IBillWebApiPlugin {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(CustomizeService.class);

    /**
     * This is the root package the reflection scan covers; EBServiceMethod implementations outside
     * it are never registered.
     */
    private static final String packageScan = "kd.ebg.aqap.bank";
    /**
     * Keyed by business name as written in a plugin's register JSON; each value holds the entries
     * methodClass, requestClass and responseClass.
     */
    private static Map<String, Map<String, Class>> customizeMethodCache = new HashMap<>(16);

    public static void init() {
        //扫描项目中所有已插件的插件
        try {
            Set<Class<?>> implSet = ReflectUtil.getSubTypesOf(EBServiceMethod.class, packageScan);
            for (Class c : implSet) {
                Method method = c.getMethod("register");
                // newInstance needs an accessible no-argument constructor. register must return a
                // JSON object whose keys are business names and whose values name the three
                // classes.
                String context = (String) method.invoke(c.newInstance());
                JSONObject jsonObject = JSONObject.parseObject(context);
                for (String key : jsonObject.keySet()) {
                    // The first plugin to register a key keeps it; a later duplicate of that key
                    // is skipped without any log.
                    if (!customizeMethodCache.containsKey(key)) {
                        try {
                            Map<String, Class> subCache = new HashMap<>(16);
                            JSONObject handler = jsonObject.getJSONObject(key);
                            String methodClassName = handler.getString("methodClass");
                            String requestClassName = handler.getString("requestClass");
                            String responseClassName = handler.getString("responseClass");
                            Class<EBServiceMethod> methodClass = ClassUtil.loadClass(methodClassName);
                            Class<? extends BankRequest> requestClass = ClassUtil.loadClass(requestClassName);
                            Class<? extends EBBankResponse> responseClass = ClassUtil.loadClass(responseClassName);
                            subCache.put("methodClass", methodClass);
                            subCache.put("requestClass", requestClass);
                            subCache.put("responseClass", responseClass);
                            customizeMethodCache.put(key, subCache);
                        } catch (Throwable e) {
                            // A failure while loading one key is logged and leaves out only that
                            // key; the remaining keys and plugins still load.
                            logger.error("加载插件{}自定义业务流程失败：{}", c, e.getMessage());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors outside the per-key try, such as a missing register method or unparsable
            // JSON, stop the whole scan; keys cached before that point stay.
            logger.error("扫描插件包出错：{}", e.getMessage());
        }

    }

    @Override
    public ApiResult doCustomService(Map<String, Object> map) {
        return service(map);
    }

    @Override
    EBResponse doBiz(String data, EBRequestEnhance ebRequestEnhance) {
        EBResponse response = null;
        String bizType = EBContext.getContext().getBizName();
        boolean flag = false;
        // This is a case-insensitive linear search. If two keys differ only by case, HashMap
        // iteration order decides which one is used.
        for (Map.Entry<String, Map<String, Class>> entry : customizeMethodCache.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(bizType)) {
                flag = true;
                response = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap",
                        "customize", "customize", new Object[]{getRequest(entry.getValue().get("requestClass"), data, ebRequestEnhance)});
                break;
            }
        }
        if (!flag)
            throw new EBBaseException(MultiLang.getUnKnowBizTip(bizType));
        return response;
    }
}
