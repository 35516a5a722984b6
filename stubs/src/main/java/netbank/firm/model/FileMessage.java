// Part of the stand-in for the CIB file-transfer SDK (netbank.firm): one message of its wire protocol. On the wire a
// message is a frame: 4-byte length of the rest, 1-byte kind, 2-byte length of the text, the text (UTF-8), the data.
// An upload: U (type TAB file name) ->, <- R (ready), B (block number; the block's bytes) ... ->, E (MD5 hex TAB length) ->,
// <- F (the file's id: its MD5 hex) or X (code TAB message) at any point.
package netbank.firm.model;

public class FileMessage {

    public static final char UPLOAD = 'U';
    public static final char READY = 'R';
    public static final char BLOCK = 'B';
    public static final char END = 'E';
    public static final char FILE_ID = 'F';
    public static final char ERROR = 'X';

    private final char kind;
    private final String text;
    private final byte[] data;

    public FileMessage(char kind, String text, byte[] data) {
        this.kind = kind;
        this.text = text;
        this.data = data;
    }

    public char getKind() {
        return kind;
    }

    public String getText() {
        return text;
    }

    public byte[] getData() {
        return data;
    }
}
