package kd.ebg.aqap.proxy.oversea;

/**
 * 境外银行 MT942（日间交易报告） 文件的处理器
 */
public abstract class AbstractMT942Handler extends AbstractSwiftStatementHandler {
}
