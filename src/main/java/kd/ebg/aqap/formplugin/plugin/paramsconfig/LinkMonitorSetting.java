/*
 * Loads and saves the link-monitor settings as key/value rows of aqap_object_properties identified
 * by object_id common_business and object_name monitor_setting. beforeBindData reads every
 * matching row into a map and copies the known keys into form fields. beforeDoOperation calls save
 * on each operation; save checks the phone numbers and three required fields, cancelling the
 * operation on the first failure. After the checks pass, it deletes all rows with that object_id
 * and object_name, writes six fresh rows tagged with the tenant ID, and records an operation log
 * entry.
 */
package kd.ebg.aqap.formplugin.plugin.paramsconfig;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.formplugin.util.StringUtil;
import kd.ebg.egf.common.utils.log.OperationLogUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class LinkMonitorSetting extends AbstractFormPlugin {
    /**
     * Settings are stored one row per attribute, with the name in attr_key and the value in
     * attr_value.
     */
    private static final String ENTITY_KEY_OBJECT_PROPERTIES = "aqap_object_properties";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        //监控配置
        String objectID = "common_business";
        String objectName = "monitor_setting";
        String selectFields = "attr_key, attr_value";
        // Rows are matched by the constant object_id and object_name pair only; the filter has no
        // tenant condition.
        QFilter filter = QFilter.of("object_id=?  and object_name=?", new Object[]{objectID, objectName});
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_KEY_OBJECT_PROPERTIES, selectFields, filter.toArray());
        Map<String, String> attrMap = new HashMap<>(16);
        for (DynamicObject d : dynamicObjects) {
            // A repeated key keeps the last row's value, and a missing key leaves its form field
            // null.
            attrMap.put(d.getString("attr_key"), d.getString("attr_value"));
        }
        Lang lang = Lang.get();
        // For an English UI alert_type is forced to SMS; the stored alert_type row is not copied
        // into the form.
        if (lang.getLangTag().equalsIgnoreCase("en-US")) {
            this.getModel().setValue("alert_type", "SMS");
        }
        this.getModel().setValue("phone_number", attrMap.get("phone_number"));
        this.getModel().setValue("notice_rate", attrMap.get("notice_rate"));
        this.getModel().setValue("monitor_rate", attrMap.get("monitor_rate"));
        this.getModel().setValue("monitor_type", attrMap.get("monitor_type"));
        this.getModel().setValue("history_time", attrMap.get("history_time"));


    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Every operation on this form runs save, and a failed check cancels that operation
        // through args.
        save(args);
    }


    /**
     * Removes every row with this object_id and object_name, whatever their custom_id.
     */
    void delete() {
        //删除上次保存的数据
        QFilter[] qFilters = new QFilter[2];
        qFilters[0] = new QFilter("object_id", "=", "common_business");
        qFilters[1] = new QFilter("object_name", "=", "monitor_setting");
        DeleteServiceHelper.delete(ENTITY_KEY_OBJECT_PROPERTIES, qFilters);
    }

    void save(BeforeDoOperationEventArgs args) {
        String objectId = "common_business";
        String objectName = "monitor_setting";


        // Each field read with toString here must hold a value, since calling toString on null
        // throws.
        String alertType = this.getModel().getValue("alert_type").toString();
        String email = "";
        String phoneNumber = "";
        phoneNumber = this.getModel().getValue("phone_number").toString();
        if (StringUtils.isNotEmpty(phoneNumber)) {
            // The field holds numbers separated by semicolons, each checked in turn; for "A;B"
            // with B invalid the message reports number 2. split drops trailing empty entries, but
            // an empty entry between two semicolons fails the check.
            String[] res = phoneNumber.split("\\;");
            for (int i = 0; i < res.length; i++) {
                if (!isChinaPhoneLegal(res[i])) {
                    this.getView()
                            .showErrorNotification(String.format(ResManager.loadKDString("第%s个手机号不正确，请录入正确的手机号。",
                                    "LinkMonitorSetting_6", "ebg-aqap-formplugin", new Object[0]), i + 1));
                    args.setCancel(true);
                    return;
                }
            }
        }

        // The email row is always stored with an empty value.
        email = "" ;

        String noticeRate = this.getModel().getValue("notice_rate").toString();
        if (StringUtil.isNil(noticeRate)) {
            this.getView().showErrorNotification(ResManager.loadKDString("请录入通知频率", "LinkMonitorSetting_3",
                    "ebg-aqap-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }
        String monitorRate = this.getModel().getValue("monitor_rate").toString();
        if (StringUtil.isNil(monitorRate)) {
            this.getView().showErrorNotification(ResManager.loadKDString("请录入监控频率", "LinkMonitorSetting_4",
                    "ebg-aqap-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }
        String historyTime = this.getModel().getValue("history_time").toString();
        if (StringUtil.isNil(historyTime)) {
            this.getView().showErrorNotification(ResManager.loadKDString("请录入历史记录存储周期", "LinkMonitorSetting_5",
                    "ebg-aqap-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }
        // Old rows are deleted only after every check passes, so a rejected save keeps the
        // previous settings.
        delete();
        String customID = RequestContext.get().getTenantId();
        // Each row repeats the same object_id, object_name and tenant custom_id, so beforeBindData
        // can find them again by that pair.
        DynamicObject dataEntity1 = BusinessDataServiceHelper.newDynamicObject(ENTITY_KEY_OBJECT_PROPERTIES);
        dataEntity1.set("attr_key", "alert_type");
        dataEntity1.set("attr_value", alertType);
        dataEntity1.set("object_id", objectId);
        dataEntity1.set("object_name", objectName);
        dataEntity1.set("custom_id", customID);
        DynamicObject dataEntity2 = BusinessDataServiceHelper.newDynamicObject(ENTITY_KEY_OBJECT_PROPERTIES);
        dataEntity2.set("attr_key", "email");
        dataEntity2.set("attr_value", email);
        dataEntity2.set("object_id", objectId);
        dataEntity2.set("object_name", objectName);
        dataEntity2.set("custom_id", customID);

        DynamicObject dataEntity3 = BusinessDataServiceHelper.newDynamicObject(ENTITY_KEY_OBJECT_PROPERTIES);
        dataEntity3.set("attr_key", "phone_number");
        dataEntity3.set("attr_value", phoneNumber);
        dataEntity3.set("object_id", objectId);
        dataEntity3.set("object_name", objectName);
        dataEntity3.set("custom_id", customID);
        DynamicObject dataEntity4 = BusinessDataServiceHelper.newDynamicObject(ENTITY_KEY_OBJECT_PROPERTIES);
        dataEntity4.set("attr_key", "notice_rate");
        dataEntity4.set("attr_value", noticeRate);
        dataEntity4.set("object_id", objectId);
        dataEntity4.set("object_name", objectName);
        dataEntity4.set("custom_id", customID);
        DynamicObject dataEntity5 = BusinessDataServiceHelper.newDynamicObject(ENTITY_KEY_OBJECT_PROPERTIES);
        dataEntity5.set("attr_key", "monitor_rate");
        dataEntity5.set("attr_value", monitorRate);
        dataEntity5.set("object_id", objectId);
        dataEntity5.set("object_name", objectName);
        dataEntity5.set("custom_id", customID);
        DynamicObject dataEntity7 = BusinessDataServiceHelper.newDynamicObject(ENTITY_KEY_OBJECT_PROPERTIES);
        dataEntity7.set("attr_key", "history_time");
        dataEntity7.set("attr_value", historyTime);
        dataEntity7.set("object_id", objectId);
        dataEntity7.set("object_name", objectName);
        dataEntity7.set("custom_id", customID);
        // All six rows are saved in one call.
        DynamicObject[] dataEntities = new DynamicObject[]{dataEntity1, dataEntity2, dataEntity3, dataEntity4, dataEntity5, dataEntity7};
        SaveServiceHelper.save(dataEntities);
        OperationLogUtil.recordInvoke(ResManager.loadKDString("前置机监控参数配置保存成功", "LinkMonitorSetting_7",
                "ebg-aqap-formplugin", new Object[0]), "aqap", this.getView().getEntityId(),
                ResManager.loadKDString("保存", "LinkMonitorSetting_8",
                        "ebg-aqap-formplugin", new Object[0]));
    }

    /**
     * 检查手机号码
     */
    public static boolean isChinaPhoneLegal(String phoneNumber) throws PatternSyntaxException {
        // Accepts exactly 11 digits: one of the listed three-digit prefixes followed by 8 digits,
        // so 138 plus eight digits matches while any number starting 12 does not. The pattern is
        // compiled anew on each call.
        String regExp = "^((13[0-9])|(14[5,7,9])|(15[0-3,5-9])|(166)|(17[3,5,6,7,8])|(18[0-9])|(19[1,8,9]))\\d{8}$";
        Pattern pattern = Pattern.compile(regExp);
        Matcher matcher = pattern.matcher(phoneNumber);
        return matcher.matches();
    }
}
