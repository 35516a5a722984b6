/*
 * Turns free-text payment explanations into standard payment-use labels and classifies payments by
 * their use. getUseKey scans an explanation for the first keyword from USECN_KEYS that it
 * contains, and getUse and getUseNotNull look that keyword up in USEMAP. USEMAP's keys reuse the
 * resource ids of the keywords. The isX predicates read a PaymentInfo's use code and use text,
 * handle only the code "-1", and throw a service exception for any other code. isTransUp and
 * isTransDown call isTransfer first and reject payments that are neither an upward nor a downward
 * transfer.
 */
package kd.ebg.aqap.common.framework.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * All members are static; both lookup tables are built once when the class loads and are only read
 * afterwards by the methods below.
 */
public class UseConvertor {

    /**
     * Resource group passed to every ResManager.loadKDString call; being a compile-time constant
     * it is already set when the static tables below are initialised.
     */
    private static final String EBAPPLICATION = "ebg-aqap-common";

    /**
     * Keyword list that getUseKey scans in order; this initialiser runs before the static block
     * that fills USEMAP.
     */
    private static final String[] USECN_KEYS = getUsecnKeys();

    /**
     * Order matters because getUseKey stops at the first keyword the text contains. 基金赎回 and 基金撤销
     * come before 基金, so text containing 基金赎回 keeps that key instead of falling to 基金. 交通 precedes
     * 补贴, so 代发交通补贴 resolves to 交通. 其他 is last, so it wins only when nothing earlier matches.
     * Every one of the 37 keywords here has a USEMAP put under the same resource id.
     */
    private static String[] getUsecnKeys() {
        return new String[]{
                ResManager.loadKDString("工资","UseConvertor_3",EBAPPLICATION,new Object[0]),
                ResManager.loadKDString("佣金","UseConvertor_7",EBAPPLICATION,new Object[0]),
                ResManager.loadKDString("报销","UseConvertor_5",EBAPPLICATION,new Object[0]),
                ResManager.loadKDString("差旅","UseConvertor_8",EBAPPLICATION,new Object[0]),
                ResManager.loadKDString("杂费","UseConvertor_9",EBAPPLICATION,new Object[0]),
                ResManager.loadKDString("上划","UseConvertor_10",EBAPPLICATION,new Object[0]),
                ResManager.loadKDString("下拨","UseConvertor_11",EBAPPLICATION,new Object[0]),
                ResManager.loadKDString("保险","UseConvertor_12",EBAPPLICATION,new Object[0]),
                ResManager.loadKDString("稿费","UseConvertor_13",EBAPPLICATION,new Object[0]),
                ResManager.loadKDString("交通","UseConvertor_14",EBAPPLICATION,new Object[0]),
                ResManager.loadKDString("货款","UseConvertor_15",EBAPPLICATION,new Object[0]),
                ResManager.loadKDString("小商品","UseConvertor_16",EBAPPLICATION,new Object[0]),
                ResManager.loadKDString("保费","UseConvertor_17",EBAPPLICATION,new Object[0]),
                ResManager.loadKDString("基金赎回","UseConvertor_18",EBAPPLICATION,new Object[0]),
                ResManager.loadKDString("基金撤销","UseConvertor_19",EBAPPLICATION,new Object[0]),
                ResManager.loadKDString("基金","UseConvertor_20",EBAPPLICATION,new Object[0]),
                ResManager.loadKDString("期货","UseConvertor_21",EBAPPLICATION,new Object[0]),
                ResManager.loadKDString("劳务","UseConvertor_22",EBAPPLICATION,new Object[0]),
                ResManager.loadKDString("补贴","UseConvertor_23",EBAPPLICATION,new Object[0]),
                ResManager.loadKDString("奖金","UseConvertor_24",EBAPPLICATION,new Object[0]),
                ResManager.loadKDString("年金","UseConvertor_25",EBAPPLICATION,new Object[0]),
                ResManager.loadKDString("纳税","UseConvertor_26",EBAPPLICATION,new Object[0]),
                ResManager.loadKDString("助学","UseConvertor_27",EBAPPLICATION,new Object[0]),
                ResManager.loadKDString("产品收购","UseConvertor_28",EBAPPLICATION,new Object[0]),
                ResManager.loadKDString("继承","UseConvertor_29",EBAPPLICATION,new Object[0]),
                ResManager.loadKDString("代返还","UseConvertor_30",EBAPPLICATION,new Object[0]),
                ResManager.loadKDString("证券交易","UseConvertor_31",EBAPPLICATION,new Object[0]),
                ResManager.loadKDString("个人贷款","UseConvertor_32",EBAPPLICATION,new Object[0]),
                ResManager.loadKDString("业务","UseConvertor_33",EBAPPLICATION,new Object[0]),
                ResManager.loadKDString("理赔","UseConvertor_34",EBAPPLICATION,new Object[0]),
                ResManager.loadKDString("养老","UseConvertor_35",EBAPPLICATION,new Object[0]),
                ResManager.loadKDString("福利","UseConvertor_36",EBAPPLICATION,new Object[0]),
                ResManager.loadKDString("水电","UseConvertor_37",EBAPPLICATION,new Object[0]),
                ResManager.loadKDString("公积金","UseConvertor_38",EBAPPLICATION,new Object[0]),
                ResManager.loadKDString("招待费","UseConvertor_39",EBAPPLICATION,new Object[0]),
                ResManager.loadKDString("演出","UseConvertor_40",EBAPPLICATION,new Object[0]),
                ResManager.loadKDString("其他","UseConvertor_41",EBAPPLICATION,new Object[0])
        };
    }

