// Stand-in for the EBG framework's (kd.ebg.egf) writer of bank communication logs (title + message) to the log.
package kd.ebg.egf.common.framework.communication;

import kd.ebg.egf.common.log.EBGLogger;

public class LoggerConnection {

    private static final EBGLogger LOGGER = EBGLogger.getInstance().getLogger(LoggerConnection.class);

    public static void writeLogger(String title, String message) {
        LOGGER.info("{}\n{}", title, message);
    }
}
