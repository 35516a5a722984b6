/*
 * Holds one key, value and name triple attached to a financing product, as listed in
 * FinancingProductDetail.bankFields.
 */
package kd.ebg.aqap.common.entity.biz.financing.query;

import java.io.Serializable;

public class FinancingBankField implements Serializable {
    private String key;
    private String value;
    private String name;

    public FinancingBankField() {
    }

    /**
     * Stores all three arguments as given, in the order key, value, name; the no-argument
     * constructor leaves all three null.
     */
    public FinancingBankField(String key, String value, String name) {
        this.key = key;
        this.value = value;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
