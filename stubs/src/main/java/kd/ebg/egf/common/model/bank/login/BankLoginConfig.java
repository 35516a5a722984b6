// Stand-in for the EBG framework's (kd.ebg.egf) description of one bank-login (front machine) parameter, with fluent set2* members.
package kd.ebg.egf.common.model.bank.login;

import java.io.Serializable;
import java.util.List;

import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.BankConfigKey;
import kd.ebg.egf.common.model.bank.ShowByFieldAndVal;

public class BankLoginConfig implements Serializable {

    private BankConfigKey key = new BankConfigKey();
    private String bankConfigName;
    private MultiLangEnumBridge mlBankConfigName;
    private String bankConfigValue;
    private boolean nullable;
    private boolean readOnly;
    private String inputType = ConfigInputType.TEXT.getInputType();
    private String desc;
    private MultiLangEnumBridge mlDesc;
    private List<MultiLangEnumBridge> mlDescs;
    private String type;
    private List<String> sourceValues;
    private List<String> sourceNames;
    private List<MultiLangEnumBridge> mlSourceNames;
    private Integer maxLength;
    private Integer minValueNum;
    private Integer maxValueNum;
    private Boolean hidden;
    private ShowByFieldAndVal showByFieldAndVal;

    public BankConfigKey getKey() { return key; }
    public void setKey(BankConfigKey key) { this.key = key; }
    public String getBankConfigName() {
        return mlBankConfigName != null ? mlBankConfigName.loadKDString() : bankConfigName;
    }
    public void setBankConfigName(String bankConfigName) { this.bankConfigName = bankConfigName; }
    public MultiLangEnumBridge getMlBankConfigName() { return mlBankConfigName; }
    public void setMlBankConfigName(MultiLangEnumBridge mlBankConfigName) { this.mlBankConfigName = mlBankConfigName; }
    public String getBankConfigValue() { return bankConfigValue; }
    public void setBankConfigValue(String bankConfigValue) { this.bankConfigValue = bankConfigValue; }
    public boolean getNullable() { return nullable; }
    public void setNullable(boolean nullable) { this.nullable = nullable; }
    public boolean getReadOnly() { return readOnly; }
    public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }
    public String getInputType() { return inputType; }
    public void setInputType(String inputType) { this.inputType = inputType; }
    public String getDesc() {
        return mlDesc != null && mlDesc.getDescription() != null ? mlDesc.loadKDString() : desc;
    }
    public void setDesc(String desc) { this.desc = desc; }
    public void setDesc(MultiLangEnumBridge desc) { this.mlDesc = desc; }
    public MultiLangEnumBridge getMlDesc() { return mlDesc; }
    public void setMlDesc(MultiLangEnumBridge mlDesc) { this.mlDesc = mlDesc; }
    public List<MultiLangEnumBridge> getMlDescs() { return mlDescs; }
    public void setMlDescs(List<MultiLangEnumBridge> mlDescs) { this.mlDescs = mlDescs; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public List<String> getSourceValues() { return sourceValues; }
    public void setSourceValues(List<String> sourceValues) { this.sourceValues = sourceValues; }
    public List<String> getSourceNames() { return sourceNames; }
    public void setSourceNames(List<String> sourceNames) { this.sourceNames = sourceNames; }
    public List<MultiLangEnumBridge> getMlSourceNames() { return mlSourceNames; }
    public void setMlSourceNames(List<MultiLangEnumBridge> mlSourceNames) { this.mlSourceNames = mlSourceNames; }
    public Integer getMaxLength() { return maxLength; }
    public void setMaxLength(Integer maxLength) { this.maxLength = maxLength; }
    public Integer getMinValueNum() { return minValueNum; }
    public void setMinValueNum(Integer minValueNum) { this.minValueNum = minValueNum; }
    public Integer getMaxValueNum() { return maxValueNum; }
    public void setMaxValueNum(Integer maxValueNum) { this.maxValueNum = maxValueNum; }
    public Boolean getHidden() { return hidden; }
    public BankLoginConfig setHidden(Boolean hidden) { this.hidden = hidden; return this; }
    public ShowByFieldAndVal getShowByFieldAndVal() { return showByFieldAndVal; }
    public void setShowByFieldAndVal(ShowByFieldAndVal showByFieldAndVal) { this.showByFieldAndVal = showByFieldAndVal; }

    public BankLoginConfig set2InputType(String inputType) {
        this.inputType = inputType;
        return this;
    }

    public BankLoginConfig set2Integer() {
        return set2InputType(ConfigInputType.INTEGER.getInputType());
    }

    public BankLoginConfig set2IntegerPort() {
        return set2Integer().set2MinValueNum(0).set2MaxValueNum(65535);
    }

    public BankLoginConfig set2password() {
        return set2InputType(ConfigInputType.PASSWORD.getInputType());
    }

    public BankLoginConfig set2Date8() {
        return set2InputType(ConfigInputType.DATE8.getInputType());
    }

    public BankLoginConfig set2MinValueNum(int min) {
        this.minValueNum = min;
        return this;
    }

    public BankLoginConfig set2MaxValueNum(int max) {
        this.maxValueNum = max;
        return this;
    }

    public BankLoginConfig set2MaxLength(int maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    public BankLoginConfig set2Nullable() {
        this.nullable = true;
        return this;
    }

    public BankLoginConfig set2ReadOnly() {
        this.readOnly = true;
        return this;
    }

    public BankLoginConfig set2ShowByFieldAndVal(ShowByFieldAndVal showByFieldAndVal) {
        this.showByFieldAndVal = showByFieldAndVal;
        return this;
    }
}