    /**
     * Maps each keyword to its standard use label. Some keywords map to themselves (工资 to 工资),
     * others to a longer label (上划 to 资金上划, 小商品 to 个人小件商品付款).
     */
    private static final Map<String, String> USEMAP = new HashMap<>();

    static {
        // The puts follow a different order from USECN_KEYS; their order has no effect on
        // matching, which follows the array alone.
        USEMAP.put(ResManager.loadKDString("工资","UseConvertor_3",EBAPPLICATION,new Object[0]), ResManager.loadKDString("工资","UseConvertor_3",EBAPPLICATION,new Object[0])); //工资
        USEMAP.put(ResManager.loadKDString("差旅","UseConvertor_8",EBAPPLICATION,new Object[0]), ResManager.loadKDString("差旅费","UseConvertor_42",EBAPPLICATION,new Object[0])); //差旅费
        USEMAP.put(ResManager.loadKDString("其他","UseConvertor_41",EBAPPLICATION,new Object[0]), ResManager.loadKDString("代发其他","UseConvertor_43",EBAPPLICATION,new Object[0])); //代发其他
        USEMAP.put(ResManager.loadKDString("佣金","UseConvertor_7",EBAPPLICATION,new Object[0]), ResManager.loadKDString("佣金","UseConvertor_7",EBAPPLICATION,new Object[0])); //佣金
        USEMAP.put(ResManager.loadKDString("报销","UseConvertor_5",EBAPPLICATION,new Object[0]), ResManager.loadKDString("报销","UseConvertor_5",EBAPPLICATION,new Object[0])); //报销
        USEMAP.put(ResManager.loadKDString("杂费","UseConvertor_9",EBAPPLICATION,new Object[0]), ResManager.loadKDString("杂费","UseConvertor_9",EBAPPLICATION,new Object[0])); //杂费
        USEMAP.put(ResManager.loadKDString("交通","UseConvertor_14",EBAPPLICATION,new Object[0]), ResManager.loadKDString("代发交通费","UseConvertor_44",EBAPPLICATION,new Object[0])); //代发交通费
        // 资金上划 and 资金下拨 are loaded with the same resource ids (UseConvertor_0 and UseConvertor_1)
        // that isTransfer, isTransUp and isTransDown compare against. A use text produced by
        // getUse for 上划 or 下拨 is therefore recognised as a transfer.
        USEMAP.put(ResManager.loadKDString("上划","UseConvertor_10",EBAPPLICATION,new Object[0]), ResManager.loadKDString("资金上划","UseConvertor_0",EBAPPLICATION,new Object[0])); //资金上划
        USEMAP.put(ResManager.loadKDString("下拨","UseConvertor_11",EBAPPLICATION,new Object[0]), ResManager.loadKDString("资金下拨","UseConvertor_1",EBAPPLICATION,new Object[0])); //资金下拨
        USEMAP.put(ResManager.loadKDString("保险","UseConvertor_12",EBAPPLICATION,new Object[0]), ResManager.loadKDString("保险到期还款 ","UseConvertor_45",EBAPPLICATION,new Object[0])); //保险到期还款
        USEMAP.put(ResManager.loadKDString("理赔","UseConvertor_34",EBAPPLICATION,new Object[0]), ResManager.loadKDString("理赔支付","UseConvertor_46",EBAPPLICATION,new Object[0])); //理赔支付
        USEMAP.put(ResManager.loadKDString("业务","UseConvertor_33",EBAPPLICATION,new Object[0]), ResManager.loadKDString("业务支付","UseConvertor_47",EBAPPLICATION,new Object[0])); //业务支付
        USEMAP.put(ResManager.loadKDString("养老","UseConvertor_35",EBAPPLICATION,new Object[0]), ResManager.loadKDString("代发养老金","UseConvertor_48",EBAPPLICATION,new Object[0])); //代发养老金
        USEMAP.put(ResManager.loadKDString("福利","UseConvertor_36",EBAPPLICATION,new Object[0]), ResManager.loadKDString("福利费","UseConvertor_49",EBAPPLICATION,new Object[0])); //福利费
        USEMAP.put(ResManager.loadKDString("水电","UseConvertor_37",EBAPPLICATION,new Object[0]), ResManager.loadKDString("水电费","UseConvertor_50",EBAPPLICATION,new Object[0])); //水电费
        USEMAP.put(ResManager.loadKDString("公积金","UseConvertor_38",EBAPPLICATION,new Object[0]), ResManager.loadKDString("公积金","UseConvertor_38",EBAPPLICATION,new Object[0])); //公积金
        USEMAP.put(ResManager.loadKDString("演出","UseConvertor_40",EBAPPLICATION,new Object[0]), ResManager.loadKDString("演出费","UseConvertor_51",EBAPPLICATION,new Object[0])); //演出费
        USEMAP.put(ResManager.loadKDString("稿费","UseConvertor_13",EBAPPLICATION,new Object[0]), ResManager.loadKDString("稿费","UseConvertor_13",EBAPPLICATION,new Object[0])); //稿费
        USEMAP.put(ResManager.loadKDString("货款","UseConvertor_15",EBAPPLICATION,new Object[0]), ResManager.loadKDString("货款","UseConvertor_15",EBAPPLICATION,new Object[0])); //货款
        USEMAP.put(ResManager.loadKDString("小商品","UseConvertor_16",EBAPPLICATION,new Object[0]), ResManager.loadKDString("个人小件商品付款","UseConvertor_52",EBAPPLICATION,new Object[0])); //个人小件商品付款
        USEMAP.put(ResManager.loadKDString("保费","UseConvertor_17",EBAPPLICATION,new Object[0]), ResManager.loadKDString("保费退还","UseConvertor_53",EBAPPLICATION,new Object[0])); //保费退还
        USEMAP.put(ResManager.loadKDString("基金","UseConvertor_20",EBAPPLICATION,new Object[0]), ResManager.loadKDString("基金分红","UseConvertor_54",EBAPPLICATION,new Object[0])); //基金分红
        USEMAP.put(ResManager.loadKDString("期货","UseConvertor_21",EBAPPLICATION,new Object[0]), ResManager.loadKDString("期货投资本金和收益","UseConvertor_55",EBAPPLICATION,new Object[0])); //期货投资本金和收益
        USEMAP.put(ResManager.loadKDString("劳务","UseConvertor_22",EBAPPLICATION,new Object[0]), ResManager.loadKDString("劳务费","UseConvertor_56",EBAPPLICATION,new Object[0])); //劳务费
        USEMAP.put(ResManager.loadKDString("补贴","UseConvertor_23",EBAPPLICATION,new Object[0]), ResManager.loadKDString("补贴","UseConvertor_23",EBAPPLICATION,new Object[0])); //补贴
        USEMAP.put(ResManager.loadKDString("奖金","UseConvertor_24",EBAPPLICATION,new Object[0]), ResManager.loadKDString("奖金","UseConvertor_24",EBAPPLICATION,new Object[0])); //奖金
        USEMAP.put(ResManager.loadKDString("年金","UseConvertor_25",EBAPPLICATION,new Object[0]), ResManager.loadKDString("企业年金","UseConvertor_57",EBAPPLICATION,new Object[0])); //企业年金
        USEMAP.put(ResManager.loadKDString("基金赎回","UseConvertor_18",EBAPPLICATION,new Object[0]), ResManager.loadKDString("基金赎回","UseConvertor_18",EBAPPLICATION,new Object[0])); //基金赎回
        USEMAP.put(ResManager.loadKDString("纳税","UseConvertor_26",EBAPPLICATION,new Object[0]), ResManager.loadKDString("纳税退还","UseConvertor_58",EBAPPLICATION,new Object[0])); //纳税退还
        USEMAP.put(ResManager.loadKDString("助学","UseConvertor_27",EBAPPLICATION,new Object[0]), ResManager.loadKDString("助学金","UseConvertor_59",EBAPPLICATION,new Object[0])); //助学金
        USEMAP.put(ResManager.loadKDString("产品收购","UseConvertor_28",EBAPPLICATION,new Object[0]), ResManager.loadKDString("农、副、矿产品收购款","UseConvertor_60",EBAPPLICATION,new Object[0])); //农、副、矿产品收购款
        USEMAP.put(ResManager.loadKDString("继承","UseConvertor_29",EBAPPLICATION,new Object[0]), ResManager.loadKDString("继承或赠与款项","UseConvertor_61",EBAPPLICATION,new Object[0])); //继承或赠与款项
        USEMAP.put(ResManager.loadKDString("基金撤销","UseConvertor_19",EBAPPLICATION,new Object[0]), ResManager.loadKDString("基金撤销","UseConvertor_19",EBAPPLICATION,new Object[0])); //基金撤销
        USEMAP.put(ResManager.loadKDString("代返还","UseConvertor_30",EBAPPLICATION,new Object[0]), ResManager.loadKDString("代返还","UseConvertor_30",EBAPPLICATION,new Object[0])); //代返还
        USEMAP.put(ResManager.loadKDString("招待费","UseConvertor_39",EBAPPLICATION,new Object[0]), ResManager.loadKDString("招待费","UseConvertor_39",EBAPPLICATION,new Object[0])); //招待费
        USEMAP.put(ResManager.loadKDString("证券交易","UseConvertor_31",EBAPPLICATION,new Object[0]), ResManager.loadKDString("证券交易结算资金 ","UseConvertor_62",EBAPPLICATION,new Object[0])); //证券交易结算资金
        USEMAP.put(ResManager.loadKDString("个人贷款","UseConvertor_32",EBAPPLICATION,new Object[0]), ResManager.loadKDString("个人贷款转存 ","UseConvertor_63",EBAPPLICATION,new Object[0])); //个人贷款转存
    }

