/*
 * Defines the system-level configuration group as static property items: payment and non-payment
 * channel switches, IP filter mode and list, data-center check and allow list, the payment-status
 * sync interval, and log and proxy-auth switches. Each item is built with a key, a localized name
 * and description, allowed values paired with display names, defaults, a value count range and a
 * category. As a Spring component the class exposes these items through the PropertyConfig methods
 * under the ID "common_business". The static helpers read current item values, and most of them
 * catch read or parse failures and return a fixed fallback instead.
 */
package kd.ebg.aqap.common.framework.properties;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.springframework.stereotype.Component;

@Component
public class SystemPropertyConfig implements PropertyConfig {
    /**
     * Shared by the static helpers to record failures when reading item values.
     */
    static EBGLogger logger = EBGLogger.getInstance().getLogger(SystemPropertyConfig.class);
    /**
     * The two stored values of ACCESS_MATCHING_METHOD; isMatchingMode compares the current value
     * against METHOD_MATCHING, ignoring case.
     */
    public static final String METHOD_MATCHING = "MATCHING";
    public static final String METHOD_FILTERING = "FILTERING";

    // 是否开放支付通道
    public static final PropertyConfigItem PAYMENT_ALLOW = PropertyConfigItem.builder().key("payment_allow")
            .mlName(new MultiLangEnumBridge("支付通道开关", "SystemPropertyConfig_0", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("配置为'开'时，支付通道开放。配置为'关'时，支付通道关闭。",
                    "SystemPropertyConfig_1", "ebg-aqap-common")))
            .mlSourceNames(mlOnOffCN).sourceValues(onOffEN).defaultValues(defaultOn).minValueNum(1).maxValueNum(1).type(BusinessPropertyConfigType.PAY_PARAM.getName()).mustInput(true)
            .checkers(Lists.newArrayList(onOffChecker)).build();

    // 是否开放支付以外的其他通道
    public static final PropertyConfigItem NOT_PAYMENT_ALLOW = PropertyConfigItem.builder().key("not_payment_allow")
            .mlName(new MultiLangEnumBridge("非支付通道开关", "SystemPropertyConfig_2", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("配置为'开'时，其他通道开放。配置为'关'时，其他通道关闭。",
                    "SystemPropertyConfig_3", "ebg-aqap-common")))
            .mlSourceNames(mlOnOffCN).sourceValues(onOffEN).defaultValues(defaultOn).minValueNum(1).maxValueNum(1).mustInput(true)
            .checkers(Lists.newArrayList(onOffChecker)).type(BusinessPropertyConfigType.PAY_PARAM.getName()).build();

    // 开放时，校验数据中心，不开放时不校验，默认不开放
    public static final PropertyConfigItem DATECENTER_CHECK = PropertyConfigItem.builder().key("datecenter_check")
            .mlName(new MultiLangEnumBridge("数据中心校验", "SystemPropertyConfig_4", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("配置为'开'时，校验请求的数据中心来源；配置为'关'时，不校验。",
                    "SystemPropertyConfig_5", "ebg-aqap-common")))
            .mlSourceNames(mlOnOffCN).sourceValues(onOffEN).defaultValues(defaultOff).minValueNum(1).maxValueNum(1)
            .checkers(Lists.newArrayList(onOffChecker)).type(BusinessPropertyConfigType.JOIN_UP_PARAM.getName()).build();

