// Stand-in for the EBG framework's (kd.ebg.egf) app-log reader: the text of a log file (UTF-8), or a note when there is none.
package kd.ebg.egf.common.file;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ReadFileUtil {

    public static String readLog(String fileName) {
        Path path = Paths.get(fileName);
        try {
            return Files.exists(path) ? new String(Files.readAllBytes(path), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            return e.getMessage();
        }
    }
}
