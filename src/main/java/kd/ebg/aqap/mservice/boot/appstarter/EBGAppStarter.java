/*
 * Runs the platform's startup hook for this module and brings the framework up in a fixed order:
 * log context, bean container, bank plugin bundles, plugin metadata in memory, then the service
 * handlers. Each later step looks its component up from the bean container, so the container must
 * be initialised first.
 */
package kd.ebg.aqap.mservice.boot.appstarter;

import kd.bos.framework.lifecycle.appstart.AppStarter;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.utils.BeanFactory;
import kd.ebg.aqap.mservice.boot.configuration.FrameworkInfoConfiguration;
import kd.ebg.egf.common.log.BizLogType;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;

public class EBGAppStarter implements AppStarter {

    EBGLogger logger = EBGLogger.getInstance().getLogger(EBGAppStarter.class);

    @Override
    public void start() {
        init();
    }

    public void init() {
        try {

            MDCUtil.initBizLogMDC(BizLogType.AQAP_APP_STARTER);

            // init bean factory
            logger.info("银企云启动初始化 ====>");
            BeanFactory.getInstance().init();
            logger.info("====> Bean容器初始化完成");

            // init bank bundles
            BankBundleManager bankBundleManager = BeanFactory.getBean(BankBundleManager.class);
            bankBundleManager.init();
            logger.info("====> 加载银行插件完成");


            // 初始化业务处理单元前先将银行插件元数据存入内存 map
            FrameworkInfoConfiguration infoConfiguration = BeanFactory.getBean(FrameworkInfoConfiguration.class);
            infoConfiguration.frameworkInfoToMap();
            logger.info("====> 银行插件元数据存入内存map完成");

            // init bank services
            EBApplication application = BeanFactory.getBean(EBApplication.class);
            application.run();
            logger.info("====> 银企云框架加载完成");

        } catch (Throwable t) {
            logger.error("银企云初始化阶段出现异常：", t);
        }
    }

}
