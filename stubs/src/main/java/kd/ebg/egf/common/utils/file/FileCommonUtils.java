// Stand-in for the EBG framework's (kd.ebg.egf) file helpers: the File of a path; checkPath refuses a path that climbs
// out of its folder ("..").
package kd.ebg.egf.common.utils.file;

import java.io.File;

public class FileCommonUtils {

    public static File getFileByPath(String path) {
        return new File(path);
    }

    public static String checkPath(String path) {
        if (path == null || path.replace('\\', '/').matches("(.*/)?\\.\\.(/.*)?")) {
            throw new IllegalArgumentException("bad path " + path);
        }
        return path;
    }
}
