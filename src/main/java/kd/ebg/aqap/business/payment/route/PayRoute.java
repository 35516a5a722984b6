/*
 * Holds one payment routing rule as plain strings: the bank version and payment type it covers,
 * optional match criteria (private payee, merged payment, same-bank transfer, purpose, currency,
 * payment count, urgency, business-config JSON), the implementation class name it leads to and the
 * rule's data source. isSameNode lets tree building check whether two rules agree on every
 * criterion above a given level. toString renders the non-empty fields as localized "label =
 * value" lines.
 */
package kd.ebg.aqap.business.payment.route;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.string.StringUtils;

public class PayRoute {
    private String id;                 // 路由方案ID
    private String bankVersionID;      // 银行
    private String bizType;            // 付款类型
    /**
     * PayRouteCollection.query compares this, merge and sameBank with String.valueOf of a boolean,
     * so values are expected as "true" or "false" in any case; an empty value means the criterion
     * is not checked.
     */
    private String individual;            // 是否对私
    private String merge;           //并笔付款
    private String sameBank;           //同行付款
    /**
     * A null purpose skips the purpose check. A purpose of only spaces matches every payment
     * purpose except the localized 工资 label. Any other value must equal the payment's purpose,
     * ignoring case.
     */
    private String useCn;              // 付款用途
    private String currency;           //银行币别
    private String single;          //付款笔数
    private String urgent;          //加急付款
    /**
     * JSON object mapping BANK_BUSINESS property keys to expected values; it is parsed both when
     * matching a payment and when building the tree, where each entry becomes its own node.
     */
    private String busconfig;          // 业务配置
    private String accprop;              //银行账号属性
    private String impl;        //接口实现类
    private String source;              //路由数据来源

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getMerge() {
        return merge;
    }

    public void setMerge(String merge) {
        this.merge = merge;
    }

    public String getSameBank() {
        return sameBank;
    }

    public void setSameBank(String sameBank) {
        this.sameBank = sameBank;
    }

    public String getUseCn() {
        return useCn;
    }

    public void setUseCn(String useCn) {
        this.useCn = useCn;
    }

    public String getBusconfig() {
        return busconfig;
    }

    public void setBusconfig(String busconfig) {
        this.busconfig = busconfig;
    }

    public String getAccprop() {
        return accprop;
    }

    public void setAccprop(String accprop) {
        this.accprop = accprop;
    }

    public String getImpl() {
        return impl;
    }

    public void setImpl(String impl) {
        this.impl = impl;
    }

    public String getIndividual() {
        return individual;
    }

