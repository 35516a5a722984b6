/*
 * Mutable holder for one bank login configuration item: its version and config ids, current value,
 * display name and description in plain and multi-language form, option names and values, input
 * type and numeric limits, and visibility and editability flags. It has no logic of its own, and
 * its getters return the stored references as they are.
 */
package kd.ebg.aqap.formplugin.pojo.bizinfo;

import java.util.List;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.ShowByFieldAndVal;

public class BankLoginInfo {
    private String bankVersionID;
    private String bankConfigId;
    /**
     * Option captions are kept in a plain and a multi-language list; nothing here ties their
     * length to sourceValues.
     */
    private List<String> sourceNames;
    private List<MultiLangEnumBridge> mlSourceNames;
    private List<String> sourceValues;
    private String bankConfigValue;
    private String bankConfigName;
    /**
     * The multi-language name and descriptions sit beside the plain bankConfigName and desc, and
     * both forms are stored independently.
     */
    private MultiLangEnumBridge mlBankConfigName;
    private MultiLangEnumBridge mlDesc;
    private List<MultiLangEnumBridge> mlDescs;
    /**
     * The primitive flags default to false until set.
     */
    private boolean readOnly;
    private boolean nullable;
    private String inputType;
    private boolean isBankConfig;
    private String desc;
    /**
     * Boxed Integers, so unlike the boolean flags these limits can be null when never set.
     */
    private Integer maxLength;
    private Integer minValueNum;
    private Integer maxValueNum;
    /**
     * Holds a ShowByFieldAndVal object, stored and returned unchanged.
     */
    private ShowByFieldAndVal showByFieldAndVal;

    /**
     * Exposed through isHidden and setHidden, so bean tools see the property as "hidden".
     */
    private boolean isHidden;

    private String type;

    public List<MultiLangEnumBridge> getMlSourceNames() {
        return mlSourceNames;
    }

    public void setMlSourceNames(List<MultiLangEnumBridge> mlSourceNames) {
        this.mlSourceNames = mlSourceNames;
    }

    public MultiLangEnumBridge getMlBankConfigName() {
        return mlBankConfigName;
    }

    public void setMlBankConfigName(MultiLangEnumBridge mlBankConfigName) {
        this.mlBankConfigName = mlBankConfigName;
    }

    public MultiLangEnumBridge getMlDesc() {
        return mlDesc;
    }

    public void setMlDesc(MultiLangEnumBridge mlDesc) {
        this.mlDesc = mlDesc;
    }

    public ShowByFieldAndVal getShowByFieldAndVal() {
        return showByFieldAndVal;
    }

    public void setShowByFieldAndVal(ShowByFieldAndVal showByFieldAndVal) {
        this.showByFieldAndVal = showByFieldAndVal;
    }

    public List<String> getSourceValues() {
        return sourceValues;
    }

    public void setSourceValues(List<String> sourceValues) {
        this.sourceValues = sourceValues;
    }

    public List<String> getSourceNames() {
        return sourceNames;
    }

    public void setSourceNames(List<String> sourceNames) {
        this.sourceNames = sourceNames;
    }

    public Integer getMinValueNum() {
        return minValueNum;
    }

    public void setMinValueNum(Integer minValueNum) {
        this.minValueNum = minValueNum;
    }

    public Integer getMaxValueNum() {
        return maxValueNum;
    }

    public void setMaxValueNum(Integer maxValueNum) {
        this.maxValueNum = maxValueNum;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankConfigId() {
        return bankConfigId;
    }

    public void setBankConfigId(String bankConfigId) {
        this.bankConfigId = bankConfigId;
    }

    public String getBankConfigValue() {
        return bankConfigValue;
    }

    public void setBankConfigValue(String bankConfigValue) {
        this.bankConfigValue = bankConfigValue;
    }

    public String getBankConfigName() {
        return bankConfigName;
    }

    public void setBankConfigName(String bankConfigName) {
        this.bankConfigName = bankConfigName;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public boolean isBankConfig() {
        return isBankConfig;
    }

    /**
     * Assigns the field without this because the parameter name differs from the field name
     * isBankConfig.
     */
    public void setBankConfig(boolean bankConfig) {
        isBankConfig = bankConfig;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Integer getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(Integer maxLength) {
        this.maxLength = maxLength;
    }

    public List<MultiLangEnumBridge> getMlDescs() {
        return mlDescs;
    }

    public void setMlDescs(List<MultiLangEnumBridge> mlDescs) {
        this.mlDescs = mlDescs;
    }

    public boolean isHidden() {
        return isHidden;
    }

    /**
     * Same pattern as setBankConfig: the parameter hidden is stored in isHidden.
     */
    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }
}
