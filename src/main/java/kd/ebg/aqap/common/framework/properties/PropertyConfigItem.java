/*
 * Describes one configuration item and reads its current value. The nested Builder fills the
 * fields used for display and validation. getCurrentValue asks GlobalPropertyConfig which object
 * id applies, and getCurrentValueWithObjectID queries the stored value for that object id and key,
 * falling back to the first default. The plural and typed readers build on that one string by
 * splitting, parsing or comparing it, and a plain name, description or option list takes
 * precedence over its localized form.
 */
package kd.ebg.aqap.common.framework.properties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.ShowByFieldAndVal;

/**
 * 配置项。当前值存于实体 aqap_object_properties（object_id 为配置归属：common_business、银行版本号或账号；
 * attr_key 为配置项 key；attr_value 为值），未配置时取默认值
 */
public class PropertyConfigItem {

    static final String ENTITY_OBJECT_PROPERTIES = "aqap_object_properties";

    private String key;
    private String name;
    private MultiLangEnumBridge mlName;
    private String desc;
    private List<MultiLangEnumBridge> mlDesc;
    private List<String> sourceNames;
    private List<MultiLangEnumBridge> mlSourceNames;
    private List<String> sourceValues;
    private List<String> defaultValues;
    /**
     * Both counts stay 0 when the builder never sets them.
     */
    private int minValueNum;
    private int maxValueNum;
    private String type;
    private boolean mustInput;
    private boolean readonly;
    private boolean isAccNo;
    private boolean isHide;
    private boolean isHideForForeignBank;
    private String inputType;
    /**
     * Stays null unless set; this class never runs the checkers itself.
     */
    private List<Predicate<String>> checkers;
    private ShowByFieldAndVal showByFieldAndVal;

    public static Builder builder() {
        return new Builder();
    }

    /** 当前值：系统、通用业务配置项按 common_business 取，其余按当前上下文的银行版本取 */
    public String getCurrentValue() {
        // No value is kept in this object, so each call repeats the whole lookup.
        return GlobalPropertyConfig.getInstance().getConfigValue(this);
    }

    public List<String> getCurrentValues() {
        // Splits the resolved value; for example "a;b" gives [a, b].
        return split(getCurrentValue());
    }

    /**
     * True only for "true" or "on", in any case and with surrounding spaces; null, "yes" and "1"
     * all give false.
     */
    public boolean getCurrentValueAsBoolean() {
        String value = getCurrentValue();
        return value != null && ("true".equalsIgnoreCase(value.trim()) || "on".equalsIgnoreCase(value.trim()));
    }

    public int getCurrentValueAsInt() {
        // Expects a value or a default: null throws a NullPointerException, text such as "12a"
        // throws a NumberFormatException, and " 15 " gives 15.
        return Integer.parseInt(getCurrentValue().trim());
    }

    public String getCurrentValueWithObjectID(String objectID) {
        // A null object id skips the query and goes straight to the defaults.
        if (objectID != null) {
            QFilter filter = QFilter.of("object_id=? and attr_key=?", objectID, key);
            DynamicObjectCollection rows = QueryServiceHelper.query(ENTITY_OBJECT_PROPERTIES, "attr_value", filter.toArray());
            // Only the first returned row is used, and a row whose value is null counts as not
            // configured.
            if (rows != null && !rows.isEmpty() && rows.get(0).getString("attr_value") != null) {
                return rows.get(0).getString("attr_value");
            }
        }
        // A null or empty default list yields null; otherwise the first default is returned, for
        // example "normal" for [normal].
        return defaultValues == null || defaultValues.isEmpty() ? null : defaultValues.get(0);
    }

    public List<String> getCurrentValuesWithObjectID(String objectID) {
        return split(getCurrentValueWithObjectID(objectID));
    }

    /** 多值配置以英文分号或换行分隔 */
    private static List<String> split(String value) {
        if (value == null) {
            // A missing value gives an empty list rather than null, so callers can iterate over
            // the result directly.
            return new ArrayList<>(1);
        }
        // A run of separators counts as one and each part is trimmed: "a; b\r\n\r\nc" gives [a, b,
        // c], while a leading separator produces an empty first element.
        return Arrays.stream(value.split("[;\\r\\n]+")).map(String::trim).collect(Collectors.toList());
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        // The plain name wins when set; the localized name is resolved only when the plain one is
        // null.
        return name != null || mlName == null ? name : mlName.loadKDString();
    }

    public MultiLangEnumBridge getMlName() {
        return mlName;
    }

    public String getDesc() {
        if (desc != null || mlDesc == null) {
            return desc;
        }
        // Each description bridge is resolved in list order, and the texts are joined with no
        // separator.
        return mlDesc.stream().map(MultiLangEnumBridge::loadKDString).collect(Collectors.joining());
    }

