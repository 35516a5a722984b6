package kd.ebg.aqap.formplugin.util;

/**
 * JSON 与对象互转，同框架的 JsonUtil
 */
public class JsonUtil extends kd.ebg.egf.common.utils.JsonUtil {
}
