/*
 * Lists the route criteria that serve as tree levels and node names, each with a stable key and a
 * localized label. The key from getName is stored as the node name and is used to find reusable
 * nodes. getDesc loads the label text in the current language on every call. The tree order comes
 * from PayRouteCollection.transTNodes, not from the order of these constants.
 */
package kd.ebg.aqap.business.payment.route;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public enum PayRouteEnum {
    BANK_VERSION("bankVersion", new MultiLangEnumBridge("银行版本", "PayRouteEnum_0", "ebg-aqap-business")),//银行版本
    BIZ_TYPE("bizType", new MultiLangEnumBridge("付款类型", "PayRouteEnum_1", "ebg-aqap-business")),// 付款类型
    INDIVIDUAL("individual", new MultiLangEnumBridge("对私付款", "PayRouteEnum_2", "ebg-aqap-business")),//对私付款
    MERGE("merge", new MultiLangEnumBridge("并笔付款", "PayRouteEnum_3", "ebg-aqap-business")),//并笔付款
    SAME_BANK("sameBank", new MultiLangEnumBridge("同行转账", "PayRouteEnum_4", "ebg-aqap-business")),//同行转账
    USE_CN("useCN", new MultiLangEnumBridge("付款用途", "PayRouteEnum_5", "ebg-aqap-business")),//付款用途
    CURRENCY("currency", new MultiLangEnumBridge("银行币别", "PayRouteEnum_6", "ebg-aqap-business")),//银行币别
    SINGLE("single", new MultiLangEnumBridge("付款笔数", "PayRouteEnum_7", "ebg-aqap-business")),//付款笔数
    BUS_CONFIG("busconfig", new MultiLangEnumBridge("配置项", "PayRouteEnum_8", "ebg-aqap-business")),//配置项
    IMPL("impl", new MultiLangEnumBridge("银行付款接口", "PayRouteEnum_9", "ebg-aqap-business")),//银行付款接口
    URGENT("urgent", new MultiLangEnumBridge("加急付款", "PayRouteEnum_11", "ebg-aqap-business")),
    OTHER("other", new MultiLangEnumBridge("其他", "PayRouteEnum_10", "ebg-aqap-business")); // 其他

    PayRouteEnum(String name, MultiLangEnumBridge desc) {
        this.name = name;
        this.desc = desc;
    }

    /**
     * Compared case-insensitively with node names when PayRouteCollection looks for a node to
     * reuse.
     */
    private String name;
    private MultiLangEnumBridge desc;

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc.loadKDString();
    }
}
