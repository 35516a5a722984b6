/*
 * Pairs one payment control strategy with its baseline values, stored as strings. Both fields are
 * null until they are set.
 */
package kd.ebg.aqap.business.payment.intercept;

import java.util.List;

/**
 * 一项付款控制：策略及其基准值
 */
public class PayControlItem {

    private PayControlStrategyEnum strategy;

    private List<String> values;

    public PayControlStrategyEnum getStrategy() {
        return strategy;
    }

    public void setStrategy(PayControlStrategyEnum strategy) {
        this.strategy = strategy;
    }

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }
}
