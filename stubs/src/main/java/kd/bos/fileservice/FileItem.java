// Stand-in for the Cosmic platform's file to store in the file service (kd.bos): name, path and content.
package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;

public class FileItem {

    private final String fileName;
    private final String path;
    private final InputStream inputStream;
    private boolean createNewFileWhenExists;

    public FileItem(String fileName, String path, InputStream inputStream) {
        this.fileName = fileName;
        this.path = path;
        this.inputStream = inputStream;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public boolean isCreateNewFileWhenExists() {
        return createNewFileWhenExists;
    }

    public void setCreateNewFileWhenExists(boolean createNewFileWhenExists) {
        this.createNewFileWhenExists = createNewFileWhenExists;
    }

    public void close() {
        try {
            inputStream.close();
        } catch (IOException ignored) {
            // nothing more to do
        }
    }
}
