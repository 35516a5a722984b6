/*
 * Holds one customer's setting for one payment-control strategy as a plain mutable bean, with the
 * strategy kept as a name string and its value as raw text. Any parsing of either is left to the
 * code that reads them.
 */
package kd.ebg.aqap.common.model;

/**
 * 付款控制策略（实体 aqap_pay_control）：客户的一条策略取值，strategy 为 PayControlStrategyEnum 的名称
 */
public class PayControl {

    private String id;
    private String customerNo;
    private String strategy;
    private String value;
    /**
     * A primitive flag, so a PayControl built without calling setEnable reads as disabled.
     */
    private boolean enable;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCustomerNo() {
        return customerNo;
    }

    public void setCustomerNo(String customerNo) {
        this.customerNo = customerNo;
    }

    public String getStrategy() {
        return strategy;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
