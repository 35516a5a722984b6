package kd.ebg.aqap.proxy.oversea;

/**
 * 境外银行 MT940（日终对账单） 文件的处理器
 */
public abstract class AbstractMT940Handler extends AbstractSwiftStatementHandler {
}
