// Stand-in for the Cosmic platform's micro-service dispatcher (kd.bos): invokeBizService(cloud, app, service, method, args)
// looks the service up in the app's settings resource (host.AppSettings, "services": name -> class) and invokes the
// public method of that name taking these arguments on the class's shared instance, in process. An exception thrown
// by the service reaches the caller unwrapped.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import host.AppSettings;

public class DispatchServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
        String className = AppSettings.serviceClass(cloudId, appId, serviceName);
        if (className == null) {
            throw new IllegalArgumentException(String.format("no service %s in app %s/%s", serviceName, cloudId, appId));
        }
        Object service = AppSettings.instance(className);
        Object[] params = args == null ? new Object[0] : args;
        for (Method m : service.getClass().getMethods()) {
            if (m.getName().equals(methodName) && !m.isBridge() && accepts(m.getParameterTypes(), params)) {
                try {
                    return m.invoke(service, params);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new IllegalStateException(cause);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException(String.format("service %s (%s) has no method %s for these arguments", serviceName, className, methodName));
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] == null ? types[i].isPrimitive() : !types[i].isInstance(args[i]) && !types[i].isPrimitive()) {
                return false;
            }
        }
        return true;
    }
}
