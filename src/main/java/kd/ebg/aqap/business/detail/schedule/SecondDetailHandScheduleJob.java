/*
 * Manually triggered run of the second detail channel over an explicit date range. After the
 * feature switch and the non-payment channel switch both pass, it reads the start and end dates
 * from business settings. It requires both to be present and in yyyy-MM-dd form, then hands the
 * parsed dates to SecondDetailUtil.init.
 */
package kd.ebg.aqap.business.detail.schedule;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;
import kd.ebg.aqap.business.detail.utils.SecondDetailUtil;
import kd.ebg.aqap.common.framework.properties.BusinessPropertyConfig;
import kd.ebg.aqap.common.framework.properties.SystemPropertyConfig;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.MDC;

/**
 * <p>
 * 交易明细第二通道手动任务类
 */
public class SecondDetailHandScheduleJob extends AbstractTask {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(SecondDetailHandScheduleJob.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // Same MDC tagging as the scheduled variant, so these runs are logged as schedule work.
        MDC.put("schedule", "true");
        MDC.put("scheduleLog", String.valueOf(SystemPropertyConfig.isScheduleLogOpen()));
        if (!BusinessPropertyConfig.isOpenSecondDetailSwitch()){
            logger.info("当前未开启交易明细第二通道功能");
            return;
        }
        logger.info("交易明细第二通道手动任务开始");
        long start = System.currentTimeMillis();
        //标记非支付通道是否可用
        boolean isPaymentAllowed = SystemPropertyConfig.NOT_PAYMENT_ALLOW.getCurrentValueAsBoolean();
        if (!isPaymentAllowed) {
            logger.info("非支付通道为关闭状态，不允许进行交易明细查询");
        } else {
            //获取范围
            String startDate = BusinessPropertyConfig.getSecondDetailHandStartDate();
            String endDate = BusinessPropertyConfig.getSecondDetailHandEndDate();
            // Emptiness is checked before parsing so a missing value gets its own log message
            // rather than a parse error.
            if (StringUtils.isEmpty(startDate)){
                logger.info("交易明细第二通道手动任务执行失败，开始日期为空");
                return;
            }else if (StringUtils.isEmpty(endDate)){
                logger.info("交易明细第二通道手动任务执行失败，结束日期为空");
                return;
            }
            LocalDate startLocalDate = null;
            LocalDate endLocalDate = null;
            //格式不正确的日期保持为null，由下方校验处理
            try {
                // Pattern fields are fixed width, so a single-digit month or day fails to parse.
                // If the start fails, the end is never parsed, and the start check below reports
                // the failure.
                startLocalDate = LocalDate.parse(startDate,DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                endLocalDate = LocalDate.parse(endDate,DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            } catch (DateTimeParseException ex) {
                logger.info("交易明细第二通道手动任务日期解析失败{}", ex.getMessage());
            }
            if(startLocalDate == null){
                logger.info("交易明细第二通道手动任务执行失败，开始日期格式不正确");
                return;
            }else if(endLocalDate == null){
                logger.info("交易明细第二通道手动任务执行失败，结束日期格式不正确");
                return;
            }
            // Logs the raw setting strings rather than the parsed dates.
            logger.info("交易明细第二通道手动任务，执行日期为{}至{}", startDate, endDate);
            //调用工具类，按解析到的值进行传入
            new SecondDetailUtil().init(startLocalDate, endLocalDate);
        }
        long end = System.currentTimeMillis();
        logger.info("交易明细第二通道手动任务结束，耗时{}毫秒", end - start);
    }

}
