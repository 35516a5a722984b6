/*
 * Mutable data holder for one property configuration item. It holds the item's key, display name
 * and description in plain and multi-language form, numeric limits, choice labels and values,
 * default values, boolean flags, input style and the condition for showing it. Getters and setters
 * do no checks, lists are stored by reference, and object fields start as null.
 */
package kd.ebg.aqap.common.framework.info;

import java.util.List;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.ShowByFieldAndVal;

public class PropertyConfigItemInfo {

    private String key;
    private String name;
    private MultiLangEnumBridge mlName;
    private String desc;
    /**
     * A list, unlike the single mlName. In BankLoginInfo the same name mlDesc holds a single
     * value, and the list is called mlDescs.
     */
    private List<MultiLangEnumBridge> mlDesc;
    /**
     * Primitive ints that read 0 when unset, unlike the nullable Integer limits in BankLoginInfo.
     */
    private int minValueNum;
    private int maxValueNum;
    private List<String> sourceNames;
    private List<MultiLangEnumBridge> mlSourceNames;
    /**
     * Choice values, with their labels in sourceNames and mlSourceNames; nothing checks that the
     * lists have equal lengths.
     */
    private List<String> sourceValues;
    /**
     * A list, so an item can carry more than one default value.
     */
    private List<String> defaultValues;
    /**
     * Spelled readonly here but readOnly in BankLoginInfo, so the accessors differ: isReadonly and
     * setReadonly.
     */
    private boolean readonly;
    /**
     * Primitive flags, false until set.
     */
    private boolean accNo;
    /**
     * Accessors are isHide and setHide, unlike isHidden and setHidden for the hidden flag in
     * BankLoginInfo.
     */
    private boolean hide;
    private String type;
    /**
     * Primitive flag, false until set, like the flags above.
     */
    private boolean mustInput;
    private String inputType;
    /**
     * The same condition type BankLoginInfo uses for its fields; held by reference.
     */
    private ShowByFieldAndVal showByFieldAndVal;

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

    public MultiLangEnumBridge getMlName() {
        return mlName;
    }

    public void setMlName(MultiLangEnumBridge mlName) {
        this.mlName = mlName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<MultiLangEnumBridge> getMlDesc() {
        return mlDesc;
    }

    public void setMlDesc(List<MultiLangEnumBridge> mlDesc) {
        this.mlDesc = mlDesc;
    }

    public int getMinValueNum() {
        return minValueNum;
    }

    public void setMinValueNum(int minValueNum) {
        this.minValueNum = minValueNum;
    }

    public int getMaxValueNum() {
        return maxValueNum;
    }

    public void setMaxValueNum(int maxValueNum) {
        this.maxValueNum = maxValueNum;
    }

    public List<String> getSourceNames() {
        return sourceNames;
    }

    public void setSourceNames(List<String> sourceNames) {
        this.sourceNames = sourceNames;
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

    public List<String> getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(List<String> defaultValues) {
        this.defaultValues = defaultValues;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public boolean isAccNo() {
        return accNo;
    }

    public void setAccNo(boolean accNo) {
        this.accNo = accNo;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public ShowByFieldAndVal getShowByFieldAndVal() {
        return showByFieldAndVal;
    }

    public void setShowByFieldAndVal(ShowByFieldAndVal showByFieldAndVal) {
        this.showByFieldAndVal = showByFieldAndVal;
    }
}
