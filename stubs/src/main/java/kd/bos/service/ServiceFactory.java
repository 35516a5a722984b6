// Stand-in for the Cosmic platform's service registry (kd.bos): platform services by interface. The only one AQAP asks
// for is ILogService; here it writes each operation-log entry as a line to the "kd.bos.log" slf4j logger.
package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.log.api.ILogService;

import org.slf4j.LoggerFactory;

public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        register(ILogService.class, info -> LoggerFactory.getLogger("kd.bos.log").info(
                "op={} desc={} client={}/{} ip={} org={} user={} time={}", info.getOpName(), info.getOpDescription(),
                info.getClientName(), info.getClientType(), info.getClientIP(), info.getOrgID(), info.getUserID(), info.getOpTime()));
    }

    public static <T> void register(Class<T> type, T service) {
        SERVICES.put(type, service);
    }

    public static <T> T getService(Class<T> type) {
        T service = type.cast(SERVICES.get(type));
        if (service == null) {
            throw new IllegalStateException("no platform service " + type.getName());
        }
        return service;
    }
}
