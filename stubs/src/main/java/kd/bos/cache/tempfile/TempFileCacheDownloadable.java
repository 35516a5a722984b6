// Stand-in for the Cosmic platform's temporary-file cache (kd.bos): files uploaded by the browser, kept in a folder
// of the system temp dir; get(configKey, id) opens the file id names (a url's last part).
package kd.bos.cache.tempfile;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class TempFileCacheDownloadable {

    public static final Path DIR = Paths.get(System.getProperty("java.io.tmpdir"), "kd-tempfile");

    /** One cached file. */
    public static class Content {

        private final Path path;

        Content(Path path) {
            this.path = path;
        }

        public InputStream getInputStream() {
            try {
                return new FileInputStream(path.toFile());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** Puts a file into the cache; its id (for a url ending in it). */
    public String put(String name, byte[] bytes) throws IOException {
        Files.createDirectories(DIR);
        Files.write(DIR.resolve(name), bytes);
        return name;
    }

    public Content get(String configKey, String id) {
        String name = id.substring(id.lastIndexOf('/') + 1);
        int q = name.indexOf('?');
        return new Content(DIR.resolve(q >= 0 ? name.substring(0, q) : name));
    }
}
