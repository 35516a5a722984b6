// Stand-in for the platform's log configuration of the business logs: the lines logged while a thread's MDC names a
// business log (MDCUtil.initBizLogMDC) go to that log's file, in the folder of the system property "ebg.log.dir"
// (default: the process's folder under "kd-logs" in the system temp dir).
package kd.ebg.egf.common.log;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class BizLogFiles {

    private static final ThreadLocal<String> CURRENT = new ThreadLocal<>();
    private static final String PROCESS = ManagementFactory.getRuntimeMXBean().getName().replaceAll("\\W", "_");

    private BizLogFiles() {
    }

    public static Path dir() {
        return Paths.get(System.getProperty("ebg.log.dir", Paths.get(System.getProperty("java.io.tmpdir"), "kd-logs", PROCESS).toString()));
    }

    /** The business log the thread's lines go to from now on (null: none). */
    public static void route(String name) {
        if (name == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(name);
        }
    }

    static synchronized void write(String level, String message) {
        String name = CURRENT.get();
        if (name == null) {
            return;
        }
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + level + " " + message + "\n";
        try {
            Files.createDirectories(dir());
            Files.write(dir().resolve(name), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            // the log is lost; the work goes on
        }
    }
}
