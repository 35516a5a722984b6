/*
 * Builds the localized message texts that the service classes use. Each method asks ResManager for
 * the text stored under its own MultiLang_N key in the ebg-aqap-mservice resource project, and
 * passes the Chinese literal alongside that key. Methods that take an argument fill the single %s
 * placeholder with String.format.
 */
package kd.ebg.aqap.mservice.lang;

import kd.bos.dataentity.resource.ResManager;

public class MultiLang {

    /**
     * A null bizType is printed as "null" by String.format instead of failing. The doBiz methods
     * can therefore pass an unmatched or missing name straight through.
     */
    public static String getUnKnowBizTip(String bizType) {
        return String.format(ResManager.loadKDString("未知的业务类型，bizType=%s", "MultiLang_0", "ebg-aqap-mservice"), bizType);
    }

    public static String getCustomCheckTip(String customID) {
        return String.format(ResManager.loadKDString("业务请求租户号与当前租户【%s】不匹配", "MultiLang_1", "ebg-aqap-mservice"), customID);
    }

    public static String getCustomErrorTip(String customID) {
        return String.format(ResManager.loadKDString("业务请求租户号【%s】错误", "MultiLang_2", "ebg-aqap-mservice"), customID);
    }

    /**
     * This text has no placeholder, so it is returned as loaded, with no String.format step.
     */
    public static String getDataEmptyTip() {
        return ResManager.loadKDString("data为空", "MultiLang_3", "ebg-aqap-mservice");
    }

    public static String getLimitTip() {
        return ResManager.loadKDString("全局限流", "MultiLang_4", "ebg-aqap-mservice");
    }

    public static String getSingleLimitTip() {
        return ResManager.loadKDString("单租户限流", "MultiLang_5", "ebg-aqap-mservice");
    }

    /**
     * time is inserted as a string just before the ms unit, so the caller must format the
     * millisecond figure itself.
     */
    public static String getTSOverTimeTip(String time) {
        return String.format(ResManager.loadKDString("请求时效：请求时间戳不能超过银企服务器时间或请求间隔太久，%s ms", "MultiLang_6", "ebg-aqap-mservice"), time);
    }

    public static String getSignCheckErrorTip() {
        return ResManager.loadKDString("验证签名未通过", "MultiLang_7", "ebg-aqap-mservice");
    }

    public static String getEncryptCheckErrorTip() {
        return ResManager.loadKDString("签名验证通过，报文解密失败", "MultiLang_8", "ebg-aqap-mservice");
    }

    /**
     * item is the name of the field that was found empty, and it is placed where the %s marker
     * sits in the loaded text.
     */
    public static String getEmptyCheckTip(String item) {
        return String.format(ResManager.loadKDString("%s不能为空值", "MultiLang_9", "ebg-aqap-mservice"), item);
    }
}