    /**
     * Returns the label for the first keyword found in explain. For example, 3月工资 matches 工资 and
     * returns 工资. 出差差旅报销 matches 报销 before 差旅, because 报销 is earlier in the array, and returns 报销.
     * When no keyword matches, the map is queried with the empty key.
     */
    public static String getUse(String explain) {
        return USEMAP.get(getUseKey(explain));
    }

    /**
     * Same lookup as getUse, but when the label comes back empty or missing the caller's own
     * explain text is returned unchanged, so callers get the raw text rather than no use at all.
     */
    public static String getUseNotNull(String explain) {
        String result = USEMAP.get(getUseKey(explain));
        if (StrUtil.isEmpty(result)) {
            result = explain;
        }
        return result;
    }

    /**
     * Linear scan in USECN_KEYS order, not in the order words appear in the text; the first
     * keyword occurring anywhere in explain wins and the loop stops. Empty input skips the scan
     * and returns the empty string, as does text with no keyword, so the result is never null.
     */
    public static String getUseKey(String explain) {
        String useKey = "";
        if (!StrUtil.isEmpty(explain)) {
            for (String key : USECN_KEYS) {
                // indexOf tests containment, so a keyword embedded in a longer word still matches,
                // e.g. 保险费 yields 保险.
                if (explain.indexOf(key) != -1) {
                    useKey = key;
                    break;
                }
            }
        }
        return useKey;
    }