    /**
     * sourceValues pair by position with the display names, so "MATCHING" is shown as whitelist
     * and "FILTERING" as blacklist, and the default is blacklist. Exactly one value must be
     * chosen, since the minimum and maximum counts are both 1.
     */
    public static final PropertyConfigItem ACCESS_MATCHING_METHOD = PropertyConfigItem.builder().key("access_matching_method")
            .mlName(new MultiLangEnumBridge("过滤IP的规则", "SystemPropertyConfig_6", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("过滤IP的规则，白名单表示仅列表中的IP可以访问，黑名单表示列表中的IP不可以访问。",
                    "SystemPropertyConfig_7", "ebg-aqap-common")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("白名单", "SystemPropertyConfig_8", "ebg-aqap-common")
                    , new MultiLangEnumBridge("黑名单", "SystemPropertyConfig_9", "ebg-aqap-common")))
            .sourceValues(Lists.newArrayList("MATCHING", "FILTERING"))
            .defaultValues(Lists.newArrayList("FILTERING"))
            .minValueNum(1).maxValueNum(1).type(BusinessPropertyConfigType.JOIN_UP_PARAM.getName()).build();


    /**
     * A free-text area holding between 0 and 255 entries; getConfigIpList removes empty entries
     * before callers see them.
     */
    public static final PropertyConfigItem ACCESS_MATCHING_LIST = PropertyConfigItem.builder().key("access_matching_list")
            .inputType(ConfigInputType.TEXTAREA.name())
            .mlName(new MultiLangEnumBridge("过滤IP列表", "SystemPropertyConfig_10", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("设置要过滤使用的IP地址，如果要输入多个IP请用;或者换行。支持* 匹配，例如：192.168.*.1,如果要匹配区间，可以 172.17.5-6.31",
                    "SystemPropertyConfig_11", "ebg-aqap-common")))
            .minValueNum(0).maxValueNum(255).type(BusinessPropertyConfigType.JOIN_UP_PARAM.getName()).build();

    /**
     * Holds between 0 and 255 data-center entries; getDatacenterList returns them without the
     * blank-entry filtering applied to the IP list.
     */
    public static final PropertyConfigItem DATACENTER_LIST = PropertyConfigItem.builder().key("datacenter_list")
            .inputType(ConfigInputType.TEXTAREA.name())
            .mlName(new MultiLangEnumBridge("允许的数据中心列表（账套id）", "SystemPropertyConfig_12", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("在列表中的数据中心才允许做业务，多个请换行",
                    "SystemPropertyConfig_13", "ebg-aqap-common")))
            .minValueNum(0).maxValueNum(255).type(BusinessPropertyConfigType.JOIN_UP_PARAM.getName()).build();

