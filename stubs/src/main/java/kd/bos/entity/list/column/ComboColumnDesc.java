// Stand-in for the Cosmic platform's description of a combo list column (kd.bos): its field key.
package kd.bos.entity.list.column;

public class ComboColumnDesc {

    private final String key;

    public ComboColumnDesc(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
