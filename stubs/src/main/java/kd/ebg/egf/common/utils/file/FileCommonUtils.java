// Stand-in for the EBG framework's (kd.ebg.egf) file helpers: the File of a path.
package kd.ebg.egf.common.utils.file;

import java.io.File;

public class FileCommonUtils {

    public static File getFileByPath(String path) {
        return new File(path);
    }
}
