// Stand-in for the Cosmic platform's file service (kd.bos): files kept under a folder of the system temp dir by path.
package kd.bos.fileservice;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class FileService {

    public static final Path ROOT = Paths.get(System.getProperty("java.io.tmpdir"), "kd-fileservice");

    /** Stores the file at its path (a new name when it exists and the item asks so); the path stored. */
    public String upload(FileItem item) {
        try {
            String path = item.getPath().startsWith("/") ? item.getPath().substring(1) : item.getPath();
            Path target = ROOT.resolve(path);
            if (item.isCreateNewFileWhenExists()) {
                for (int i = 1; Files.exists(target); i++) {
                    target = ROOT.resolve(path + "." + i);
                }
            }
            Files.createDirectories(target.getParent());
            Files.copy(item.getInputStream(), target, StandardCopyOption.REPLACE_EXISTING);
            return "/" + ROOT.relativize(target).toString().replace('\\', '/');
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
