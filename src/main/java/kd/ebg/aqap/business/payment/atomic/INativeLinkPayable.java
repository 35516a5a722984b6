package kd.ebg.aqap.business.payment.atomic;

/**
 * 标记银行原生支持联动支付的付款实现
 */
public interface INativeLinkPayable {
}
