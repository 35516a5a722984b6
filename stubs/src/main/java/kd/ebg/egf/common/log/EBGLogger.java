// Stand-in for the EBG framework's (kd.ebg.egf) logger; writes through slf4j ({} placeholders, trailing Throwable), and to
// the file of the thread's business log if it has one (BizLogFiles).
package kd.ebg.egf.common.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.MessageFormatter;

public class EBGLogger {

    private static final EBGLogger INSTANCE = new EBGLogger(LoggerFactory.getLogger(EBGLogger.class));
    private static final Logger MONITOR = LoggerFactory.getLogger("ebg.monitor");

    private final Logger logger;

    private EBGLogger(Logger logger) {
        this.logger = logger;
    }

    public static EBGLogger getInstance() {
        return INSTANCE;
    }

    public EBGLogger getLogger(Class<?> clazz) {
        return new EBGLogger(LoggerFactory.getLogger(clazz));
    }

    public void info(String msg, Object... args) {
        logger.info(msg, args);
        BizLogFiles.write("INFO", MessageFormatter.arrayFormat(msg, args).getMessage());
    }

    public void warn(String msg, Object... args) {
        logger.warn(msg, args);
        BizLogFiles.write("WARN", MessageFormatter.arrayFormat(msg, args).getMessage());
    }

    public void error(String msg, Object... args) {
        logger.error(msg, args);
        BizLogFiles.write("ERROR", MessageFormatter.arrayFormat(msg, args).getMessage());
    }

    public void infoIndex(String msg, Object... args) {
        logger.info(msg, args);
    }

    public void infoRequest(String msg, Object... args) {
        logger.info("[request] " + msg, args);
    }

    public void infoResponse(String msg, Object... args) {
        logger.info("[response] " + msg, args);
    }

    public void monitorInfo(String msg, Object... args) {
        MONITOR.info(msg, args);
    }

    public void monitorError(String msg, Object... args) {
        MONITOR.error(msg, args);
    }
}
