package kd.ebg.aqap.formplugin.util;

/**
 * 空值安全的字符串比较与判空，同框架的 StringUtils
 */
public class StringUtils extends kd.ebg.egf.common.utils.string.StringUtils {
}