    /**
     * Only use code -1 is handled. The result is true only when the use text equals 资金上划 or 资金下拨
     * in full, so 资金上划款 gives false. Any other code, including a null one, throws a service
     * exception that carries the code.
     */
    public static boolean isTransfer(PaymentInfo paymentInfo) {
        String useCode = paymentInfo.getUseCode();
        String useCn = paymentInfo.getUseCN();
        if ("-1".equals(useCode)) {
            return ResManager.loadKDString("资金上划","UseConvertor_0",EBAPPLICATION,new Object[0]).equals(useCn) || ResManager.loadKDString("资金下拨","UseConvertor_1",EBAPPLICATION,new Object[0]).equals(useCn);
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("尚未实现付款用途统一编码%s","UseConvertor_64",EBAPPLICATION,new Object[0]), paymentInfo.getUseCode())); // 尚未实现付款用途统一编码
        }
    }

    /**
     * Exact match on 工资 or 代发工资 under code -1. Text such as 3月工资 returns false here, unlike
     * getUseKey, which matches by containment. Other codes throw.
     */
    public static boolean isSalary(PaymentInfo paymentInfo) {
        if ("-1".equals(paymentInfo.getUseCode())) {
            return ResManager.loadKDString("工资","UseConvertor_3",EBAPPLICATION,new Object[0]).equals(paymentInfo.getUseCN()) || ResManager.loadKDString("代发工资","UseConvertor_4",EBAPPLICATION,new Object[0]).equals(paymentInfo.getUseCN());
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("尚未实现付款用途统一编码%s","UseConvertor_64",EBAPPLICATION,new Object[0]), paymentInfo.getUseCode()));
        }
    }

    /**
     * Unlike isTransfer and isSalary, this tests containment, so any use text with 报销 anywhere,
     * e.g. 差旅报销, is true. An empty use text returns false instead of reaching contains.
     */
    public static boolean isReim(PaymentInfo paymentInfo) {
        if ("-1".equals(paymentInfo.getUseCode())) {
            if (!StringUtils.isEmpty(paymentInfo.getUseCN())) {
                return paymentInfo.getUseCN().contains(ResManager.loadKDString("报销","UseConvertor_5",EBAPPLICATION,new Object[0]));
            }

            return false;
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("尚未实现付款用途统一编码%s","UseConvertor_64",EBAPPLICATION,new Object[0]), paymentInfo.getUseCode()));
        }
    }

    /**
     * Intended only for payments already known to be transfers. With code -1 it calls isTransfer
     * and throws a development-error exception if the text is neither 资金上划 nor 资金下拨. A false
     * result therefore means 资金下拨, not just any non-upward use.
     */
    public static boolean isTransUp(PaymentInfo paymentInfo) {
        String useCode = paymentInfo.getUseCode();
        String useCn = paymentInfo.getUseCN();
        if ("-1".equals(useCode)) {
            // The code is known to be -1 here, so isTransfer can only return a boolean and never
            // reaches its own throwing branch.
            if (!isTransfer(paymentInfo)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("开发错误,不是资金上划,也不是资金下拨","UseConvertor_6",EBAPPLICATION,new Object[0]));
            }

            return ResManager.loadKDString("资金上划","UseConvertor_0",EBAPPLICATION,new Object[0]).equals(useCn);
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("尚未实现付款用途统一编码","UseConvertor_2",EBAPPLICATION,new Object[0]), paymentInfo.getUseCode()));
        }
    }

    /**
     * Mirror of isTransUp: returns true for 资金下拨, false for 资金上划, and throws for any other use
     * text or any code other than -1.
     */
    public static boolean isTransDown(PaymentInfo paymentInfo) {
        String useCode = paymentInfo.getUseCode();
        String useCn = paymentInfo.getUseCN();
        if ("-1".equals(useCode)) {
            if (!isTransfer(paymentInfo)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("开发错误,不是资金上划,也不是资金下拨","UseConvertor_6",EBAPPLICATION,new Object[0]));
            }

            return ResManager.loadKDString("资金下拨","UseConvertor_1",EBAPPLICATION,new Object[0]).equals(useCn);
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("尚未实现付款用途统一编码","UseConvertor_2",EBAPPLICATION,new Object[0]), paymentInfo.getUseCode()));
        }
    }

}