    public List<MultiLangEnumBridge> getMlDesc() {
        return mlDesc;
    }

    public List<String> getSourceNames() {
        if (sourceNames != null || mlSourceNames == null) {
            return sourceNames;
        }
        // Localized option names are resolved in list order only when no plain list was set.
        return mlSourceNames.stream().map(MultiLangEnumBridge::loadKDString).collect(Collectors.toList());
    }

    public List<MultiLangEnumBridge> getMlSourceNames() {
        return mlSourceNames;
    }

    public List<String> getSourceValues() {
        return sourceValues;
    }

    public List<String> getDefaultValues() {
        return defaultValues;
    }

    public int getMinValueNum() {
        return minValueNum;
    }

    public int getMaxValueNum() {
        return maxValueNum;
    }

    public String getType() {
        return type;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public boolean isAccNo() {
        return isAccNo;
    }

    public boolean isHide() {
        return isHide;
    }

    public boolean isHideForForeignBank() {
        return isHideForForeignBank;
    }

    public String getInputType() {
        return inputType;
    }

    public List<Predicate<String>> getCheckers() {
        return checkers;
    }

    public ShowByFieldAndVal getShowByFieldAndVal() {
        return showByFieldAndVal;
    }

    public static class Builder {

        /**
         * The builder writes into one item created up front, so build returns that same object and
         * later setter calls still change it.
         */
        private final PropertyConfigItem item = new PropertyConfigItem();

        public Builder key(String key) {
            item.key = key;
            return this;
        }

        public Builder name(String name) {
            item.name = name;
            return this;
        }

        public Builder mlName(MultiLangEnumBridge mlName) {
            item.mlName = mlName;
            return this;
        }

        public Builder desc(String desc) {
            item.desc = desc;
            return this;
        }

        public Builder mlDesc(MultiLangEnumBridge mlDesc) {
            // Wraps a single bridge in a one-element list, replacing any list set before.
            List<MultiLangEnumBridge> list = new ArrayList<>(1);
            list.add(mlDesc);
            item.mlDesc = list;
            return this;
        }

        public Builder mlDesc(List<MultiLangEnumBridge> mlDesc) {
            item.mlDesc = mlDesc;
            return this;
        }

        public Builder sourceNames(List<String> sourceNames) {
            item.sourceNames = sourceNames;
            return this;
        }

        public Builder mlSourceNames(List<MultiLangEnumBridge> mlSourceNames) {
            item.mlSourceNames = mlSourceNames;
            return this;
        }

        public Builder sourceValues(List<String> sourceValues) {
            item.sourceValues = sourceValues;
            return this;
        }

        public Builder defaultValues(List<String> defaultValues) {
            item.defaultValues = defaultValues;
            return this;
        }

        public Builder minValueNum(int minValueNum) {
            item.minValueNum = minValueNum;
            return this;
        }

        public Builder maxValueNum(int maxValueNum) {
            item.maxValueNum = maxValueNum;
            return this;
        }

        /**
         * Aliases of minValueNum and maxValueNum.
         */
        public Builder set2MinValueNum(int minValueNum) {
            return minValueNum(minValueNum);
        }

        public Builder set2MaxValueNum(int maxValueNum) {
            return maxValueNum(maxValueNum);
        }

        /**
         * Sets only the input type to the integer input type; no checker is added.
         */
        public Builder set2Integer() {
            return inputType(ConfigInputType.INTEGER.getInputType());
        }

        public Builder type(String type) {
            item.type = type;
            return this;
        }

        public Builder mustInput(boolean mustInput) {
            item.mustInput = mustInput;
            return this;
        }

        public Builder readonly(boolean readonly) {
            item.readonly = readonly;
            return this;
        }

        public Builder isAccNo(boolean isAccNo) {
            item.isAccNo = isAccNo;
            return this;
        }

        public Builder isHide(boolean isHide) {
            item.isHide = isHide;
            return this;
        }

        public Builder isHideForForeignBank(boolean isHideForForeignBank) {
            item.isHideForForeignBank = isHideForForeignBank;
            return this;
        }

        public Builder inputType(String inputType) {
            item.inputType = inputType;
            return this;
        }

        public Builder checkers(List<Predicate<String>> checkers) {
            item.checkers = checkers;
            return this;
        }

        public Builder showByFieldAndVal(ShowByFieldAndVal showByFieldAndVal) {
            item.showByFieldAndVal = showByFieldAndVal;
            return this;
        }

        public PropertyConfigItem build() {
            return item;
        }
    }
}
