/*
 * Holds shared string constants: the UTF-8 encoding name, the pieces for building http URLs, and
 * two date patterns.
 */
package kd.ebg.aqap.formplugin.constant;

public interface Constants {
    String ENCODING = "UTF-8";
    String HTTP_PROXY_PREFIX = "http://";
    String SEPERATOR = "/";
    String HTTP_PORT_LINK = ":";
    String DYNAMIC_TICKET = "dynamic_ticket";

    String DATE_FORMAT = "yyyy-MM-dd";
    String DATE_FORMAT8 = "yyyyMMdd";
}