    /**
     * Stored values are seconds as strings and pair by position with the display names, so "60" is
     * shown as 1 minute and is the default; getQueryPayTimeLimit parses the chosen value into an
     * int.
     */
    public static final PropertyConfigItem QUERY_PAY_TIME_LIMIT = PropertyConfigItem.builder().key("QUERY_PAY_TIME_LIMIT")
            .inputType(ConfigInputType.SELECT.name())
            .mlName(new MultiLangEnumBridge("同步付款状态最小间隔时长", "SystemPropertyConfig_14", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("同步付款状态最小间隔时长，可选值范围‘10秒，30秒，1分钟，3分钟’，默认1分钟",
                    "SystemPropertyConfig_15", "ebg-aqap-common")))
            .sourceValues(Lists.newArrayList("10", "30", "60", "180"))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("10秒", "SystemPropertyConfig_16", "ebg-aqap-common")
                    , new MultiLangEnumBridge("30秒", "SystemPropertyConfig_17", "ebg-aqap-common")
                    , new MultiLangEnumBridge("1分钟", "SystemPropertyConfig_18", "ebg-aqap-common")
                    , new MultiLangEnumBridge("3分钟", "SystemPropertyConfig_19", "ebg-aqap-common")))
            .defaultValues(Lists.newArrayList("60"))
            .type(BusinessPropertyConfigType.SYNC_PAY_PARAM.getName()).mustInput(true).build();

    /**
     * Shows true/false display names but stores the same values as the on/off items, and defaults
     * to off.
     */
    public static final PropertyConfigItem OPEN_TODAY_DETAIL_LOG = PropertyConfigItem.builder()
            .key("OPEN_TODAY_DETAIL_LOG")
            .mlName(new MultiLangEnumBridge("是否记录当日明细查询日志", "SystemPropertyConfig_20", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是否记录当日明细查询日志，默认不记录日志，开启记录日志时，可以马上生效记录日志。",
                    "SystemPropertyConfig_21", "ebg-aqap-common")))
            .mlSourceNames(mlTrueFalseCN).sourceValues(onOffEN).defaultValues(defaultOff).minValueNum(1).maxValueNum(1).mustInput(true).type(BusinessPropertyConfigType.LOG_PARAM.getName()).build();


    /**
     * Same shape as OPEN_TODAY_DETAIL_LOG, but defaults to on.
     */
    public static final PropertyConfigItem OPEN_QUERY_PAY_LOG = PropertyConfigItem.builder()
            .key("OPEN_QUERY_PAY_LOG")
            .mlName(new MultiLangEnumBridge("是否记录付款状态查询日志", "SystemPropertyConfig_23", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是否记录付款状态查询日志，默认记录日志，开启记录日志时，可以马上生效记录日志。",
                    "SystemPropertyConfig_24", "ebg-aqap-common")))
            .mlSourceNames(mlTrueFalseCN).sourceValues(onOffEN).defaultValues(defaultOn).minValueNum(1).maxValueNum(1).mustInput(true).type(BusinessPropertyConfigType.LOG_PARAM.getName()).build();


    /**
     * On/off switch for proxy authentication, defaulting to off and required.
     */
    public static final PropertyConfigItem OPEN_PROXY_AUTHOR = PropertyConfigItem.builder()
            .key("OPEN_PROXY_AUTHOR")
            .mlName(new MultiLangEnumBridge("代理程序是否开启鉴权", "SystemPropertyConfig_25", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("代理程序是否开启鉴权，默认不鉴权。开启时，访问代理程序需要登录并且对数据加密（部分银行支持，需要联系研发），" +
                    "需要维护用户名、密码、秘钥、向量。",
                    "SystemPropertyConfig_26", "ebg-aqap-common")))
            .mlSourceNames(mlOnOffCN).sourceValues(onOffEN).defaultValues(defaultOff).minValueNum(1).maxValueNum(1).mustInput(true).type(BusinessPropertyConfigType.PROXY_PARAM.getName()).build();

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Builds a new list on each call, so adding or removing elements does not affect the
        // static items themselves.
        return Lists.newArrayList(PAYMENT_ALLOW, NOT_PAYMENT_ALLOW, ACCESS_MATCHING_METHOD, ACCESS_MATCHING_LIST, DATECENTER_CHECK, DATACENTER_LIST, QUERY_PAY_TIME_LIMIT, OPEN_TODAY_DETAIL_LOG, OPEN_QUERY_PAY_LOG, OPEN_PROXY_AUTHOR);
    }

    @Override
    public String getPropertyConfigID() {
        // Fixed identifier of this configuration group, returned alongside the SYSTEM property
        // name below.
        return "common_business";
    }

    @Override
    public PropertyName getPropertyName() {
        return PropertyName.SYSTEM;
    }

    @Override
    public String getConfigName() {
        // The name and the description load the same resource key, so both show identical
        // localized text.
        return ResManager.loadKDString("系统配置", "SystemPropertyConfig_22", "ebg-aqap-common");
    }

    @Override
    public String getConfigDesc() {
        return ResManager.loadKDString("系统配置", "SystemPropertyConfig_22", "ebg-aqap-common");
    }

    /**
     * 获取同步状态最小查询间隔时长
     */
    public static int getQueryPayTimeLimit() {
        // 60 is both the item default and the fallback: a null or non-numeric value makes parseInt
        // throw, the exception is logged, and 60 is returned.
        int sec = 60;
        // This read sits outside the try block, so an exception thrown by getCurrentValue itself
        // reaches the caller rather than falling back to 60.
        String value = QUERY_PAY_TIME_LIMIT.getCurrentValue();
        try {
            sec = Integer.parseInt(value);
        } catch (Exception e) {
            logger.error("读取配置'同步付款状态最小间隔时长'出现异常", e);
        }
        return sec;
    }

    /**
     * 校验是否打开支付通道
     */
    public static boolean allowPay() {

        try {
            return PAYMENT_ALLOW.getCurrentValueAsBoolean();
        } catch (Exception e) {
            logger.error("读取配置'支付通道'出现异常", e);
            // When the value cannot be read, the payment channel is treated as open, which matches
            // the item's default of on.
            return Boolean.TRUE;
        }
    }


    public static boolean isOpenTodayDetailLog() {

        try {
            return OPEN_TODAY_DETAIL_LOG.getCurrentValueAsBoolean();
        } catch (Exception e) {
            logger.error("读取配置'支付通道'出现异常", e);
            // Logs the exception and returns true when the value cannot be read.
            return Boolean.TRUE;
        }
    }

    /**
     * 校验是否打开其他通道
     */
    public static boolean allowOtherBiz() {
        try {
            return NOT_PAYMENT_ALLOW.getCurrentValueAsBoolean();
        } catch (Exception e) {

            logger.error("读取配置'非支付通道'出现异常", e);
            // A read failure is logged and the other channels are treated as open, matching the
            // item's default of on.
            return Boolean.TRUE;
        }
    }

    /**
     * 是否为IP白名单模式
     */
    public static boolean isMatchingMode() {

        // Any value other than "MATCHING" in some letter case, including null (equalsIgnoreCase
        // returns false for null), yields false, meaning blacklist mode.
        try {
            String currentValue = ACCESS_MATCHING_METHOD.getCurrentValue();
            return METHOD_MATCHING.equalsIgnoreCase(currentValue);
        } catch (Exception e) {

        }
        // Reached only when reading the value throws; the exception is swallowed without logging
        // and whitelist mode is reported.
        return Boolean.TRUE;
    }

    /**
     * 获取配置的IP列表
     */
    public static List<String> getConfigIpList() {
        // Empty entries are removed through the iterator, which changes the list object that
        // getCurrentValues returned.
        List<String> ipList = ACCESS_MATCHING_LIST.getCurrentValues();
        if (null != ipList) {
            Iterator<String> infoIterator = ipList.listIterator();
            while (infoIterator.hasNext()) {
                String item = infoIterator.next();
                // Entries such as "" are dropped, so a list like ["a", "", "b"] comes back as
                // ["a", "b"].
                if (StringUtils.isEmpty(item)) {
                    infoIterator.remove();
                }
            }
        } else {
            // A null value becomes an empty list, so callers can iterate the result without a null
            // check.
            ipList = new ArrayList<>(1);
        }
        return ipList;
    }

    /**
     * 是否开启数据中心校验
     */
    public static boolean isDatacenterCheckOpen() {
        try {
            // Any exception is swallowed without logging, and the method falls through to report
            // the check as off, the item's default.
            return DATECENTER_CHECK.getCurrentValueAsBoolean();
        } catch (Exception e) {
        }
        return Boolean.FALSE;
    }


    /**
     * 获取数据中心列表
     */
    public static List<String> getDatacenterList() {
        // Returns the stored values as they are, without the null-to-empty replacement or the
        // removal of empty entries done in getConfigIpList.
        return DATACENTER_LIST.getCurrentValues();
    }

    /**
     * 获取当日查询明细的账号列表
     */
    public static List<String> getQueryDetailList() {
        // Returns a new empty list on every call, and no configuration item is read.
        List<String> detailAccNoItems = new ArrayList<>(1);
        return detailAccNoItems;
    }


    /**
     * 是否开启调度日志记录
     */
    public static boolean isScheduleLogOpen() {
        // A constant false; no configuration item is consulted.
        return false;
    }

    /**
     * 是否开启使用日志记录
     */
    public static boolean isRuntimeLogOpen() {
        // A constant false, like isScheduleLogOpen; no item is read.
        return false;
    }
}
