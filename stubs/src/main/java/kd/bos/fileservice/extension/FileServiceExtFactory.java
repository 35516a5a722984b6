// Stand-in for the Cosmic platform's file service extension (kd.bos): the real (download) path of a stored file.
package kd.bos.fileservice.extension;

public class FileServiceExtFactory {

    /** The extension of the attachment service. */
    public static class FileServiceExt {

        public String getRealPath(String path) {
            return path;
        }
    }

    private static final FileServiceExt EXT = new FileServiceExt();

    public static FileServiceExt getAttachFileServiceExt() {
        return EXT;
    }
}
