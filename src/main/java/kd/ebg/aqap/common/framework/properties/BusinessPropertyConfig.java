/*
 * Declares the common business settings as static items: payment, payment-status sync,
 * large-payment notice, transaction-detail query, receipt upload and proxy login. Each item is
 * built once with the PropertyConfigItem builder, giving its key, a localized name and
 * description, its allowed values, defaults, checkers and group type. Static getters read an
 * item's current value and convert it to int, boolean, BigDecimal or String, and most of them fall
 * back to a fixed value when reading or parsing throws. As a Spring component, the class hands the
 * listed items, its id and its localized names to the configuration framework through the
 * PropertyConfig methods.
 */
package kd.ebg.aqap.common.framework.properties;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.ShowByFieldAndVal;

import org.springframework.stereotype.Component;

@Component
public class BusinessPropertyConfig implements PropertyConfig {

    /**
     * Single-choice on/off switch: exactly one value is allowed, it defaults to off and is
     * validated by onOffChecker, and it is grouped with the payment parameters. Per its
     * description, "on" gives payment requests a higher priority than the default.
     */
    public static final PropertyConfigItem PAY_PRIORITY = PropertyConfigItem.builder()
            .key("pay_priority")
            .mlName(new MultiLangEnumBridge("付款优先开关",
                    "BusinessPropertyConfig_2", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "配置为'开'时,付款请求优先级高."
                            + "配置为'关'时,则优先级为默认的",
                    "BusinessPropertyConfig_3", "ebg-aqap-common")))
            .mlSourceNames(mlOnOffCN)
            .sourceValues(onOffEN)
            .defaultValues(defaultOff)
            .minValueNum(1)
            .maxValueNum(1)
            .checkers(Lists.newArrayList(onOffChecker))
            .type(BusinessPropertyConfigType.PAY_PARAM.getName())
            .mustInput(true)
            .build();

    /**
     * On/off switch read by isOpenUseTransFer. When on, the purpose is taken from the summary
     * uploaded by the ERP and converted to a bank purpose; when off, the ERP's default purpose is
     * used.
     */
    static final PropertyConfigItem USECN_TRANSFER = PropertyConfigItem.builder()
            .key("usecn_transfer")
            .mlName(new MultiLangEnumBridge("用途转化开关",
                    "BusinessPropertyConfig_4", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("用途转化即从ERP上传的摘要中获取用途，进而转化为银行用途，如果开启则按此规则转化，关闭的话取ERP上传的默认用途",
                            "BusinessPropertyConfig_5", "ebg-aqap-common")))
            .mlSourceNames(mlOnOffCN)
            .sourceValues(onOffEN)
            .defaultValues(defaultOff)
            .minValueNum(1)
            .maxValueNum(1)
            .checkers(Lists.newArrayList(onOffChecker))
            .type(BusinessPropertyConfigType.PAY_PARAM.getName())
            .mustInput(true)
            .build();

    /**
     * Built like the other payment switches, but it defaults to on, not off. Per its description,
     * suspected duplicate payments then trigger an SMS to the user administrator.
     */
    static final PropertyConfigItem PAYMENT_EXCEPTION_NOTICE_ENABLE = PropertyConfigItem.builder()
            .key("payment_exception_notice_enable")
            .mlName(new MultiLangEnumBridge("异常支付提醒开关",
                    "BusinessPropertyConfig_6", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("配置为'开'时,当存在疑似重复付款操作时，将短信提醒付款异常信息到用户管理员",
                            "BusinessPropertyConfig_7", "ebg-aqap-common")))
            .mlSourceNames(mlOnOffCN)
            .sourceValues(onOffEN)
            .defaultValues(defaultOn)
            .minValueNum(1)
            .maxValueNum(1)
            .checkers(Lists.newArrayList(onOffChecker))
            .type(BusinessPropertyConfigType.PAY_PARAM.getName())
            .mustInput(true)
            .build();

    /**
     * Integer setting, default 30, checked by positiveIntegerChecker. Payments still in the
     * undetermined state stop being synced with the bank this many days after their insert time;
     * with 30, a payment inserted on day 0 is no longer queried after day 30.
     */
    static final PropertyConfigItem NO_LONGER_QUERY_PAY_INTERVAL = PropertyConfigItem.builder()
            .key("no_longer_query_pay_interval")
            .mlName(new MultiLangEnumBridge("付款单不再同步状态的时间（天）",
                    "BusinessPropertyConfig_8", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("状态同步时，'交易未确定'的付款单在一定时间(以插入时间为基准,默认30天)后不再向银行发出同步请求。",
                            "BusinessPropertyConfig_9", "ebg-aqap-common")))
            .defaultValues(Lists.newArrayList("30"))
            .set2Integer()
            .minValueNum(1)
            .checkers(Lists.newArrayList(positiveIntegerChecker))
            .type(BusinessPropertyConfigType.SYNC_PAY_PARAM.getName())
            .build();

    /**
     * This item has no default and is not mandatory, so its current value may be empty.
     * getBigMoneyPaymentNoticeAmount then returns 0, and the description treats 0 as "no
     * large-amount notice".
     */
    static final PropertyConfigItem BIGMONEY_PAYMENT_NOTICE_AMOUNT = PropertyConfigItem.builder()
            .key("bigmoney_payment_notice_amount")
            .mlName(new MultiLangEnumBridge("单笔大额支付提醒额度（元）",
                    "BusinessPropertyConfig_10", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "设置为0将无效，当单笔大额支付金额（元）超过该额度时，将短信提醒至用户管理员",
                    "BusinessPropertyConfig_11", "ebg-aqap-common")))
            .type(BusinessPropertyConfigType.BIG_PAY_PARAM.getName())
            .set2Integer()
            .set2MinValueNum(0)
            .build();

    /**
     * Works as a pair with BIGMONEY_PAYMENT_NOTICE_AMOUNT: this switch, default off, turns on the
     * SMS, and the amount sets the threshold above which a single payment counts as large.
     */
    static final PropertyConfigItem BIGMONEY_PAYMENT_NOTICE_ENABLE = PropertyConfigItem.builder()
            .key("bigmoney_payment_notice_enable")
            .mlName(new MultiLangEnumBridge("单笔大额支付提醒开关",
                    "BusinessPropertyConfig_12", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("配置为'开'时，当触发大额支付时，将短信提醒付款信息至用户管理员",
                            "BusinessPropertyConfig_13", "ebg-aqap-common")))
            .mlSourceNames(mlOnOffCN)
            .sourceValues(onOffEN)
            .defaultValues(defaultOff)
            .minValueNum(1)
            .maxValueNum(1)
            .checkers(Lists.newArrayList(onOffChecker))
            .type(BusinessPropertyConfigType.BIG_PAY_PARAM.getName())
            .mustInput(true)
            .build();

    /**
     * Fixed choice list where the stored value is the number of minutes shown in the label: "0"
     * means off, and "1" through "30" are minute intervals that throttle how often today's details
     * are requested. The default "5" must stay one of the six sourceValues.
     */
    static final PropertyConfigItem TODAY_DETAIL_LIMITTIME = PropertyConfigItem.builder()
            .key("today_detail_limitTime")
            .mlName(new MultiLangEnumBridge("当日明细限制查询时间间隔",
                    "BusinessPropertyConfig_14", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "查询当日明细，通过限制时间间隔控制请求发生频率，减少对前置机资源的占用",
                    "BusinessPropertyConfig_15", "ebg-aqap-common")))
            .defaultValues(Lists.newArrayList("5"))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("关闭", "BusinessPropertyConfig_16", "ebg-aqap-common"),
                    new MultiLangEnumBridge("1分钟", "BusinessPropertyConfig_17", "ebg-aqap-common"),
                    new MultiLangEnumBridge("5分钟", "BusinessPropertyConfig_18", "ebg-aqap-common"),
                    new MultiLangEnumBridge("10分钟", "BusinessPropertyConfig_19", "ebg-aqap-common"),
                    new MultiLangEnumBridge("20分钟", "BusinessPropertyConfig_20", "ebg-aqap-common"),
                    new MultiLangEnumBridge("30分钟", "BusinessPropertyConfig_21", "ebg-aqap-common")))
            .sourceValues(Lists.newArrayList("0", "1", "5", "10", "20", "30"))
            .minValueNum(1)
            .maxValueNum(1)
            .type(BusinessPropertyConfigType.DETAIL_PARAM.getName())
            .mustInput(true)
            .build();
    //交易明细查询，联机到银行查询，是否允许查询一年前的记录
    public static final String SEARCH_FROM_BANK_LIMIT1YEAR_KEY = "search_from_bank_limit1year";

    /**
     * Hidden true/false item, default false. When false, online queries to the bank for details
     * older than one year are refused. isSearchFromBankLimit1Year reads it with no fallback.
     */
    static final PropertyConfigItem SEARCH_FROM_BANK_LIMIT1YEAR = PropertyConfigItem.builder()
            .key(SEARCH_FROM_BANK_LIMIT1YEAR_KEY)
            .mlName(new MultiLangEnumBridge("交易明细允许联机查询一年前的记录",
                    "BusinessPropertyConfig_22", "ebg-aqap-common"))//交易明细允许联机查询一年前的记录
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("交易明细查询，联机到银行查询，是否允许查询一年前的记录，"
                    + "如果选择否，不允许联查银行一年前的交易明细记录",
                    "BusinessPropertyConfig_23", "ebg-aqap-common")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse)
            .minValueNum(1)
            .maxValueNum(1)
            .type(BusinessPropertyConfigType.DETAIL_PARAM.getName())
            .mustInput(true)
            .isHide(true)
            .build();
    //交易明细允许联机查询的最大次数，如果超过此数字，不再联机查询
    public static final String SEARCH_FROM_BANK_MAX_NUM_KEY = "search_from_bank_max_num";

    /**
     * Integer setting bounded 1 to 30, default "3". Once the number of online bank queries for
     * non-current-day details passes this maximum within the unit date, no further online query is
     * made. getSearchFromBankMaxNum falls back to this default.
     */
    static final PropertyConfigItem SEARCH_FROM_BANK_MAX_NUM = PropertyConfigItem.builder()
            .key(SEARCH_FROM_BANK_MAX_NUM_KEY)
            .mlName(new MultiLangEnumBridge("交易明细允许联机查询的最大次数",
                    "BusinessPropertyConfig_24", "ebg-aqap-common"))//交易明细允许联机查询的最大次数
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("交易明细查询（当日除外），联机到银行查询，当单位日期内超过最大值时不再进行联机查询",
                    "BusinessPropertyConfig_25", "ebg-aqap-common")))
            .set2Integer()
            .set2MinValueNum(1)
            .set2MaxValueNum(30)
            .defaultValues(Lists.newArrayList("3"))
            .type(BusinessPropertyConfigType.DETAIL_PARAM.getName())
            .mustInput(true)
            .build();

    /**
     * Public key constant for SEARCH_FROM_FUTURE_DATE, declared before the item itself.
     */
    public static final String SEARCH_FROM_FUTURE_DATE_KEY = "search_from_future_date";

    public static final String THREAD_MAX_NUM_KEY = "thread_max_num";

    /**
     * True/false item, default false. When true, details and electronic receipts can be queried
     * for future dates; the description asks for "no" in production. isSearchFromFutureDate
     * returns false if reading it fails.
     */
    static final PropertyConfigItem SEARCH_FROM_FUTURE_DATE = PropertyConfigItem.builder()
            .key(SEARCH_FROM_FUTURE_DATE_KEY)
            .mlName(new MultiLangEnumBridge("回单及明细是否支持未来日期查询",
                    "BusinessPropertyConfig_26", "ebg-aqap-common"))//回单及明细是否支持未来日期查询
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("参数选择为是时，支持查询未来日期的交易明细和电子回单，保存后生效，正式环境请务必选择为否。",
                    "BusinessPropertyConfig_27", "ebg-aqap-common")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse)
            .minValueNum(1)
            .maxValueNum(1)
            .type(BusinessPropertyConfigType.DETAIL_PARAM.getName())
            .mustInput(true)
            .build();

    /**
     * Sync-count cap: once a payment has been synced this many times, its status is no longer
     * queried. The integer must lie between 1 and 1000, and the default "200" equals the fallback
     * used by getQueryPayLimitNum.
     */
    public static final PropertyConfigItem QUERY_PAY_COUNT_LIMIT = PropertyConfigItem.builder()
            .key("QUERY_PAY_COUNT_LIMIT")
            .mlName(new MultiLangEnumBridge("付款同步次数最大值",
                    "BusinessPropertyConfig_28", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "同步次数最大值，当同步次数达到配置的最大值时不再同步该笔付款状态。",
                    "BusinessPropertyConfig_29", "ebg-aqap-common")))
            .defaultValues(Lists.newArrayList("200"))
            .type(BusinessPropertyConfigType.SYNC_PAY_PARAM.getName())
            .set2Integer()
            .set2MinValueNum(1)
            .set2MaxValueNum(1000)
            .build();

    /**
     * Read-only true/false item, default false, with no group type set. Per its description, "yes"
     * makes the summary mandatory and turns on duplicate-payment checks.
     * isPaymentIsSameInTimeLimited returns a fixed false.
     */
    public static final PropertyConfigItem PAYMENT_IS_SAME_IN_TIME_LIMITED = PropertyConfigItem.builder()
            .key("PAYMENT_IS_SAME_IN_TIME_LIMITED")
            .mlName(new MultiLangEnumBridge("提交银行付款是否进行重复记录校验",
                    "BusinessPropertyConfig_30", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "配置为'是'时，银企云平台会强制校验摘要即提交银企平台的付款摘要不能为空，银企平台会检查是否有重复的付款记录。",
                    "BusinessPropertyConfig_31", "ebg-aqap-common")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse)
            .mustInput(true)
            .readonly(true)
            .build();

    /**
     * Key strings for the four receipt-upload credentials, public so that callers can read the
     * values by key.
     */
    public static final String cosmicAppIdKey = "cosmic_app_id";
    public static final String cosmicApiUrlKey = "cosmic_api_url";
    public static final String cosmicAppSecuretKey = "cosmic_app_securet";
    public static final String cosmicUserNameKey = "cosmic_user_name";
    /**
     * 电子回单上传苍穹开放平台使用
     */
    public static final PropertyConfigItem cosmicAppId = PropertyConfigItem.builder()
            .key(cosmicAppIdKey)
            .mlName(new MultiLangEnumBridge("苍穹开放平台appId",
                    "BusinessPropertyConfig_32", "ebg-aqap-common"))
            .type(BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getName())
            .build();

    /**
     * Like cosmicAppId, the URL, secret and user-name items carry only a key, a name and the
     * receipt-upload group. They have no default, checker or mandatory flag, so they may be left
     * empty.
     */
    public static final PropertyConfigItem cosmicApiUrl = PropertyConfigItem.builder()
            .key(cosmicApiUrlKey)
            .mlName(new MultiLangEnumBridge("苍穹开放平台api地址",
                    "BusinessPropertyConfig_33", "ebg-aqap-common"))
            .type(BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getName())
            .build();

    public static final PropertyConfigItem cosmicAppSecuret = PropertyConfigItem.builder()
            .key(cosmicAppSecuretKey)
            .mlName(new MultiLangEnumBridge("苍穹开放平台密钥",
                    "BusinessPropertyConfig_34", "ebg-aqap-common"))
            .type(BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getName())
            .build();

    public static final PropertyConfigItem cosmicUserName = PropertyConfigItem.builder()
            .key(cosmicUserNameKey)
            .mlName(new MultiLangEnumBridge("苍穹开放平台登录用户名",
                    "BusinessPropertyConfig_35", "ebg-aqap-common"))
            .type(BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getName())
            .build();

    /**
     * Mandatory receipt-upload setting, default "180". Each run checks files from that many days
     * back for upload to the attachment server. No integer input type is set on this item.
     */
    public static final PropertyConfigItem uploadPeriod = PropertyConfigItem.builder()
            .key("upload_period")
            .mlName(new MultiLangEnumBridge("回单文件上传天数",
                    "BusinessPropertyConfig_36", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "设置一个天数每次执行时检查这天数内的文件是否要上传到附件服务器，默认为180天。请勿随意修改",
                    "BusinessPropertyConfig_37", "ebg-aqap-common")))
            .defaultValues(Lists.newArrayList("180"))
            .type(BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getName())
            .mustInput(true)
            .build();

    /**
     * Uses mlOffOnCN/offOnEN, not the on/off lists used by the payment switches, but still
     * validates with onOffChecker. When on, a nightly job pulls historical details for every
     * account into the second channel.
     */
    static final PropertyConfigItem SECOND_DETAIL_SWITCH = PropertyConfigItem.builder()
            .key("second_detail_switch")
            .mlName(new MultiLangEnumBridge("交易明细第二通道开关",
                    "BusinessPropertyConfig_38", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "配置为'开'时，每日凌晨查询所有账号的历史交易明细结果入库第二通道，此功能比较耗费资源，慎用",
                    "BusinessPropertyConfig_39", "ebg-aqap-common")))
            .mlSourceNames(mlOffOnCN)
            .sourceValues(offOnEN)
            .defaultValues(defaultOff)
            .minValueNum(1)
            .maxValueNum(1)
            .type(BusinessPropertyConfigType.DETAIL_PARAM.getName())
            .checkers(Lists.newArrayList(onOffChecker))
            .mustInput(true)
            .build();

    /**
     * Shown only while second_detail_switch is "on", so that literal must match the key above. An
     * integer N in 1..5 means details from T-N to T-1 are queried; the default 3 on day T covers
     * T-3, T-2 and T-1.
     */
    static final PropertyConfigItem SECOND_DETAIL_DAYS = PropertyConfigItem.builder()
            .key("second_detail_days")
            .mlName(new MultiLangEnumBridge("交易明细第二通道查询天数",
                    "BusinessPropertyConfig_40", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "如果配置天数为N，那么查询T-N至T-1日的交易明细，最大支持5天",
                    "BusinessPropertyConfig_41", "ebg-aqap-common")))
            .defaultValues(Lists.newArrayList("3"))
            .inputType(ConfigInputType.INTEGER.getInputType())
            .minValueNum(1)
            .maxValueNum(5)
            .type(BusinessPropertyConfigType.DETAIL_PARAM.getName())
            .mustInput(true)
            .showByFieldAndVal(new ShowByFieldAndVal("second_detail_switch", "on"))
            .build();

    /**
     * Date input shown only when the second channel is on. Together with the end date it bounds a
     * manually triggered pull of historical details, with a span of at most 15 days per its
     * description.
     */
    static final PropertyConfigItem SECOND_DETAIL_HAND_START_DATE = PropertyConfigItem.builder()
            .key("second_detail_hand_start_date")
            .mlName(new MultiLangEnumBridge("交易明细第二通道手动拉取开始日期",
                    "BusinessPropertyConfig_42", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "通过手动执行调度任务，拉取历史交易明细入库第二通道，最大跨度为15天",
                    "BusinessPropertyConfig_43", "ebg-aqap-common")))
            .inputType(ConfigInputType.DATE.getInputType())
            .mustInput(true)
            .showByFieldAndVal(new ShowByFieldAndVal("second_detail_switch", "on"))
            .type(BusinessPropertyConfigType.DETAIL_PARAM.getName())
            .build();

    /**
     * Shares description resource BusinessPropertyConfig_43 with the start date, so both items
     * show the same text. getSecondDetailHandEndDate returns "" if reading fails.
     */
    static final PropertyConfigItem SECOND_DETAIL_HAND_END_DATE = PropertyConfigItem.builder()
            .key("second_detail_hand_end_date")
            .mlName(new MultiLangEnumBridge("交易明细第二通道手动拉取结束日期",
                    "BusinessPropertyConfig_44", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "通过手动执行调度任务，拉取历史交易明细入库第二通道，最大跨度为15天",
                    "BusinessPropertyConfig_43", "ebg-aqap-common")))
            .inputType(ConfigInputType.DATE.getInputType())
            .mustInput(true)
            .showByFieldAndVal(new ShowByFieldAndVal("second_detail_switch", "on"))
            .type(BusinessPropertyConfigType.DETAIL_PARAM.getName())
            .build();

    /**
     * Detail completeness check switch, default on. Its getter's fallback is TRUE, which matches
     * this default; the other switch getters fall back to false.
     */
    static final PropertyConfigItem DETAIL_COMPLETION_CHECK_SWITCH = PropertyConfigItem.builder()
            .key("detail_completion_check_switch")
            .mlName(new MultiLangEnumBridge("交易明细完整性检查开关",
                    "BusinessPropertyConfig_45", "ebg-aqap-common")
            )
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "为开时按检查时间范围检查历史交易明细是否完整，为关则不检查。",
                    "BusinessPropertyConfig_46", "ebg-aqap-common")))
            .mlSourceNames(mlOffOnCN)
            .sourceValues(offOnEN)
            .defaultValues(defaultOn)
            .mustInput(true)
            .type(BusinessPropertyConfigType.DETAIL_PARAM.getName())
            .build();

    /**
     * Each value "a,b" is a window from a days ago to b days ago: "1,0" is the previous day, and
     * "60,30" is the span between 60 and 30 days back. It is shown only while
     * detail_completion_check_switch is "on".
     */
    static final PropertyConfigItem DETAIL_COMPLETION_CHECK_SCOPE = PropertyConfigItem.builder()
            .key("detail_completion_check_scope")
            .mlName(new MultiLangEnumBridge("交易明细完整性检查时间范围",
                    "BusinessPropertyConfig_47", "ebg-aqap-common")
            )
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "交易明细完整性检查开关为开时生效，表示检查特定时间范围的历史交易明细完整性，1,0表示前一天；7,0表示前7天内；30,0表示前30天内；60,30表示前60天到前30天之间。",
                    "BusinessPropertyConfig_48", "ebg-aqap-common")))
            .sourceNames(Lists.newArrayList("1,0", "7,0", "30,0", "60,30"))
            .sourceValues(Lists.newArrayList("1,0", "7,0", "30,0", "60,30"))
            .defaultValues(Lists.newArrayList("1,0"))
            .mustInput(true)
            .showByFieldAndVal(new ShowByFieldAndVal("detail_completion_check_switch", "on"))
            .type(BusinessPropertyConfigType.DETAIL_PARAM.getName())
            .build();

    /**
     * Minutes around midnight during which detail queries are blocked. With the default 60 the
     * window is 23:00 to 01:00, and "0" turns the restriction off. getDetailSearchRestrictScope
     * returns 60 on failure.
     */
    static final PropertyConfigItem DETAIL_SEARCH_RESTRICT_SCOPE = PropertyConfigItem.builder()
            .key("detail_search_restrict_scope")
            .mlName(new MultiLangEnumBridge("零点交易明细查询控制",
                    "BusinessPropertyConfig_49", "ebg-aqap-common")
            )
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "单位：分钟，默认为60分钟，表示0点前后60分钟范围内（23:00~01:00）,不允许进行交易明细查询， 0表示不控制交易明细查询。",
                    "BusinessPropertyConfig_50", "ebg-aqap-common")))
            .sourceNames(Lists.newArrayList("0", "30", "60", "90"))
            .sourceValues(Lists.newArrayList("0", "30", "60", "90"))
            .defaultValues(Lists.newArrayList("60"))
            .mustInput(true)
            .type(BusinessPropertyConfigType.DETAIL_PARAM.getName())
            .build();

    /**
     * First of four proxy login items. The user name is plain input, while the password, secret
     * key and vector below use password input.
     */
    public static final PropertyConfigItem PROXY_USER_NAME = PropertyConfigItem.builder()
            .key("PROXY_USER_NAME")
            .mlName(new MultiLangEnumBridge("代理程序登录用户名",
                    "BusinessPropertyConfig_60", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "登录代理程序的用户名。",
                    "BusinessPropertyConfig_61", "ebg-aqap-common")))
            .type(BusinessPropertyConfigType.PROXY_PARAM.getName())
            .build();
    /**
     * Proxy password, entered through password input.
     */
    public static final PropertyConfigItem PROXY_USER_AUTHOR = PropertyConfigItem.builder()
            .key("PROXY_USER_AUTHOR")
            .mlName(new MultiLangEnumBridge("代理程序登录用户密码",
                    "BusinessPropertyConfig_62", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "登录代理程序的用户密码。",
                    "BusinessPropertyConfig_63", "ebg-aqap-common")))
            .type(BusinessPropertyConfigType.PROXY_PARAM.getName())
            .inputType(ConfigInputType.PASSWORD.getInputType())
            .build();
    /**
     * Encryption and decryption key for the proxy; per its description it is generated in the
     * proxy program.
     */
    public static final PropertyConfigItem PROXY_SECRET = PropertyConfigItem.builder()
            .key("PROXY_SECRET")
            .mlName(new MultiLangEnumBridge("代理程序秘钥",
                    "BusinessPropertyConfig_64", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "代理程序加解密秘钥，请在代理程序生成。",
                    "BusinessPropertyConfig_65", "ebg-aqap-common")))
            .type(BusinessPropertyConfigType.PROXY_PARAM.getName())
            .inputType(ConfigInputType.PASSWORD.getInputType())
            .build();
    /**
     * Encryption vector; per its description it must be the same value entered in the proxy
     * program.
     */
    public static final PropertyConfigItem PROXY_SECRET_VI = PropertyConfigItem.builder()
            .key("PROXY_SECRET_VI")
            .mlName(new MultiLangEnumBridge("代理程序加密向量",
                    "BusinessPropertyConfig_66", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "代理程序加密向量，跟代理程序填写保持一致。",
                    "BusinessPropertyConfig_67", "ebg-aqap-common")))
            .type(BusinessPropertyConfigType.PROXY_PARAM.getName())
            .inputType(ConfigInputType.PASSWORD.getInputType())
            .build();

    /**
     * True/false item, default true, checked by trueFalseChecker. When true, a payment whose
     * submission fails because the front-end machine cannot be reached is not resubmitted and is
     * set to failed.
     */
    static final PropertyConfigItem PAY_FAIL_ON_NETWORK_ERROR = PropertyConfigItem.builder()
            .key("pay_fail_on_network_error")
            .mlName(new MultiLangEnumBridge("付款不重发",
                    "BusinessPropertyConfig_0", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "网络原因(银企与前置机通讯异常)导致数据提交失败时，该笔付款不再提交，会被置为交易失败",
                    "BusinessPropertyConfig_1", "ebg-aqap-common")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .checkers(Lists.newArrayList(trueFalseChecker))
            .minValueNum(1)
            .maxValueNum(1)
            .type(BusinessPropertyConfigType.PAY_PARAM.getName())
            .mustInput(true)
            .build();

    /**
     * Reads the selected minute interval as an int. A missing or unparsable value makes the call
     * throw, and the method then returns 30, not the item default of 5.
     */
    public static int getTodayDetailLimitTime() {
        try {
            return TODAY_DETAIL_LIMITTIME.getCurrentValueAsInt();
        } catch (Exception e) {
            return 30;
        }
    }

    public static int getBalanceLimitTime() {
        return 0;
    }

    /**
     * No try/catch here, so any failure in reading or converting the value reaches the caller.
     */
    public static boolean isOpenUseTransFer() {
        return USECN_TRANSFER.getCurrentValueAsBoolean();
    }

    /**
     * Like isOpenUseTransFer, this getter lets failures propagate to the caller.
     */
    public static boolean isSearchFromBankLimit1Year() {
        return SEARCH_FROM_BANK_LIMIT1YEAR.getCurrentValueAsBoolean();
    }

    /**
     * Starts at false and keeps it if the read throws, so a broken or missing value means the
     * large-payment SMS is off.
     */
    public static boolean isBigPaymentNoticeEnable() {
        boolean currentValueAsBoolean = false;
        try {
            currentValueAsBoolean = BIGMONEY_PAYMENT_NOTICE_ENABLE.getCurrentValueAsBoolean();
        } catch (Exception e) {

        }

        return currentValueAsBoolean;
    }

    public static boolean isPaymentExceptionNoticeEnable() {
        return false;
    }

    /**
     * Parses the first default value of SEARCH_FROM_BANK_MAX_NUM; with the default list ["3"] this
     * returns 3.
     */
    public static int getSearchFromBankMaxNumDefualtValue() {
        return Integer.parseInt(SEARCH_FROM_BANK_MAX_NUM.getDefaultValues().get(0));
    }

    /**
     * A current value such as "abc", or null, makes parseInt throw NumberFormatException, and the
     * method then returns the parsed default, 3.
     */
    public static int getSearchFromBankMaxNum() {
        String maxNum = SEARCH_FROM_BANK_MAX_NUM.getCurrentValue();
        try {
            return Integer.parseInt(maxNum);
        } catch (Exception e) {
            return getSearchFromBankMaxNumDefualtValue();
        }
    }

    /**
     * BigDecimal keeps the amount exact, so "5000.50" stays 5000.50. A null amount makes the
     * constructor throw NullPointerException, and a malformed one throws NumberFormatException;
     * both return 0.
     */
    public static BigDecimal getBigMoneyPaymentNoticeAmount() {
        String amount = BIGMONEY_PAYMENT_NOTICE_AMOUNT.getCurrentValue();
        try {
            return new BigDecimal(amount);
        } catch (Exception e) {
            return new BigDecimal(0);
        }
    }

    /**
     * Returns the configured cap, or 200 when the value cannot be parsed, which equals the item
     * default.
     */
    public static int getQueryPayLimitNum() {
        try {
            int limitNum = Integer.parseInt(QUERY_PAY_COUNT_LIMIT.getCurrentValue());
            return limitNum;
        } catch (Exception e) {
            return 200;
        }
    }

    /**
     * @return String
     * @Description 获取代理上传使用的sftp协议端口
     */
    public static final String getReceiptProxySftpPort() {
        return "0";
    }

    /**
     * @return String
     * @Description 获取代理上传使用的sftp协议用户名
     */
    public static final String getReceiptProxySftpUser() {
        return "";
    }

    /**
     * @return String
     * @Description 获取代理上传使用的sftp协议用户密码
     */
    public static final String getReceiptProxySftpPwd() {
        return "";
    }

    /**
     * @return boolean 是否进行提交银行付款的重复记录校验
     * @Description 是否进行提交银行付款的重复记录校验 默认为不开启
     */
    public static final boolean isPaymentIsSameInTimeLimited() {
        return false;
    }

    /**
     * @Desc 回单及明细，未来日期查询是否开启
     */
    public static final boolean isSearchFromFutureDate() {
        // Boolean.FALSE is auto-unboxed to the primitive return type when the read throws.
        try {
            boolean currentValueAsBoolean = SEARCH_FROM_FUTURE_DATE.getCurrentValueAsBoolean();
            return currentValueAsBoolean;
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    /**
     * @Desc 交易明细第二通道查询开关
     */
    public static final boolean isOpenSecondDetailSwitch() {
        // Returns false if reading the switch fails, so the second channel is treated as off.
        try {
            boolean currentValueAsBoolean = SECOND_DETAIL_SWITCH.getCurrentValueAsBoolean();
            return currentValueAsBoolean;
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    /**
     * @return boolean 明细完整性检查开关
     * @Desc 明细完整性检查开关
     */
    public static final boolean isOpenDetailCompletionCheckSwitch() {
        // Falls back to true, matching the item default of on, so the completeness check stays
        // enabled when the value cannot be read.
        try {
            boolean currentValueAsBoolean = DETAIL_COMPLETION_CHECK_SWITCH.getCurrentValueAsBoolean();
            return currentValueAsBoolean;
        } catch (Exception e) {
            return Boolean.TRUE;
        }
    }

    /**
     * @return String 交易明细第二通道，手动拉取开始时间
     * @Desc 交易明细第二通道，手动拉取开始时间
     */
    public static final String getSecondDetailHandStartDate() {
        // Returns "" on failure, so callers must handle an empty date string as well as a real
        // date.
        try {
            return SECOND_DETAIL_HAND_START_DATE.getCurrentValue();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @return String 交易明细第二通道，手动拉取结束时间
     * @Desc 交易明细第二通道，手动拉取结束时间
     */
    public static final String getSecondDetailHandEndDate() {
        try {
            return SECOND_DETAIL_HAND_END_DATE.getCurrentValue();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @return String 明细完整性检查时间范围
     * @Desc 明细完整性检查时间范围
     */
    public static final String getDetailCompletionCheckScope() {
        // Falls back to "1,0", the same as the item default, meaning the previous day.
        try {
            return DETAIL_COMPLETION_CHECK_SCOPE.getCurrentValue();
        } catch (Exception e) {
            return "1,0";
        }
    }

    /**
     * @return Integer 零点附近禁止交易明细查询的时间范围
     * @Desc 零点附近禁止交易明细查询的时间范围
     */
    public static final Integer getDetailSearchRestrictScope() {
        // Parses the minute window, for example "90" to 90; an unparsable value yields 60.
        try {
            return Integer.parseInt(DETAIL_SEARCH_RESTRICT_SCOPE.getCurrentValue());
        } catch (Exception e) {
            return 60;
        }
    }

    /**
     * @return int 交易明细第二通道查询天数
     * @Desc 交易明细第二通道查询天数
     */
    public static final int getSecondDetailDays() {
        // Parses N for the T-N..T-1 range; any failure yields 3, matching the item default.
        try {
            int limitNum = Integer.parseInt(SECOND_DETAIL_DAYS.getCurrentValue());
            return limitNum;
        } catch (Exception e) {
            return 3;
        }
    }

    public static boolean isPayPriorityOpen() {
        return false;
    }

    /**
     * 用来获取模拟付款的最大线程数
     */
    public static int getThreadMaxNum() {
        // Reads the JVM system property ebg_simPayThreadNum, not a configuration item.
        // Long.getLong returns null when it is absent or not a valid long, which gives 100. A
        // value above Integer.MAX_VALUE, for example 3000000000, makes toIntExact throw
        // ArithmeticException, which is caught and also returns 100. Zero or negative values are
        // returned unchanged.
        try {
            Long num = Long.getLong("ebg_simPayThreadNum");
            if (num == null) {
                return 100;
            }
            return Math.toIntExact(num);
        } catch (Throwable t) {
            return 100;
        }
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Builds a new list on each call, so callers cannot change the set of items the framework
        // sees; the items inside are still the shared static instances. This method returns only
        // the items named here.
        return Lists.newArrayList(NO_LONGER_QUERY_PAY_INTERVAL, BIGMONEY_PAYMENT_NOTICE_ENABLE, BIGMONEY_PAYMENT_NOTICE_AMOUNT, TODAY_DETAIL_LIMITTIME, SEARCH_FROM_BANK_LIMIT1YEAR, SEARCH_FROM_BANK_MAX_NUM, SECOND_DETAIL_SWITCH,
                SECOND_DETAIL_DAYS, SECOND_DETAIL_HAND_START_DATE, SECOND_DETAIL_HAND_END_DATE, DETAIL_COMPLETION_CHECK_SWITCH, DETAIL_COMPLETION_CHECK_SCOPE, DETAIL_SEARCH_RESTRICT_SCOPE, QUERY_PAY_COUNT_LIMIT, SEARCH_FROM_FUTURE_DATE,
                cosmicApiUrl, cosmicAppId, cosmicAppSecuret, cosmicUserName, uploadPeriod, PROXY_USER_NAME, PROXY_USER_AUTHOR, PROXY_SECRET, PROXY_SECRET_VI);
    }

    @Override
    public String getPropertyConfigID() {
        // Identifier under which this configuration group is registered.
        return "common_business";
    }

    @Override
    public PropertyName getPropertyName() {
        return PropertyName.COMMON_BUSINESS;
    }

    @Override
    public String getConfigName() {
        // Loads the localized group name from resource BusinessPropertyConfig_51, using the
        // Chinese text as the default.
        return ResManager.loadKDString("业务配置",
                "BusinessPropertyConfig_51", "ebg-aqap-common");
    }

    @Override
    public String getConfigDesc() {
        // Loads the localized group description from resource BusinessPropertyConfig_52.
        return ResManager.loadKDString("通用业务配置",
                "BusinessPropertyConfig_52", "ebg-aqap-common");
    }
}
