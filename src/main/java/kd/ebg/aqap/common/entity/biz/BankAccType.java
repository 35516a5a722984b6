/*
 * Serializable bean that pairs a bank account type code with its display name.
 */
package kd.ebg.aqap.common.entity.biz;

import java.io.Serializable;

public class BankAccType implements Serializable {
    private String type;
    private String typeName;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
