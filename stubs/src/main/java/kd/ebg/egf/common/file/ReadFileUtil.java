// Stand-in for the EBG framework's (kd.ebg.egf) app-log reader: the text of a log file (UTF-8) in the log folder
// (kd.ebg.egf.common.log.BizLogFiles), or "" when there is none.
package kd.ebg.egf.common.file;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import kd.ebg.egf.common.log.BizLogFiles;

public class ReadFileUtil {

    public static String readLog(String fileName) {
        Path path = BizLogFiles.dir().resolve(fileName);
        try {
            return Files.exists(path) ? new String(Files.readAllBytes(path), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            return e.getMessage();
        }
    }
}
