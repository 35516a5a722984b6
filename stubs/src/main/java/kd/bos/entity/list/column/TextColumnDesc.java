// Stand-in for the Cosmic platform's description of a text list column (kd.bos): its field key.
package kd.bos.entity.list.column;

public class TextColumnDesc {

    private final String key;

    public TextColumnDesc(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
