/*
 * Validates and completes the edit form for an IP whitelist entry stored in aqap_white_list.
 * Before a save, the number field (the address) and the localized name field must both be filled.
 * The address must then pass the IPv4/IPv6/domain check, and a new record's address must not
 * already exist as a number. After a successful save, the record is looked up again by that
 * address, and its enable and status fields are set and saved a second time; a failed save shows
 * an error instead.
 */
package kd.ebg.aqap.formplugin.plugin.safe;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.formplugin.util.StringUtil;

public class IPWhiteListPlugin extends AbstractFormPlugin implements ClickListener {

    public static String entity = "aqap_white_list";

    /**
     * 判断是否是IP地址或是域名
     */
    private boolean isIPAddressOrDomain(String address) {
        // Any string with a colon and no dot is accepted as IPv6 with no further checks, e.g.
        // "fe80::1" returns true here.
        if (address.indexOf(":") > -1 && address.indexOf(".") == -1) {
            //IPv6
            return true;
        }
        // Each octet alternative covers 0-199 (with an optional leading 0 or 1), 200-249 or
        // 250-255. So "01" and "099" match, while "256" fails because [0-9]{1,2} takes at most two
        // digits and neither 2xx branch accepts a 6 in that position.
        String pattern = "^((([01]?[0-9]{1,2})|(2[0-4][0-9])|(25[0-5]))\\.){3}(([01]?[0-9]{1,2})|(2[0-4][0-9])|(25[0-5]))$";
        // 创建 Pattern 对象
        Pattern p = Pattern.compile(pattern);
        // 现在创建 matcher 对象
        Matcher m = p.matcher(address);
        //判断是否是IPv4
        boolean result = m.find();
        //判断IPv4每段前面不能存在0
        if (address.indexOf(".") > -1 && result) {
            String[] subIPStrings = address.split("\\.");
            for (String numStr : subIPStrings) {
                if (numStr.startsWith("0") && numStr.length() > 1) {
                    result = false;
                    break;
                }
            }
        }
        //判断是否是域名
        if (!result) {
            pattern = "(http|https)?(:\\/\\/)?(www.)?[a-zA-Z0-9(-a-zA-Z0-9)?]{1,62}(\\.[a-zA-Z]{2,6})+\\.?";
            // 创建 Pattern 对象
            p = Pattern.compile(pattern);
            // 现在创建 matcher 对象
            m = p.matcher(address);
            result = m.find();
        }
        return result;
    }

    /**
     * True when any aqap_white_list record already has this address as its number; only called for
     * new records.
     */
    private boolean isExist(String address) {
        QFilter filter = QFilter.of("number=?", address);
        return QueryServiceHelper.exists(entity, filter.toArray());
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        String ip = (String) getModel().getValue("number");
        OrmLocaleValue localDesc = (OrmLocaleValue) getModel().getValue("name");
        String desc = localDesc.getLocaleValue();
        BaseShowParameter baseShowParameter = (BaseShowParameter) getView().getFormShowParameter();
        // isAddNew comes from the form's show status, so the duplicate check below runs only when
        // the form was opened to create a record. Editing an existing entry does not compare its
        // own number against the table.
        boolean isAddNew = "ADDNEW".equalsIgnoreCase(baseShowParameter.getStatus().name());
        if (!"save".equalsIgnoreCase(operateKey)) {
            return;
        }
        //校验IP地址、备注是否为空，为空时报错提示
        if (StringUtil.isNil(ip) && StringUtil.isNil(desc)) {
            getView().showTipNotification(ResManager.loadKDString("请按要求填写“IP地址”、“备注”。", "IPWhiteListPlugin_4", "ebg-aqap-formplugin"));
            args.setCancel(true);
        } else if (StringUtil.isNil(ip)) {
            getView().showTipNotification(ResManager.loadKDString("请按要求填写“IP地址”。", "IPWhiteListPlugin_5", "ebg-aqap-formplugin"));
            args.setCancel(true);
        } else if (StringUtil.isNil(desc)) {
            getView().showTipNotification(ResManager.loadKDString("请按要求填写“备注”。", "IPWhiteListPlugin_6", "ebg-aqap-formplugin"));
            args.setCancel(true);
        } else if ("save".equalsIgnoreCase(operateKey)) {
            // Format is checked before existence, so a malformed address is reported without
            // running the existence query.
            if (!isIPAddressOrDomain(ip)) {
                getView().showTipNotification(ResManager.loadKDString("IP地址格式检验不通过。", "IPWhiteListPlugin_1", "ebg-aqap-formplugin"));
                args.setCancel(true);
            } else if (isAddNew && isExist(ip)) {
                getView().showTipNotification(ResManager.loadKDString("IP地址已存在。", "IPWhiteListPlugin_2", "ebg-aqap-formplugin"));
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        if (!"save".equalsIgnoreCase(args.getOperateKey())) {
            return;
        }
        OperationResult operationResult = args.getOperationResult();
        String ip = (String) getModel().getValue("number");
        if (operationResult != null && operationResult.isSuccess()) {
            //操作成功后更新可使用的标识和状态
            QFilter filter = QFilter.of("number=?", ip);
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(entity, "enable,status", filter.toArray());
            if (dynamicObject != null) {
                // Sets enable to "1" and status to "C" and writes them in a second save, after the
                // form's own save has finished.
                dynamicObject.set("enable", "1");
                dynamicObject.set("status", "C");
                SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
            }
        } else {
            // Both a null result and an unsuccessful one reach this error message.
            getView().showErrorNotification(ResManager.loadKDString("保存失败。", "IPWhiteListPlugin_3", "ebg-aqap-formplugin"));
        }
    }
}
