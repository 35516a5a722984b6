/*
 * Supplies the localized user-facing messages for validation, throttling and result handling. Each
 * method loads a string from ResManager under its own MultiLang_N key in the "ebg-aqap-business"
 * resource group, with the Chinese text as the default. Some methods then fill a %s placeholder
 * with String.format.
 */
package kd.ebg.aqap.business.lang;

import kd.bos.dataentity.resource.ResManager;

public class MultiLang {
    public static String getBankRequestDataEmptyTip() {
        return ResManager.loadKDString("打包后待发送的数据不能为空", "MultiLang_0", "ebg-aqap-business");
    }

    /**
     * The delay is turned into a string before formatting, so 500 yields the message ending in
     * "500毫秒", meaning 500 milliseconds.
     */
    public static String getLimitRateTip(long sleeptime) {
        String time = String.valueOf(sleeptime);
        return String.format(ResManager.loadKDString("接口限流，调用频率为：%s毫秒", "MultiLang_1", "ebg-aqap-business"), time);
    }

    public static String getAccountEmptyTip() {
        return ResManager.loadKDString("账号不能为空", "MultiLang_2", "ebg-aqap-business");
    }
    public static String getIncomeAccountEmptyTip() {
        return ResManager.loadKDString("收款账号不能为空", "MultiLang_3", "ebg-aqap-business");
    }
    public static String getIncomeBankEmptyTip() {
        return ResManager.loadKDString("收款行名不能为空", "MultiLang_4", "ebg-aqap-business");
    }

    /**
     * The whole account string is put into the message, not only the offending characters.
     */
    public static String getIncomeAccountIllegalTip(String account) {
        return String.format(ResManager.loadKDString("收款账号包含非法字符%s", "MultiLang_5", "ebg-aqap-business"), account);
    }

    public static String getAccountNameEmptyTip() {
        return ResManager.loadKDString("账号户名不能为空", "MultiLang_6", "ebg-aqap-business");
    }

    public static String getAccountCnapEmptyTip() {
        return ResManager.loadKDString("账号行名不能为空", "MultiLang_7", "ebg-aqap-business");
    }

    /**
     * Despite its name, this text says the account does not exist in the system rather than that
     * it is empty.
     */
    public static String getAccountIsEmptyTip() {
        return ResManager.loadKDString("此账号在银企云里不存在", "MultiLang_8", "ebg-aqap-business");
    }

    public static String getRequestEmptyTip() {
        return ResManager.loadKDString("请求对象不能为空", "MultiLang_9", "ebg-aqap-business");
    }

    public static String getRequestHeaderEmptyTip() {
        return ResManager.loadKDString("请求头不能为空", "MultiLang_10", "ebg-aqap-business");
    }

    public static String getRequestBodyEmptyTip() {
        return ResManager.loadKDString("请求体不能为空", "MultiLang_11", "ebg-aqap-business");
    }

    /**
     * This text says the batch number must not be empty, while getBatchEmptyTip below says that
     * batchSeqID does not exist.
     */
    public static String getBatchNotEmptyTip() {
        return ResManager.loadKDString("批次号不能为空", "MultiLang_12", "ebg-aqap-business");
    }

    public static String getBatchEmptyTip() {
        return ResManager.loadKDString("batchSeqID 不存在", "MultiLang_13", "ebg-aqap-business");
    }

    /**
     * Tells the user that an error occurred after the request was sent, so the outcome is unknown
     * and will be synchronized later.
     */
    public static String getUnknownStatusTip() {
        return ResManager.loadKDString("请求发出后出现异常，交易结果未知，稍后同步", "MultiLang_14", "ebg-aqap-business");
    }
    public static String getReturnNotEmptyTip() {
        return ResManager.loadKDString("返回对象不能为空值", "MultiLang_15", "ebg-aqap-business");
    }
    public static String getReturnDataEmptyTip() {
        return ResManager.loadKDString("返回的明细不能为空值", "MultiLang_16", "ebg-aqap-business");
    }

}
