package kd.ebg.aqap.formplugin.service.info;

/**
 * 框架元数据（eb_frameworkInfos 的 JSON）的来源
 */
public interface BizInfoStore {

    /**
     * Returns the whole metadata document as a single JSON string.
     */
    String get();
}
