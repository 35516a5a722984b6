/*
 * Lets a payment implementation report the currencies it supports. The shared constant exposes
 * BankAcntOpService's platform-wide currency list.
 */
package kd.ebg.aqap.business.payment.atomic;

import java.util.List;
import java.util.Set;

import kd.ebg.aqap.common.framework.services.BankAcntOpService;

/**
 * 付款实现支持的币别：银企通用币别加上银行自身支持的币别
 */
public interface ISupportCurrency {

    List<String> SUPPORT_CURRENCY = BankAcntOpService.EB_CURRENCIES;

    Set<String> getSupportCurrency();
}
