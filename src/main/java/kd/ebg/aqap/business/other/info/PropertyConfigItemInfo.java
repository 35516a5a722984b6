/*
 * Plain bean for one bank property config item in the framework info. It holds a key, a name, a
 * boolean accNo flag, a list of multilingual source names and a list of source values. No field is
 * validated.
 */
package kd.ebg.aqap.business.other.info;

import java.util.List;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * 银行属性配置项（框架信息 eb_frameworkInfos 中的 configItems）
 */
public class PropertyConfigItemInfo {
    private String key;
    private String name;
    private boolean accNo;
    /**
     * This list is kept separately from sourceValues, and nothing in this class ties the sizes of
     * the two lists together.
     */
    private List<MultiLangEnumBridge> mlSourceNames;
    private List<String> sourceValues;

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

    public boolean isAccNo() {
        return accNo;
    }

    public void setAccNo(boolean accNo) {
        this.accNo = accNo;
    }

    public List<MultiLangEnumBridge> getMlSourceNames() {
        return mlSourceNames;
    }

    public void setMlSourceNames(List<MultiLangEnumBridge> mlSourceNames) {
        this.mlSourceNames = mlSourceNames;
    }

    public List<String> getSourceValues() {
        return sourceValues;
    }

    public void setSourceValues(List<String> sourceValues) {
        this.sourceValues = sourceValues;
    }
}
