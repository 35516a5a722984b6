/*
 * Scheduled run of the second detail channel over a rolling window that ends yesterday. When both
 * the feature switch and the non-payment channel switch are on, it derives the window from the
 * configured day count and passes it to SecondDetailUtil.init.
 */
package kd.ebg.aqap.business.detail.schedule;

import java.time.LocalDate;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;
import kd.ebg.aqap.business.detail.utils.SecondDetailUtil;
import kd.ebg.aqap.common.framework.properties.BusinessPropertyConfig;
import kd.ebg.aqap.common.framework.properties.SystemPropertyConfig;
import kd.ebg.egf.common.log.EBGLogger;

import org.slf4j.MDC;

/**
 * <p>
 * 交易明细第二通道定时任务类
 */
public class SecondDetailScheduleJob extends AbstractTask {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(SecondDetailScheduleJob.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        MDC.put("schedule", "true");
        MDC.put("scheduleLog", String.valueOf(SystemPropertyConfig.isScheduleLogOpen()));
        if (!BusinessPropertyConfig.isOpenSecondDetailSwitch()){
            logger.info("当前未开启交易明细第二通道功能");
            return;
        }
        logger.info("交易明细第二通道定时任务开始");
        long start = System.currentTimeMillis();
        //标记非支付通道是否可用
        boolean isPaymentAllowed = SystemPropertyConfig.NOT_PAYMENT_ALLOW.getCurrentValueAsBoolean();
        if (!isPaymentAllowed) {
            logger.info("非支付通道为关闭状态，不允许进行交易明细查询");
        } else {
            //获取范围
            int days = BusinessPropertyConfig.getSecondDetailDays();
            LocalDate today = LocalDate.now();
            // The window runs from days before today through yesterday. With days set to 3 it
            // covers today minus 3 to today minus 1, three days. With 0 the start is today and
            // falls after the end.
            LocalDate startDate = today.plusDays(-days);
            LocalDate endDate = today.plusDays(-1L);
            logger.info("交易明细第二通道定时任务，执行日期为{}至{}", startDate, endDate);
            //调用工具类，按解析到的值进行传入
            new SecondDetailUtil().init(startDate, endDate);
        }
        long end = System.currentTimeMillis();
        logger.info("交易明细第二通道定时任务结束，耗时{}毫秒", end - start);
    }

}
