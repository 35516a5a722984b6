/*
 * Reads the handler config file and its charset from system properties on every call, without
 * caching. The defaults are an empty string and UTF-8.
 */
package kd.ebg.aqap.common.core.properties;

import org.springframework.stereotype.Component;

/**
 * 服务配置：业务处理单元的自定义配置文件（系统属性 ebg.handler.configFile，空则只用内置 handler.json）及其字符集
 */
@Component
public class EBServiceProperties {

    public String getHandlerConfigFile() {
        return System.getProperty("ebg.handler.configFile", "");
    }

    public String getHandlerConfigFileCharset() {
        return System.getProperty("ebg.handler.configFileCharset", "UTF-8");
    }
}
