/*
 * Describes one group of configuration items and supplies shared constants for building them:
 * English option lists in two orders, matching localized labels, single-value default lists and
 * string validators. Implementations return their items, the object id their values are stored
 * under, their owner kind and their display texts. The hooks for bank version id, foreign-bank
 * status and linked-payment support default to doing nothing, false and null.
 */
package kd.ebg.aqap.common.framework.properties;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.function.Predicate;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * 一组配置项（系统配置、通用业务配置、各银行版本的业务配置），以及配置项常用的取值、默认值与校验
 */
public interface PropertyConfig {

    /**
     * The true/false and on/off lists come in both orders so an item can choose which option comes
     * first. Each localized list below keeps the same order as its English counterpart.
     */
    List<String> trueFalseEN = Lists.newArrayList("true", "false");
    List<String> falseTrueEN = Lists.newArrayList("false", "true");
    List<String> onOffEN = Lists.newArrayList("on", "off");
    List<String> offOnEN = Lists.newArrayList("off", "on");

    List<MultiLangEnumBridge> mlTrueFalseCN = Lists.newArrayList(
            new MultiLangEnumBridge("是", "PropertyConfig_0", "ebg-aqap-common"),
            new MultiLangEnumBridge("否", "PropertyConfig_1", "ebg-aqap-common"));
    List<MultiLangEnumBridge> mlFalseTrueCN = Lists.newArrayList(
            new MultiLangEnumBridge("否", "PropertyConfig_1", "ebg-aqap-common"),
            new MultiLangEnumBridge("是", "PropertyConfig_0", "ebg-aqap-common"));
    List<MultiLangEnumBridge> mlOnOffCN = Lists.newArrayList(
            new MultiLangEnumBridge("开", "PropertyConfig_2", "ebg-aqap-common"),
            new MultiLangEnumBridge("关", "PropertyConfig_3", "ebg-aqap-common"));
    List<MultiLangEnumBridge> mlOffOnCN = Lists.newArrayList(
            new MultiLangEnumBridge("关", "PropertyConfig_3", "ebg-aqap-common"),
            new MultiLangEnumBridge("开", "PropertyConfig_2", "ebg-aqap-common"));

    List<String> defaultTrue = Lists.newArrayList("true");
    List<String> defaultFalse = Lists.newArrayList("false");
    List<String> defaultOn = Lists.newArrayList("on");
    List<String> defaultOff = Lists.newArrayList("off");

    /**
     * Rejects null, empty and whitespace-only input, so "  " fails while " x" passes.
     */
    Predicate<String> notNull = v -> v != null && !v.trim().isEmpty();
    /**
     * Trims and lower-cases first, so " ON" passes, while "yes" and null fail.
     */
    Predicate<String> onOffChecker = v -> v != null && onOffEN.contains(v.trim().toLowerCase());
    Predicate<String> trueFalseChecker = v -> v != null && trueFalseEN.contains(v.trim().toLowerCase());
    /**
     * Leading zeros are allowed: "007" passes, while "0", "-3" and "1.5" fail.
     */
    Predicate<String> positiveIntegerChecker = v -> v != null && v.trim().matches("0*[1-9]\\d*");

    List<PropertyConfigItem> getAllPropertyConfigItems();

    /** 配置在 aqap_object_properties 中的 object_id */
    String getPropertyConfigID();

    PropertyName getPropertyName();

    String getConfigName();

    String getConfigDesc();

    default void setBankVersionID(String bankVersionID) {
    }

    default boolean isForeignBank() {
        return false;
    }

    /** 银行支持的联动支付方式，不支持时为 null */
    default List<LinkPayConfig> getLinkPayConfigs() {
        return null;
    }
}