    public void setIndividual(String individual) {
        this.individual = individual;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Each isSame* helper compares one field ignoring case by calling equalsIgnoreCase on p's
     * value, so a null field in p throws NullPointerException, while a null field in this only
     * yields false.
     */
    private boolean isSameBizType(PayRoute p) {
        return p.getBizType().equalsIgnoreCase(this.getBizType());
    }

    private boolean isSameIndividual(PayRoute p) {
        return p.getIndividual().equalsIgnoreCase(this.getIndividual());
    }

    private boolean isSameMerge(PayRoute p) {
        return p.getMerge().equalsIgnoreCase(this.getMerge());
    }

    private boolean isSameBank(PayRoute p) {
        return p.getSameBank().equalsIgnoreCase(this.getSameBank());
    }

    private boolean isSameUseCN(PayRoute p) {
        return p.getUseCn().equalsIgnoreCase(this.getUseCn());
    }

    private boolean isSameCurrency(PayRoute p) {
        return p.getCurrency().equalsIgnoreCase(this.getCurrency());
    }

    private boolean isSameSingle(PayRoute p) {
        return p.getSingle().equalsIgnoreCase(this.getSingle());
    }

    private boolean isSameUrgent(PayRoute p) {
        return p.getUrgent().equalsIgnoreCase(this.getUrgent());
    }

    /**
     * Checks that p agrees with this route on the fields above the given level, so that a node
     * found for another route is only shared when its branch would match. The compared set grows
     * with the level: MERGE compares bizType and individual, and SAME_BANK adds merge. CURRENCY,
     * SINGLE and URGENT also compare their own field. BUS_CONFIG adds useCn, but URGENT does not.
     * bankVersionID is never compared.
     */
    public boolean isSameNode(PayRouteEnum payRouteEnum, PayRoute p) {
        if (PayRouteEnum.INDIVIDUAL == payRouteEnum) {
            return isSameBizType(p);
        } else if (PayRouteEnum.MERGE == payRouteEnum) {
            return isSameBizType(p) && isSameIndividual(p);
        } else if (PayRouteEnum.SAME_BANK == payRouteEnum) {
            return isSameBizType(p) && isSameIndividual(p) && isSameMerge(p);
        } else if (PayRouteEnum.USE_CN == payRouteEnum) {
            return isSameBizType(p) && isSameIndividual(p) && isSameMerge(p) && isSameBank(p);
        } else if (PayRouteEnum.CURRENCY == payRouteEnum) {
            return isSameBizType(p) && isSameIndividual(p) && isSameMerge(p) && isSameBank(p) && isSameCurrency(p);
        } else if (PayRouteEnum.SINGLE == payRouteEnum) {
            return isSameBizType(p) && isSameIndividual(p) && isSameMerge(p) && isSameBank(p) && isSameCurrency(p) && isSameSingle(p);
        } else if (PayRouteEnum.BUS_CONFIG == payRouteEnum) {
            return isSameBizType(p) && isSameIndividual(p) && isSameMerge(p) && isSameBank(p) && isSameCurrency(p) && isSameSingle(p) && isSameUseCN(p);
        }else if (PayRouteEnum.URGENT == payRouteEnum) {
            return isSameBizType(p) && isSameIndividual(p) && isSameMerge(p) && isSameBank(p) && isSameCurrency(p) && isSameSingle(p)&&isSameUrgent(p);
        }else {
            return p.getBizType().equalsIgnoreCase(this.getBizType());
        }

    }

    /**
     * Lists the set fields one per line in a fixed order, with payment count before currency, and
     * skips null or empty ones. For example, with only bankVersionID "B1" and bizType "pay" set,
     * the result is two lines, each ending in " \n".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        join(sb, ResManager.loadKDString("银行版本", "PayRoute_0", "ebg-aqap-business"), this.bankVersionID);
        join(sb, ResManager.loadKDString("付款类型", "PayRoute_1", "ebg-aqap-business"), this.bizType);
        join(sb, ResManager.loadKDString("是否对私", "PayRoute_2", "ebg-aqap-business"), this.individual);
        join(sb, ResManager.loadKDString("是否并笔", "PayRoute_3", "ebg-aqap-business"), this.merge);
        join(sb, ResManager.loadKDString("是否同行", "PayRoute_4", "ebg-aqap-business"), this.sameBank);
        join(sb, ResManager.loadKDString("付款用途", "PayRoute_5", "ebg-aqap-business"), this.useCn);
        join(sb, ResManager.loadKDString("付款笔数", "PayRoute_6", "ebg-aqap-business"), this.single);
        join(sb, ResManager.loadKDString("银行币别", "PayRoute_7", "ebg-aqap-business"), this.currency);
        join(sb, ResManager.loadKDString("配置项", "PayRoute_8", "ebg-aqap-business"), this.busconfig);
        join(sb, ResManager.loadKDString("账号属性", "PayRoute_9", "ebg-aqap-business"), this.accprop);
        join(sb, ResManager.loadKDString("接口实现类", "PayRoute_10", "ebg-aqap-business"), this.impl);
        join(sb, ResManager.loadKDString("路由数据来源", "PayRoute_11", "ebg-aqap-business"), this.source);
        return sb.toString();
    }

    /**
     * Appends key, " = ", value, then a space and a newline; a null or empty value, or a null
     * builder, adds nothing.
     */
    private void join(StringBuilder sb, String key, String value) {
        if (sb != null && StringUtils.isNotEmpty(value)) {
            sb.append(key).append(" = ").append(value).append(" \n");
        }

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getSingle() {
        return single;
    }

    public void setSingle(String single) {
        this.single = single;
    }

    public String getUrgent() {
        return urgent;
    }

    public void setUrgent(String urgent) {
        this.urgent = urgent;
    }
}
