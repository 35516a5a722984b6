/*
 * Loads the service handler definitions at startup: it reads the handler config file path and its
 * charset name from the injected service properties, turns the name into a Charset and passes both
 * to the handler container's init.
 */
package kd.ebg.aqap.mservice.boot.appstarter;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import kd.ebg.aqap.common.core.properties.EBServiceProperties;
import kd.ebg.aqap.mservice.boot.handler.EBServiceHandlerContainer;
import kd.ebg.egf.common.log.EBGLogger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EBApplication {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(EBApplication.class);

    @Autowired
    private EBServiceProperties properties;

    public void run(String... args) throws Exception {
        logger.info("加载业务处理单元...");
        String configFileName = properties.getHandlerConfigFile();
        String configFileCharset = properties.getHandlerConfigFileCharset();
        Charset charset;
        // Charset.forName throws on a null, malformed or unsupported name. Any such failure is
        // logged and UTF-8 is used instead, so a bad charset setting never stops the load.
        try {
            charset = Charset.forName(configFileCharset);
        } catch (Exception e) {
            logger.info("字符集：{} 配置错误 ，使用默认的字符集 UTF-8", configFileCharset);
            charset = StandardCharsets.UTF_8;
        }
        EBServiceHandlerContainer.init(configFileName, charset);
    }
}
