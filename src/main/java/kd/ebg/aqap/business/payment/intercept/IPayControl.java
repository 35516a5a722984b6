package kd.ebg.aqap.business.payment.intercept;

import java.util.List;
import java.util.Map;

import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 付款控制策略
 */
public interface IPayControl {

    /**
     * 一批付款是否都满足控制策略
     *
     * @param payments  付款信息
     * @param baseLines 策略的基准值
     */
    boolean legalPay(List<PaymentInfo> payments, List<String> baseLines);

    /**
     * 不满足策略时的提示，满足时为null
     */
    String echos();

    /**
     * 被拦截的付款及拦截原因
     */
    Map<PaymentInfo, String> reasons();

    /**
     * 被拦截的付款
     */
    List<PaymentInfo> getIntecepts();

    /**
     * 本控制实现对应的策略
     */
    PayControlStrategyEnum getStrategy();
}
