// Stand-in for the EBG framework's (kd.ebg.egf) display condition of a config field: show when field has value ("!v" = not v).
package kd.ebg.egf.common.model.bank;

import java.io.Serializable;

public class ShowByFieldAndVal implements Serializable {

    private String fieldName;
    private String fieldVal;

    public ShowByFieldAndVal() {
    }

    public ShowByFieldAndVal(String fieldName, String fieldVal) {
        this.fieldName = fieldName;
        this.fieldVal = fieldVal;
    }

    public String getFieldName() { return fieldName; }
    public void setFieldName(String fieldName) { this.fieldName = fieldName; }
    public String getFieldVal() { return fieldVal; }
    public void setFieldVal(String fieldVal) { this.fieldVal = fieldVal; }
}
