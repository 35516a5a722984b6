/*
 * Serializable bean that holds a function key, its description and a function string. It has only
 * accessors and no logic.
 */
package kd.ebg.aqap.common.entity.biz;

import java.io.Serializable;

public class BankFunInfo implements Serializable {
    private String key;
    private String desc;
    private String funStr;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getFunStr() {
        return funStr;
    }

    public void setFunStr(String funStr) {
        this.funStr = funStr;
    }
}
