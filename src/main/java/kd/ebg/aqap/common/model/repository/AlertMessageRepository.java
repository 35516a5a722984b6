/*
 * Writes one alert-send record per save call: it builds a new dynamic object for the entity, fills
 * its columns from the arguments, and saves it at once. It never reads or updates existing
 * records.
 */
package kd.ebg.aqap.common.model.repository;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.springframework.stereotype.Component;

/**
 * 预警消息发送记录（实体 aqap_alert_message）
 */
@Component
public class AlertMessageRepository {

    private static final String ENTITY = "aqap_alert_message";

    /**
     * @param bizType   预警业务类别（1 证书到期，5 明细完整性检查）
     * @param alertType 发送渠道
     * @param receivers 接收人（手机号，多个以逗号分隔）
     * @param sendTime  发送时间
     * @param message   消息内容
     * @param result    发送结果（亦存于 message_status，预警消息列表按它着色）
     */
    public void save(String bizType, String alertType, String receivers, Date sendTime, String message, String result) {
        // A fresh object is built on every call, so two calls with identical arguments store two
        // separate rows.
        DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        dataEntity.set("biz_type", bizType);
        dataEntity.set("alert_type", alertType);
        dataEntity.set("receivers", receivers);
        dataEntity.set("send_time", sendTime);
        dataEntity.set("message", message);
        dataEntity.set("result", result);
        dataEntity.set("message_status", result);
        // Saved immediately as a one-element batch, so each call is its own save.
        SaveServiceHelper.save(new DynamicObject[]{dataEntity});
    }
}
