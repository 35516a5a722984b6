package kd.ebg.aqap.common.entity.biz.param;

import java.io.Serializable;

/**
 * A key paired with a name; ParamResponseBody keeps lists of these. The two-argument constructor
 * sets both values at once, and the empty constructor leaves both null.
 */
public class EbgParam implements Serializable {
    private String key;
    private String name;

    public EbgParam() {
    }

    public EbgParam(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
