/*
 * Checks the current tenant's certificates for upcoming expiry and sends an SMS alert for each one
 * that falls inside its own alert window. The query returns only records with alerting on, a
 * non-empty mobile list and an expiry between now and 60 days ahead. Each matching record is then
 * tested against its alert_day. For each alert, the message is sent, saved through
 * AlertMessageRepository with the send result, and logged. MDC keys are set first so that every
 * log line from the run is tagged as scheduled output.
 */
package kd.ebg.aqap.common.framework.task;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.login.utils.sms.impl.KDSMSSender;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.common.framework.properties.SystemPropertyConfig;
import kd.ebg.aqap.common.model.constant.CertTypeEnum;
import kd.ebg.aqap.common.model.repository.AlertMessageRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.cache.CosmicConstants;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateUtil;

import org.slf4j.MDC;

public class CACertAlertTask extends AbstractTask {
    EBGLogger logger = EBGLogger.getInstance().getLogger(CACertAlertTask.class);

    /**
     * Entity queried for certificate records.
     */
    private final String AUTH_ENTITY = "aqap_bd_cert";

    /**
     * Localized SMS signature, passed to the sender and also used as the bracketed prefix of the
     * saved message.
     */
    private final String signature = ResManager.loadKDString("示例平台", "CACertAlertTask_0", "ebg-aqap-common");

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        MDC.put("schedule", "true");
        String isScheduleLogOpen = String.valueOf(SystemPropertyConfig.isScheduleLogOpen());
        MDC.put("scheduleLog", isScheduleLogOpen);

        AlertMessageRepository alertMessageRepository = SpringContextUtil.getBean(AlertMessageRepository.class);
        logger.info("证书预警检查开启");
        Date now = new Date();
        // Hard upper bound of the query: a certificate with alert_day 90 that expires in 75 days
        // is never selected, so windows longer than 60 days are cut to 60.
        Date endDate = DateUtil.getNextDay(now, 60);
        //需要预警的证书列表
        QFilter filter = QFilter.of("custom_id=? and is_alert=? and expire_time >= ? and expire_time <= ? and mobiles != ''",
                new Object[]{RequestContext.get().getTenantId(), "true", now, endDate});


        String selectProps = "file_name, bank_config_name, expire_time, custom_id, alert_day, is_alert, mobiles, cert_type";

        DynamicObjectCollection collections = QueryServiceHelper.query(AUTH_ENTITY, selectProps, filter.toArray());
        if (collections != null) {
            boolean hasSender = false;
            for (DynamicObject dynamicObject : collections) {
                Date expireTime = dynamicObject.getDate("expire_time");
                // Records without an expiry date cannot be compared and are skipped.
                if (expireTime == null) {
                    continue;
                }
                // Per-record window: with alert_day 30, a certificate expiring in 20 days is
                // alerted, while one expiring in 45 days is skipped even though the query returned
                // it.
                int alertDay = dynamicObject.getInt("alert_day");

                //过期预警时间
                Date alertDate = DateUtil.getNextDay(now, alertDay);
                // 到期时间在当前时间和预警时间范围内，则进行预警
                if (DateUtil.isBefore(expireTime, alertDate)) {

                    String mobiles = dynamicObject.getString("mobiles");
                    StringBuilder message = new StringBuilder();
                    message.append(CertTypeEnum.getNameByType(dynamicObject.getInt("cert_type"))).append("“").append(dynamicObject.getString("bank_config_name")).append("”")
                            .append(dynamicObject.getString("file_name")).append(ResManager.loadKDString("即将过期，过期时间为", "CACertAlertTask_1", "ebg-aqap-common"))
                            .append(DateUtil.formatDate(expireTime, "yyyy-MM-dd")).append('，')
                            .append(ResManager.loadKDString("请及时更换证书。", "CACertAlertTask_2", "ebg-aqap-common"));

                    KDSMSSender sender = new KDSMSSender();
                    // The send result is not checked here; a failed send is still saved and
                    // logged, with "false" as its result.
                    boolean result = sender.sendMessage(mobiles, message.toString(), signature);
                    // Saved and logged text is the SMS body prefixed with the signature in 【】,
                    // while the body itself is sent without that prefix.
                    StringBuilder myMsg = new StringBuilder();
                    myMsg.append('【').append(signature).append('】').append(message);

                    //记录发送的证书信息
                    alertMessageRepository.save("1", CosmicConstants.ALERT_TYPE_MOBILE, mobiles,
                            new Date(), myMsg.toString(), String.valueOf(result));
                    logger.info("发送证书预警信息，手机号：{}，短信内容：{}", mobiles, myMsg.toString());
                    hasSender = true;
                }
            }
            // hasSender stays false when records came back but none fell inside its alert window,
            // which gives the same log line as an empty query.
            if (!hasSender) {
                logger.info("暂无预警期内过期证书记录");
            }
        } else {
            logger.info("暂无预警期内过期证书记录");
        }
        logger.info("证书预警检查完成");
    }

}
